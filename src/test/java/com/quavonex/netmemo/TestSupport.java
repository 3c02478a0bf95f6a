package com.quavonex.netmemo;

import com.quavonex.netmemo.billing.BillingClientLifecycle;
import com.quavonex.netmemo.data.DataRepository;
import com.quavonex.netmemo.data.disk.AppDatabase;
import com.quavonex.netmemo.data.disk.LocalDataSource;

import java.lang.reflect.Field;

/** Clears the app's process-wide singletons, which outlive a Robolectric test's application. */
public class TestSupport {
    public static void reset() throws Exception {
        Field db = AppDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((AppDatabase) db.get(null)).close();
        }
        for (Class<?> c : new Class<?>[] {AppDatabase.class, DataRepository.class,
                LocalDataSource.class, BillingClientLifecycle.class}) {
            Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
