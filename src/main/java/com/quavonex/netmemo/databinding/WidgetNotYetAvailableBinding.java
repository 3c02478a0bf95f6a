/*
 * Binds the screen telling the user the widget is not yet available, whose ScrollView root holds a
 * heading and two buttons. Both inflate overloads inflate widget_not_yet_available unattached and
 * pass the root to bind. bind finds heading, then the notify-me button, then the close button. It
 * breaks to a NullPointerException naming the first absent ID, and builds the binding only when
 * all three exist.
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

import com.quavonex.netmemo.R;

public final class WidgetNotYetAvailableBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView heading;

  @NonNull
  public final Button widgetNotYetAvailableButtonNotifyMe;

  @NonNull
  public final Button widgetNotYetAvailableClose;

  private WidgetNotYetAvailableBinding(@NonNull ScrollView rootView, @NonNull TextView heading,
      @NonNull Button widgetNotYetAvailableButtonNotifyMe,
      @NonNull Button widgetNotYetAvailableClose) {
    this.rootView = rootView;
    this.heading = heading;
    this.widgetNotYetAvailableButtonNotifyMe = widgetNotYetAvailableButtonNotifyMe;
    this.widgetNotYetAvailableClose = widgetNotYetAvailableClose;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetNotYetAvailableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetNotYetAvailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching after inflation keeps the ScrollView as the returned view, which bind then casts.
    View root = inflater.inflate(R.layout.widget_not_yet_available, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetNotYetAvailableBinding bind(@NonNull View rootView) {
    // Records the ID being tried before each lookup, so the error path always names the correct
    // view.
    int id;
    missingId: {
      id = R.id.heading;
      TextView heading = rootView.findViewById(id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.widget_not_yet_available_button_notify_me;
      Button widgetNotYetAvailableButtonNotifyMe = rootView.findViewById(id);
      if (widgetNotYetAvailableButtonNotifyMe == null) {
        break missingId;
      }

      id = R.id.widget_not_yet_available_close;
      Button widgetNotYetAvailableClose = rootView.findViewById(id);
      if (widgetNotYetAvailableClose == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws once all lookups have passed.
      return new WidgetNotYetAvailableBinding((ScrollView) rootView, heading,
          widgetNotYetAvailableButtonNotifyMe, widgetNotYetAvailableClose);
    }
    // getResourceName converts the stored numeric ID into a readable name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
