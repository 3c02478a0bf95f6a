/*
 * Binds the setup wizard screen: a LinearLayout root holding three buttons, an image and two text
 * views. The inflate overloads inflate the setup_wizard layout and hand the root to bind. bind
 * looks each child up by ID, aborting with a NullPointerException that names the first missing
 * one. Only after every lookup succeeds is the single immutable binding built and returned.
 */
package com.quavonex.netmemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavonex.netmemo.R;

public final class SetupWizardBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonSkip;

  @NonNull
  public final ImageView imageYoutube;

  @NonNull
  public final Button pickAccountButton;

  /**
   * Despite its name this is the LinearLayout root itself, the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout scrollView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final Button wizardButtonSetDestination;

  private SetupWizardBinding(@NonNull LinearLayout rootView, @NonNull Button buttonSkip,
      @NonNull ImageView imageYoutube, @NonNull Button pickAccountButton,
      @NonNull LinearLayout scrollView, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull Button wizardButtonSetDestination) {
    this.rootView = rootView;
    this.buttonSkip = buttonSkip;
    this.imageYoutube = imageYoutube;
    this.pickAccountButton = pickAccountButton;
    this.scrollView = scrollView;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.wizardButtonSetDestination = wizardButtonSetDestination;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root rather than the parent;
    // attaching is done by hand just below.
    View root = inflater.inflate(R.layout.setup_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupWizardBinding bind(@NonNull View rootView) {
    // Tracks the last ID tried; it is only meaningful once a break leaves the block.
    int id;
    missingId: {
      id = R.id.button_skip;
      Button buttonSkip = rootView.findViewById(id);
      if (buttonSkip == null) {
        break missingId;
      }

      id = R.id.image_youtube;
      ImageView imageYoutube = rootView.findViewById(id);
      if (imageYoutube == null) {
        break missingId;
      }

      id = R.id.pick_account_button;
      Button pickAccountButton = rootView.findViewById(id);
      if (pickAccountButton == null) {
        break missingId;
      }

      // No ID lookup here: the root is reused, so a root of the wrong type throws
      // ClassCastException only after the first three lookups have already passed.
      LinearLayout scrollView = (LinearLayout) rootView;

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.wizard_button_set_destination;
      Button wizardButtonSetDestination = rootView.findViewById(id);
      if (wizardButtonSetDestination == null) {
        break missingId;
      }

      return new SetupWizardBinding((LinearLayout) rootView, buttonSkip, imageYoutube,
          pickAccountButton, scrollView, textView2, textView3, wizardButtonSetDestination);
    }
    // For example, a layout without textView3 breaks out with id holding R.id.textView3, and the
    // message then ends in that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
