/*
 * Keeps Recording rows in the recordings table of a RoomDatabase and reads them back. Each write
 * runs in its own transaction, which is marked successful only after its statement returns, so an
 * exception ends the transaction without committing it. Insert and update SQL live in two adapters
 * built once in the constructor. The two delete statements are shared holders whose compiled
 * statement is acquired before use and released in a finally block. Each read acquires a query,
 * copies cursor rows into new Recording objects, then closes the cursor and releases the query
 * even if mapping throws.
 */
package com.quavonex.netmemo.data.disk;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RecordingDao_Impl implements RecordingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Recording> __insertionAdapterOfRecording;

  private final EntityDeletionOrUpdateAdapter<Recording> __updateAdapterOfRecording;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public RecordingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecording = new EntityInsertionAdapter<Recording>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a row that clashes on a unique key, so saving a Recording
        // with id 7 replaces row 7 whole. nullif turns an id of 0 into NULL, so an unsaved
        // Recording is not written with key 0; an integer primary key column then picks a new
        // rowid.
        return "INSERT OR REPLACE INTO `recordings`(`id`,`file_name`,`widget_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Recording value) {
        stmt.bindLong(1, value.id);
        if (value.fileName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fileName);
        }
        stmt.bindLong(3, value.widgetId);
      }
    };
    this.__updateAdapterOfRecording = new EntityDeletionOrUpdateAdapter<Recording>(__db) {
      @Override
      public String createQuery() {
        // Slot 4 is the key the row is found by. OR ABORT makes a constraint failure throw instead
        // of skipping the row.
        return "UPDATE OR ABORT `recordings` SET `id` = ?,`file_name` = ?,`widget_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Recording value) {
        stmt.bindLong(1, value.id);
        if (value.fileName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fileName);
        }
        stmt.bindLong(3, value.widgetId);
        // The key in the WHERE clause is the same field written to id in slot 1, so an update
        // never moves a row to another key. A Recording whose id matches no row changes nothing
        // and raises no error.
        stmt.bindLong(4, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recordings";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recordings WHERE file_name = ?";
        return _query;
      }
    };
  }

  @Override
  public void save(Recording recording) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecording.insert(recording);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Recording... recording) {
    __db.beginTransaction();
    try {
      // All elements are updated in one transaction, so a throw on any of them rolls back the
      // earlier ones too. The changed-row count is dropped, and an empty array commits an empty
      // transaction.
      __updateAdapterOfRecording.handleMultiple(recording);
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
      // Release happens after endTransaction and inside finally, so the shared statement is handed
      // back on both success and failure.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int delete(String file) {
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // In SQL, file_name = NULL is never true, so a null name deletes nothing and the method
      // returns 0.
      if (file == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, file);
      }
      // executeUpdateDelete returns the number of rows removed; for example, it returns 2 when two
      // rows share the given name.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Recording> getAll() {
    final String _sql = "SELECT * FROM recordings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfWidgetId = _cursor.getColumnIndexOrThrow("widget_id");
      final List<Recording> _result = new ArrayList<Recording>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Recording _item;
        _item = new Recording();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Recording getNextFile() {
    // file_name is compared as text, so between rec10 and rec9 the row rec10 comes first. In
    // SQLite, rows with a NULL name sort before any named row.
    final String _sql = "SELECT * FROM recordings ORDER BY file_name LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfWidgetId = _cursor.getColumnIndexOrThrow("widget_id");
      final Recording _result;
      if(_cursor.moveToFirst()) {
        _result = new Recording();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
      } else {
        // An empty table gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM recordings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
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
