/*
 * Drives the app's screens under Robolectric through the skip, cancel and error branches of the
 * first-run wizard, the destination picker and the error dialog. Each test checks what those
 * branches leave in the default shared preferences. Each test sets up a device state with the
 * static helpers of ScreensJobsTest and launches Main. It then follows each intent started for a
 * result into the activity that intent names, and feeds results back by hand with receiveResult.
 */
package com.quavonex.netmemo;

import static com.quavonex.netmemo.ScreensJobsTest.afterFirstRun;
import static com.quavonex.netmemo.ScreensJobsTest.answer;
import static com.quavonex.netmemo.ScreensJobsTest.app;
import static com.quavonex.netmemo.ScreensJobsTest.contactRow;
import static com.quavonex.netmemo.ScreensJobsTest.device;
import static com.quavonex.netmemo.ScreensJobsTest.field;
import static com.quavonex.netmemo.ScreensJobsTest.freeSpace;
import static com.quavonex.netmemo.ScreensJobsTest.host;
import static com.quavonex.netmemo.ScreensJobsTest.installContactPicker;
import static com.quavonex.netmemo.ScreensJobsTest.launch;
import static com.quavonex.netmemo.ScreensJobsTest.next;
import static com.quavonex.netmemo.ScreensJobsTest.prefs;
import static com.quavonex.netmemo.ScreensJobsTest.shownFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.quavonex.netmemo.support.ActivityErrorDialog;
import com.quavonex.netmemo.support.ActivityPickDestination;
import com.quavonex.netmemo.support.SetupWizardActivity;
import com.quavonex.netmemo.ui.main.Main;
import com.quavonex.netmemo.ui.main.Recording;
import com.quavonex.netmemo.ui.preferences.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths under jobs 8, 10 and 14. */
@RunWith(RobolectricTestRunner.class)
public class ScreensRulesTest {

    /**
     * Runs after every test because the singletons it clears outlive each test's application and
     * would otherwise carry state into the next test.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void skippedWizardWritesNothingAndIsNotShownAgain() throws Exception {
        device();
        Main main = launch().get();
        // Main's first launch on this device starts the setup wizard for a result, and the wizard
        // activity is built from that same intent.
        IntentForResult toWizard = next(main, SetupWizardActivity.class);
        Activity wizard = host(toWizard, main).get();

        // The account chooser is opened and cancelled first, so the skip is tested after a
        // cancelled pick rather than straight from a fresh wizard.
        wizard.findViewById(R.id.pick_account_button).performClick();
        IntentForResult toAccounts = shadowOf(wizard).getNextStartedActivityForResult();
        shadowOf(wizard).receiveResult(toAccounts.intent, Activity.RESULT_CANCELED, null);
        // contains is used rather than a get with a default, so even a stored value equal to the
        // default would fail the test.
        wizard.findViewById(R.id.button_skip).performClick();
        assertTrue(wizard.isFinishing());
        assertFalse(prefs().contains("destinationEmailAddress"));
        assertFalse(prefs().contains("useinternalmail"));
        assertFalse(prefs().contains("immediaterecord"));

        // Normal mode: back from the wizard Main waits for the record button.
        shadowOf(main).receiveResult(toWizard.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // A second launch also starts nothing for a result, which shows the skip is remembered
        // even though none of the three keys above was written.
        Main again = launch().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void destinationPickerContactBranches() throws Exception {
        afterFirstRun();
        Main main = launch().get();
        // The picker is reached through Prefs: the settings button starts Prefs for a result, and
        // clicking the destination preference in its shown fragment starts
        // ActivityPickDestination.
        main.findViewById(R.id.button_prefs).performClick();
        Prefs settings = (Prefs) host(next(main, Prefs.class), main).get();
        shownFragment(settings).findPreference("destinationEmailAddress").performClick();
        IntentForResult toPicker = next(settings, ActivityPickDestination.class);

        // No contacts app on the device: the contacts button is hidden.
        Activity bare = host(toPicker, settings).get();
        assertEquals(View.GONE, bare.findViewById(R.id.button_pick_destination_from_contacts).getVisibility());

        // The same picker intent is hosted a second time after a contacts activity is installed,
        // so the two activities differ only in whether one can be resolved.
        installContactPicker();
        Activity picker = host(toPicker, settings).get();
        View contacts = picker.findViewById(R.id.button_pick_destination_from_contacts);
        assertEquals(View.VISIBLE, contacts.getVisibility());
        // The registered row has only a display name and no address column, which the second pick
        // below relies on.
        Uri contact = Uri.parse("content://com.android.contacts/data/8");
        contactRow(contact, "display_name", "Anna");

        // A cancelled pick must leave the input field as the empty string it started as.
        contacts.performClick();
        IntentForResult toContacts = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(toContacts.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", field(picker));

        // A row without the address column: an error toast, the field unchanged.
        contacts.performClick();
        toContacts = shadowOf(picker).getNextStartedActivityForResult();
        // The result carries the registered contact URI as its data, so the lookup finds the row
        // but no address in it.
        shadowOf(picker).receiveResult(toContacts.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("", field(picker));
        assertEquals("Error when fetching data for selected contact.", ShadowToast.getTextOfLatestToast());

        // Backing out of the picker answers with no data: the caller keeps what it had.
        picker.onBackPressed();
        answer(settings, toPicker, picker);
        // contains rather than getString also catches an empty string having been stored as the
        // destination.
        assertFalse(prefs().contains("destinationEmailAddress"));
    }

    @Test
    public void errorDialogBranches() throws Exception {
        afterFirstRun();

        // Too little free space: a plain message with only OK, and Main closes.
        Main full = launch().get();
        full.findViewById(R.id.buttonrecord).performClick();
        IntentForResult toMessage = next(full, ActivityErrorDialog.class);
        // Main finishes as soon as it starts this dialog, unlike the bad-address case below, where
        // it stays open and is reused.
        assertTrue(full.isFinishing());
        Activity message = host(toMessage, full).get();
        // With the upper button gone, the lower one is the only way out, and it must read OK and
        // finish the dialog.
        assertEquals(View.GONE, message.findViewById(R.id.error_dialog_button_upper).getVisibility());
        Button ok = message.findViewById(R.id.error_dialog_button_lower);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertTrue(message.isFinishing());

        // A bad address: action 2, whose only button opens the picker.
        freeSpace();
        // commit writes synchronously, unlike apply, so the Main launched next already sees both
        // values.
        prefs().edit().putBoolean("useinternalmail", true)
                .putString("destinationEmailAddress", "not an address").commit();
        Main main = launch().get();
        main.findViewById(R.id.buttonrecord).performClick();
        IntentForResult toFix = next(main, ActivityErrorDialog.class);
        // The extra is read with 0 as the default, so a missing extra fails the check instead of
        // passing for action 2.
        assertEquals(2, toFix.intent.getIntExtra("com.quavonex.netmemo.error.action", 0));
        // This Main stays open, so the no-address case below taps the same activity again.
        assertFalse(main.isFinishing());
        Activity fix = host(toFix, main).get();
        assertEquals(View.GONE, fix.findViewById(R.id.error_dialog_button_upper).getVisibility());
        // The lower button, the only visible one, starts the destination picker from the dialog
        // itself rather than from Main.
        fix.findViewById(R.id.error_dialog_button_lower).performClick();
        next(fix, ActivityPickDestination.class);

        // No address, action 1: DISABLE AUTO SEND turns sending off and the next tap records.
        prefs().edit().remove("destinationEmailAddress").commit();
        // useinternalmail is still true from above, so only the removed address changes which
        // dialog this tap produces.
        main.findViewById(R.id.buttonrecord).performClick();
        Activity noAddress = host(next(main, ActivityErrorDialog.class), main).get();
        noAddress.findViewById(R.id.error_dialog_button_lower).performClick();
        assertTrue(noAddress.isFinishing());
        // The default of true means this passes only if false was actually stored.
        assertFalse(prefs().getBoolean("useinternalmail", true));
        // The next tap then reaches Recording instead of another dialog, with the address still
        // absent.
        main.findViewById(R.id.buttonrecord).performClick();
        next(main, Recording.class);
    }
}
