/*
 * Holds one widget's settings as plain public fields, plus a factory that fills every field with
 * starting values for a given widget id.
 */
package com.quavonex.netmemo.data.disk;

public class WidgetSetting {
    public int id;

    /**
     * 0 and 1 are the two widget type codes; createDefault always picks WIDGET_TYPE_EMAIL.
     */
    public static final int WIDGET_TYPE_NONEXISTING = 0;
    public static final int WIDGET_TYPE_EMAIL = 1;

    public int widgetType;
    public String label;
    public String email;
    public String emailSubject;
    public String emailBody;
    public String emailSuffix;
    public String iconColor;
    public Boolean emailDatetimeSuffixFlag;
    public String customRecordingLength;
    public Boolean customRecordingLengthEnabled;
    public int widgetId;

    /**
     * id starts at 0, while widgetId is a separate field that createDefault sets from its
     * argument.
     */
    public WidgetSetting() {
        this.id = 0;
    }

    public static WidgetSetting createDefault(int widgetId) {
        WidgetSetting widgetSetting = new WidgetSetting();
        widgetSetting.widgetType = WIDGET_TYPE_EMAIL;
        widgetSetting.label = "";
        widgetSetting.email = "";
        widgetSetting.emailSubject = "Netmemo";
        widgetSetting.emailBody = "";
        widgetSetting.emailSuffix = "";
        widgetSetting.iconColor = "1";
        // The boxed Boolean fields are set to false here, so a default setting carries no null
        // flags.
        widgetSetting.emailDatetimeSuffixFlag = false;
        widgetSetting.customRecordingLengthEnabled = false;
        widgetSetting.customRecordingLength = "60";
        widgetSetting.widgetId = widgetId;
        return widgetSetting;
    }
}
