// Stands in for the data-binding runtime (androidx.databinding adapters library, not served here).
package androidx.databinding.adapters;

import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

/** The android:text binding of TextView. */
public class TextViewBindingAdapter {
  /**
   * Sets text unless the view already shows the same plain text (null counts as empty), so a
   * rebind with an unchanged value does not reset the view.
   */
  public static void setText(TextView view, CharSequence text) {
    if (!(text instanceof Spanned) && TextUtils.equals(text == null ? "" : text, view.getText())) {
      return;
    }
    view.setText(text);
  }
}
