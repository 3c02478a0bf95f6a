package com.quavonex.netmemo.billing;

import com.android.billingclient.api.Purchase;
import com.quavonex.netmemo.App;

import java.util.List;

public class BillingUtilities {

    /**
     * True when the list holds a purchase of the given SKU. A null list means false.
     */
    public static boolean deviceHasGooglePlaySubscription(List<Purchase> purchases, String sku) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the stored subscription rows on the calling thread, so it answers before billing has.
     * Like the billing and widget screens, any stored subscription counts as premium.
     */
    public static boolean hasPremium(App app) {
        return app.getDatabase().subscriptionStatusDao().count() > 0;
    }
}
