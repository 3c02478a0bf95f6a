/*
 * Concrete binding for the widget configuration layout. It shows one of two containers depending
 * on the view model's hasPremium LiveData and routes clicks on two buttons to the view model.
 * Pending work lives in the mDirtyFlags bitmask: 0x1 means hasPremium changed, 0x2 means the view
 * model was replaced, and 0x4 means everything must be bound. Setters and change callbacks set
 * bits and request a rebind. executeBindings later takes and clears the bits under the lock and
 * applies only the updates they call for. The two click callbacks carry source IDs 1 and 2, which
 * _internalCallbackOnClick maps to configureWidget and buyPremium.
 */
package com.quavonex.netmemo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class WidgetConfigBindingImpl extends WidgetConfigBinding implements com.quavonex.netmemo.generated.callback.OnClickListener.Listener {

    /**
     * Both stay null because the layout has no includes and no extra ID-mapped views, so
     * mapBindings collects views only by their binding tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.Button mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.Button mboundView4;
    /**
     * Carries source ID 2, the buyPremium path; mCallback4 carries source ID 1, the
     * configureWidget path.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    // dirty flag
    private  long mDirtyFlags = -1L;

    public WidgetConfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 sizes the bindings array, with indices 0 to 4 matching mboundView0 to mboundView4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private WidgetConfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, index 0, holds the hasPremium LiveData.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view, now that it is held in a field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        // Stores this binding on the root so later lookups for the same view return this instance.
        setRootTag(root);
        // listeners
        mCallback5 = new com.quavonex.netmemo.generated.callback.OnClickListener(this, 2);
        mCallback4 = new com.quavonex.netmemo.generated.callback.OnClickListener(this, 1);
        // The first full pass is scheduled here; it is the one that attaches both click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since the 0x4 bit already falls inside the 0x7 mask
                // that triggers every update in executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the viewModel variable
        if (2 == variableId) {
            // A value of the wrong type throws ClassCastException here.
            setViewModel((com.quavonex.netmemo.ui.widget.WidgetConfigViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.quavonex.netmemo.ui.widget.WidgetConfigViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Setting bit 0x2 makes the next pass re-read hasPremium from the new model and
            // re-register the observer.
            mDirtyFlags |= 0x2L;
        }
        // ID 2 is the viewModel property, matching the check in setVariable.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, hasPremium, is observed; returning true asks the framework to schedule a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelHasPremium((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelHasPremium(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelHasPremium, int fieldId) {
        // 0 stands for a change of the whole observed value
        if (fieldId == 0) {
            synchronized(this) {
                    // Only a whole-value change of the LiveData marks hasPremium as changed.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and reset happen together under the lock, so a change arriving mid-pass
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.quavonex.netmemo.ui.widget.WidgetConfigViewModel ViewModel = mViewModel;
        int viewModelHasPremiumViewVISIBLEViewGONE = 0;
        java.lang.Boolean viewModelHasPremiumGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelHasPremium = null;
        int viewModelHasPremiumViewGONEViewVISIBLE = 0;
        boolean safeUnboxViewModelHasPremiumGetValue = false;

        // Any of the three bits means the visibility must be recomputed.
        if ((dirtyFlags & 0x7L) != 0) {

                if (ViewModel != null) {
                    // read viewModel.hasPremium
                    viewModelHasPremium = ViewModel.hasPremium;
                }
                // Points observer slot 0 at the current LiveData. With a null model it passes
                // null, which drops any earlier registration.
                updateLiveDataRegistration(0, viewModelHasPremium);

                if (viewModelHasPremium != null) {
                    // read viewModel.hasPremium.getValue()
                    viewModelHasPremiumGetValue = viewModelHasPremium.getValue();
                }

                // read safeUnbox(viewModel.hasPremium.getValue())
                safeUnboxViewModelHasPremiumGetValue = ViewDataBinding.safeUnbox(viewModelHasPremiumGetValue);
            if((dirtyFlags & 0x7L) != 0) {
                if(safeUnboxViewModelHasPremiumGetValue) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }

                // read viewModel.hasPremium.getValue() ? View.VISIBLE : View.GONE
                viewModelHasPremiumViewVISIBLEViewGONE = ((safeUnboxViewModelHasPremiumGetValue) ? (View.VISIBLE) : (View.GONE));
                // read viewModel.hasPremium.getValue() ? View.GONE : View.VISIBLE
                viewModelHasPremiumViewGONEViewVISIBLE = ((safeUnboxViewModelHasPremiumGetValue) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // For example, a null model or a null value unboxes to false, which hides mboundView1
            // and shows mboundView3; a true value does the reverse.
            this.mboundView1.setVisibility(viewModelHasPremiumViewVISIBLEViewGONE);
            this.mboundView3.setVisibility(viewModelHasPremiumViewGONEViewVISIBLE);
        }
        // Listeners are set only on a full pass. Replacing the model does not reset them, because
        // the callbacks read mViewModel when the click happens.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView2.setOnClickListener(mCallback4);
            this.mboundView4.setOnClickListener(mCallback5);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        boolean viewModelJavaLangObjectNull = false;
        // Read at click time, so a click before any model is set does nothing.
        com.quavonex.netmemo.ui.widget.WidgetConfigViewModel ViewModel = mViewModel;

        switch(sourceId) {
            // Source 2 comes from mCallback5, the listener on mboundView4.
            case 2: {
                viewModelJavaLangObjectNull = (ViewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    ViewModel.buyPremium();
                }
                break;
            }
            // Source 1 comes from mCallback4, the listener on mboundView2.
            case 1: {
                viewModelJavaLangObjectNull = (ViewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    ViewModel.configureWidget();
                }
                break;
            }
        }
    }
}
