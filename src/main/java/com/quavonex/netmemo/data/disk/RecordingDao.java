/*
 * Declares the reads and writes available on recording rows, including counting, deleting by file
 * name and saving.
 */
package com.quavonex.netmemo.data.disk;

import java.util.List;

public interface RecordingDao {
    List<Recording> getAll();

    int count();

    Recording getNextFile();

    int delete(String fileName);

    void deleteAll();

    void save(Recording recording);

    void update(Recording... recordings);
}
