/*
 * Configures a home-screen widget. The launcher starts this activity with the widget ID, and its
 * view model's events either open WidgetConfig_Email for that ID or open the billing screen. When
 * the email screen returns RESULT_FIRST_USER, the widget is drawn from its stored WidgetSetting
 * and RESULT_OK with the ID goes back to the launcher. Any other result leaves RESULT_CANCELED and
 * closes. setupWidget is static so it can redraw a widget from any context.
 */
package com.quavonex.netmemo.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.quavonex.netmemo.App;
import com.quavonex.netmemo.Params;
import com.quavonex.netmemo.R;
import com.quavonex.netmemo.data.disk.WidgetSetting;
import com.quavonex.netmemo.databinding.WidgetConfigBinding;
import com.quavonex.netmemo.ui.billing.BillingManager;
import com.quavonex.netmemo.ui.main.Main;
import com.quavonex.netmemo.utils.errors.UnknownWidgetIDException;

import timber.log.Timber;

public class WidgetConfig extends AppCompatActivity {

    private WidgetConfigViewModel viewModel;
    /**
     * Read once in onCreate and used by every later step. It holds INVALID_APPWIDGET_ID when the
     * launch intent carried no ID.
     */
    int mWidgetId;
    static final String TAG = "WidgetConfig";

    /**
     * Handles the configureWidgetEvent from the ViewModel.
     */
    private void onConfigureWidgetEvent(String value) {
        // The event's value is ignored, since the view model always posts null.
        Log.d(TAG, "configureWidgetEvent, widgetId = " + mWidgetId);
        onClick_setupEmailWidget();
    }

    /**
     * Handles the buyPremiumEvent from the ViewModel.
     */
    private void onBuyPremiumEvent(String value) {
        Intent i = new Intent(WidgetConfig.this, BillingManager.class);
        startActivity(i);
    }

    /**
     * Builds the tap action that opens Main with the widget ID in an extra. The widget ID doubles
     * as the request code. Because PendingIntent matching ignores extras, this keeps one widget
     * from reusing another's intent and ID.
     */
    public static PendingIntent createWidgetIntent(Context ctx, int appWidgetId)
    {
        Intent intent = new Intent(ctx, Main.class);
        // The launch comes from the widget host rather than from an activity of this app, so a new
        // task flag is set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.quavonex.netmemoshortcutid", appWidgetId);

        // With flags 0, an existing PendingIntent with the same request code and intent is
        // returned unchanged, including its old extras.
        return (PendingIntent.getActivity(ctx, appWidgetId, intent, 0));
    }

    private int getWidgetId()
    {
        Timber.d("extras = %s", getIntent().getExtras());

        // No extras and a missing ID key both end as INVALID_APPWIDGET_ID.
        if (getIntent().getExtras() == null) {
            Timber.d("No extras in intent!");
            return AppWidgetManager.INVALID_APPWIDGET_ID;
        }

        int appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Timber.d("Configuring appWidgetId = %s", appWidgetId);
        return appWidgetId;
    }

    private static  RemoteViews getWidgetView(Context context, int colorIndex) {

        int layout;

        // Case 1 shares the default branch, so any unknown index also gets widget_default. For
        // example, 3 selects widget_blue, while 0 or 9 select widget_default.
        switch (colorIndex) {
            case 1:
                default:
                layout = R.layout.widget_default;
                break;

            case 2:
                layout = R.layout.widget_red;
                break;

            case 3:
                layout = R.layout.widget_blue;
                break;

            case 4:
                layout = R.layout.widget_orange;
                break;
        }

        return new RemoteViews(context.getPackageName(), layout);
    }

    private void onClick_setupEmailWidget() {
        Timber.d("onClick_setupEmailWidget(), widget ID = " + mWidgetId);
        // Open the e-mail settings for this widget
        Intent emailConfigIntent = new Intent(WidgetConfig.this, WidgetConfig_Email.class);
        emailConfigIntent.putExtra("com.quavonex.netmemoshortcutid", mWidgetId);
        // The email screen reports back through onActivityResult; this activity branches only on
        // the result code.
        startActivityForResult(emailConfigIntent, Params.requestCode_shortcutConfEmail);
    }

    private void setPositiveResult() {
        // Report the configured widget ID back to the launcher
        Intent intent = new Intent();
        // The launcher expects the widget ID in the result to confirm the widget is placed.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
        setResult(RESULT_OK, intent);
    }

    public static  void setupWidget(Context context, int widgetID)
    {
        WidgetSetting setting = ((App)context.getApplicationContext()).getDatabase().widgetSettingsDao().getById(widgetID);
        // A widget with no saved setting is left as it is, with no update pushed.
        if(setting == null)
        {
            Log.d(TAG, "No settings exist for widget: " + widgetID);
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // iconColor is stored as text and parsed here. A value that is not a decimal integer
        // throws NumberFormatException out of this method.
        RemoteViews views = getWidgetView(context, Integer.parseInt(setting.iconColor));
        // Tapping anywhere on top_layout fires the intent from createWidgetIntent for this widget.
        views.setOnClickPendingIntent(R.id.top_layout, createWidgetIntent(context, widgetID));
        views.setTextViewText(R.id.tag, setting.label);

        Timber.d("Updating app widget (ID=%s) with remote view", widgetID);
        appWidgetManager.updateAppWidget(widgetID, views);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult(): resultCode = " + resultCode);

        // WidgetConfig_Email sets RESULT_FIRST_USER only when Back is pressed with a valid address
        // and a non-empty label.
        if (resultCode == RESULT_FIRST_USER)
        {
            //e-mail shortcut updated...
            try {
                // The widget is drawn before OK is reported, so the launcher never confirms a
                // widget that was not updated.
                setupWidget(this, mWidgetId);
                setPositiveResult();

            } catch (UnknownWidgetIDException e) {
                Timber.e("Unknown widget", e);
            }
        }

        // The activity closes for every result. A cancelled email screen therefore ends with the
        // RESULT_CANCELED set in onCreate.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // IMPORTANT
        // By default configure returns RESULT_CANCELED
        // If a success will happen then we will update the
        // appWidgetId
        // configure sets resultCode to RESULT_CANCELED or RESULT_OK
        setResult(RESULT_CANCELED);

        viewModel = new ViewModelProvider(this).get(WidgetConfigViewModel.class);
        // Setting the lifecycle owner lets the layout follow the view model's LiveData.
        WidgetConfigBinding binding = DataBindingUtil.setContentView(this, R.layout.widget_config);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(this);

        // The ID must be read before the observers are attached, because their handlers use it.
        mWidgetId = getWidgetId();
        Timber.d("onCreate(): widget ID = %s", mWidgetId);

        viewModel.configureWidgetEvent.observe(this, this::onConfigureWidgetEvent);
        viewModel.buyPremiumEvent.observe(this, this::onBuyPremiumEvent);
    }

}
