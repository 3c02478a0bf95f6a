/*
 * Wraps the inflated orange widget layout, holding its root LinearLayout and the TextView with id
 * tag. Both inflate overloads inflate the layout and pass the root to bind, which looks up the
 * child view and throws a NullPointerException naming the id if it is absent.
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

public final class WidgetOrangeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tag;

  @NonNull
  public final LinearLayout topLayout;

  private WidgetOrangeBinding(@NonNull LinearLayout rootView, @NonNull TextView tag,
      @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.tag = tag;
    this.topLayout = topLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WidgetOrangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetOrangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the call returns the layout root rather than the
    // parent; when attachToParent is true, parent must be non-null before addView.
    View root = inflater.inflate(R.layout.widget_orange, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WidgetOrangeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      TextView tag = rootView.findViewById(R.id.tag);
      if (tag == null) {
        id = R.id.tag;
        break missingId;
      }

      // topLayout is the root view itself, not a separate child lookup, so both fields refer to
      // the same object.
      LinearLayout topLayout = (LinearLayout) rootView;

      return new WidgetOrangeBinding((LinearLayout) rootView, tag, topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
