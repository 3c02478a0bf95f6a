/*
 * Walks the screens around recording: the first-start setup wizard, the preferences, the
 * destination picker, the error dialog and Main's options menu. The static helpers put the device
 * in a known state (storage mounted, audio permission, first-run flag, free space), launch Main
 * and play the host's part: next takes and checks the next started intent, host builds the
 * activity it names and gives it a caller only when it was started for a result, answer hands the
 * finished activity's result back. Each test chains these to go from screen to screen and then
 * reads the stored preferences; there is no @Before, so each test sets up its own device state.
 */
package com.quavonex.netmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.quavonex.netmemo.data.disk.RecordingDao;
import com.quavonex.netmemo.support.ActivityErrorDialog;
import com.quavonex.netmemo.support.ActivityGoogleAccountSelector;
import com.quavonex.netmemo.support.ActivityPickDestination;
import com.quavonex.netmemo.support.SetupWizardActivity;
import com.quavonex.netmemo.ui.billing.BillingManager;
import com.quavonex.netmemo.ui.main.Main;
import com.quavonex.netmemo.ui.main.Recording;
import com.quavonex.netmemo.ui.preferences.Prefs;
import com.quavonex.netmemo.ui.preferences.PrefsFragment;
import com.quavonex.netmemo.ui.preferences.PrefsFragmentClickReduction;
import com.quavonex.netmemo.ui.preferences.PrefsFragmentEmailContent;
import com.quavonex.netmemo.utils.PrefsHandler_Misc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 8, 9, 10, 14 and 15: the setup wizard, the preferences, the destination picker, the error dialog, the menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

    @After
    public void tearDown() throws Exception {
        // Resets shared state after each test, since state written here such as preferences would
        // reach the next test.
        TestSupport.reset();
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** A device with its storage mounted (Robolectric reports it removed) and the audio permission granted. */
    static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The state after the first start (wizard seen). */
    static void afterFirstRun() {
        device();
        // With firtsRun_1 false Main skips the setup wizard.
        prefs().edit().putBoolean("firtsRun_1", false).commit();
    }

    /** Gives the external files dir about 400 MB free (Robolectric reports 0 bytes otherwise). */
    static void freeSpace() {
        // Main refuses to record with less than 30,000,000 bytes free, so tests that reach
        // Recording need this.
        ShadowStatFs.registerStats(app().getExternalFilesDir(null), 100000, 100000, 100000);
    }

    static ActivityController<Main> launch() {
        // setup runs create, start, post-create and resume, so anything Main starts on launch is
        // already queued.
        return Robolectric.buildActivity(Main.class).setup();
    }

    /** The next activity the app started (from any of its screens), checked against the expected class. */
    static IntentForResult next(Activity any, Class<?> expected) {
        // Robolectric also records plain startActivity calls here, with request code -1, which
        // host uses to tell the two apart; the intent is removed from the queue.
        IntentForResult started = shadowOf(any).getNextStartedActivityForResult();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), started);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** What the host does with a started intent: builds that activity, telling it its caller when started for a result. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> host(IntentForResult started, Activity caller)
            throws ClassNotFoundException {
        Class<T> c = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(c, started.intent);
        // Only an activity started for a result gets a calling activity; the picker uses this to
        // leave storing the address to its caller (job 10) or store it itself when the error
        // dialog started it (job 14).
        if (started.requestCode >= 0) {
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        }
        return controller.setup();
    }

    /** Hands the result the finished activity set back to its caller. */
    static void answer(Activity caller, IntentForResult started, Activity finished) {
        assertTrue(finished.isFinishing());
        // receiveResult matches the intent to the caller's earlier start, so the original started
        // intent must be passed, not the result intent.
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    static void typeAndDone(Activity picker, String address) {
        ((EditText) picker.findViewById(R.id.destination_email_input)).setText(address);
        // Done is tapped after the text is set, so the picker reads the typed address.
        picker.findViewById(R.id.button_pick_destination_done).performClick();
    }

    static String field(Activity picker) {
        return ((EditText) picker.findViewById(R.id.destination_email_input)).getText().toString();
    }

    static PreferenceFragmentCompat shownFragment(FragmentActivity activity) {
        // Runs pending fragment transactions so the fragment shown last is the one found.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static Preference withFragment(PreferenceGroup group, Class<?> fragment) {
        // Depth-first search: a matching preference wins, else nested groups are searched in
        // order; null when none opens the fragment.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (fragment.getName().equals(p.getFragment())) {
                return p;
            }
            if (p instanceof PreferenceGroup && withFragment((PreferenceGroup) p, fragment) != null) {
                return withFragment((PreferenceGroup) p, fragment);
            }
        }
        return null;
    }

    /** The system contacts picker: an app that answers ACTION_PICK for e-mail rows. */
    static void installContactPicker() {
        Intent pick = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        pick.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.contacts";
        info.activityInfo.name = "com.android.contacts.Picker";
        // Registers a handler for this pick intent in the shadow package manager, so the intent
        // resolves to an activity.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(pick, info);
    }

    /** The contacts provider's answer for a picked row: one row with one column. */
    static void contactRow(Uri contact, String column, String value) {
        MatrixCursor m = new MatrixCursor(new String[] {column});
        m.addRow(new Object[] {value});
        // Only moveToFirst, getColumnIndex, getString and close are forwarded to the one-row
        // cursor; any other call reaches BaseCursor's defaults.
        shadowOf(app().getContentResolver()).setCursor(contact, new BaseCursor() {
            @Override public boolean moveToFirst() { return m.moveToFirst(); }
            @Override public int getColumnIndex(String c) { return m.getColumnIndex(c); }
            @Override public String getString(int i) { return m.getString(i); }
            @Override public void close() { m.close(); }
        });
    }

    // Job 8
    @Test
    public void firstStartRunsTheSetupWizardWhoseChoicesDriveTheNextRecording() throws Exception {
        device();
        freeSpace();
        // With firtsRun_1 unset, launching Main starts the wizard with request code 7.
        Main main = launch().get();
        IntentForResult toWizard = next(main, SetupWizardActivity.class);
        assertEquals(7, toWizard.requestCode);
        ActivityController<SetupWizardActivity> wc = host(toWizard, main);
        SetupWizardActivity wizard = wc.get();

        wizard.findViewById(R.id.pick_account_button).performClick();
        IntentForResult toAccounts = shadowOf(wizard).getNextStartedActivityForResult();
        // Pausing before and resuming after the account result mirrors a real return from another
        // screen, so the wizard's resume handling sees the chosen account.
        wc.pause();
        shadowOf(wizard).receiveResult(toAccounts.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));
        wc.resume();
        // Lets a second of posted or delayed UI work run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("not done before a destination is picked", wizard.findViewById(R.id.setup_complete_image));

        wizard.findViewById(R.id.wizard_button_set_destination).performClick();
        IntentForResult toPicker = next(wizard, ActivityPickDestination.class);
        Activity picker = host(toPicker, wizard).get();
        // The picker opens pre-filled with the chosen account name.
        assertEquals("me@gmail.com", field(picker));
        typeAndDone(picker, "boss@example.com");
        wc.pause();
        answer(wizard, toPicker, picker);
        wc.resume();

        // Half a second of looper time for the wizard to show its completion image after the
        // destination result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(wizard.findViewById(R.id.setup_complete_image));
        assertEquals("boss@example.com", prefs().getString("destinationEmailAddress", null));
        assertTrue(prefs().getBoolean("useinternalmail", false));
        assertTrue(prefs().getBoolean("immediaterecord", false));
        assertEquals("me@gmail.com", PrefsHandler_Misc.getGoogleUsername(app()));

        // Back in Main, immediate-record mode is on: it goes straight to recording.
        shadowOf(main).receiveResult(toWizard.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, next(main, Recording.class).requestCode);
    }

    // Job 9
    @Test
    public void preferencesScreenActions() throws Exception {
        afterFirstRun();
        freeSpace();
        // A stored address keeps the record check from blocking the Recording start at the end.
        prefs().edit().putString("destinationEmailAddress", "boss@example.com").commit();
        Main main = launch().get();
        main.findViewById(R.id.button_prefs).performClick();
        IntentForResult toPrefs = next(main, Prefs.class);
        assertEquals(3, toPrefs.requestCode);
        Prefs settings = (Prefs) host(toPrefs, main).get();
        PrefsFragment fragment = (PrefsFragment) shownFragment(settings);

        ListPreference format = fragment.findPreference(settings.getString(R.string.prefs_key_recording_sound_format));
        // Entry values in the order of the four formats tested in RecordingJobsTest.
        assertEquals("[1, 4, 6, 5]", java.util.Arrays.toString(format.getEntryValues()));

        // Turning internal mail on also starts the Google account selector.
        fragment.findPreference("useinternalmail").performClick();
        assertTrue(prefs().getBoolean("useinternalmail", false));
        next(settings, ActivityGoogleAccountSelector.class);

        RecordingDao dao = app().getDatabase().recordingDao();
        for (String name : new String[] {"a.wav", "b.wav"}) {
            com.quavonex.netmemo.data.disk.Recording row = new com.quavonex.netmemo.data.disk.Recording();
            row.fileName = name;
            dao.save(row);
        }
        fragment.findPreference("clear_queue_button").performClick();
        assertEquals(0, dao.count());
        // The toast reports the number of rows removed, 2 here.
        assertEquals("Deleted 2 recordings from queue", ShadowToast.getTextOfLatestToast());

        fragment.findPreference("prefs_button_privacy_policy").performClick();
        // The privacy link is a plain start, read without a class check.
        Intent link = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(settings.getString(R.string.link_privacy_policy_url), link.getDataString());

        fragment.findPreference("prefs_button_subscription").performClick();
        next(settings, BillingManager.class);

        withFragment(fragment.getPreferenceScreen(), PrefsFragmentEmailContent.class).performClick();
        assertNotNull(((PrefsFragmentEmailContent) shownFragment(settings)).findPreference("defaultSubject"));
        // Returns to the root preference screen before the next sub-screen is opened.
        settings.getSupportFragmentManager().popBackStackImmediate();

        withFragment(shownFragment(settings).getPreferenceScreen(), PrefsFragmentClickReduction.class).performClick();
        ((PrefsFragmentClickReduction) shownFragment(settings)).findPreference("immediaterecord").performClick();

        // Immediate record was switched on: back from the preferences, Main starts recording.
        shadowOf(main).receiveResult(toPrefs.intent, Activity.RESULT_CANCELED, null);
        next(main, Recording.class);
    }

    // Job 10
    @Test
    public void contactPickedInTheDestinationPickerIsStoredByItsCaller() throws Exception {
        // No free space is registered because this test never reaches Recording.
        afterFirstRun();
        installContactPicker();
        Main main = launch().get();
        main.findViewById(R.id.button_prefs).performClick();
        Prefs settings = (Prefs) host(next(main, Prefs.class), main).get();
        // The destination preference starts the picker from the settings screen, for a result.
        shownFragment(settings).findPreference("destinationEmailAddress").performClick();
        IntentForResult toPicker = next(settings, ActivityPickDestination.class);
        Activity picker = host(toPicker, settings).get();

        picker.findViewById(R.id.button_pick_destination_from_contacts).performClick();
        IntentForResult toContacts = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toContacts.intent.getAction());
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        contactRow(contact, ContactsContract.CommonDataKinds.Email.ADDRESS, "anna@example.com");
        // The contacts app answers with the data row's URI; the picker reads the e-mail address
        // column of that row.
        shadowOf(picker).receiveResult(toContacts.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("anna@example.com", field(picker));

        picker.findViewById(R.id.button_pick_destination_done).performClick();
        assertEquals("anna@example.com", shadowOf(picker).getResultIntent().getStringExtra("destination"));
        // Started for a result, the picker leaves storing to its caller.
        assertFalse(prefs().contains("destinationEmailAddress"));
        // Settings stores the address once it gets the picker's result.
        answer(settings, toPicker, picker);
        assertEquals("anna@example.com", prefs().getString("destinationEmailAddress", null));
    }

    // Job 14 (issue 9)
    @Test
    public void errorDialogSetEmailStoresTheAddressAndTheNextRecordTapPasses() throws Exception {
        afterFirstRun();
        freeSpace();
        // Internal mail on with no address stored makes the record tap open the error dialog with
        // action 1.
        prefs().edit().putBoolean("useinternalmail", true).commit();
        Main main = launch().get();
        main.findViewById(R.id.buttonrecord).performClick();
        IntentForResult toDialog = next(main, ActivityErrorDialog.class);
        assertEquals(1, toDialog.intent.getIntExtra("com.quavonex.netmemo.error.action", 0));
        Activity dialog = host(toDialog, main).get();

        dialog.findViewById(R.id.error_dialog_button_upper).performClick();
        assertTrue(dialog.isFinishing());
        // The dialog starts the picker and finishes; the picker then has no caller.
        Activity picker = host(next(dialog, ActivityPickDestination.class), dialog).get();
        typeAndDone(picker, "boss@example.com");
        // With no caller, the picker stores the address as soon as Done is tapped, with no answer
        // step.
        assertEquals("boss@example.com", prefs().getString("destinationEmailAddress", null));

        main.findViewById(R.id.buttonrecord).performClick();
        next(main, Recording.class);
    }

    // Job 15
    @Test
    public void optionsMenu() {
        afterFirstRun();
        Main main = launch().get();
        shadowOf(main).clickMenuItem(R.id.menu_options_prefs);
        // The menu entry uses the same request code 3 as the preferences button.
        assertEquals(3, next(main, Prefs.class).requestCode);

        shadowOf(main).clickMenuItem(R.id.menu_options_feedback);
        Intent feedback = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals(1, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        // The feedback text includes a device model line.
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("Model: "));

        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(R.id.menu_options_exit);
        // The exit item finishes Main.
        assertTrue(main.isFinishing());
    }
}
