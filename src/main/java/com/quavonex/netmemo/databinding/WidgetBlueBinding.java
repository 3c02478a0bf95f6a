/*
 * Binds the widget_blue layout: a LinearLayout root that must contain a text view with ID tag.
 * Every inflate call ends in bind, which looks up that one view and throws a NullPointerException
 * with its resource name when it is absent. The root is stored twice, as rootView and as
 * topLayout.
 */
package com.quavonex.netmemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavonex.netmemo.R;

public final class WidgetBlueBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tag;

  @NonNull
  public final LinearLayout topLayout;

  private WidgetBlueBinding(@NonNull LinearLayout rootView, @NonNull TextView tag,
      @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.tag = tag;
    this.topLayout = topLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetBlueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetBlueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied after inflation, so bind still receives the layout root and not
    // the parent.
    View root = inflater.inflate(R.layout.widget_blue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetBlueBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If this lookup fails, id already holds R.id.tag for the error message.
      id = R.id.tag;
      TextView tag = rootView.findViewById(id);
      if (tag == null) {
        break missingId;
      }

      // The root is reused rather than looked up, so no ID check applies to it.
      LinearLayout topLayout = (LinearLayout) rootView;

      return new WidgetBlueBinding((LinearLayout) rootView, tag, topLayout);
    }
    // This line is reached only when tag was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
