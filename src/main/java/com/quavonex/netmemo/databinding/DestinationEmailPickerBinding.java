/*
 * Wraps the destination_email_picker layout, whose ScrollView root holds two buttons, an email
 * input and a summary text, and gives typed references to them. inflate builds the view and hands
 * it to bind. bind resolves the four ids in a fixed order and stops at the first one missing,
 * naming it in a NullPointerException.
 */
package com.quavonex.netmemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quavonex.netmemo.R;

public final class DestinationEmailPickerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonPickDestinationDone;

  @NonNull
  public final Button buttonPickDestinationFromContacts;

  @NonNull
  public final EditText destinationEmailInput;

  @NonNull
  public final TextView summary;

  /**
   * Called only from bind, after all four lookups have returned views that are not null.
   */
  private DestinationEmailPickerBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonPickDestinationDone,
      @NonNull Button buttonPickDestinationFromContacts, @NonNull EditText destinationEmailInput,
      @NonNull TextView summary) {
    this.rootView = rootView;
    this.buttonPickDestinationDone = buttonPickDestinationDone;
    this.buttonPickDestinationFromContacts = buttonPickDestinationFromContacts;
    this.destinationEmailInput = destinationEmailInput;
    this.summary = summary;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DestinationEmailPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DestinationEmailPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters while attaching is
    // decided here; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.destination_email_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DestinationEmailPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before the lookup, so a break leaves id on the view that was
    // absent; if two are missing, only the earlier one is reported, in the order done button,
    // contacts button, input, summary.
    missingId: {
      id = R.id.button_pick_destination_done;
      Button buttonPickDestinationDone = rootView.findViewById(id);
      if (buttonPickDestinationDone == null) {
        break missingId;
      }

      id = R.id.button_pick_destination_from_contacts;
      Button buttonPickDestinationFromContacts = rootView.findViewById(id);
      if (buttonPickDestinationFromContacts == null) {
        break missingId;
      }

      id = R.id.destination_email_input;
      EditText destinationEmailInput = rootView.findViewById(id);
      if (destinationEmailInput == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = rootView.findViewById(id);
      if (summary == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws ClassCastException.
      return new DestinationEmailPickerBinding((ScrollView) rootView, buttonPickDestinationDone,
          buttonPickDestinationFromContacts, destinationEmailInput, summary);
    }
    // getResourceName turns the numeric id into its resource name so the error message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
