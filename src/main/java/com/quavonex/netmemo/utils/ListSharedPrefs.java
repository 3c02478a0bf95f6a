/*
 * Logs every shared-preferences file in the app's data directory, then every key and value in
 * each. It lists shared_prefs on disk, strips the ".xml" ending to get each name, and reopens each
 * file through getSharedPreferences to read its entries.
 */
package com.quavonex.netmemo.utils;

import android.content.Context;

import timber.log.Timber;

import java.io.File;
import java.util.Map;

public class ListSharedPrefs {
    public static void list(Context ctx) {
        String parentPath = ctx.getApplicationInfo().dataDir;
        File prefsDirectory = new File(parentPath, "shared_prefs");

        if (prefsDirectory.exists() && prefsDirectory.isDirectory()) {
            String[] files = prefsDirectory.list();
            Timber.d("Found pref files:");
            for (String fileName : files) {
                Timber.d("    %s", fileName);
            }
            for (String fileName : files) {
                // File names end with .xml, remove it
                String prefFileName = fileName.substring(0, fileName.length() - 4);
                Timber.d("Contents of pref file %s:", fileName);
                Map<String, ?> allEntries = ctx.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getAll();
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    Timber.d("    %s = %s", entry.getKey(), entry.getValue() == null ? "null" : entry.getValue());
                }
            }
        }
    }
}
