/*
 * Binds the wizard_recording_toast layout: a LinearLayout root holding an ImageView and three
 * TextViews. The inflate overloads inflate the layout and pass its root to bind. bind resolves
 * each child in a fixed order and stops at the first one missing, reporting it by resource name in
 * a NullPointerException.
 */
package com.quavonex.netmemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavonex.netmemo.R;

public final class WizardRecordingToastBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView labelRow1;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  private WizardRecordingToastBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView labelRow1, @NonNull TextView textView5, @NonNull TextView textView6) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.labelRow1 = labelRow1;
    this.textView5 = textView5;
    this.textView6 = textView6;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardRecordingToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardRecordingToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the layout root; a true attachToParent needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.wizard_recording_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardRecordingToastBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is stored before its lookup so the break leaves it pointing at the missing view.
      // For example, if label_row_1 is absent, id still holds R.id.label_row_1 and textView5 and
      // textView6 are not searched.
      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.label_row_1;
      TextView labelRow1 = rootView.findViewById(id);
      if (labelRow1 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = rootView.findViewById(id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = rootView.findViewById(id);
      if (textView6 == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, otherwise ClassCastException is
      // thrown.
      return new WizardRecordingToastBinding((LinearLayout) rootView, imageView, labelRow1,
          textView5, textView6);
    }
    // Converts the failing numeric id into its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
