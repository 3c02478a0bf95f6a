/*
 * Stores one widget's preference screen values in that widget's row of the settings table, not in
 * SharedPreferences. The constructor loads the row for the widget id, saves a default row when
 * none exists, and keeps the row object as a working copy. Boolean reads come from that copy and
 * string reads always return an empty string. Each put and setEmailDestination changes the copy
 * and then saves the whole row. Keys not named in a switch are logged and otherwise ignored.
 */
package com.quavonex.netmemo.data;

import android.util.Log;

import androidx.preference.PreferenceDataStore;

import com.quavonex.netmemo.data.disk.WidgetSetting;
import com.quavonex.netmemo.data.disk.WidgetSettingDao;
import com.quavonex.netmemo.ui.main.Main;

public class WidgetPreferenceDataStore extends PreferenceDataStore {

    private static final String TAG = Main.class.getName();

    WidgetSetting setting;
    int widgetId;
    WidgetSettingDao settingDao;

    public WidgetPreferenceDataStore(int widgetId, WidgetSettingDao settingDao) {
        this.widgetId = widgetId;
        this.settingDao = settingDao;

        // The lookup runs synchronously, so building this store reads the database on the calling
        // thread.
        setting = settingDao.getById(widgetId);

        if (setting == null) {
            //  Settings just don't happen to exist.
            //+ Make some defaults.
            Log.d(TAG, "Creating new default "
                    + "settings for widget " + widgetId);

            setting = WidgetSetting.createDefault(widgetId);
            // Saving at once means the default row is stored even if no preference is ever
            // changed.
            settingDao.save(setting);
        }

    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Boolean result;

        // A null stored flag returns defValue, but an unknown key returns false whatever defValue
        // is.
        switch (key) {
            case "prefs_key_shortcut_custom_length_enabled":
                result = setting.customRecordingLengthEnabled;

                if (result != null) return setting.customRecordingLengthEnabled;
                return defValue;
            case "prefs_key_shortcut_email_datetimesuffix":
                result = setting.emailDatetimeSuffixFlag;
                if (result != null) return setting.emailDatetimeSuffixFlag;
                return defValue;
            default:
                Log.e(TAG, "Unknown key in getBoolean: " + key);
                return false;
        }
    }

    @Override
    public String getString(String key, String defValue) {
        //  String values are never read back from this store.
        return "";
    }

    @Override
    public void putBoolean(String key, boolean value) {
        switch (key) {
            case "prefs_key_shortcut_custom_length_enabled":
                setting.customRecordingLengthEnabled = value;
                break;
            case "prefs_key_shortcut_email_datetimesuffix":
                setting.emailDatetimeSuffixFlag = value;
                break;
            default:
                Log.e(TAG, "Unknown key in putBoolean: " + key);
        }


        // The row is saved after every put, including an unknown key, in which case the unchanged
        // row is written again.
        settingDao.save(setting);
    }

    @Override
    public void putString(String key, String value) {
        switch (key) {
            case "prefs_key_shortcut_destination_email":
                setting.email = value;
                break;
            case "prefs_key_shortcut_email_label":
                setting.label = value;
                break;
            case "prefs_key_shortcut_icon_color":
                setting.iconColor = value;
                break;
            case "prefs_key_shortcut_custom_length_value":
                setting.customRecordingLength = value;
                break;
            case "prefs_key_shortcut_email_subject":
                setting.emailSubject = value;
                break;
            case "prefs_key_shortcut_email_body":
                setting.emailBody = value;
                break;
            case "prefs_key_shortcut_email_extrasuffix":
                setting.emailSuffix = value;
                break;
            default:
                Log.e(TAG, "Unknown key in putString: " + key);
                break;
        }

        settingDao.save(setting);
    }

    /**
     * Changes the destination email from outside the preference framework, using the same working
     * copy so that later puts keep the new address.
     */
    public void setEmailDestination(String email) {
        setting.email = email;
        settingDao.save(setting);
    }

}
