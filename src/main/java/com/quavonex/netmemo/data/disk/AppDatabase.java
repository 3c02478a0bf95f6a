/*
 * Gives the process one Room database named application-db, built on the first request and reused
 * after that, and declares the three DAO accessors.
 */
package com.quavonex.netmemo.data.disk;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "application-db";

    private static volatile AppDatabase INSTANCE;

    private static AppDatabase buildDatabase(final Context context) {
        // With destructive fallback, a schema version change that has no migration drops and
        // recreates the tables and loses their data. Main-thread queries are allowed, so callers
        // may query synchronously on the UI thread.
        return Room.databaseBuilder(context, AppDatabase.class, DATABASE_NAME)
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build();
    }

    public static AppDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is used so the long-lived singleton does not keep an
                    // Activity alive.
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public abstract SubscriptionStatusDao subscriptionStatusDao();
    public abstract WidgetSettingDao widgetSettingsDao();
    public abstract RecordingDao recordingDao();

}
