/*
 * Exposes the widget configuration screen's state and actions. hasPremium is derived from the
 * subscription list in the App repository. Two one-shot events tell WidgetConfig to open the email
 * settings or the billing screen.
 */
package com.quavonex.netmemo.ui.widget;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.SkuDetails;
import com.quavonex.netmemo.App;
import com.quavonex.netmemo.billing.SubscriptionStatus;
import com.quavonex.netmemo.ui.SingleLiveEvent;

import java.util.List;
import java.util.Map;

public class WidgetConfigViewModel extends AndroidViewModel
{

    private static final String TAG = WidgetConfigViewModel.class.getSimpleName();

    public LiveData<Map<String, SkuDetails>> skuDetails;
    public LiveData<List<SubscriptionStatus>> subscriptions;
    public LiveData<Boolean> hasPremium;

    public SingleLiveEvent<String> configureWidgetEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<String> buyPremiumEvent = new SingleLiveEvent<>();

    public WidgetConfigViewModel(@NonNull Application application) {
        super(application);

        // The subscriptions LiveData comes from the App repository, so the application must be an
        // App instance.
        subscriptions = ((App)application).getRepository().getSubscriptions();
        // A null list counts as no premium. Otherwise any entry counts: two subscriptions give
        // true, and an empty list gives false.
        hasPremium = Transformations.map(subscriptions, input -> {
            if ( input != null)
                return input.size() > 0;

            return false;
        });

    }

    public void configureWidget()
    {
        // postValue may be called from any thread; observers receive the value on the main thread.
        // The null value carries no data, only the signal.
        this.configureWidgetEvent.postValue(null);
    }

    public void buyPremium()
    {
        this.buyPremiumEvent.postValue(null);
    }

}
