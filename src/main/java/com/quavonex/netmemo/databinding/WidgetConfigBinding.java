/*
 * Defines the abstract data binding for the widget_config layout, keeping the current view model
 * in mViewModel, which a subclass sets through setViewModel. The static inflate and bind overloads
 * hand the layout ID to ViewDataBinding, which resolves the concrete binding for
 * R.layout.widget_config through the data binding library. The overloads without a component pass
 * DataBindingUtil's default component.
 */
package com.quavonex.netmemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quavonex.netmemo.R;
import com.quavonex.netmemo.ui.widget.WidgetConfigViewModel;

public abstract class WidgetConfigBinding extends ViewDataBinding {
  /**
   * Marked bindable so a notifyPropertyChanged for the viewModel property reaches observers of
   * this binding.
   */
  @Bindable
  protected WidgetConfigViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the concrete binding watches.
   */
  protected WidgetConfigBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable WidgetConfigViewModel viewModel);

  @Nullable
  public WidgetConfigViewModel getViewModel() {
    // Returns null until setViewModel has been called.
    return mViewModel;
  }

  @NonNull
  public static WidgetConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WidgetConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, with the default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WidgetConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the view bindings, this one lets the library perform the attach when attachToRoot is
    // true.
    return ViewDataBinding.<WidgetConfigBinding>inflateInternal(inflater, R.layout.widget_config, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static WidgetConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates unattached with no parent.
    return ViewDataBinding.<WidgetConfigBinding>inflateInternal(inflater, R.layout.widget_config, null, false, component);
  }

  @NonNull
  public static WidgetConfigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WidgetConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout ID tells the library which binding class to build for this view.
    return ViewDataBinding.<WidgetConfigBinding>bind(component, view, R.layout.widget_config);
  }
}
