/*
 * Base binding for the billing_manager layout. It holds the BillingViewModel reference and offers
 * static factories that either inflate the layout or attach to an existing view, while the
 * subclass BillingManagerBindingImpl updates the views. Each factory without a component argument
 * passes DataBindingUtil.getDefaultComponent() on, so both kinds of call end in the same
 * ViewDataBinding helpers.
 */
package com.quavonex.netmemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.quavonex.netmemo.R;
import com.quavonex.netmemo.ui.billing.BillingViewModel;

public abstract class BillingManagerBinding extends ViewDataBinding {
  /**
   * Written by the subclass's setter and read back by getBillingViewModel; it stays null until a
   * view model is set.
   */
  protected BillingViewModel mBillingViewModel;

  protected BillingManagerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setBillingViewModel(@Nullable BillingViewModel billingViewModel);

  @Nullable
  public BillingViewModel getBillingViewModel() {
    return mBillingViewModel;
  }

  @NonNull
  public static BillingManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BillingManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal picks the concrete binding class for R.layout.billing_manager; when
    // attachToRoot is true the inflated view is added to root.
    return ViewDataBinding.<BillingManagerBinding>inflateInternal(inflater, R.layout.billing_manager, root, attachToRoot, component);
  }

  @NonNull
  public static BillingManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BillingManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add getRoot() to a view
    // hierarchy itself.
    return ViewDataBinding.<BillingManagerBinding>inflateInternal(inflater, R.layout.billing_manager, null, false, component);
  }

  public static BillingManagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BillingManagerBinding bind(@NonNull View view, @Nullable Object component) {
    return (BillingManagerBinding)bind(component, view, R.layout.billing_manager);
  }
}
