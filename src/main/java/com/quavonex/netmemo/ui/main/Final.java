package com.quavonex.netmemo.ui.main;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.quavonex.netmemo.App;
import com.quavonex.netmemo.NetMemoService;
import com.quavonex.netmemo.Params;
import com.quavonex.netmemo.R;
import com.quavonex.netmemo.data.disk.Recording;
import com.quavonex.netmemo.data.disk.WidgetSetting;
import com.quavonex.netmemo.support.ActivityErrorDialog;
import com.quavonex.netmemo.utils.EmailHelper;
import com.quavonex.netmemo.utils.FileHelper;

import timber.log.Timber;

import java.io.File;

/**
 * Headless activity: reads the file name from the launching Intent, then either hands the file to
 * a third-party mail app or queues it for NetMemoService, and finishes in every path. Any
 * exception in onCreate shows ActivityErrorDialog instead.
 */
public class Final extends AppCompatActivity {

	private static final String TAG = "ActivityFinal: ";
	/**
	 * Only compared for equality in onCreate's switch. The numbers just have to stay distinct and
	 * match getModeOfOperation's return values.
	 */
	private static final int	ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL = 1; // regular + default email + 3rd party email client
	private static final int	ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL = 2; // regular + default email + internal email client
	private static final int	ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL = 4; // from a shortcut + extra email + 3rd party email client
	private static final int	ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL = 5; // from a shortcut + extra email + internal email client

	private Intent mIntent;
	private int mModeOfOperation;

	/**
	 * Gets an application's settings from the SHARED PREFERENCES DATABASE
	 * and returns it as ready-made ContentValues object.
	 * @return - final email prefs
	 */
	private ContentValues getEmailPrefsFromDefaultPrefs() {

		// These keys must match the getAsString/getAsBoolean keys in onCreate. Every key is always
		// put, with a default, so the later boolean unboxing never sees a missing value.
		ContentValues prefs = new ContentValues();
		// get preferences from the default shared preferences database
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefs.put("address", defaultSharedPreferences.getString("destinationEmailAddress", ""));
		prefs.put("subject", defaultSharedPreferences.getString("defaultSubject", getString(R.string.default_email_subject)));
		prefs.put("body", defaultSharedPreferences.getString("defaultMessage",getString(R.string.default_email_message)));
		prefs.put("tipsenabled", defaultSharedPreferences.getBoolean("tipsenabled",false));
		prefs.put("datetimesuffixflag", defaultSharedPreferences.getBoolean("datetimesuffix",false));
		prefs.put("extrasuffix", defaultSharedPreferences.getString("extraEmailSuffix",""));
		return prefs;
	}

	/**
	 * Gets the mode of operation according to the triggering Intent.
	 * A Shortcut Id of 0 means that the activity was not started from a shortcut.
	 * @return - mode of operation: regular/shortcut. email client: internal/external
	 */
	private int getModeOfOperation() {

		// A shortcut ID of 0 means "not from a shortcut". The regular internal path also files
		// recordings under widget ID 0, so real shortcut IDs must be non-zero.
		if (getShortcutId() == Params.invalidShortcutId) {
			if (sendWithInternalClientAccordingToPrefs()) {
				Timber.d(TAG + "ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL");
				return ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL;
			} else {
				Timber.d(TAG + "ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL");
				return ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL;
			}
		} else {
			if (sendWithInternalClientAccordingToPrefs()) {
				Timber.d(TAG + "ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL");
				return ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL;
			} else {
				Timber.d(TAG + "ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL");
				return ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL;
			}
		}

	}

	/**
	 * Gets an application's settings from the DATABASE FOR A PARTICULAR WIDGET (by shortcutId) and returns
	 * it as a ready-made WidgetSetting object.
	 */
	private WidgetSetting getSettingsForWidget(int widgetId) {

		App netmemo = (App) getApplication();
		return netmemo.getDatabase().widgetSettingsDao().getById(widgetId);

	}

	/**
	 * Gets shortcut ID from the intent extras using a custom ID in "com.quavonex.netmemoshortcutid".
	 * If no Extras or no such key exist, it will be treated as if shortcutId is 0 (zero) meaning that there
	 * is no shortcutId.
	 */
	private int getShortcutId() {

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			return extras.getInt("com.quavonex.netmemoshortcutid", Params.invalidShortcutId);
		} else {
			return Params.invalidShortcutId;
		}

	}

	/**
	 * Places the recorded file in the database, attached to the given widget ID.
	 */
	private void putFileInDatabase(File fileToInsert, int attachedWidgetId) {

		// Only the file name is stored, not its directory.
		Timber.d("inserting filename [" + fileToInsert.getName() + "] into database.");
		App netmemo = (App) getApplication();
		Recording recording = new Recording();
		recording.fileName = fileToInsert.getName();
		recording.widgetId = attachedWidgetId;
		netmemo.getDatabase().recordingDao().save(recording);
		Timber.d("database file count after insert: " + netmemo.getDatabase().recordingDao().count());

	}

	/**
	 * Sends the passed file off via supplied settings via the user's preferred email client.
	 * @param emailAddress - email recipient
	 * @param subject - email subject
	 * @param bodyText - emailed message
	 * @param audioFile - file
	 */
	private void sendEmailWithExternalClient(String emailAddress, String subject, String bodyText, File audioFile) {

        // get a Uri to file through a FileProvider
        Uri audioFileUri = FileProvider.getUriForFile(
                getBaseContext(),
                getApplicationContext()
                        .getPackageName() + ".provider", audioFile);

		// compose intent with data
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Without the read grant, the receiving app cannot open the content Uri and the attachment
		// fails. The FileProvider authority (package name + ".provider") must match the provider
		// declared in the manifest, or getUriForFile throws.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_STREAM, audioFileUri);
		intent.putExtra(Intent.EXTRA_TEXT, bodyText);
		// A wildcard type lets any ACTION_SEND handler appear, not only mail apps.
		intent.setType("*/*");

		// open up an external application that can "handle" an email with an attachment.
		startActivity(intent);

	}

	/**
	 * Checks if the user chose an internal email client for all operations.
	 */
	private boolean sendWithInternalClientAccordingToPrefs() {

		// get preferences from the default shared preferences database
		boolean sendWithInternalClient = PreferenceManager
                        .getDefaultSharedPreferences(getBaseContext())
                        .getBoolean("useinternalmail",false);

		Timber.d(TAG + "sendWithInternalClientAccordingToPrefs() = " + sendWithInternalClient);

		return sendWithInternalClient;

	}

	/**
	 * Starts the NetMemoService and notifies the user that the file is going to be sent.
	 */
	private void triggerServiceAndNotifyUser() {

		// queue the work for the sending service
		NetMemoService.enqueueWork(this,null);

		// notify user of attempt
		Toast toast = Toast.makeText(getBaseContext(), "Sending message...", Toast.LENGTH_LONG);
		// Placed 200 pixels below the top edge.
		toast.setGravity(Gravity.TOP, 0, 200);
		toast.show();

	}

	@Override
	public void finish() {
		Timber.d("finish()");
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Timber.d("onCreate()");
		// Any exception goes to the error dialog, for example a null getExtras() when the Intent
		// has no extras, or a null getExternalFilesDir() when storage is unavailable.
		try {

			// get the intent that has triggered this activity
			mIntent = getIntent();

            // extract the filename received with this intent
			String filenameExtra = mIntent.getExtras().getString("com.quavonex.netmemofilename");
			// filenameExtra is null if the extra is absent; it is passed to FileHelper as is.
			Timber.d("onCreate(): extracted filename = [" + filenameExtra + "] from Intent");

			// create filesystem helper and flush old files from the data directory
			FileHelper fileHelper = new FileHelper(filenameExtra, getExternalFilesDir(null).getAbsolutePath());
			// flushOldFiles() runs only because it is called inside this log string, and it runs
			// before getFile(). Dropping or editing the log line also drops the flush.
			Timber.d("onCreate(): flushed " + fileHelper.flushOldFiles() + " from data directory.");

			// create file
			File outFile = fileHelper.getFile();

			// the email prefs object
			ContentValues prefs;
			// get mode of operation = 1,2,4,5
			mModeOfOperation = getModeOfOperation();
			// No default branch: getModeOfOperation only returns the four constants handled here.
			switch (mModeOfOperation) {

				case ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL: // regular message, 3rd party client

					// get data from the default shared preferences
					prefs = getEmailPrefsFromDefaultPrefs();
					String destinationEmailAddress = prefs.getAsString("address");
					String emailSubject = prefs.getAsString("subject");
					String emailMessage = prefs.getAsString("body");
					boolean tipsEnabled = prefs.getAsBoolean("tipsenabled");
					boolean addSuffixFlag = prefs.getAsBoolean("datetimesuffixflag");
					String extraSuffix = prefs.getAsString("extrasuffix");
					// fix subject and body
					EmailHelper helper = new EmailHelper(this);
					emailSubject = helper.fixEmailSubject(emailSubject, addSuffixFlag, extraSuffix);
					emailMessage = helper.fixEmailBody(emailMessage, tipsEnabled);
					// send with external mail client according to values
					sendEmailWithExternalClient(destinationEmailAddress, emailSubject, emailMessage, outFile);
					break;

				case ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL: // regular message, internal email sender

					// put recorded file in database under main shortcut (0)
					putFileInDatabase(outFile, Params.invalidShortcutId);
					// then let the service send the queued file
					triggerServiceAndNotifyUser();
					break;

				// Shortcut mail always goes out with tips disabled, whatever the default
				// preferences say.
				case ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL: // message triggered by a shortcut
					// get email address from our shortcut
					int shortcutId = getShortcutId();
					// get shortcut preferences from our settings database
					WidgetSetting shortcutPrefs = getSettingsForWidget(shortcutId);
					// If getSettingsForWidget yields no setting, the field reads below throw, and
					// the catch shows the error dialog.
					EmailHelper emailHelper = new EmailHelper(this);
					// fix email subject
					emailSubject = emailHelper.fixEmailSubject(
							shortcutPrefs.emailSubject,
							shortcutPrefs.emailDatetimeSuffixFlag,
							shortcutPrefs.emailSuffix
					);
					// fix the email body if necessary
					emailMessage = emailHelper.fixEmailBody(shortcutPrefs.emailBody, false);
					// then triggering the 3rd party email client with all necessary prefs and data
					sendEmailWithExternalClient(shortcutPrefs.email, emailSubject, emailMessage, outFile);
					break;

				// getShortcutId re-reads the same Intent, so it returns the same non-zero ID that
				// selected this mode.
				case ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL: // message triggered by a shortcut + internal client

					// put recorded file in database under the shortcut ID
					putFileInDatabase(outFile, getShortcutId());
					// then let the service send the queued file
					triggerServiceAndNotifyUser();
					break;

			}

			// indicate that the recording was successfully launched
			setResult(RESULT_FIRST_USER);

			// close this activity
			finish();

		} catch (Exception e1) {

            // display error dialog with exception in the text field
            Intent errorIntent = new Intent(getBaseContext(), ActivityErrorDialog.class);
            // toString() gives the exception class name plus its message, if any.
            errorIntent.putExtra(Intent.EXTRA_TEXT,
                    "Hmm... something went wrong. Here's what Android OS has to say about it:\n"
                            + e1.toString()
            );
            startActivity(errorIntent);

            // close ourselves
            finish();

        }

	}

	@Override
	protected void onDestroy() {
		Timber.d("onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Timber.d("onPause()");
		super.onPause();
		// Finishing on pause means this activity never comes back after another app, such as the
		// mail client, takes the foreground. A second finish() after the one in onCreate has no
		// further effect.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Timber.d("onResume()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Timber.d("onStart()");
	}

	@Override
	protected void onStop() {
		Timber.d("onStop()");
		super.onStop();
	}

}
