/*
 * Binds the screen shown once setup completes, which has a LinearLayout root with one image and
 * one text view. Each inflate path inflates setup_wizard_success unattached and then passes the
 * root to bind. bind requires both children by ID and throws a NullPointerException naming the
 * first one absent.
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

public final class SetupWizardSuccessBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView setupCompleteImage;

  @NonNull
  public final TextView textView;

  private SetupWizardSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView setupCompleteImage, @NonNull TextView textView) {
    this.rootView = rootView;
    this.setupCompleteImage = setupCompleteImage;
    this.textView = textView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupWizardSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupWizardSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflated root, not the parent, comes back for binding.
    View root = inflater.inflate(R.layout.setup_wizard_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupWizardSuccessBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the error path, carrying the offending ID in id.
    missingId: {
      id = R.id.setup_complete_image;
      ImageView setupCompleteImage = rootView.findViewById(id);
      if (setupCompleteImage == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The root cast happens last here, after both lookups succeeded.
      return new SetupWizardSuccessBinding((LinearLayout) rootView, setupCompleteImage, textView);
    }
    // The message builder runs only on the break path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
