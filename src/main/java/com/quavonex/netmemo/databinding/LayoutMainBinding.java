/*
 * Gives typed access to the layout_main layout: a preferences button, a record button and a
 * progress bar found by id, with the LinearLayout root also exposed as layoutMain. inflate creates
 * the view and calls bind, and bind throws a NullPointerException naming the first id it does not
 * find.
 */
package com.quavonex.netmemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quavonex.netmemo.R;

public final class LayoutMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonPrefs;

  @NonNull
  public final ImageButton buttonrecord;

  /**
   * The same object as rootView, filled from the root rather than through an id lookup.
   */
  @NonNull
  public final LinearLayout layoutMain;

  @NonNull
  public final ProgressBar recordingprogress;

  private LayoutMainBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonPrefs,
      @NonNull ImageButton buttonrecord, @NonNull LinearLayout layoutMain,
      @NonNull ProgressBar recordingprogress) {
    this.rootView = rootView;
    this.buttonPrefs = buttonPrefs;
    this.buttonrecord = buttonrecord;
    this.layoutMain = layoutMain;
    this.recordingprogress = recordingprogress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false applies the parent's layout parameters without attaching;
    // attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.layout_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMainBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run prefs button, record button, then progress bar, with id set before each, so the
    // error names whichever view broke the sequence.
    missingId: {
      id = R.id.button_prefs;
      ImageButton buttonPrefs = rootView.findViewById(id);
      if (buttonPrefs == null) {
        break missingId;
      }

      id = R.id.buttonrecord;
      ImageButton buttonrecord = rootView.findViewById(id);
      if (buttonrecord == null) {
        break missingId;
      }

      // The cast happens before recordingprogress is searched and throws ClassCastException if the
      // root is not a LinearLayout.
      LinearLayout layoutMain = (LinearLayout) rootView;

      id = R.id.recordingprogress;
      ProgressBar recordingprogress = rootView.findViewById(id);
      if (recordingprogress == null) {
        break missingId;
      }

      return new LayoutMainBinding((LinearLayout) rootView, buttonPrefs, buttonrecord, layoutMain,
          recordingprogress);
    }
    // getResourceName turns the failing id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
