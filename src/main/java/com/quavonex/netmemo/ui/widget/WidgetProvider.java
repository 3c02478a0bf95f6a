/*
 * Receives the system's app-widget broadcasts. When widgets are restored from backup, it moves
 * each stored WidgetSetting from its old widget ID to its new one. On each update it asks
 * WidgetConfig to set up every listed widget, and it logs any ID that WidgetConfig does not know.
 */
package com.quavonex.netmemo.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavonex.netmemo.App;
import com.quavonex.netmemo.data.disk.WidgetSetting;
import com.quavonex.netmemo.data.disk.WidgetSettingDao;
import com.quavonex.netmemo.utils.errors.UnknownWidgetIDException;

import timber.log.Timber;

public class WidgetProvider extends AppWidgetProvider {

    private static final String TAG = WidgetProvider.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Timber.d("onReceive()");
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        App app = (App) context.getApplicationContext();
        WidgetSettingDao dao = app.getDatabase().widgetSettingsDao();

        Timber.d("onRestore()");
        // The two arrays are parallel: entry i of oldWidgetIds maps to entry i of newWidgetIds, so
        // for example old 12 maps to new 40.
        for (int i = 0; i < oldWidgetIds.length; i++) {
            int oldWidgetId = oldWidgetIds[i];
            int newWidgetId = newWidgetIds[i];
            Log.d(TAG, "onRestored: oldWidgetId=" + oldWidgetId + ", newWidgetId=" + newWidgetId);
            WidgetSetting setting = dao.getById(oldWidgetId);
            // IDs with no stored setting are skipped; a found setting is saved with its widgetId
            // changed to the new ID.
            if (null != setting) {
                setting.widgetId = newWidgetId;
                dao.save(setting);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Timber.d("onUpdate(): appWidgetIds = ");
        for (int appWidgetId : appWidgetIds) {
            Timber.d("    %s", appWidgetId);
            try {
                WidgetConfig.setupWidget(context, appWidgetId);
            } catch (UnknownWidgetIDException e) {
                Timber.e("Unknown widget ID: " + appWidgetId, e);
            }
        }
    }
}
