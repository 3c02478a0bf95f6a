/*
 * Holds the views of the layout_intro layout: close and play buttons and an intro text, all found
 * by id, plus the ScrollView root under a second field name. inflate builds the view and passes it
 * to bind, which throws a NullPointerException naming the first id it cannot find.
 */
package com.quavonex.netmemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quavonex.netmemo.R;

public final class LayoutIntroBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button labelIntroClosebutton;

  @NonNull
  public final Button labelIntroPlayButton;

  @NonNull
  public final TextView labelIntroText;

  /**
   * The same ScrollView instance as rootView, taken from the root rather than looked up.
   */
  @NonNull
  public final ScrollView labelIntrodialogScrollview;

  private LayoutIntroBinding(@NonNull ScrollView rootView,
      @NonNull Button labelIntroClosebutton, @NonNull Button labelIntroPlayButton,
      @NonNull TextView labelIntroText, @NonNull ScrollView labelIntrodialogScrollview) {
    this.rootView = rootView;
    this.labelIntroClosebutton = labelIntroClosebutton;
    this.labelIntroPlayButton = labelIntroPlayButton;
    this.labelIntroText = labelIntroText;
    this.labelIntrodialogScrollview = labelIntrodialogScrollview;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation; attaching happens below and
    // needs a parent that is not null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIntroBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run close button, play button, then text; id is set before each one, so a break
    // leaves it on the view that was not found.
    missingId: {
      id = R.id.label_intro_closebutton;
      Button labelIntroClosebutton = rootView.findViewById(id);
      if (labelIntroClosebutton == null) {
        break missingId;
      }

      id = R.id.label_intro_play_button;
      Button labelIntroPlayButton = rootView.findViewById(id);
      if (labelIntroPlayButton == null) {
        break missingId;
      }

      id = R.id.label_intro_text;
      TextView labelIntroText = rootView.findViewById(id);
      if (labelIntroText == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a ScrollView.
      ScrollView labelIntrodialogScrollview = (ScrollView) rootView;

      return new LayoutIntroBinding((ScrollView) rootView, labelIntroClosebutton,
          labelIntroPlayButton, labelIntroText, labelIntrodialogScrollview);
    }
    // The numeric id is turned into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
