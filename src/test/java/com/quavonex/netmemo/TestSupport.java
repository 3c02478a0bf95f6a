/*
 * Resets static state by reflection so that each Robolectric test starts with a fresh database and
 * no leftover job enqueuers.
 */
package com.quavonex.netmemo;

import androidx.core.app.JobIntentService;

import com.quavonex.netmemo.billing.BillingClientLifecycle;
import com.quavonex.netmemo.data.DataRepository;
import com.quavonex.netmemo.data.disk.AppDatabase;
import com.quavonex.netmemo.data.disk.LocalDataSource;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Clears the app's process-wide singletons and JobIntentService's map of job schedulers, which
 * outlive a Robolectric test's application.
 */
public class TestSupport {
    /**
     * Must run between tests, after the previous application is gone and before anything touches
     * the database again.
     */
    public static void reset() throws Exception {
        // The open database is closed before its field is nulled, so its connection does not stay
        // open after the reference is dropped.
        Field db = AppDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((AppDatabase) db.get(null)).close();
        }
        // Each listed class must declare a static field named INSTANCE, since getDeclaredField
        // throws otherwise and fails the test.
        for (Class<?> c : new Class<?>[] {AppDatabase.class, DataRepository.class,
                LocalDataSource.class, BillingClientLifecycle.class}) {
            Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Clearing this map makes the next enqueue build a new enqueuer instead of reusing one
        // from an earlier test.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }
}
