/*
 * Turns inflated views into generated binding objects for two layouts, billing_manager and
 * widget_config. A resource layout id is first mapped to a small internal constant. The root
 * view's tag must then equal the expected layout/<name>_0 string before the matching binding class
 * is built. Reverse tables map such tags back to layout ids and variable ids back to their names.
 * The base adapters mapper is registered as a dependency.
 */
package com.quavonex.netmemo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quavonex.netmemo.databinding.BillingManagerBindingImpl;
import com.quavonex.netmemo.databinding.WidgetConfigBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_BILLINGMANAGER = 1;

  private static final int LAYOUT_WIDGETCONFIG = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.billing_manager, LAYOUT_BILLINGMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_config, LAYOUT_WIDGETCONFIG);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for unknown keys, so any layout not in the table skips to the
    // null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag confirms the view came from the expected layout; a null or mismatched tag throws
      // rather than returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_BILLINGMANAGER: {
          if ("layout/billing_manager_0".equals(tag)) {
            return new BillingManagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for billing_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETCONFIG: {
          if ("layout/widget_config_0".equals(tag)) {
            return new WidgetConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_config is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so after a non-null tag this overload always returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Null and unknown tags both yield 0; for example, "layout/widget_config_0" gives
    // R.layout.widget_config.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids outside 0 to 2.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      // These ids and names must stay in step with the constants in BR.
      sKeys.put(0, "_all");
      sKeys.put(1, "billingViewModel");
      sKeys.put(2, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/billing_manager_0", com.quavonex.netmemo.R.layout.billing_manager);
      sKeys.put("layout/widget_config_0", com.quavonex.netmemo.R.layout.widget_config);
    }
  }
}
