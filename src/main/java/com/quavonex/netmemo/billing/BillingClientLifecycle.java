/*
 * Connects one shared Play Billing client when an observed lifecycle reaches ON_CREATE. After a
 * successful setup it queries the details of one subscription SKU and the owned subscriptions, and
 * posts them to the two LiveData fields. Every purchase list passes through paidOnly, so pending
 * purchases are dropped. A query result replaces the whole list, while a purchase update is posted
 * only when it holds at least one paid purchase. acknowledgePurchase and launchBillingFlow use
 * billingClient directly, so onStateChanged must have built it first.
 */
package com.quavonex.netmemo.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-wide billing client, connected when an observed lifecycle is created. Without a billing
 * service the setup fails, nothing is posted and the app stays unpaid.
 */
public class BillingClientLifecycle implements LifecycleEventObserver, PurchasesUpdatedListener,
        BillingClientStateListener {

    /**
     * Tag for every Log.d call in this class.
     */
    private static final String TAG = "BillingLifecycle";

    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully built
     * instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    /**
     * Only set after a purchase query or update that succeeded, never to null: DataRepository
     * deletes the stored subscriptions on a null or empty list.
     */
    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();

    /**
     * SKU details by SKU.
     */
    public MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();

    /**
     * Used only to build the client on the first ON_CREATE.
     */
    private final Application app;
    /**
     * Null until the first ON_CREATE, then reused for the life of the singleton.
     */
    private BillingClient billingClient;

    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /**
     * An application passed on later calls is ignored.
     */
    public static BillingClientLifecycle getInstance(Application app) {
        // The unlocked check skips locking once the instance is set; the check inside the lock
        // keeps two racing threads from each building one.
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(app);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Every other event is ignored, so no lifecycle event here ends the connection.
        if (event != Lifecycle.Event.ON_CREATE) {
            return;
        }
        // Several activities observe the one client: it is built once and connected when not ready.
        if (billingClient == null) {
            // enablePendingPurchases lets pending purchases be reported; paidOnly drops them
            // later.
            billingClient = BillingClient.newBuilder(app)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        // A client that is already connected is not connected a second time; one left disconnected
        // is reconnected on the next ON_CREATE.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // On any other code nothing is queried, and both LiveData fields keep their last value or
        // stay unset.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here; only a later ON_CREATE does.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    private void querySkuDetails() {
        // Asks about the single subscription SKU "propack_v2".
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(Collections.singletonList("propack_v2"))
                .build();
        // postValue lets the callback run on any thread.
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            Log.d(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && skuDetailsList != null) {
                // The map is keyed by getSku, so a duplicate SKU keeps its last entry; an empty OK
                // list posts an empty map.
                Map<String, SkuDetails> newSkuDetails = new HashMap<>();
                for (SkuDetails skuDetails : skuDetailsList) {
                    newSkuDetails.put(skuDetails.getSku(), skuDetails);
                }
                skusWithSkuDetails.postValue(newSkuDetails);
            }
        });
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchasesList) -> {
            Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchasesList != null) {
                // Unlike onPurchasesUpdated, an empty result is posted too, so an OK query with no
                // paid subscription clears the stored ones. Example: [PURCHASED, PENDING] posts a
                // one-item list.
                purchases.postValue(paidOnly(purchasesList));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchasesList) {
        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
        // Only the new purchases come here, so an empty list does not mean that none is owned.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchasesList != null) {
            // Example: an update holding only a pending purchase gives an empty list, so nothing
            // is posted and the stored subscriptions stay.
            List<Purchase> paid = paidOnly(purchasesList);
            if (!paid.isEmpty()) {
                purchases.postValue(paid);
            }
        }
    }

    /**
     * A pending purchase is not paid yet and grants nothing.
     */
    private static List<Purchase> paidOnly(List<Purchase> purchasesList) {
        // Builds a new list in the input's order and leaves the input unchanged.
        List<Purchase> paid = new ArrayList<>();
        for (Purchase purchase : purchasesList) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                paid.add(purchase);
            }
        }
        return paid;
    }

    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // The result is only logged: a failed acknowledgement is not retried.
        billingClient.acknowledgePurchase(params, billingResult ->
                Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode()
                        + " " + billingResult.getDebugMessage()));
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        // This result only says whether the flow started; the purchase itself arrives later at
        // onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        Log.d(TAG, "launchBillingFlow: " + billingResult.getResponseCode()
                + " " + billingResult.getDebugMessage());
    }
}
