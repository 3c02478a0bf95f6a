/*
 * Keeps one shared live list of subscription statuses that follows the local store and reacts to
 * billing purchases. When the local source emits, its list is posted unchanged. When the billing
 * purchase list changes, a null or empty list clears local user data, and a non-empty one is
 * written to the local store one purchase at a time, acknowledging any purchase not yet
 * acknowledged. The purchase branch never posts to the list itself, so observers see those writes
 * only if the local source emits them again.
 */
package com.quavonex.netmemo.data;

import android.util.Log;

import androidx.lifecycle.MediatorLiveData;

import com.android.billingclient.api.Purchase;
import com.quavonex.netmemo.billing.BillingClientLifecycle;
import com.quavonex.netmemo.billing.SubscriptionStatus;
import com.quavonex.netmemo.data.disk.LocalDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The entry point for accessing data.
 */
public class DataRepository {
    private static final String TAG = DataRepository.class.getName();
    // For Singleton instantiation
    private static volatile DataRepository INSTANCE;

    private final LocalDataSource localDataSource;

    private final BillingClientLifecycle billingClientLifecycle;

    /**
     * MediatorLiveData observes its sources only while it has active observers, so the purchase
     * handling below runs only while something observes getSubscriptions.
     */
    private MediatorLiveData<List<SubscriptionStatus>> subscriptions = new MediatorLiveData<>();

    private DataRepository(LocalDataSource localDataSource,
                           BillingClientLifecycle billingClientLifecycle) {
        this.localDataSource = localDataSource;
        this.billingClientLifecycle = billingClientLifecycle;

        // Merge the data source.
        subscriptions.addSource(localDataSource.subscriptions,
                value -> {
                    int size = 0;
                    if (value != null) {size = value.size();}
                        Log.d(TAG,
                                "localDataSource.subscriptions: "
                                        + size);
                        // postValue may be called from any thread; if several posts arrive before
                        // the main thread runs, observers get only the last.
                        subscriptions.postValue(value);
                });

        subscriptions.addSource(this.billingClientLifecycle.purchases,
                purchases -> {
                    Log.d(TAG,
                            "billingClientLifecycle.purchases changed");
                    // Null and empty are handled alike: both clear stored user data.
                    if (purchases == null || purchases.size() == 0) {
                        localDataSource.deleteLocalUserData();
                    } else if (purchases != null && purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            List<SubscriptionStatus> updatedSubscriptions = new ArrayList<>();
                            SubscriptionStatus updatedSubscription
                                    = new SubscriptionStatus();
                            updatedSubscription.purchaseToken
                                    = purchase.getPurchaseToken();
                            // Only the first SKU of each purchase is recorded.
                            updatedSubscription.sku = purchase.getSkus().get(0);
                            updatedSubscription.willRenew = purchase.isAutoRenewing();
                            updatedSubscriptions.add(updatedSubscription);
                            localDataSource.updateSubscriptions(updatedSubscriptions);

                            if (!purchase.isAcknowledged()) {
                                // Acknowledge the purchase if it hasn't already been
                                // acknowledged.
                                billingClientLifecycle.acknowledgePurchase(
                                        purchase.getPurchaseToken());
                            }
                        }
                    }
                });
    }

    public static DataRepository getInstance(
            LocalDataSource localDataSource, BillingClientLifecycle billingClientLifecycle) {
        // The unlocked check skips synchronization once the instance exists, and the second check
        // stops two threads that both saw null from each building a repository. Arguments passed
        // after the first successful call are ignored.
        if (INSTANCE == null) {
            synchronized (DataRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataRepository(localDataSource, billingClientLifecycle);
                }
            }
        }
        return INSTANCE;
    }

    public MediatorLiveData<List<SubscriptionStatus>> getSubscriptions() {
        return subscriptions;
    }
}
