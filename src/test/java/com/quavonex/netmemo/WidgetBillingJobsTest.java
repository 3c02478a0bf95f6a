/*
 * Exercises widgets and the subscription screen under Robolectric. A widget is created, configured
 * through WidgetConfig and WidgetConfig_Email, and tapped to record through Main, Recording and
 * Final, and its settings are then checked in WidgetSettingDao. Premium comes either from a
 * subscription row stored through LocalDataSource or from purchases pushed into
 * BillingClientLifecycle, and BillingUtilities.hasPremium reads it back. These changes reach the
 * screens asynchronously, so the tests poll with waitUntil, which idles the main looper between
 * checks. Each activity is built from the intent the previous one started, and results are handed
 * back with receiveResult.
 */
package com.quavonex.netmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.Purchase;
import com.quavonex.netmemo.billing.BillingUtilities;
import com.quavonex.netmemo.billing.SubscriptionStatus;
import com.quavonex.netmemo.data.WidgetPreferenceDataStore;
import com.quavonex.netmemo.data.disk.WidgetSetting;
import com.quavonex.netmemo.data.disk.WidgetSettingDao;
import com.quavonex.netmemo.support.ActivityPickDestination;
import com.quavonex.netmemo.ui.billing.BillingManager;
import com.quavonex.netmemo.ui.main.Final;
import com.quavonex.netmemo.ui.main.Main;
import com.quavonex.netmemo.ui.main.Recording;
import com.quavonex.netmemo.ui.widget.WidgetConfig;
import com.quavonex.netmemo.ui.widget.WidgetConfig_Email;
import com.quavonex.netmemo.ui.widget.WidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 12 (widgets) and 13 (subscription screen), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetBillingJobsTest {
    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the app's singletons, so stored subscriptions and widget rows do not carry over
        // to the next test.
        TestSupport.reset();
    }

    @Test
    public void widgetIsAddedConfiguredAndRecordsWithItsSettings() throws Exception {
        // The configure intent is built by hand with the new widget id, in the form a launcher
        // sends it.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_default);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfig.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // Without premium: the unpaid panel, and buy leads to billing.
        WidgetConfig unpaid = Robolectric.buildActivity(WidgetConfig.class, configure).setup().get();
        // view(unpaid, 1, 0) is the first child of the unpaid panel, and its click must start
        // BillingManager.
        idle();
        assertPanels(unpaid, false);
        view(unpaid, 1, 0).performClick();
        idle();
        assertEquals(BillingManager.class.getName(),
                shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());

        // A second WidgetConfig is built after the row is stored, and the test waits for its
        // premium panel to turn visible before checking the panels.
        storeSubscription();
        WidgetConfig config = Robolectric.buildActivity(WidgetConfig.class, configure).setup().get();
        waitUntil(() -> view(config, 0).getVisibility() == View.VISIBLE);
        assertPanels(config, true);
        view(config, 0, 0).performClick();
        idle();
        IntentForResult toEmail = shadowOf(config).getNextStartedActivityForResult();
        WidgetConfig_Email email = Robolectric.buildActivity(WidgetConfig_Email.class, toEmail.intent).setup().get();
        PreferenceFragmentCompat prefs = fragment(email);

        // The destination comes from the picker, started for a result.
        prefs.findPreference("prefs_key_shortcut_destination_email").performClick();
        // The picker is built from the started intent and given email as its calling activity. The
        // address is typed and done is pressed, and the picker's result code and intent are handed
        // back to email as the system would deliver them.
        IntentForResult toPicker = shadowOf(email).getNextStartedActivityForResult();
        ActivityPickDestination picker =
                Robolectric.buildActivity(ActivityPickDestination.class, toPicker.intent).setup().get();
        shadowOf(picker).setCallingActivity(email.getComponentName());
        ((EditText) picker.findViewById(R.id.destination_email_input)).setText("boss@example.com");
        picker.findViewById(R.id.button_pick_destination_done).performClick();
        shadowOf(email).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        ((EditTextPreference) prefs.findPreference("prefs_key_shortcut_email_label")).setText("Office");
        ((ListPreference) prefs.findPreference("prefs_key_shortcut_icon_color")).setValue("3");
        // The custom length is switched on by a click and set to 1. That length later stops the
        // second recording, and colour 3 must draw the widget_blue background checked below.
        prefs.findPreference("prefs_key_shortcut_custom_length_enabled").performClick();
        ((EditTextPreference) prefs.findPreference("prefs_key_shortcut_custom_length_value")).setText("1");
        // The create button ends the screen with RESULT_FIRST_USER, and the widget's destination
        // must not leak into the app-wide destinationEmailAddress preference.
        prefs.findPreference(app.getString(R.string.prefs_key_shortcut_email_create_button)).performClick();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(email).getResultCode());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("destinationEmailAddress", ""));

        // Given RESULT_FIRST_USER, WidgetConfig finishes with RESULT_OK and returns the widget id,
        // which is how a configure activity confirms a new widget to the launcher.
        shadowOf(config).receiveResult(toEmail.intent, Activity.RESULT_FIRST_USER, null);
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // colourOf reads the expected colour from the widget_blue layout itself, so no colour
        // value is hard-coded.
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Office", ((TextView) widget.findViewById(R.id.tag)).getText().toString());
        assertEquals(colourOf(R.layout.widget_blue), ((ColorDrawable) widget.getBackground()).getColor());

        // A tap starts Main in widget mode; it records with the widget's settings.
        widget.performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), tap.getComponent().getClassName());
        // The device is made ready before Main is built, so Main goes straight on to start
        // Recording for a result.
        readyToRecord();
        Main main = Robolectric.buildActivity(Main.class, tap).setup().get();
        IntentForResult toRecording = shadowOf(main).getNextStartedActivityForResult();
        Recording recording = Robolectric.buildActivity(Recording.class, toRecording.intent).setup().get();
        assertEquals("To: boss@example.com", ((TextView) recording.findViewById(R.id.info_field_to)).getText().toString());

        // Its preferences button (result 5) opens this widget's settings, locked for update.
        recording.findViewById(R.id.prefs).performClick();
        // Result 5 and Recording's result intent are passed to Main, which then starts this
        // widget's settings screen for a result.
        assertEquals(5, shadowOf(recording).getResultCode());
        shadowOf(main).receiveResult(toRecording.intent, 5, shadowOf(recording).getResultIntent());
        IntentForResult toUpdate = shadowOf(main).getNextStartedActivityForResult();
        // Turned while open, the screen comes back still locked for update.
        WidgetConfig_Email update = Robolectric.buildActivity(WidgetConfig_Email.class, toUpdate.intent)
                .setup().recreate().get();
        // The label preference must still be disabled after recreate, so the lock survives
        // recreation and is not only applied on first creation.
        assertFalse(fragment(update).findPreference("prefs_key_shortcut_email_label").isEnabled());
        // Backing out of the picker keeps the widget's destination (checked on the queued memo below).
        fragment(update).findPreference("prefs_key_shortcut_destination_email").performClick();
        // The picker result is cancelled and the settings screen is backed out of. Whatever code
        // the screen finished with is passed to Main with no data.
        shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        update.onBackPressed();
        shadowOf(main).receiveResult(toUpdate.intent, shadowOf(update).getResultCode(), null);

        // Back in Main the recording starts again and stops itself at the widget's 1 s length.
        toRecording = shadowOf(main).getNextStartedActivityForResult();
        // Recording finishes by itself. Result code 1 and a duration of 1 match the 1 s length set
        // above, and the timed audio source makes that take about a second of real time.
        Recording second = Robolectric.buildActivity(Recording.class, toRecording.intent).setup().get();
        waitUntil(second::isFinishing);
        assertEquals(1, shadowOf(second).getResultCode());
        assertEquals(1, shadowOf(second).getResultIntent().getIntExtra("com.quavonex.netmemostats_duration", -1));
        shadowOf(main).receiveResult(toRecording.intent, 1, shadowOf(second).getResultIntent());

        // Final queues one row tied to this widget id, and its file must hold more than 44 bytes.
        // The destination is then found through the widget's settings row, not the preferences.
        IntentForResult toFinal = shadowOf(main).getNextStartedActivityForResult();
        Final fin = Robolectric.buildActivity(Final.class, toFinal.intent).setup().get();
        List<com.quavonex.netmemo.data.disk.Recording> queued = app.getDatabase().recordingDao().getAll();
        assertEquals(1, queued.size());
        assertEquals(widgetId, queued.get(0).widgetId);
        assertTrue(new File(app.getExternalFilesDir(null), queued.get(0).fileName).length() > 44);
        assertEquals("boss@example.com",
                app.getDatabase().widgetSettingsDao().getById(queued.get(0).widgetId).email);
        shadowOf(main).receiveResult(toFinal.intent, shadowOf(fin).getResultCode(), null);
        // Handing Final's result back to Main ends the widget flow with Main finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void subscriptionScreenAnswersUnpaidThenShowsPremium() throws Exception {
        // A widget start without premium goes to the subscription screen.
        readyToRecord();
        // createWidgetIntent yields a PendingIntent, and its saved intent is what a tap on widget
        // 7 would start.
        Intent tap = shadowOf(WidgetConfig.createWidgetIntent(app, 7)).getSavedIntent();
        // Without premium, Main finishes at once and starts BillingManager instead of recording.
        Main main = Robolectric.buildActivity(Main.class, tap).setup().get();
        assertTrue(main.isFinishing());
        Intent toBilling = shadowOf(main).getNextStartedActivity();
        assertEquals(BillingManager.class.getName(), toBilling.getComponent().getClassName());

        BillingManager billing = Robolectric.buildActivity(BillingManager.class, toBilling).setup().get();
        // No purchases have been delivered yet, so purchases holds null rather than an empty list.
        idle();
        assertNull(app.getBillingClientLifecycle().purchases.getValue());
        assertFalse(BillingUtilities.hasPremium(app));
        assertPanels(billing, false);
        // Buy without SKU details: a message, no flow.
        view(billing, 1, 1).performClick();
        idle();
        // The buy attempt must fail with a toast that starts with this text and must start no
        // activity.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not initiate purchase"));
        assertNull(shadowOf(billing).getNextStartedActivity());

        // Storing the row switches the already open screen to premium once the change arrives,
        // which waitUntil polls for.
        storeSubscription();
        waitUntil(() -> view(billing, 0).getVisibility() == View.VISIBLE);
        assertPanels(billing, true);
        assertTrue(BillingUtilities.hasPremium(app));
        // The first child of the premium panel opens the store's subscription page through an
        // ACTION_VIEW intent.
        view(billing, 0, 0).performClick();
        idle();
        Intent store = shadowOf(billing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());
        // view(billing, 2), the third child under the root, closes the screen.
        view(billing, 2).performClick();
        idle();
        assertTrue(billing.isFinishing());
    }

    @Test
    public void widgetSettingsGoThroughTheDataStoreToTheirColumns() {
        // Building a store for id 42 alone yields a row with colour "1", which shows the
        // constructor writes a default row when none exists.
        WidgetSettingDao dao = app.getDatabase().widgetSettingsDao();
        WidgetPreferenceDataStore store = new WidgetPreferenceDataStore(42, dao);
        assertEquals("1", dao.getById(42).iconColor);
        String[] keys = {"prefs_key_shortcut_destination_email", "prefs_key_shortcut_email_label",
                "prefs_key_shortcut_icon_color", "prefs_key_shortcut_custom_length_value",
                "prefs_key_shortcut_email_subject", "prefs_key_shortcut_email_body",
                "prefs_key_shortcut_email_extrasuffix"};
        // Key i is written as "v" + i, so the list below checks that each key landed in its own
        // column, in order.
        for (int i = 0; i < keys.length; i++) {
            store.putString(keys[i], "v" + i);
        }
        // The unknown key must not land in any of the columns checked below.
        store.putString("unknown", "x");
        store.putBoolean("prefs_key_shortcut_custom_length_enabled", true);
        store.putBoolean("prefs_key_shortcut_email_datetimesuffix", false);
        // A store for id 43 sets the opposite date-time flag, so the two rows must stay apart.
        new WidgetPreferenceDataStore(43, dao).putBoolean("prefs_key_shortcut_email_datetimesuffix", true);

        WidgetSetting row = dao.getById(42);
        assertEquals(Arrays.asList("v0", "v1", "v2", "v3", "v4", "v5", "v6"), Arrays.asList(row.email,
                row.label, row.iconColor, row.customRecordingLength, row.emailSubject, row.emailBody,
                row.emailSuffix));
        assertTrue(row.customRecordingLengthEnabled);
        assertFalse(row.emailDatetimeSuffixFlag);
        // There are two rows in all, one for id 42 and one for id 43.
        assertEquals(2, dao.count());
        // Fresh stores read the flags back, which proves the values went to the row and not only
        // into a store object.
        WidgetPreferenceDataStore reopened = new WidgetPreferenceDataStore(42, dao);
        assertTrue(reopened.getBoolean("prefs_key_shortcut_custom_length_enabled", false));
        assertFalse(reopened.getBoolean("prefs_key_shortcut_email_datetimesuffix", true));
        assertTrue(new WidgetPreferenceDataStore(43, dao).getBoolean("prefs_key_shortcut_email_datetimesuffix", false));

        // Colour 1 and unknown colours draw the default layout; 2 and 4 their own.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each widget starts with the blue layout, so a missing redraw would show blue.
        // setupWidget redraws from the stored colour: 2 gives red, 4 orange and 9 the default.
        int[][] cases = {{2, R.layout.widget_red}, {4, R.layout.widget_orange}, {9, R.layout.widget_default}};
        for (int[] c : cases) {
            int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_blue);
            new WidgetPreferenceDataStore(id, dao).putString("prefs_key_shortcut_icon_color", "" + c[0]);
            WidgetConfig.setupWidget(app, id);
            assertEquals(colourOf(c[1]), ((ColorDrawable) widgets.getViewFor(id).getBackground()).getColor());
        }
    }

    @Test
    public void purchasesMapToSubscriptionRows() throws Exception {
        // The check is false for null and for lists without the SKU, and true once any purchase in
        // the list carries it.
        Purchase renewing = purchase("propack_v2", "tok1", true);
        assertFalse(BillingUtilities.deviceHasGooglePlaySubscription(null, "propack_v2"));
        assertFalse(BillingUtilities.deviceHasGooglePlaySubscription(
                Collections.singletonList(purchase("other", "tok2", false)), "propack_v2"));
        assertTrue(BillingUtilities.deviceHasGooglePlaySubscription(
                Arrays.asList(purchase("other", "tok2", false), renewing), "propack_v2"));

        // An observer keeps the subscriptions LiveData active, so its value is updated while the
        // test reads it.
        app.getRepository().getSubscriptions().observeForever(list -> { });
        app.getBillingClientLifecycle().purchases.setValue(Collections.singletonList(renewing));
        waitUntil(() -> BillingUtilities.hasPremium(app));
        waitUntil(() -> app.getRepository().getSubscriptions().getValue() != null
                && app.getRepository().getSubscriptions().getValue().size() == 1);
        SubscriptionStatus row = app.getRepository().getSubscriptions().getValue().get(0);
        assertEquals("propack_v2", row.sku);
        assertEquals("tok1", row.purchaseToken);
        assertTrue(row.willRenew);

        // An empty purchase list must take premium away again.
        app.getBillingClientLifecycle().purchases.setValue(Collections.emptyList());
        waitUntil(() -> !BillingUtilities.hasPremium(app));
    }

    private Purchase purchase(String sku, String token, boolean autoRenewing) throws Exception {
        // The Purchase is built from its JSON with an empty signature, and only the fields read by
        // these tests are set.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":0,\"autoRenewing\":" + autoRenewing + ",\"acknowledged\":true}", "");
    }

    /** Stores a subscription row through the app's own LocalDataSource. */
    private void storeSubscription() throws Exception {
        // Only the SKU and token are set, which is enough for hasPremium to turn true.
        SubscriptionStatus status = new SubscriptionStatus();
        status.sku = "propack_v2";
        status.purchaseToken = "token";
        app.getLocalDataSource().updateSubscriptions(Collections.singletonList(status));
        waitUntil(() -> BillingUtilities.hasPremium(app));
    }

    /** A device that lets the app record: storage, free space, the permission and a microphone. */
    private void readyToRecord() {
        // The device has mounted storage and 100000 blocks in total, free and available, for the
        // external files dir. RECORD_AUDIO is granted, and automatic sending is on so Final queues
        // the memo.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useinternalmail", true).commit();
        // Silence, delivered in real time, 0.1 s a read.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Each read sleeps 100 ms and returns sampleRate / 5 bytes, for example 8820 bytes
                // at 44100 Hz, so recording time tracks real time. An interrupt returns 0 bytes.
                return Math.min(size, record.getSampleRate() / 5);
            }
        });
    }

    private int colourOf(int layout) {
        // The colour is read from the layout's own ColorDrawable background, so expected and
        // actual values come from the same resources.
        return ((ColorDrawable) LayoutInflater.from(app).inflate(layout, null).getBackground()).getColor();
    }

    private static PreferenceFragmentCompat fragment(FragmentActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A view of a bound layout by its child indexes under the root (bound views carry no ids). */
    private static View view(Activity activity, int... path) {
        // The walk starts at the first child of the content view and descends one getChildAt per
        // index. For example, view(a, 1, 0) is the first child of the root's second child.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return view;
    }

    private static void assertPanels(Activity activity, boolean premium) {
        // Child 0 is the premium panel and child 1 the unpaid one, and exactly one of the two must
        // be visible.
        assertEquals(premium ? View.VISIBLE : View.GONE, view(activity, 0).getVisibility());
        assertEquals(premium ? View.GONE : View.VISIBLE, view(activity, 1).getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // It idles before each check, so a condition met by queued main-looper work passes without
        // sleeping. It fails with "timed out" after 10 s and sleeps 20 ms between tries so
        // background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
