/*
 * Exposes the app's shared components through getters. Each getter delegates to that component's
 * getInstance and passes the application context. The local data source also receives the one
 * AppExecutors instance owned by this object, and the repository is built from the local data
 * source and the billing lifecycle.
 */
package com.quavonex.netmemo;

import android.app.Application;

import com.quavonex.netmemo.billing.BillingClientLifecycle;
import com.quavonex.netmemo.data.DataRepository;
import com.quavonex.netmemo.data.disk.AppDatabase;
import com.quavonex.netmemo.data.disk.LocalDataSource;

public class App extends Application {
    private final AppExecutors executors = new AppExecutors();
    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }

    public AppDatabase getDatabase() {
        return AppDatabase.getInstance(this);
    }

    public LocalDataSource getLocalDataSource() {
        return LocalDataSource.getInstance(executors, getDatabase());
    }

    public DataRepository getRepository() {
        return DataRepository.getInstance(getLocalDataSource(),
                getBillingClientLifecycle()
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
