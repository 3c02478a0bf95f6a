/*
 * Gives typed access to the views of the recording screen, so callers can reach them without
 * repeated lookups. Both inflate overloads end in bind, which can also be called on a root the
 * caller inflated some other way. bind looks up each required child by ID in a fixed order and
 * wraps the nested stop-and-send layout in its own binding. It stops at the first ID it cannot
 * find and throws a NullPointerException naming that resource. The root itself also serves as
 * mainRecordingLayout, so it must be a LinearLayout.
 */
package com.quavonex.netmemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavonex.netmemo.R;

public final class LayoutRecordingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mainRecordingLayout;

  @NonNull
  public final ImageButton prefs;

  @NonNull
  public final ImageButton presstodiscard;

  @NonNull
  public final ImageButton presstopauseresume;

  /**
   * This is a binding rather than a View: the button's own children are reached through it, and
   * its root is the view found under presstostopandsend_layout.
   */
  @NonNull
  public final ButtonTextAndIconBinding presstostopandsendLayout;

  @NonNull
  public final TextView recordingTimer;

  @NonNull
  public final ProgressBar recordingprogress;

  private LayoutRecordingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mainRecordingLayout, @NonNull ImageButton prefs,
      @NonNull ImageButton presstodiscard, @NonNull ImageButton presstopauseresume,
      @NonNull ButtonTextAndIconBinding presstostopandsendLayout,
      @NonNull TextView recordingTimer, @NonNull ProgressBar recordingprogress) {
    this.rootView = rootView;
    this.mainRecordingLayout = mainRecordingLayout;
    this.prefs = prefs;
    this.presstodiscard = presstodiscard;
    this.presstopauseresume = presstopauseresume;
    this.presstostopandsendLayout = presstostopandsendLayout;
    this.recordingTimer = recordingTimer;
    this.recordingprogress = recordingprogress;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment means the root's layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding the view afterwards keeps root as the layout's own top view,
    // because inflate returns the parent instead when it attaches. bind therefore always receives
    // the layout root.
    View root = inflater.inflate(R.layout.layout_recording, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent here, whatever the annotation allows.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRecordingBinding bind(@NonNull View rootView) {
    // Holds the ID currently being checked, so that a break out of the labelled block can report
    // exactly which view was absent.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than the missing-ID error.
      LinearLayout mainRecordingLayout = (LinearLayout) rootView;

      id = R.id.prefs;
      ImageButton prefs = rootView.findViewById(id);
      if (prefs == null) {
        break missingId;
      }

      id = R.id.presstodiscard;
      ImageButton presstodiscard = rootView.findViewById(id);
      if (presstodiscard == null) {
        break missingId;
      }

      id = R.id.presstopauseresume;
      ImageButton presstopauseresume = rootView.findViewById(id);
      if (presstopauseresume == null) {
        break missingId;
      }

      id = R.id.presstostopandsend_layout;
      View presstostopandsendLayout = rootView.findViewById(id);
      if (presstostopandsendLayout == null) {
        break missingId;
      }
      // The nested bind runs its own checks on the children of this view, so a gap inside it
      // throws from there with that layout's ID.
      ButtonTextAndIconBinding binding_presstostopandsendLayout = ButtonTextAndIconBinding.bind(presstostopandsendLayout);

      id = R.id.recording_timer;
      TextView recordingTimer = rootView.findViewById(id);
      if (recordingTimer == null) {
        break missingId;
      }

      id = R.id.recordingprogress;
      ProgressBar recordingprogress = rootView.findViewById(id);
      if (recordingprogress == null) {
        break missingId;
      }

      return new LayoutRecordingBinding((LinearLayout) rootView, mainRecordingLayout, prefs,
          presstodiscard, presstopauseresume, binding_presstostopandsendLayout, recordingTimer,
          recordingprogress);
    }
    // This point is reached only through a break. getResourceName turns the numeric ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
