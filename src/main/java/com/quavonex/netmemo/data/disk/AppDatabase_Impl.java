/*
 * Implements AppDatabase for Room. It supplies the open helper that creates, drops and checks the
 * subscriptions, widgetsettings and recordings tables, an invalidation tracker for those same
 * tables, a clear of all tables, and DAOs created lazily. Room's helper calls createAllTables for
 * a new file, calls onCreate and onOpen at those points, and calls validateMigration after a
 * migration. After a migration, the live tables must equal the expected TableInfo values or
 * opening throws. Each DAO accessor creates its DAO once for this database object, under a lock,
 * and returns the cached one after that.
 */
package com.quavonex.netmemo.data.disk;

import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class AppDatabase_Impl extends AppDatabase {
    // Volatile so the unlocked null check in the accessor sees a DAO that another thread has fully
    // built. The two fields below follow the same rule.
    private volatile SubscriptionStatusDao _subscriptionStatusDao;

    private volatile WidgetSettingDao _widgetSettingDao;

    private volatile RecordingDao _recordingDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1. The two hash arguments that end this call are
        // checked against room_master_table to detect a changed schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every NOT NULL column here must match a notNull flag of true in
                // validateMigration. Here those columns are the key, subAlreadyOwned and
                // isLocalPurchase.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `subscriptions` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subscriptionStatusJson` TEXT, `subAlreadyOwned` INTEGER NOT NULL, `isLocalPurchase` INTEGER NOT NULL, `sku` TEXT, `purchaseToken` TEXT, `isEntitlementActive` INTEGER, `willRenew` INTEGER, `activeUntilMillisec` INTEGER, `isFreeTrial` INTEGER, `isGracePeriod` INTEGER, `isAccountHold` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `widgetsettings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `widget_id` INTEGER NOT NULL, `widget_type` INTEGER NOT NULL, `email` TEXT, `label` TEXT, `icon_color` TEXT, `custom_recording_length_enabled` INTEGER, `custom_recording_length` TEXT, `email_subject` TEXT, `email_body` TEXT, `email_datetime_suffix_flag` INTEGER, `email_suffix` TEXT)");
                // The unique index allows at most one settings row for each widget_id.
                _db.execSQL("CREATE UNIQUE INDEX `index_widgetsettings_widget_id` ON `widgetsettings` (`widget_id`)");
                // widget_id has no index or uniqueness here, so one widget may own many
                // recordings.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_name` TEXT, `widget_id` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash in the fixed row that Room reads on open. INSERT
                // OR REPLACE overwrites any earlier value.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"50332fcc9c9fffe2d209f1d9d890ec67\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity tables are dropped. room_master_table is kept, and its row is
                // overwritten when createAllTables runs again.
                _db.execSQL("DROP TABLE IF EXISTS `subscriptions`");
                _db.execSQL("DROP TABLE IF EXISTS `widgetsettings`");
                _db.execSQL("DROP TABLE IF EXISTS `recordings`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were added to the builder, so it is checked
                // before the loop.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is assigned before the invalidation tracker starts and before user
                // callbacks run, so both work on the open connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column takes a name, an SQL type, a notNull flag and a primary-key
                // position, which is 1 for the single key column and 0 for the rest. The capacity
                // of 12 equals the 12 columns created above.
                final HashMap<String, TableInfo.Column> _columnsSubscriptions = new HashMap<String, TableInfo.Column>(12);
                _columnsSubscriptions.put("primaryKey", new TableInfo.Column("primaryKey", "INTEGER", true, 1));
                _columnsSubscriptions.put("subscriptionStatusJson", new TableInfo.Column("subscriptionStatusJson", "TEXT", false, 0));
                _columnsSubscriptions.put("subAlreadyOwned", new TableInfo.Column("subAlreadyOwned", "INTEGER", true, 0));
                _columnsSubscriptions.put("isLocalPurchase", new TableInfo.Column("isLocalPurchase", "INTEGER", true, 0));
                _columnsSubscriptions.put("sku", new TableInfo.Column("sku", "TEXT", false, 0));
                _columnsSubscriptions.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", false, 0));
                _columnsSubscriptions.put("isEntitlementActive", new TableInfo.Column("isEntitlementActive", "INTEGER", false, 0));
                _columnsSubscriptions.put("willRenew", new TableInfo.Column("willRenew", "INTEGER", false, 0));
                _columnsSubscriptions.put("activeUntilMillisec", new TableInfo.Column("activeUntilMillisec", "INTEGER", false, 0));
                _columnsSubscriptions.put("isFreeTrial", new TableInfo.Column("isFreeTrial", "INTEGER", false, 0));
                _columnsSubscriptions.put("isGracePeriod", new TableInfo.Column("isGracePeriod", "INTEGER", false, 0));
                _columnsSubscriptions.put("isAccountHold", new TableInfo.Column("isAccountHold", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSubscriptions = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSubscriptions = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSubscriptions = new TableInfo("subscriptions", _columnsSubscriptions, _foreignKeysSubscriptions, _indicesSubscriptions);
                // TableInfo equality compares columns, foreign keys and indices, so one extra or
                // missing column or index makes the check fail and throw with both descriptions.
                final TableInfo _existingSubscriptions = TableInfo.read(_db, "subscriptions");
                if (! _infoSubscriptions.equals(_existingSubscriptions)) {
                    throw new IllegalStateException("Migration didn't properly handle subscriptions(com.quavonex.netmemo.billing.SubscriptionStatus).\n"
                            + " Expected:\n" + _infoSubscriptions + "\n"
                            + " Found:\n" + _existingSubscriptions);
                }
                final HashMap<String, TableInfo.Column> _columnsWidgetsettings = new HashMap<String, TableInfo.Column>(12);
                _columnsWidgetsettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsWidgetsettings.put("widget_id", new TableInfo.Column("widget_id", "INTEGER", true, 0));
                _columnsWidgetsettings.put("widget_type", new TableInfo.Column("widget_type", "INTEGER", true, 0));
                _columnsWidgetsettings.put("email", new TableInfo.Column("email", "TEXT", false, 0));
                _columnsWidgetsettings.put("label", new TableInfo.Column("label", "TEXT", false, 0));
                _columnsWidgetsettings.put("icon_color", new TableInfo.Column("icon_color", "TEXT", false, 0));
                _columnsWidgetsettings.put("custom_recording_length_enabled", new TableInfo.Column("custom_recording_length_enabled", "INTEGER", false, 0));
                _columnsWidgetsettings.put("custom_recording_length", new TableInfo.Column("custom_recording_length", "TEXT", false, 0));
                _columnsWidgetsettings.put("email_subject", new TableInfo.Column("email_subject", "TEXT", false, 0));
                _columnsWidgetsettings.put("email_body", new TableInfo.Column("email_body", "TEXT", false, 0));
                _columnsWidgetsettings.put("email_datetime_suffix_flag", new TableInfo.Column("email_datetime_suffix_flag", "INTEGER", false, 0));
                _columnsWidgetsettings.put("email_suffix", new TableInfo.Column("email_suffix", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWidgetsettings = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWidgetsettings = new HashSet<TableInfo.Index>(1);
                // This expected index must match the created one by name, by uniqueness and by its
                // single column widget_id.
                _indicesWidgetsettings.add(new TableInfo.Index("index_widgetsettings_widget_id", true, Arrays.asList("widget_id")));
                final TableInfo _infoWidgetsettings = new TableInfo("widgetsettings", _columnsWidgetsettings, _foreignKeysWidgetsettings, _indicesWidgetsettings);
                final TableInfo _existingWidgetsettings = TableInfo.read(_db, "widgetsettings");
                if (! _infoWidgetsettings.equals(_existingWidgetsettings)) {
                    throw new IllegalStateException("Migration didn't properly handle widgetsettings(com.quavonex.netmemo.data.disk.WidgetSetting).\n"
                            + " Expected:\n" + _infoWidgetsettings + "\n"
                            + " Found:\n" + _existingWidgetsettings);
                }
                // Capacity 3 matches the three recordings columns, and no indices are expected,
                // which matches the table created above.
                final HashMap<String, TableInfo.Column> _columnsRecordings = new HashMap<String, TableInfo.Column>(3);
                _columnsRecordings.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsRecordings.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0));
                _columnsRecordings.put("widget_id", new TableInfo.Column("widget_id", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordings = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordings = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordings = new TableInfo("recordings", _columnsRecordings, _foreignKeysRecordings, _indicesRecordings);
                final TableInfo _existingRecordings = TableInfo.read(_db, "recordings");
                if (! _infoRecordings.equals(_existingRecordings)) {
                    throw new IllegalStateException("Migration didn't properly handle recordings(com.quavonex.netmemo.data.disk.Recording).\n"
                            + " Expected:\n" + _infoRecordings + "\n"
                            + " Found:\n" + _existingRecordings);
                }
            }
        }, "50332fcc9c9fffe2d209f1d9d890ec67", "b25efe1ebd0ae3940d36ba746c6226ee");
        // The platform helper is built with the configured name and this callback, which is how
        // the create, open and validate hooks above are invoked.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Every table is listed so that observers watching any of them are notified of writes. A
        // table left out here would trigger no refreshes.
        return new InvalidationTracker(this, "subscriptions","widgetsettings","recordings");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // All three deletes share one transaction, so a failure partway through empties none of
        // the tables.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `subscriptions`");
            _db.execSQL("DELETE FROM `widgetsettings`");
            _db.execSQL("DELETE FROM `recordings`");
            super.setTransactionSuccessful();
        } finally {
            // The transaction always ends here, even when a delete threw, and the checkpoint and
            // VACUUM still run after it.
            super.endTransaction();
            // A full WAL checkpoint copies logged pages back into the main file. VACUUM, which
            // SQLite rejects inside a transaction, runs only when no outer transaction is still
            // open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SubscriptionStatusDao subscriptionStatusDao() {
        // Fast path without locking once the DAO exists. The locked block checks again so that two
        // racing callers share one DAO.
        if (_subscriptionStatusDao != null) {
            return _subscriptionStatusDao;
        } else {
            synchronized(this) {
                if(_subscriptionStatusDao == null) {
                    _subscriptionStatusDao = new SubscriptionStatusDao_Impl(this);
                }
                return _subscriptionStatusDao;
            }
        }
    }

    @Override
    public WidgetSettingDao widgetSettingsDao() {
        // Same lazy creation under a lock as the subscription DAO.
        if (_widgetSettingDao != null) {
            return _widgetSettingDao;
        } else {
            synchronized(this) {
                if(_widgetSettingDao == null) {
                    _widgetSettingDao = new WidgetSettingDao_Impl(this);
                }
                return _widgetSettingDao;
            }
        }
    }

    @Override
    public RecordingDao recordingDao() {
        // Same lazy creation under a lock as the subscription DAO.
        if (_recordingDao != null) {
            return _recordingDao;
        } else {
            synchronized(this) {
                if(_recordingDao == null) {
                    _recordingDao = new RecordingDao_Impl(this);
                }
                return _recordingDao;
            }
        }
    }
}
