/*
 * Binds the layout_google_account_picker layout. Two buttons and three description text views are
 * found by id under a ScrollView root, which is also exposed as
 * labelGoogleAccountPickerScrollview. inflate creates the view and passes it to bind. bind returns
 * a binding only when all five lookups succeed, and otherwise throws a NullPointerException naming
 * the first id it could not find.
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

public final class LayoutGoogleAccountPickerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonLower;

  @NonNull
  public final Button buttonUpper;

  /**
   * Refers to the root ScrollView itself, not to a child found by id.
   */
  @NonNull
  public final ScrollView labelGoogleAccountPickerScrollview;

  @NonNull
  public final TextView textviewDescription1;

  @NonNull
  public final TextView textviewDescription2;

  @NonNull
  public final TextView textviewDescription3;

  /**
   * Private; bind is its only caller and passes only views it has found.
   */
  private LayoutGoogleAccountPickerBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonLower, @NonNull Button buttonUpper,
      @NonNull ScrollView labelGoogleAccountPickerScrollview,
      @NonNull TextView textviewDescription1, @NonNull TextView textviewDescription2,
      @NonNull TextView textviewDescription3) {
    this.rootView = rootView;
    this.buttonLower = buttonLower;
    this.buttonUpper = buttonUpper;
    this.labelGoogleAccountPickerScrollview = labelGoogleAccountPickerScrollview;
    this.textviewDescription1 = textviewDescription1;
    this.textviewDescription2 = textviewDescription2;
    this.textviewDescription3 = textviewDescription3;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGoogleAccountPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGoogleAccountPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so the parent's layout parameters still apply; a
    // null parent with attachToParent true throws in addView.
    View root = inflater.inflate(R.layout.layout_google_account_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGoogleAccountPickerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run buttonLower, buttonUpper, then the three descriptions; id always holds the last
    // id tried, so breaking out reports exactly the one that failed.
    missingId: {
      id = R.id.button_lower;
      Button buttonLower = rootView.findViewById(id);
      if (buttonLower == null) {
        break missingId;
      }

      id = R.id.button_upper;
      Button buttonUpper = rootView.findViewById(id);
      if (buttonUpper == null) {
        break missingId;
      }

      // Taken from the root between the lookups; the cast throws ClassCastException if the root is
      // not a ScrollView, before the description views are searched.
      ScrollView labelGoogleAccountPickerScrollview = (ScrollView) rootView;

      id = R.id.textview_description_1;
      TextView textviewDescription1 = rootView.findViewById(id);
      if (textviewDescription1 == null) {
        break missingId;
      }

      id = R.id.textview_description_2;
      TextView textviewDescription2 = rootView.findViewById(id);
      if (textviewDescription2 == null) {
        break missingId;
      }

      id = R.id.textview_description_3;
      TextView textviewDescription3 = rootView.findViewById(id);
      if (textviewDescription3 == null) {
        break missingId;
      }

      return new LayoutGoogleAccountPickerBinding((ScrollView) rootView, buttonLower, buttonUpper,
          labelGoogleAccountPickerScrollview, textviewDescription1, textviewDescription2,
          textviewDescription3);
    }
    // Resolves the failing id to its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
