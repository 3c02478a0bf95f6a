package com.quavonex.netmemo.ui.billing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingFlowParams;
import com.quavonex.netmemo.App;
import com.quavonex.netmemo.R;
import com.quavonex.netmemo.billing.BillingClientLifecycle;
import com.quavonex.netmemo.databinding.BillingManagerBinding;

/**
 * Screen that hosts the billing UI. BillingViewModel posts one-time events, and this activity
 * launches the billing flow, opens the subscription page or closes itself.
 */
public class BillingManager extends AppCompatActivity {

  private static final String TAG = "BillingManager";

  private BillingViewModel billingViewModel;
  private BillingClientLifecycle billingClientLifecycle;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);

    BillingManagerBinding binding =
            DataBindingUtil.setContentView(this, R.layout.billing_manager);
    binding.setBillingViewModel(billingViewModel);
    binding.setLifecycleOwner(this);

    // Attach the app's billingClientLifecycle to this activity's lifecycle.
    billingClientLifecycle = ((App) getApplication()).getBillingClientLifecycle();
    // The app-wide billing client is attached to each new instance of this activity's lifecycle.
    getLifecycle().addObserver(billingClientLifecycle);



    // Receive "buy" event from BillingViewModel and launch the Google Play billing flow.
    billingViewModel.buyEvent.observe(this, new Observer<BillingFlowParams>() {
      @Override public void onChanged(BillingFlowParams billingFlowParams) {
        Log.d(TAG, "buyEvent detected");
        // A null value carries no flow parameters and is ignored.
        if (billingFlowParams != null) {
          // Launch the billing flow
          billingClientLifecycle.launchBillingFlow(BillingManager.this, billingFlowParams);
        }
      }
    });

    // Receive "openPlayStoreSubscriptionsEvent" from BillingViewModel.
    // Open the URL, or Play Store if installed, to the account subscription page.
    billingViewModel.openPlayStoreSubscriptionsEvent.observe(this, new Observer<String>() {
      @Override public void onChanged(String sku) {
        Log.i(TAG, "openPlayStoreSubscriptionsEvent detected");
        String url = null;
        // A null SKU opens the general subscriptions page. With sku "propack_v2", the URL ends in
        // "?sku=propack_v2&package=" followed by this app's package name.
        if (sku == null) {
          url = "https://play.google.com/store/account/subscriptions";
        } else {
          url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                              sku, getApplicationContext().getPackageName());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
      }
    });

    // Receive "close" from BillingViewModel when the close button is clicked.
    billingViewModel.closeEvent.observe(this, new Observer<String>() {
      @Override public void onChanged(String sku) {
        Log.i(TAG, "close button clicked");
        finish();    // this is what destroys this activity
      }
    });
  }
}
