package com.quavonex.netmemo.ui.billing;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingFlowParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavonex.netmemo.App;
import com.quavonex.netmemo.billing.BillingUtilities;
import com.quavonex.netmemo.billing.SubscriptionStatus;
import com.quavonex.netmemo.ui.SingleLiveEvent;
import com.quavonex.netmemo.utils.Analytics;

import java.util.List;
import java.util.Map;

/**
 * View model for the billing screen.
 */
public class BillingViewModel extends AndroidViewModel {
  /**
   * Exposes subscription state and the price, currency and billing period of the "propack_v2" SKU,
   * and turns button actions into one-time events.
   */
  private final String TAG = "BillingViewModel";
  private FirebaseAnalytics mFirebaseAnalytics;

  private MutableLiveData<List<Purchase>> purchases;
  private MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails;
  public MediatorLiveData<List<SubscriptionStatus>> subscriptions;

  public LiveData<Boolean> hasPremium;
  public LiveData<String> price;
  public LiveData<String> currency;
  public LiveData<String> period;

  /**
   * SingleLiveEvents are used for triggering one-time events from BillingViewModel to the UI,
   * such as when the Google Play billing buy flow should be launched.
   */
  public SingleLiveEvent<BillingFlowParams> buyEvent = new SingleLiveEvent<>();
  public SingleLiveEvent<String> closeEvent = new SingleLiveEvent<>();
  public SingleLiveEvent<String> openPlayStoreSubscriptionsEvent = new SingleLiveEvent<>();

  public BillingViewModel(Application application) {
    super(application);

    App app = (App)application;

    // Use BillingClientLifecycle's purchases LiveData for easier observing.
    purchases = app.getBillingClientLifecycle().purchases;

    // Use BillingClientLifecycle's skusWithSkuDetails LiveData for easier observing.
    skusWithSkuDetails = app.getBillingClientLifecycle().skusWithSkuDetails;

    // Map the subscriptions to a boolean telling whether any subscription is active.
    subscriptions = app.getRepository().getSubscriptions();
    // True for any non-empty subscription list, whatever SKUs it holds.
    hasPremium = Transformations.map(subscriptions,
                                    list -> (list != null) && (list.size() > 0));

    // Map the SKU details to the price, currency and period of the premium SKU.
    price = Transformations.map(skusWithSkuDetails, map -> priceOf(map));
    currency = Transformations.map(skusWithSkuDetails, map -> currencyOf(map));
    period = Transformations.map(skusWithSkuDetails, map -> periodOf(map));

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);

    Log.d(TAG, "BillingViewModel created");
  }

  // Return the price of the premium SKU, or null if it is not listed.
  private String priceOf(Map<String, SkuDetails> skuDetailsMap) {
    if (skusWithSkuDetails == null) {
      return null;
    }
    String priceInFront = null;
    // Only the first entry whose getSku() equals "propack_v2" counts; if none matches, the result is
    // null.
    for (SkuDetails skuDetails : skuDetailsMap.values()) {
      if (skuDetails.getSku().equals("propack_v2")) {
        priceInFront = skuDetails.getPrice();
        break;
      }
    }
    return priceInFront;
  }

  // Return the currency of the premium SKU, or null if it is not listed.
  private String currencyOf(Map<String, SkuDetails> skuDetailsMap) {
    if (skusWithSkuDetails == null) {
      return null;
    }
    String currencyInFront = null;
    for (SkuDetails skuDetails : skuDetailsMap.values()) {
      if (skuDetails.getSku().equals("propack_v2")) {
        currencyInFront = skuDetails.getPriceCurrencyCode();
        break;
      }
    }
    return currencyInFront;
  }

  private void buy(String sku, final String oldSku) {
    boolean isSkuOnDevice = BillingUtilities.deviceHasGooglePlaySubscription(purchases.getValue(),
            sku);
    Log.d("Billing", "isSkuOnDevice: " + isSkuOnDevice);
    // An owned SKU is only logged, and no buy event is posted.
    if (isSkuOnDevice) {
      String errorMessage = "You cannot buy a SKU that is already owned: " + sku + "This is an error in the application" +
              " trying to use Google Play Billing.";
      Log.e("Billing", errorMessage);
    } else {
      SkuDetails skuDetails = null;
      // The value is null until SKU details have loaded, which leads to the toast below.
      if (this.skusWithSkuDetails.getValue() != null) {
        skuDetails = this.skusWithSkuDetails.getValue().get(sku);
      }
      if (skuDetails == null) {
        Log.e("Billing", "Could not find SkuDetails to make purchase.");
        String alertMessage = "Could not initiate purchase, please try again later or contact support at " +
          "feedback@support.example";
        showToastMessage(alertMessage);
        // This early return skips the analytics event, which is logged only when the SKU is owned
        // or a flow is posted.
        return;
      }
      BillingFlowParams.Builder billingFlowParamsBuilder;
      billingFlowParamsBuilder = BillingFlowParams.newBuilder();
      billingFlowParamsBuilder.setSkuDetails(skuDetails);
      BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
      // postValue allows calls from any thread; observers receive the value on the main thread.
      buyEvent.postValue(billingFlowParams);
    }
    Bundle analyticsBundle = new Bundle();
    analyticsBundle.putString("sku", sku);
    Analytics.logBuyPremiumInitiated(mFirebaseAnalytics, analyticsBundle);
  }
  // Return the readable billing period of the premium SKU, or null if it is not listed.
  private String periodOf(Map<String, SkuDetails> skuDetailsMap) {
    // Maps the period string to text: "P3M" gives "3 months", and "P12M" and "P1Y" both give
    // "year". Any other string gives "(see Google Play)", and a missing SKU gives null.
    if (skusWithSkuDetails == null) {
      return null;
    }
    String period = null;
    for (SkuDetails skuDetails : skuDetailsMap.values()) {
      if (skuDetails.getSku().equals("propack_v2")) {
        String periodEnum = skuDetails.getSubscriptionPeriod();
        switch (periodEnum) {
          case "P1M":
            period = "month";
            break;
          case "P3M":
            period = "3 months";
            break;
          case "P12M":
            period = "year";
            break;
          case "P1Y":
            period = "year";
            break;
          default:
            period = "(see Google Play)";
            break;
        }
        break;
      }
    }
    return period;
  }

  private void showToastMessage(String alertMessage) {
    // Uses the application context because the view model has no activity.
    Toast.makeText(getApplication(), alertMessage, Toast.LENGTH_LONG).show();
  }

  public void buyPremium() {
    boolean hasPremium = BillingUtilities.deviceHasGooglePlaySubscription(purchases.getValue(),
            "propack_v2");
    Log.d("Billing", "hasPremium: " + hasPremium);
    // An existing subscription opens its Play Store page instead of starting a second purchase.
    if (hasPremium) {
      // Already subscribed: open the Play Store subscription page for the premium SKU.
      openPlayStoreSubscriptionsEvent.postValue("propack_v2");
    } else {
      buy("propack_v2", null);
    }
  }

  public void close() {
    // The value is null; the close observer ignores it.
    closeEvent.postValue(null);
  }
  /**
   * Opens the Play Store subscription page, for the premium SKU if it is owned on this device.
   */
  public void openPlayStoreSubscriptions() {
    boolean hasBasic = BillingUtilities.deviceHasGooglePlaySubscription(purchases.getValue(),
            "propack_v2");
    Log.d("Billing", "hasBasic: " + hasBasic);
    if (hasBasic) {
      openPlayStoreSubscriptionsEvent.postValue("propack_v2");
    } else {
      // Fires the event without a SKU, so BillingManager opens the general subscriptions page.
      openPlayStoreSubscriptionsEvent.call();
    }
  }

}
