package com.quavonex.netmemo.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.quavonex.netmemo.App;
import com.quavonex.netmemo.data.disk.WidgetSetting;
import com.quavonex.netmemo.utils.EmailHelper;

import timber.log.Timber;

/**
 * Configure email destination.<br>
 * Updates/Create app shortcut that behaves differently based on user settings.<br>
 */
public class WidgetConfig_Email extends AppCompatActivity {

    /**
     * Codes returned by shortcutPrefsOK. onBackPressed switches on them, so a new code also needs
     * a case there.
     */
    private final static int PREFSERROR_FLAG_NO_ERROR     =  0;
    private final static int PREFSERROR_FLAG_BAD_ADDRESS  = -1;
    private final static int PREFSERROR_FLAG_BAD_LABEL    = -2;

    //String that will identify this app for logging.
    private static final String TAG = WidgetConfig_Email.class.getName();

    //Associated shortcut...
    private int mShortcutId = AppWidgetManager.INVALID_APPWIDGET_ID;
    //If used via Edit mode...
    private boolean isUpdate = false;

    /**
     * Check e-mail address / label / error...
     *
     * @return -2 if we found a bad shortcut label.
     * -1 if we found a bad e-mail address.
     * 0 if all is OK.
     */
    private int shortcutPrefsOK()
    {
        WidgetSetting widgetAttrs = ((App)getApplication()).getDatabase().widgetSettingsDao().getById(mShortcutId);

        // The address is checked before the label, so when both are bad only the address error is
        // shown.
        String emailDest = widgetAttrs.email;

        if ( (emailDest == null) || (EmailHelper.isEmailAddressOK(emailDest) == false ) ) {
            Timber.d("shortcutPrefsOK(): could not find a valid e-mail address!");
            return PREFSERROR_FLAG_BAD_ADDRESS;
        }
        
        // Only an exactly empty label fails. A label made of spaces passes.
        if (widgetAttrs.label.compareTo("") == 0) {
            Timber.d("shortcutPrefsOK(): shortcut label is empty!");
            return PREFSERROR_FLAG_BAD_LABEL;
        }

        return PREFSERROR_FLAG_NO_ERROR;
    }

    /**
     * Shows an error dialog that lets the user retry or discard the shortcut.
     */
    private void showBadPrefsDialog(String message, String yesButton, String noButton)
    {
        // "Try again" only closes the dialog and keeps the user here. "Discard" finishes with
        // RESULT_CANCELED, so WidgetConfig skips widget setup.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //User dismissed the dialog...
                    }
        });
        builder.setNegativeButton(noButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Simply discard this activity and close...
                        setResult(RESULT_CANCELED);
                        finish();
                    }
        });
        builder.create().show();
    }

    /**
     * Display a reminder alert before updating shortcut preferences, giving useful feedback to users.
     * @param shortcutID
     */
    private void showPrefsReminderDialog(int shortcutID)
    {
        // Called only when the activity was opened in update mode, for a shortcut that already has
        // a stored label.
        WidgetSetting widgetAttrs = ((App)getApplication()).getDatabase().widgetSettingsDao().getById(shortcutID);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Shortcut preferences");
        builder.setMessage(  "These are preferences for the shortcut labelled:\n" +
                "'" + widgetAttrs.label + "'" + " \n" +
                "\n" +
                "If you need to change the main Netmemo app preferences, please open the Netmemo application directly (not via a custom shortcut).");
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Nothing to do but dismiss the dialog...
            }
        });
        builder.create().show();
    }

    /**
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed()");

        String badPrefsMessage;
        String yesButton;
        String noButton;

        switch (shortcutPrefsOK())
        {
            case PREFSERROR_FLAG_NO_ERROR:
                //Allow the shortcut to be updated/created via the click event.
                setResult(RESULT_FIRST_USER);
                finish();
                super.onBackPressed();
                break;

            case PREFSERROR_FLAG_BAD_ADDRESS:
                badPrefsMessage = "You must provide at least one valid e-mail address for this shortcut.";
                yesButton = "Try again";
                noButton = "Discard";        
                showBadPrefsDialog(badPrefsMessage, yesButton, noButton);
                break;

            case PREFSERROR_FLAG_BAD_LABEL:
                badPrefsMessage = "You must provide a non-empty label for this shortcut.";
                yesButton = "Try again";
                noButton = "Discard";
                showBadPrefsDialog(badPrefsMessage, yesButton, noButton);
                break;

            default:
                break;
        }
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

        Bundle extras;
        extras = getIntent().getExtras();
        // Without extras, the activity closes at once with the RESULT_CANCELED already set. The
        // return keeps the fragment from being added.
        if (extras != null) {
            // This extra key must match the one WidgetConfig puts on its intent.
            mShortcutId = extras.getInt("com.quavonex.netmemoshortcutid", AppWidgetManager.INVALID_APPWIDGET_ID);
            isUpdate = extras.getBoolean("com.quavonex.netmemoshortcutupdate", false);
        }
        else {
            //invalid intent...
            finish();
            return;
        }

        // The fragment receives the shortcut ID and update flag through its constructor.
        WidgetConfig_EmailFragment emailFrag = new WidgetConfig_EmailFragment(mShortcutId, isUpdate);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(android.R.id.content, emailFrag);
        fragmentTransaction.commit();

        if (isUpdate)
            showPrefsReminderDialog(mShortcutId);
    }
}
