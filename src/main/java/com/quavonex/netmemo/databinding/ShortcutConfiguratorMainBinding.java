/*
 * Binds the shortcut configurator screen, whose root is a ScrollView holding a heading, an email
 * button and a text view. Inflation always goes through bind. bind requires all three children by
 * ID in a fixed order: heading, then the button, then the text. If one is absent it throws a
 * NullPointerException with that view's resource name, and the earlier lookups are discarded.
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

public final class ShortcutConfiguratorMainBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView heading;

  @NonNull
  public final Button shortcutConfiguratorButtonMainEmail;

  @NonNull
  public final TextView widgetShortcutText;

  private ShortcutConfiguratorMainBinding(@NonNull ScrollView rootView, @NonNull TextView heading,
      @NonNull Button shortcutConfiguratorButtonMainEmail,
      @NonNull TextView widgetShortcutText) {
    this.rootView = rootView;
    this.heading = heading;
    this.shortcutConfiguratorButtonMainEmail = shortcutConfiguratorButtonMainEmail;
    this.widgetShortcutText = widgetShortcutText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortcutConfiguratorMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortcutConfiguratorMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached during inflation, so the view returned is the ScrollView itself and
    // bind can cast it.
    View root = inflater.inflate(R.layout.shortcut_configurator_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortcutConfiguratorMainBinding bind(@NonNull View rootView) {
    // The value changes before each lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.heading;
      TextView heading = rootView.findViewById(id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.shortcut_configurator_button_main_email;
      Button shortcutConfiguratorButtonMainEmail = rootView.findViewById(id);
      if (shortcutConfiguratorButtonMainEmail == null) {
        break missingId;
      }

      id = R.id.widget_shortcut_text;
      TextView widgetShortcutText = rootView.findViewById(id);
      if (widgetShortcutText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView. Another root type throws
      // ClassCastException even when all three children exist.
      return new ShortcutConfiguratorMainBinding((ScrollView) rootView, heading,
          shortcutConfiguratorButtonMainEmail, widgetShortcutText);
    }
    // getResourceName resolves the numeric ID so the exception reads as a resource name, not a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
