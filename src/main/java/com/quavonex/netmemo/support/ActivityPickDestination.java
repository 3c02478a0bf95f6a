/*
 * Collects a destination email address, either typed or picked from contacts, and returns or
 * stores it. onCreate fills the field from an optional default_email extra and computes the
 * preference key once. It also hides the contact button when picking is turned off or no app can
 * handle it. A picked contact comes back through onActivityResult; its email row is queried and
 * copied into the field, and Done then reads whatever the field holds.
 */
package com.quavonex.netmemo.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonex.netmemo.R;

import timber.log.Timber;

/**
 * Lets the user type or pick a destination email. On Done it returns the address to the caller as
 * the "destination" extra with RESULT_OK, and stores it itself when started without a result.
 */
public class ActivityPickDestination extends Activity {

    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    static final int PICK_CONTACT = 1;

    EditText destinationEmail;
    /**
     * Empty unless the start intent supplies default_email, so the field starts blank by default.
     */
    String defaultEmail = "";
    String emailPrefsKey;
    /**
     * When non-null, selects a named private preferences file and the shortcut key instead of
     * default preferences and the general destination key; getPrefsKey and getSharedPreferences
     * both branch on it.
     */
    String prefsFileName = null;

    private void onPickContactClick(View view) {
        firePickContactIntent();
    }

    /**
     * The field text is used as it is, so an empty field stores and returns an empty string; the
     * result extra is set even when no caller waits for it.
     */
    private void onDoneClick(View v) {
        String destinationEmail = this.destinationEmail.getText().toString();
        // Started without a result (the error dialog): nobody receives the extra, so store it here.
        if (getCallingActivity() == null) {
            getSharedPreferences().edit().putString(emailPrefsKey, destinationEmail).commit();
        }
        Intent intent = new Intent();
        intent.putExtra("destination", destinationEmail);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * resolveActivity returns null when no installed app handles a pick of email data, which is
     * how availability is tested.
     */
    private boolean contactPickerAvailable() {
        Intent pickerIntent = new Intent(Intent.ACTION_PICK,
                Uri.parse("content://contacts"));
        pickerIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
        return pickerIntent.resolveActivity(getPackageManager()) != null;
    }

    private void disableContactPicker() {
        findViewById(R.id.button_pick_destination_from_contacts).setVisibility(View.GONE);
    }

    private void firePickContactIntent() {
        Intent pickerIntent = new Intent(Intent.ACTION_PICK,
                Uri.parse("content://contacts"));
        pickerIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);

        // Availability is checked again at click time, independent of the check in onCreate that
        // decides whether the button is shown.
        if (contactPickerAvailable()) {
            startActivityForResult(pickerIntent, PICK_CONTACT);
        }
        else {
            Toast.makeText(this, "No contact picker available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Return preference key depending on if an email for the automatic
     * sending or the shortcut sending is being set
     */
    private String getPrefsKey() {
        int keyId;
        if (prefsFileName != null) {
            keyId = R.string.prefs_key_shortcut_destination_email;
        }
        else {
            keyId = R.string.prefs_key_destination_email;
        }
        return getString(keyId);
    }

    private SharedPreferences getSharedPreferences() {
        if (prefsFileName != null) {
            return getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        }
        else {
            return PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    /**
     * Handle an email contact picked from the
     * system contacts. Extracts the email by
     * looking up the address column of the
     * picked contact's data row
     */
    private void handlePickContactResult(Intent intent) {
        // The intent data is the URI of the picked email row; only its first row and the address
        // column are read.
        Uri contact = intent.getData();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS};
        // The cursor is closed on every path, including an empty result and a failed read.
        try (Cursor cursor = getContentResolver().query(contact, projection,
                    null, null, null)) {
            String email = null;
            if (cursor != null && cursor.moveToFirst()) {
                // A failure here or in the query lands in the RuntimeException handler, which logs
                // and shows a toast and leaves the field unchanged.
                int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                email = cursor.getString(index);
                Timber.d("Got email: %s", email);
                this.destinationEmail.setText(email);
            }
            else {
                Timber.d("Contact pick failed");
            }
        }
        catch (RuntimeException e) {
            Timber.e("Error when getting picked contact data");

            Toast toast = Toast.makeText(ActivityPickDestination.this,
                    "Error when fetching data for selected contact.",
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void setupButtonClickHandlers() {
        findViewById(R.id.button_pick_destination_from_contacts).setOnClickListener(this::onPickContactClick);
        findViewById(R.id.button_pick_destination_done).setOnClickListener(this::onDoneClick);
    }

    private boolean useContactPicker() {
        return getResources().getBoolean(R.bool.use_contact_picker);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed pick is ignored and leaves the field as it was.
        switch (requestCode) {
            case PICK_CONTACT: {
                if (resultCode == RESULT_OK) {
                    handlePickContactResult(intent);
                }
            }
            break;
            default:
                Timber.w("Unexpected result code ", requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Send to email");
        setContentView(R.layout.destination_email_picker);

        // Both extras are optional: without them the field starts empty and the layout's own
        // summary text stays.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            defaultEmail = extras.getString("default_email", "");
            String summary = extras.getString("destination_pick_summary", null);
            if (summary != null) {
                ((TextView) findViewById(R.id.summary)).setText(summary);
            }
        }

        destinationEmail = (EditText) findViewById(R.id.destination_email_input);
        // The key is resolved once here from prefsFileName as it stands at this point, and Done
        // later writes under this stored key.
        emailPrefsKey = getPrefsKey();
        setupButtonClickHandlers();
        destinationEmail.setText(defaultEmail);

        // Short-circuit order: the resource flag is checked first, and the picker query runs only
        // when the flag allows it.
        if (!useContactPicker() || !contactPickerAvailable()) {
            disableContactPicker();
        }
    }
}
