/*
 * Holds the views of the layout_errordialog layout: two buttons and an error label found by id,
 * plus the ScrollView root, which is exposed under a second name. bind looks up the three ids in
 * order and throws a NullPointerException naming the first one missing. inflate only creates the
 * view and passes it to bind.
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

public final class LayoutErrordialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button errorDialogButtonLower;

  @NonNull
  public final Button errorDialogButtonUpper;

  @NonNull
  public final TextView labelError;

  /**
   * The same object as rootView: bind fills it from the root itself rather than through an id
   * lookup.
   */
  @NonNull
  public final ScrollView labelErrordialogScrollview;

  private LayoutErrordialogBinding(@NonNull ScrollView rootView,
      @NonNull Button errorDialogButtonLower, @NonNull Button errorDialogButtonUpper,
      @NonNull TextView labelError, @NonNull ScrollView labelErrordialogScrollview) {
    this.rootView = rootView;
    this.errorDialogButtonLower = errorDialogButtonLower;
    this.errorDialogButtonUpper = errorDialogButtonUpper;
    this.labelError = labelError;
    this.labelErrordialogScrollview = labelErrordialogScrollview;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutErrordialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutErrordialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout parameters but is not attached to here; when attachToParent is
    // true it must not be null, or addView throws.
    View root = inflater.inflate(R.layout.layout_errordialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutErrordialogBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it names the view that failed; the
    // scrollview field needs no check because it comes from the root.
    missingId: {
      id = R.id.error_dialog_button_lower;
      Button errorDialogButtonLower = rootView.findViewById(id);
      if (errorDialogButtonLower == null) {
        break missingId;
      }

      id = R.id.error_dialog_button_upper;
      Button errorDialogButtonUpper = rootView.findViewById(id);
      if (errorDialogButtonUpper == null) {
        break missingId;
      }

      id = R.id.label_error;
      TextView labelError = rootView.findViewById(id);
      if (labelError == null) {
        break missingId;
      }

      // Cast of the root; it throws ClassCastException if the layout root is not a ScrollView.
      ScrollView labelErrordialogScrollview = (ScrollView) rootView;

      return new LayoutErrordialogBinding((ScrollView) rootView, errorDialogButtonLower,
          errorDialogButtonUpper, labelError, labelErrordialogScrollview);
    }
    // Converts the failing numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
