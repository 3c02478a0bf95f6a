// Stands in for the data-binding runtime (androidx.databinding, not served here).
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/** Entry points that inflate or adopt a bound layout and create its binding through the mapper. */
public class DataBindingUtil {
  /** The app's mapper (androidx.databinding.DataBinderMapperImpl, from the app's sources). */
  private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

  private DataBindingUtil() {
  }

  /** The component the bindings get when none is given: none is set in this app. */
  @Nullable
  public static DataBindingComponent getDefaultComponent() {
    return null;
  }

  /** Sets the activity's content view from layoutId and returns the binding of that layout. */
  public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
    activity.setContentView(layoutId);
    ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
    return bindToAddedViews(getDefaultComponent(), content, 0, layoutId);
  }

  /** Inflates layoutId and binds it; when attached to parent, the views it added are bound. */
  static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
      @Nullable ViewGroup parent, boolean attachToParent, DataBindingComponent component) {
    boolean attached = parent != null && attachToParent;
    int childrenBefore = attached ? parent.getChildCount() : 0;
    View view = inflater.inflate(layoutId, parent, attachToParent);
    if (attached) {
      return bindToAddedViews(component, parent, childrenBefore, layoutId);
    }
    return bind(component, view, layoutId);
  }

  /** The binding of the layout rooted at root; a root bound before keeps its binding. */
  @SuppressWarnings("unchecked")
  static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root,
      int layoutId) {
    ViewDataBinding existing = ViewDataBinding.getBinding(root);
    if (existing != null) {
      return (T) existing;
    }
    return (T) sMapper.getDataBinder(component, root, layoutId);
  }

  @SuppressWarnings("unchecked")
  private static <T extends ViewDataBinding> T bindToAddedViews(DataBindingComponent component,
      ViewGroup parent, int start, int layoutId) {
    int added = parent.getChildCount() - start;
    if (added == 1) {
      return bind(component, parent.getChildAt(start), layoutId);
    }
    View[] views = new View[added];
    for (int i = 0; i < added; i++) {
      views[i] = parent.getChildAt(start + i);
    }
    return (T) sMapper.getDataBinder(component, views, layoutId);
  }
}
