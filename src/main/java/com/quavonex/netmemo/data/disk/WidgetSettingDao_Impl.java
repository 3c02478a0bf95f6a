/*
 * Stores and reads widget setting rows in the SQLite table widgetsettings through a Room database.
 * The constructor builds three reusable statements on one database handle: an insert-or-replace
 * adapter for save, an update adapter keyed on id for update, and a shared delete statement for
 * deleteAll. Each write runs between beginTransaction and endTransaction, and
 * setTransactionSuccessful is reached only when nothing throws, so a failed write is rolled back.
 * Reads acquire a RoomSQLiteQuery, map Cursor rows to WidgetSetting objects, and release both
 * cursor and query in finally.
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

public final class WidgetSettingDao_Impl implements WidgetSettingDao {
  /**
   * Every adapter, statement and query below runs against this one database, so they all share its
   * transactions.
   */
  private final RoomDatabase __db;

  /**
   * Serves save; its SQL is compiled lazily and reused across calls.
   */
  private final EntityInsertionAdapter<WidgetSetting> __insertionAdapterOfWidgetSetting;

  /**
   * Serves update; it binds an entity's id both as the new value and in the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<WidgetSetting> __updateAdapterOfWidgetSetting;

  /**
   * A single compiled DELETE statement that deleteAll must acquire before use and release
   * afterward.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WidgetSettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWidgetSetting = new EntityInsertionAdapter<WidgetSetting>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL, so an unsaved entity with id 0 gets an id chosen
        // by SQLite if id is the integer primary key. Any other id that hits a uniqueness conflict
        // makes OR REPLACE delete the old row before inserting the new one.
        return "INSERT OR REPLACE INTO `widgetsettings`(`id`,`widget_id`,`widget_type`,`email`,`label`,`icon_color`,`custom_recording_length_enabled`,`custom_recording_length`,`email_subject`,`email_body`,`email_datetime_suffix_flag`,`email_suffix`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, WidgetSetting entity) {
        // Placeholders 1 to 12 must follow the column order in createQuery exactly; if a column is
        // reordered in the SQL, the matching bind index has to move too. The first three values
        // are bound without a null check.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.widgetId);
        statement.bindLong(3, entity.widgetType);
        // Each nullable text field binds SQL NULL when the field is null, because binding a null
        // string is not allowed.
        if (entity.email == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.email);
        }
        if (entity.label == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.label);
        }
        if (entity.iconColor == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.iconColor);
        }
        // A nullable Boolean is stored with three states: null becomes NULL, true becomes 1 and
        // false becomes 0. The reads below reverse this mapping.
        final Integer _tmp;
        if (entity.customRecordingLengthEnabled == null) {
          _tmp = null;
        } else {
          _tmp = entity.customRecordingLengthEnabled ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        if (entity.customRecordingLength == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.customRecordingLength);
        }
        if (entity.emailSubject == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.emailSubject);
        }
        if (entity.emailBody == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.emailBody);
        }
        // This is the same three-state mapping as column 7, applied here to the datetime suffix
        // flag.
        final Integer _tmp_1;
        if (entity.emailDatetimeSuffixFlag == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.emailDatetimeSuffixFlag ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _tmp_1);
        }
        if (entity.emailSuffix == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.emailSuffix);
        }
      }
    };
    this.__updateAdapterOfWidgetSetting = new EntityDeletionOrUpdateAdapter<WidgetSetting>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement. A setting whose id
        // matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `widgetsettings` SET `id` = ?,`widget_id` = ?,`widget_type` = ?,`email` = ?,`label` = ?,`icon_color` = ?,`custom_recording_length_enabled` = ?,`custom_recording_length` = ?,`email_subject` = ?,`email_body` = ?,`email_datetime_suffix_flag` = ?,`email_suffix` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, WidgetSetting entity) {
        // Placeholders 1 to 12 mirror the insert binding and must stay in step with the SET list.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.widgetId);
        statement.bindLong(3, entity.widgetType);
        if (entity.email == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.email);
        }
        if (entity.label == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.label);
        }
        if (entity.iconColor == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.iconColor);
        }
        final Integer _tmp;
        if (entity.customRecordingLengthEnabled == null) {
          _tmp = null;
        } else {
          _tmp = entity.customRecordingLengthEnabled ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        if (entity.customRecordingLength == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.customRecordingLength);
        }
        if (entity.emailSubject == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.emailSubject);
        }
        if (entity.emailBody == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.emailBody);
        }
        final Integer _tmp_1;
        if (entity.emailDatetimeSuffixFlag == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.emailDatetimeSuffixFlag ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _tmp_1);
        }
        if (entity.emailSuffix == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.emailSuffix);
        }
        // Placeholder 13 fills WHERE `id` = ?, so the row is located by the entity's current id.
        statement.bindLong(13, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement has no WHERE clause, so it removes every row in the table.
        final String _query = "DELETE FROM widgetsettings";
        return _query;
      }
    };
  }

  @Override
  public void save(final WidgetSetting setting) {
    // Even one insert gets its own transaction, so a failure leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWidgetSetting.insert(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final WidgetSetting... settings) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the update once for each setting in array order. Because the
      // whole batch shares one transaction, an exception on the third setting also undoes the
      // first two. The count of changed rows is discarded, and an empty array makes no changes.
      __updateAdapterOfWidgetSetting.handleMultiple(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released only after
    // endTransaction. That lets the next caller reuse it whether or not the delete succeeded.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM widgetsettings";
    // The 0 means the SQL has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate count always returns one row, so the 0 fallback only covers a cursor that
      // comes back empty.
      if (_cursor.moveToFirst()) {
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

  @Override
  public WidgetSetting getById(final int widgetId) {
    // The lookup matches widget_id, not the id primary key, even though the method is named
    // getById.
    final String _sql = "SELECT * FROM widgetsettings WHERE widget_id = ?";
    // Argument index 1 is the query's single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Every column index is resolved before any row is read. A missing column throws
      // IllegalArgumentException at this point, even when no rows match.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWidgetId = _cursor.getColumnIndexOrThrow("widget_id");
      final int _cursorIndexOfWidgetType = _cursor.getColumnIndexOrThrow("widget_type");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfIconColor = _cursor.getColumnIndexOrThrow("icon_color");
      final int _cursorIndexOfCustomRecordingLengthEnabled = _cursor.getColumnIndexOrThrow("custom_recording_length_enabled");
      final int _cursorIndexOfCustomRecordingLength = _cursor.getColumnIndexOrThrow("custom_recording_length");
      final int _cursorIndexOfEmailSubject = _cursor.getColumnIndexOrThrow("email_subject");
      final int _cursorIndexOfEmailBody = _cursor.getColumnIndexOrThrow("email_body");
      final int _cursorIndexOfEmailDatetimeSuffixFlag = _cursor.getColumnIndexOrThrow("email_datetime_suffix_flag");
      final int _cursorIndexOfEmailSuffix = _cursor.getColumnIndexOrThrow("email_suffix");
      final WidgetSetting _result;
      // Only the first matching row is mapped. If two rows have widget_id 7, getById(7) returns
      // whichever one the cursor lists first and ignores the other. With no match the method
      // returns null rather than an empty object.
      if (_cursor.moveToFirst()) {
        _result = new WidgetSetting();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
        _result.widgetType = _cursor.getInt(_cursorIndexOfWidgetType);
        _result.email = _cursor.getString(_cursorIndexOfEmail);
        _result.label = _cursor.getString(_cursorIndexOfLabel);
        _result.iconColor = _cursor.getString(_cursorIndexOfIconColor);
        final Integer _tmp;
        // isNull is checked before getInt because reading an int from a NULL column would lose the
        // null. Any nonzero value maps to true, so a stored 2 reads as true and 0 reads as false.
        if (_cursor.isNull(_cursorIndexOfCustomRecordingLengthEnabled)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfCustomRecordingLengthEnabled);
        }
        final Boolean _tmp_1;
        if (_tmp == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmp != 0;
        }
        _result.customRecordingLengthEnabled = _tmp_1;
        _result.customRecordingLength = _cursor.getString(_cursorIndexOfCustomRecordingLength);
        _result.emailSubject = _cursor.getString(_cursorIndexOfEmailSubject);
        _result.emailBody = _cursor.getString(_cursorIndexOfEmailBody);
        final Integer _tmp_2;
        // This is the same NULL-aware decoding, applied to the datetime suffix flag.
        if (_cursor.isNull(_cursorIndexOfEmailDatetimeSuffixFlag)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfEmailDatetimeSuffixFlag);
        }
        final Boolean _tmp_3;
        if (_tmp_2 == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _tmp_2 != 0;
        }
        _result.emailDatetimeSuffixFlag = _tmp_3;
        _result.emailSuffix = _cursor.getString(_cursorIndexOfEmailSuffix);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WidgetSetting> getAll() {
    final String _sql = "SELECT * FROM widgetsettings";
    // This query has no WHERE clause, so it returns every row in the order SQLite produces them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWidgetId = _cursor.getColumnIndexOrThrow("widget_id");
      final int _cursorIndexOfWidgetType = _cursor.getColumnIndexOrThrow("widget_type");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfIconColor = _cursor.getColumnIndexOrThrow("icon_color");
      final int _cursorIndexOfCustomRecordingLengthEnabled = _cursor.getColumnIndexOrThrow("custom_recording_length_enabled");
      final int _cursorIndexOfCustomRecordingLength = _cursor.getColumnIndexOrThrow("custom_recording_length");
      final int _cursorIndexOfEmailSubject = _cursor.getColumnIndexOrThrow("email_subject");
      final int _cursorIndexOfEmailBody = _cursor.getColumnIndexOrThrow("email_body");
      final int _cursorIndexOfEmailDatetimeSuffixFlag = _cursor.getColumnIndexOrThrow("email_datetime_suffix_flag");
      final int _cursorIndexOfEmailSuffix = _cursor.getColumnIndexOrThrow("email_suffix");
      // The list is presized from getCount. moveToNext starts before the first row and visits each
      // row once, so an empty table gives an empty list, never null.
      final List<WidgetSetting> _result = new ArrayList<WidgetSetting>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WidgetSetting _item;
        _item = new WidgetSetting();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
        _item.widgetType = _cursor.getInt(_cursorIndexOfWidgetType);
        _item.email = _cursor.getString(_cursorIndexOfEmail);
        _item.label = _cursor.getString(_cursorIndexOfLabel);
        _item.iconColor = _cursor.getString(_cursorIndexOfIconColor);
        final Integer _tmp;
        // Boolean columns are decoded the same way as in getById: NULL stays null, 0 is false and
        // any other number is true.
        if (_cursor.isNull(_cursorIndexOfCustomRecordingLengthEnabled)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfCustomRecordingLengthEnabled);
        }
        final Boolean _tmp_1;
        if (_tmp == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmp != 0;
        }
        _item.customRecordingLengthEnabled = _tmp_1;
        _item.customRecordingLength = _cursor.getString(_cursorIndexOfCustomRecordingLength);
        _item.emailSubject = _cursor.getString(_cursorIndexOfEmailSubject);
        _item.emailBody = _cursor.getString(_cursorIndexOfEmailBody);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfEmailDatetimeSuffixFlag)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfEmailDatetimeSuffixFlag);
        }
        final Boolean _tmp_3;
        if (_tmp_2 == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _tmp_2 != 0;
        }
        _item.emailDatetimeSuffixFlag = _tmp_3;
        _item.emailSuffix = _cursor.getString(_cursorIndexOfEmailSuffix);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releasing the query returns it to Room's shared pool, so it must not be used after this
      // point.
      _cursor.close();
      _statement.release();
    }
  }
}
