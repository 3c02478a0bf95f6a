/*
 * Keeps the billing screen in step with a BillingViewModel. Its three LiveData fields (price,
 * hasPremium and period) are observed in slots 0 to 2, and each change sets a bit in mDirtyFlags.
 * executeBindings later takes a snapshot of those bits, clears them and updates only the views
 * whose inputs changed. Setting a new view model sets bit 0x8, which makes every LiveData be read
 * and registered again. The three buttons share one click path through _internalCallbackOnClick,
 * which forwards to the view model only when one is set, and flag 0x10 from invalidateAll is the
 * only trigger for attaching the listeners.
 */
package com.quavonex.netmemo.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import com.quavonex.netmemo.generated.callback.OnClickListener;
import com.quavonex.netmemo.ui.billing.BillingViewModel;

public class BillingManagerBindingImpl extends BillingManagerBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Both are null, so mapBindings collects only the seven bound views, with nothing from
        // included layouts or id-only lookups.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final Button mboundView2;
    @NonNull
    private final LinearLayout mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final Button mboundView5;
    @NonNull
    private final Button mboundView6;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback3;
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    @NonNull
    private final android.view.View.OnClickListener mCallback2;

    public BillingManagerBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 7 views, indexed 0 to 6 in the order the private
        // constructor reads them back.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private BillingManagerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of LiveData observation slots, matching cases 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (Button) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (Button) bindings[6];
        this.mboundView6.setTag(null);
        // setRootTag links the root view back to this binding after the child views' tags have
        // been cleared.
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        // Schedules the first full bind; until it runs, no view shows model data and no button has
        // a listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x10 alone falls inside every mask tested in
                // executeBindings (0x1f, 0x1d, 0x1a and 0x10), so this one bit refreshes the text,
                // the visibility and the listeners.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while some change is recorded that executeBindings has not yet consumed; the
            // initial all-ones value also counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the only variable id this binding accepts; any other id returns false and changes
        // nothing.
        if (1 == variableId) {
            setBillingViewModel((BillingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBillingViewModel(@Nullable BillingViewModel BillingViewModel) {
        this.mBillingViewModel = BillingViewModel;
        synchronized(this) {
            // Bit 0x8 is inside both 0x1d and 0x1a, so the next bind reads price, period and
            // hasPremium from the new model and moves the LiveData observers to it.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 is price, 1 is
        // hasPremium and 2 is period; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeBillingViewModelPrice((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeBillingViewModelHasPremium((LiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeBillingViewModelPeriod((LiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBillingViewModelPrice(LiveData<String> BillingViewModelPrice, int fieldId) {
        // fieldId 0 means the LiveData value itself changed; only then is the price bit set and
        // true returned, so that a rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBillingViewModelHasPremium(LiveData<Boolean> BillingViewModelHasPremium, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBillingViewModelPeriod(LiveData<String> BillingViewModelPeriod, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking the snapshot and clearing it under the lock means a change that arrives while
            // views are being updated sets fresh bits and causes another pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String billingViewModelPriceBillingViewModelGetValueJavaLangString_1 = null;
        java.lang.String javaLangStringGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> billingViewModelHasPremium = null;
        java.lang.String javaLangString = null;
        com.quavonex.netmemo.ui.billing.BillingViewModel billingViewModel = mBillingViewModel;
        androidx.lifecycle.LiveData<java.lang.String> billingViewModelPrice = null;
        boolean billingViewModelGetHasPremiumBoolean = false;
        androidx.lifecycle.LiveData<java.lang.String> billingViewModelPeriod = null;
        java.lang.String billingViewModelPriceBillingViewModelGetValue = null;
        int billingViewModelGetPremiumBillingViewModelGetHasPremiumBoolean1LayoutBillingNotPremiumAndroidVisible = 0;
        int oldBillingViewModelGetPremiumBillingViewModelGetHasPremiumBooleanLayoutBillingPremiumAndroidVisible1 = 0;

        // Nothing is read from the model unless at least one of the five recorded flags is set.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x1d combines the price, period, model and full-rebind bits. For example, a lone
            // price change (0x1) passes here but fails 0x1a, so only the text is rebuilt and
            // visibility is left alone.
            if ((dirtyFlags & 0x1dL) != 0) {

                        if (billingViewModel != null) {
                            // read billingViewModel.price
                            billingViewModelPrice = billingViewModel.price;
                            // read billingViewModel.period
                            billingViewModelPeriod = billingViewModel.period;
                        }
                        // Registration runs even when no model is set, so slot 0 and slot 2 follow
                        // whichever price and period LiveData the current model supplies.
                        updateLiveDataRegistration(0, billingViewModelPrice);
                        updateLiveDataRegistration(2, billingViewModelPeriod);

                        // A price value of 4.99 and a period of month build "Price: 4.99 / month";
                        // a missing LiveData or a null value is appended as the text null.
                        if (billingViewModelPrice != null) {
                            // read billingViewModel.price.getValue()
                            billingViewModelPriceBillingViewModelGetValue = billingViewModelPrice.getValue();
                        }

                        // read ("Price: ") + (billingViewModel.price.getValue())
                        billingViewModelPriceBillingViewModelGetValueJavaLangString_1 = ("Price: ") + (billingViewModelPriceBillingViewModelGetValue);


                        // read (("Price: ") + (billingViewModel.price.getValue())) + (" / ")
                        javaLangString = ((billingViewModelPriceBillingViewModelGetValueJavaLangString_1) + (" / "));
                        if (billingViewModelPeriod != null) {
                            // read billingViewModel.period.getValue()
                            javaLangStringGetValue = billingViewModelPeriod.getValue();
                        }

                        // read ((("Price: ") + (billingViewModel.price.getValue())) + (" / ")) + (billingViewModel.period.getValue())
                        javaLangString = (javaLangString) + (javaLangStringGetValue);
            }
            // 0x1a combines the hasPremium, model and full-rebind bits, so a change to price or
            // period alone skips this block.
            if ((dirtyFlags & 0x1aL) != 0) {

                        if (billingViewModel != null) {
                            // read billingViewModel.hasPremium
                            billingViewModelHasPremium = billingViewModel.hasPremium;
                        }
                        // Slot 1 tracks hasPremium, whose changes come back through
                        // onChangeBillingViewModelHasPremium; the safeUnbox below turns a missing
                        // LiveData or a null value into false, so an unknown state shows the
                        // non-premium layout.
                        updateLiveDataRegistration(1, billingViewModelHasPremium);


                        // read billingViewModel.hasPremium.getValue()
                        billingViewModelGetHasPremiumBoolean = ViewDataBinding.safeUnbox(billingViewModelHasPremium != null ? billingViewModelHasPremium.getValue() : null);


                    if((dirtyFlags & 0x1aL) != 0) {
                        if(billingViewModelGetHasPremiumBoolean) {
                                dirtyFlags |= 0x40L;
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                                dirtyFlags |= 0x80L;
                        }
                    }


                        // read billingViewModel.hasPremium.getValue() ? View.GONE : View.VISIBLE
                        billingViewModelGetPremiumBillingViewModelGetHasPremiumBoolean1LayoutBillingNotPremiumAndroidVisible = ((billingViewModelGetHasPremiumBoolean) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                        // read billingViewModel.hasPremium.getValue() ? View.VISIBLE : View.GONE
                        oldBillingViewModelGetPremiumBillingViewModelGetHasPremiumBooleanLayoutBillingPremiumAndroidVisible1 = ((billingViewModelGetHasPremiumBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

            }
        }
        // The two layouts exclude each other: true shows mboundView1 and hides mboundView3, while
        // false, including null, does the reverse.
        if ((dirtyFlags & 0x1aL) != 0) {

            this.mboundView1.setVisibility(oldBillingViewModelGetPremiumBillingViewModelGetHasPremiumBooleanLayoutBillingPremiumAndroidVisible1);
            this.mboundView3.setVisibility(billingViewModelGetPremiumBillingViewModelGetHasPremiumBoolean1LayoutBillingNotPremiumAndroidVisible);
        }
        // Listeners are attached only on a full rebind; setting a new model alone (0x8) leaves
        // them as they are, and the callbacks read the current model at click time.
        if ((dirtyFlags & 0x10L) != 0) {

            this.mboundView2.setOnClickListener(mCallback1);
            this.mboundView5.setOnClickListener(mCallback2);
            this.mboundView6.setOnClickListener(mCallback3);
        }
        // The text is set under the same mask that rebuilt it, so javaLangString here always holds
        // the value just computed.
        if ((dirtyFlags & 0x1dL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, javaLangString);
        }
    }
    /**
     * Receives clicks from the three listeners: sourceId 1 comes from mboundView2, 2 from
     * mboundView5 and 3 from mboundView6.
     */
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.quavonex.netmemo.ui.billing.BillingViewModel mBillingViewModel = this.mBillingViewModel;
        // billingViewModel != null
        boolean mBillingViewModelJavaLangObjectNull = false;



        // The model was copied into a local so that a concurrent setBillingViewModel cannot swap
        // it between this null check and the call; clicks made while no model is set are dropped.
        mBillingViewModelJavaLangObjectNull = (mBillingViewModel) != (null);
        if (mBillingViewModelJavaLangObjectNull) {
            switch(sourceId) {
                case 1: {
                    // only executed if billingViewModel != null
                    {
                        // billingViewModel.openPlayStoreSubscriptions()
                        mBillingViewModel.openPlayStoreSubscriptions();
                    }
                    break;
                }
                case 2: {
                    // only executed if billingViewModel != null
                    {
                        // billingViewModel.buyPremium()
                        mBillingViewModel.buyPremium();
                    }
                    break;
                }
                case 3: {
                    // only executed if billingViewModel != null
                    {
                        // billingViewModel.close()
                        mBillingViewModel.close();
                    }
                    break;
                }
            }
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): billingViewModel.price
        flag 1 (0x2L): billingViewModel.hasPremium
        flag 2 (0x4L): billingViewModel.period
        flag 3 (0x8L): billingViewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
