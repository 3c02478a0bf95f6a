/*
 * Declares the storage calls for SubscriptionStatus rows: bulk insert, clear, observable full list
 * and row count.
 */
package com.quavonex.netmemo.data.disk;

import androidx.lifecycle.LiveData;

import com.quavonex.netmemo.billing.SubscriptionStatus;

import java.util.List;

public interface SubscriptionStatusDao {
    void insertAll(List<SubscriptionStatus> statuses);

    void deleteAll();

    LiveData<List<SubscriptionStatus>> getAll();

    int count();
}
