package com.quavonex.netmemo.data.disk;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "recordings")
public class Recording {
    /**
     * With autoGenerate, an id of 0 counts as unset, so SQLite assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true) public int id = 0;
    @ColumnInfo(name = "file_name") public String fileName;
    @ColumnInfo(name = "widget_id") public int widgetId;
}
