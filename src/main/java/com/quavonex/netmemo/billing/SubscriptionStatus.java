package com.quavonex.netmemo.billing;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the subscriptions table.
 */
@Entity(tableName = "subscriptions")
public class SubscriptionStatus {
    /**
     * A primaryKey of 0 lets Room generate the key on insert.
     */
    @PrimaryKey(autoGenerate = true) public int primaryKey = 0;

    public String subscriptionStatusJson;
    public boolean subAlreadyOwned;
    public boolean isLocalPurchase;

    public String sku;
    public String purchaseToken;
    public Boolean isEntitlementActive;
    public Boolean willRenew;
    public Long activeUntilMillisec;
    public Boolean isFreeTrial;
    public Boolean isGracePeriod;
    public Boolean isAccountHold;

    public SubscriptionStatus() {
    }
}
