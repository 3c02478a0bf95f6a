// Stands in for the data-binding runtime (androidx.databinding, not served here).
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Creates the binding class of a layout; each module with bound layouts has one. */
public abstract class DataBinderMapper {
  /** The binding for a layout rooted at view, or null when the layout is not this mapper's. */
  public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId);

  /** The binding for a layout with several roots (a merge layout), or null. */
  public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId);

  /** The layout id for a root tag such as "layout/name_0", or 0. */
  public abstract int getLayoutId(String tag);

  /** The variable name of a BR id, or null. */
  public abstract String convertBrIdToString(int id);

  /** Mappers of the libraries this module uses; they are searched after it. */
  public List<DataBinderMapper> collectDependencies() {
    return Collections.emptyList();
  }
}
