/*
 * Persists SubscriptionStatus objects in the subscriptions table and serves them back, either once
 * (count) or as a LiveData list that refreshes itself. insertAll and deleteAll each write inside
 * their own transaction, so a failure part-way leaves the table as it was. Boolean fields are
 * stored as 1 or 0, and the nullable Boolean and Long fields keep NULL, so the three states true,
 * false and unknown survive a round trip. getAll ties together a query, an invalidation observer
 * and a compute step. Any write to the table marks the LiveData stale, and its list is rebuilt
 * from a fresh cursor on the database's query executor.
 */
package com.quavonex.netmemo.data.disk;

import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.quavonex.netmemo.billing.SubscriptionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SubscriptionStatusDao_Impl implements SubscriptionStatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SubscriptionStatus> __insertionAdapterOfSubscriptionStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SubscriptionStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubscriptionStatus = new EntityInsertionAdapter<SubscriptionStatus>(__db) {
      @Override
      public String createQuery() {
        // nullif maps a primaryKey of 0 to NULL, so new statuses are not all written with key 0.
        // Because of OR REPLACE, a status whose nonzero key is already present replaces that row.
        return "INSERT OR REPLACE INTO `subscriptions`(`primaryKey`,`subscriptionStatusJson`,`subAlreadyOwned`,`isLocalPurchase`,`sku`,`purchaseToken`,`isEntitlementActive`,`willRenew`,`activeUntilMillisec`,`isFreeTrial`,`isGracePeriod`,`isAccountHold`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, SubscriptionStatus value) {
        // Slots follow the column order of the INSERT list, from 1 for primaryKey through 12 for
        // isAccountHold.
        stmt.bindLong(1, value.primaryKey);
        if (value.subscriptionStatusJson == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.subscriptionStatusJson);
        }
        final int _tmp;
        // Primitive booleans become 1 or 0; these two columns have no null case.
        _tmp = value.subAlreadyOwned ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isLocalPurchase ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        if (value.sku == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.sku);
        }
        if (value.purchaseToken == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.purchaseToken);
        }
        final Integer _tmp_2;
        // Nullable Booleans go through an Integer so that null stays SQL NULL: TRUE binds 1, FALSE
        // binds 0 and null binds NULL. The same pattern repeats for willRenew, isFreeTrial,
        // isGracePeriod and isAccountHold.
        if (value.isEntitlementActive == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.isEntitlementActive ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        final Integer _tmp_3;
        if (value.willRenew == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.willRenew ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }
        // activeUntilMillisec is a boxed Long, so an absent value is bound as NULL rather than 0.
        if (value.activeUntilMillisec == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.activeUntilMillisec);
        }
        final Integer _tmp_4;
        if (value.isFreeTrial == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.isFreeTrial ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_4);
        }
        final Integer _tmp_5;
        if (value.isGracePeriod == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = value.isGracePeriod ? 1 : 0;
        }
        if (_tmp_5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_5);
        }
        final Integer _tmp_6;
        if (value.isAccountHold == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.isAccountHold ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_6);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM subscriptions";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<SubscriptionStatus> statuses) {
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so if any row throws, none of the list is
      // committed. An empty list commits nothing.
      __insertionAdapterOfSubscriptionStatus.insert(statuses);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement goes back after endTransaction, on both success and failure.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<SubscriptionStatus>> getAll() {
    final String _sql = "SELECT * FROM subscriptions";
    // The query is acquired once per LiveData and reused for every recompute. It is therefore
    // released only in finalize below, not after each read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new androidx.lifecycle.ComputableLiveData<List<SubscriptionStatus>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<SubscriptionStatus> compute() {
        // The observer is created on the first compute rather than on construction. It is kept in
        // a field because the tracker holds it only weakly, and once this object becomes
        // unreachable the tracker drops it.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("subscriptions") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // A write to the subscriptions table calls invalidate(), which makes the LiveData
              // compute again, so observers get a fresh list after insertAll or deleteAll change
              // the table.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // This runs on the database's query executor rather than on the thread that called getAll.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPrimaryKey = _cursor.getColumnIndexOrThrow("primaryKey");
          final int _cursorIndexOfSubscriptionStatusJson = _cursor.getColumnIndexOrThrow("subscriptionStatusJson");
          final int _cursorIndexOfSubAlreadyOwned = _cursor.getColumnIndexOrThrow("subAlreadyOwned");
          final int _cursorIndexOfIsLocalPurchase = _cursor.getColumnIndexOrThrow("isLocalPurchase");
          final int _cursorIndexOfSku = _cursor.getColumnIndexOrThrow("sku");
          final int _cursorIndexOfPurchaseToken = _cursor.getColumnIndexOrThrow("purchaseToken");
          final int _cursorIndexOfIsEntitlementActive = _cursor.getColumnIndexOrThrow("isEntitlementActive");
          final int _cursorIndexOfWillRenew = _cursor.getColumnIndexOrThrow("willRenew");
          final int _cursorIndexOfActiveUntilMillisec = _cursor.getColumnIndexOrThrow("activeUntilMillisec");
          final int _cursorIndexOfIsFreeTrial = _cursor.getColumnIndexOrThrow("isFreeTrial");
          final int _cursorIndexOfIsGracePeriod = _cursor.getColumnIndexOrThrow("isGracePeriod");
          final int _cursorIndexOfIsAccountHold = _cursor.getColumnIndexOrThrow("isAccountHold");
          final List<SubscriptionStatus> _result = new ArrayList<SubscriptionStatus>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SubscriptionStatus _item;
            _item = new SubscriptionStatus();
            _item.primaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
            _item.subscriptionStatusJson = _cursor.getString(_cursorIndexOfSubscriptionStatusJson);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSubAlreadyOwned);
            // Any nonzero stored value reads back as true; for example, 2 gives true.
            _item.subAlreadyOwned = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsLocalPurchase);
            _item.isLocalPurchase = _tmp_1 != 0;
            _item.sku = _cursor.getString(_cursorIndexOfSku);
            _item.purchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
            final Integer _tmp_2;
            // isNull is checked first because getInt cannot report NULL. A NULL column becomes a
            // null Boolean, 0 becomes false and any other number becomes true.
            if (_cursor.isNull(_cursorIndexOfIsEntitlementActive)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsEntitlementActive);
            }
            _item.isEntitlementActive = _tmp_2 == null ? null : _tmp_2 != 0;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfWillRenew)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfWillRenew);
            }
            _item.willRenew = _tmp_3 == null ? null : _tmp_3 != 0;
            if (_cursor.isNull(_cursorIndexOfActiveUntilMillisec)) {
              _item.activeUntilMillisec = null;
            } else {
              _item.activeUntilMillisec = _cursor.getLong(_cursorIndexOfActiveUntilMillisec);
            }
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsFreeTrial)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsFreeTrial);
            }
            _item.isFreeTrial = _tmp_4 == null ? null : _tmp_4 != 0;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfIsGracePeriod)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsGracePeriod);
            }
            _item.isGracePeriod = _tmp_5 == null ? null : _tmp_5 != 0;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfIsAccountHold)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsAccountHold);
            }
            _item.isAccountHold = _tmp_6 == null ? null : _tmp_6 != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed on each compute; the query object stays for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the shared query once this computing object is garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM subscriptions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // count(*) always returns one row, so the 0 branch only guards against an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
