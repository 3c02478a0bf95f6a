package com.quavonex.netmemo.data.disk;

import androidx.lifecycle.LiveData;

import com.quavonex.netmemo.AppExecutors;
import com.quavonex.netmemo.billing.SubscriptionStatus;

import java.util.List;

/**
 * The stored subscriptions. Writes run on the disk executor.
 */
public class LocalDataSource {
    private static volatile LocalDataSource INSTANCE;

    private final AppExecutors executors;
    private final AppDatabase database;

    public final LiveData<List<SubscriptionStatus>> subscriptions;

    private LocalDataSource(AppExecutors executors, AppDatabase database) {
        this.executors = executors;
        this.database = database;
        subscriptions = database.subscriptionStatusDao().getAll();
    }

    /**
     * Arguments passed on later calls are ignored.
     */
    public static LocalDataSource getInstance(AppExecutors executors, AppDatabase database) {
        if (INSTANCE == null) {
            synchronized (LocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LocalDataSource(executors, database);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Replaces the stored subscriptions with the given list.
     */
    public void updateSubscriptions(final List<SubscriptionStatus> subscriptions) {
        executors.diskIO.execute(() -> database.runInTransaction(() -> {
            database.subscriptionStatusDao().deleteAll();
            database.subscriptionStatusDao().insertAll(subscriptions);
        }));
    }

    /**
     * Deletes the stored subscriptions only; recordings and widget settings stay.
     */
    public void deleteLocalUserData() {
        executors.diskIO.execute(() -> database.subscriptionStatusDao().deleteAll());
    }
}
