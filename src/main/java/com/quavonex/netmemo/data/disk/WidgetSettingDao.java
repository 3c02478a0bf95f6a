/*
 * Declares save, update, clear, list, lookup-by-widgetId and count calls for WidgetSetting
 * records.
 */
package com.quavonex.netmemo.data.disk;

import java.util.List;

public interface WidgetSettingDao {
    void save(WidgetSetting setting);

    void update(WidgetSetting... setting);

    void deleteAll();

    List<WidgetSetting> getAll();

    WidgetSetting getById(int widgetId);

    int count();
}
