/*
 * Acts as the launcher activity that decides, on each start or record press, whether to resume an
 * interrupted recording or start a new one, after checking storage, audio permission, widget
 * subscription and destination e-mail settings. Preferences are copied into fields by
 * updatePreferences, and the pause/resume store is keyed by mWidgetId, which startedByWidget sets
 * from the launch intent. Control then flows through startActivityForResult: Recording returns a
 * result code that onActivityResult turns into a cleared or stored pause, a send through Final, or
 * a reopened settings screen. onCreate must run checkSDcard, updatePreferences and the creation of
 * mPhPR before any path that reaches startRecordingEventTriggered, because that path reads all
 * three.
 */
package com.quavonex.netmemo.ui.main;

import android.Manifest;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavonex.netmemo.App;
import com.quavonex.netmemo.NetMemoService;
import com.quavonex.netmemo.Params;
import com.quavonex.netmemo.R;
import com.quavonex.netmemo.billing.BillingClientLifecycle;
import com.quavonex.netmemo.billing.BillingUtilities;
import com.quavonex.netmemo.data.disk.WidgetSetting;
import com.quavonex.netmemo.support.ActivityErrorDialog;
import com.quavonex.netmemo.support.SetupWizardActivity;
import com.quavonex.netmemo.support.StateVerifier;
import com.quavonex.netmemo.ui.billing.BillingManager;
import com.quavonex.netmemo.ui.preferences.Prefs;
import com.quavonex.netmemo.ui.widget.WidgetConfig_Email;
import com.quavonex.netmemo.utils.Analytics;
import com.quavonex.netmemo.utils.EmailHelper;
import com.quavonex.netmemo.utils.FileHelper;
import com.quavonex.netmemo.utils.PrefsHandlerFor_PauseResume;
import com.quavonex.netmemo.utils.errors.PermissionNotGrantedException;
import com.quavonex.netmemo.utils.errors.PlayServicesUnavailable;

import timber.log.Timber;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one launch's state in fields; in immediate-record or widget mode onCreate builds no button
 * screen, and the result handlers close the activity once a recording is cancelled, paused or
 * sent.
 */
public class Main extends AppCompatActivity {

  // request code used when showing the BillingManager activity.
  private static final int REQUEST_CODE_SHOW_BILLING_MANAGER = 4000;

  // for logging to logcat:
  @NonNull private static final String TAG = Main.class.getName();

  /**
   * Threshold in bytes for notEnoughFreeSpace; shown to the user as 30000000 / (1024 * 1024),
   * which formats with one fraction digit as 28.6 MB.
   */
  private static double minimumFreeSpaceRequired = 30000000.0;
  /**
   * Set from the "immediaterecord" preference; when true, onCreate goes straight to the recording
   * decision and the cancel, pause and send handlers call finish() instead of leaving the activity
   * open.
   */
  private boolean mImmediateRecord = false;
  /**
   * Parsed format id, refreshed by updatePreferences and by startNewRecordingActivity, saved with
   * a paused recording and compared against it in skipResume.
   */
  private int mSoundFormatInUse = 0;
  /**
   * Only while this is true does skipResume compare mCustomRecordingLength with the length saved
   * at pause time.
   */
  private boolean mCustomRecordingLengthActive = false;
  /**
   * Parsed from the "customreclength" string preference with default "20"; a non-numeric value
   * makes Integer.parseInt throw.
   */
  private int mCustomRecordingLength = 0;
  /**
   * File of the recording in progress: chosen in startNewRecordingActivity, passed to Recording,
   * saved by the pause branch and handed to Final for sending.
   */
  private String mOutputFileName;
  /**
   * Read from the pause store by skipResume and startRecordingEventTriggered; showResumeDialog
   * reads its age and startNewRecordingActivity reuses it in resume mode.
   */
  private String mOutputFileName_toResume;
  /**
   * Destination from preferences; skipResume compares it with the address saved at pause time, and
   * it is saved with each pause and logged with each completed recording.
   */
  private String mDestinationEmailFromPrefs;
  /**
   * These three values are loaded from the pause store just before showResumeDialog and forwarded
   * to Recording only when the user picks Resume.
   */
  private int mLengthOfPausedRecordingInSeconds = 0;
  private int mLengthOfPausedRecordingInBytes_encoded = 0;
  private int mLengthOfPausedRecordingInBytes_raw = 0;
  /**
   * Written only by startedByWidget; switches verifyPreferences to the widget's database row and
   * makes the result handlers close the activity.
   */
  private boolean mStartedByWidget = false;
  /**
   * Key for every pause/resume lookup, the widget database lookup and the shortcut extras; stays 0
   * when the launch intent carries no extras at all.
   */
  private int mWidgetId = 0;
  /**
   * Created in onCreate; startRecordingEventTriggered and onActivityResult both dereference it, so
   * it must exist before either runs.
   */
  private PrefsHandlerFor_PauseResume mPhPR;
  private FirebaseAnalytics mFirebaseAnalytics;
  /** In-App Billing client interface. */
  @NonNull private BillingClientLifecycle billingClientLifecycle;

  /**
   * Reads the external storage state; for anything other than MEDIA_MOUNTED it shows the error
   * activity and finishes, which onCreate detects through isFinishing().
   */
  private void checkSDcard() {
    String state = Environment.getExternalStorageState();

    if (!state.equals(Environment.MEDIA_MOUNTED)) {
      // whoops, can't write anything to SDcard!
      Timber.d("SD-card is not mounted!");

      showErrorDialog(
          "The SD-card is not available to Netmemo. Netmemo can't work without an SD-card!\n\n"
              + "Is it perhaps mounted as USB-storage?");

      // The error activity was started first, so its message remains on screen after this activity
      // closes.
      finish();
    } else {
      // great, we found the SDcard!
      Timber.d("SD-card mounted!");
    }
  }

  /**
   * Builds the feedback e-mail body: three blank lines for the user's own text, then app version
   * and package name, then device model, brand, manufacturer, CPU ABI and board.
   */
  private String getFeedbackInfo() {
    String body = "\n\n\n";

    // If the package lookup throws, the exception is swallowed and only the version lines are
    // missing; device info is still appended.
    try {
      PackageManager manager = getPackageManager();
      PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

      // Netmemo related info:
      body = body + "Netmemo version: " + info.versionName;
      body = body + "\nNetmemo type: [" + getPackageName() + "]\n";
    } catch (Exception e) {
    }

    // device related info:
    body = body + "Model: " + Build.MODEL;
    body = body + "\nBrand: " + Build.BRAND;
    body = body + "\nManufacturer: " + Build.MANUFACTURER;
    body = body + "\nCPU: " + Build.CPU_ABI;
    body = body + "\nBoard: " + Build.BOARD;

    return body;
  }

  /**
   * Returns free bytes on the volume holding the app's external files directory, computed as
   * available blocks times block size.
   */
  private double getFreeStorageSpace() {
    String path = getExternalFilesDir(null).getAbsolutePath();
    StatFs stat = new StatFs(path);
    // Both factors are widened to double before multiplying, so a large volume such as 1,000,000
    // blocks of 4096 bytes yields 4,096,000,000 instead of overflowing int.
    double sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
    Timber.d("sdAvailSizeInBytes = " + sdAvailSize);
    return sdAvailSize;
  }

  /**
   * Returns true only when the launch came from a widget and the user lacks premium;
   * BillingManager is then opened and this activity finishes, so onCreate must stop. In every case
   * startedByWidget has already set mWidgetId and mStartedByWidget, which onCreate reads
   * afterwards.
   */
  private boolean handleWidgetStart(App app) {
    Boolean started = false;

    if (startedByWidget(getIntent())) {
      if (!BillingUtilities.hasPremium(app)) {
        Timber.d("Attempt to use Widget without active subscription");
        Intent subActivity = new Intent(this, BillingManager.class);

        // onActivityResult calls finish() when a result arrives for this request code.
        startActivityForResult(subActivity, REQUEST_CODE_SHOW_BILLING_MANAGER);

        finish();

        started = true;
      }
    }

    return started;
  }

  /**
   * Strict comparison: exactly 30,000,000 free bytes still counts as enough.
   */
  private boolean notEnoughFreeSpace() {
    double storageSpaceLeftInBytes = getFreeStorageSpace();
    Timber.d("free space = " + storageSpaceLeftInBytes + " bytes.");
    return (storageSpaceLeftInBytes < minimumFreeSpaceRequired);
  }

  /**
   * Inflates the main layout and wires its two buttons; onResume calls it again on every resume
   * unless immediate record is on, rebuilding the view and its listeners each time.
   */
  private void setupActivityView() {
    // connect xml layout:
    setContentView(R.layout.layout_main);

    // 1: buttons
    ImageButton buttonRecord = (ImageButton) findViewById(R.id.buttonrecord);
    // Going through startRecordingEventTriggered means a pending paused recording is offered for
    // resume before any new one starts.
    buttonRecord.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            startRecordingEventTriggered();
          }
        });

    ImageButton buttonPrefs = (ImageButton) findViewById(R.id.button_prefs);
    buttonPrefs.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            startPrefsActivity();
          }
        });
  }

  /**
   * Only starts ActivityErrorDialog with the message; each caller decides whether this activity
   * also finishes.
   */
  private void showErrorDialog(String msg) {
    Intent errorIntent = new Intent(getBaseContext(), ActivityErrorDialog.class);

    // adding data to intent:
    errorIntent.putExtra(Intent.EXTRA_TEXT, msg);

    startActivity(errorIntent);
  }

  /**
   * Same as the one-argument form plus an action code under "com.quavonex.netmemo.error.action";
   * verifyPreferences passes Params codes for a missing or an invalid address.
   */
  private void showErrorDialog(String msg, int action) {
    Intent errorIntent = new Intent(getBaseContext(), ActivityErrorDialog.class);

    // adding data to intent:
    errorIntent.putExtra(Intent.EXTRA_TEXT, msg);
    errorIntent.putExtra("com.quavonex.netmemo.error.action", action);

    startActivity(errorIntent);
  }

  /**
   * Asks whether to continue the interrupted recording, wording its age as "N seconds" under 60 s,
   * "1 minute" from 60 to 89 s, and otherwise rounded minutes: 150 s gives 150 / 60 = 2.5, which
   * Math.round turns into "3 minutes".
   */
  private void showResumeDialog() {
    androidx.appcompat.app.AlertDialog.Builder confirmResumeDialog = new androidx.appcompat.app.AlertDialog.Builder(this);

    // get length of old recording:
    long ageOfPreviousRecInSeconds = FileHelper.getAgeOfFileInSeconds(mOutputFileName_toResume);

    String durationComment = "";

    if (ageOfPreviousRecInSeconds < 60) {
      durationComment = "" + ageOfPreviousRecInSeconds + " seconds";
    } else {
      if (ageOfPreviousRecInSeconds < 90) {
        durationComment = "1 minute";
      } else {
        durationComment = "" + Math.round(ageOfPreviousRecInSeconds / 60.0f) + " minutes";
      }
    }

    confirmResumeDialog.setTitle("Resume previous recording?");
    confirmResumeDialog.setMessage(
        "The recording you started " + durationComment + " ago was interrupted.");
    confirmResumeDialog.setPositiveButton(
        "Resume",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            Timber.d("resumedialog: YES-clicked");
            // Resume keeps the stored file name and hands the length and byte counts loaded by
            // startRecordingEventTriggered to Recording in resume mode.
            startNewRecordingActivity(
                true,
                mLengthOfPausedRecordingInSeconds,
                mLengthOfPausedRecordingInBytes_encoded,
                mLengthOfPausedRecordingInBytes_raw,
                mStartedByWidget);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Resume dialog", "Positive click");
          }
        });

    confirmResumeDialog.setNegativeButton(
        "Start new",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            Timber.d("resumedialog:  NO-clicked");
            // Clearing the paused state first means the discarded recording is not offered again
            // on the next start.
            mPhPR.clearPausedState(mWidgetId);
            startNewRecordingActivity(false, 0, 0, 0, mStartedByWidget);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Resume dialog", "Negative click");
          }
        });

    Dialog resumeDialog = confirmResumeDialog.create();
    resumeDialog.show(); // show alert!
  }

  /**
   * Returns true when the paused recording must not be resumed: it is older than
   * Params.timeFrameOfRelevanceInSeconds, or the sound format, the custom length (only while
   * custom length is on) or, for non-widget launches, the destination differs from what was saved
   * at pause time. Checks stop at the first mismatch; as a side effect mOutputFileName_toResume is
   * loaded.
   */
  private boolean skipResume() {

    Timber.d("skipResume()...");

    // Is this recording more than 3 hours old ?
    mOutputFileName_toResume = mPhPR.getFileNameToResume(mWidgetId);
    if (FileHelper.getAgeOfFileInSeconds(mOutputFileName_toResume) > Params.timeFrameOfRelevanceInSeconds) {
      Timber.d("skipResume(): skipping resume due to too old previous recording");
      return true;
    }

    // check to see that the previous recording was stored with same settings
    int soundformat_when_paused = mPhPR.getSoundFormatOfPausedRecording(mWidgetId);
    // mSoundFormatInUse was refreshed from preferences by updatePreferences, so a format changed
    // in Prefs after pausing discards the resume.
    if (soundformat_when_paused != mSoundFormatInUse) {
      Timber.d("skipResume(): skipping resume due to changed preference for file format");
      return true;
    }

    // check to see if customreclength has changed
    if (mCustomRecordingLengthActive) {
      int reclength_when_paused = mPhPR.getCustomRecLengthOfPausedRecording(mWidgetId);
      if (reclength_when_paused != mCustomRecordingLength) {
        Timber.d(
            "skipResume(): skipping resume due to changed preferences for custom recording length");
        return true;
      }
    }

    // check to see that the destination email address has not changed
    String dest_when_paused = mPhPR.getDestinationOfPausedRecording(mWidgetId);
    // Widget launches skip this comparison; for them verifyPreferences checks the widget's own
    // database row instead.
    if (!mStartedByWidget) {
      if (dest_when_paused.compareTo(mDestinationEmailFromPrefs) != 0) {
        Timber.d("skipResume(): skipping resume due to changed destination address");
        return true;
      }
    }

    Timber.d("skipResume() = FALSE");

    return false;
  }

  /**
   * Starts an ACTION_SEND intent to the support mailbox with a fixed subject and the body from
   * getFeedbackInfo.
   */
  private void startFeedbackActivity() {
    Intent Email = new Intent(Intent.ACTION_SEND);

    Email.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@support.example"});

    Email.putExtra(Intent.EXTRA_SUBJECT, "Netmemo feedback");
    Email.putExtra(Intent.EXTRA_TEXT, getFeedbackInfo());
    Email.setType("multipart/mixed");

    startActivity(Email);
  }

  /**
   * Chooses the output file and, if verifyPreferences passes, starts Recording with
   * requestCode_recording; on failure nothing is started, though verifyPreferences may already
   * have requested a permission, shown an error or finished the activity.
   */
  private void startNewRecordingActivity(
      boolean resumeMode,
      int resumeLengthInSeconds,
      int resumeFileSizeEnc,
      int resumeFileSizeRaw,
      boolean byShortcutStarter) {

    // set sound recording format from user preferences:
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

    String soundformat =
        prefs.getString(
            getString(R.string.prefs_key_recording_sound_format),
            getResources().getString(R.string.default_recording_format));

    Timber.d("startNewRecordingActivity(): soundformat [string]  = " + soundformat);

    // Throws NumberFormatException if the stored format string is not an integer; during start-up
    // onCreate's catch turns that into an error dialog.
    int fileType = Integer.parseInt(soundformat);
    Timber.d("startNewRecordingActivity(): soundformat [integer] = " + fileType);

    // Stored here so the pause branch of onActivityResult saves the format this recording actually
    // used.
    mSoundFormatInUse = fileType;

    String fileExt = "";

    // formats 1 and 4 are stored as wav, all others as mp3
    if (fileType == Params.formatID_wav_lo || fileType == Params.formatID_wav_hi) {
      fileExt = ".wav";
    } else {
      fileExt = ".mp3";
    }

    // In resume mode the paused recording's file name is reused; otherwise
    // FileHelper.buildFileName makes a new one with the chosen extension.
    if (resumeMode) {
      // reusing filename from old recording:
      mOutputFileName = mOutputFileName_toResume;
    } else {
      // this recording will have a brand new output file:
      mOutputFileName = FileHelper.buildFileName(fileExt);
    }

    // verify preferences and permissions
    if (verifyPreferences()) {
      // Extra keys are plain string literals; the file name and widget id keys match the literals
      // used by startSendActivity and startShortcutPrefsActivity.
      Intent recIntent =
          new Intent(getBaseContext(), Recording.class); // <recording> data is passed along

      // adding data to intent:
      recIntent.putExtra("com.quavonex.netmemofilename", mOutputFileName);
      recIntent.putExtra("com.quavonex.netmemoresumemode", resumeMode);
      recIntent.putExtra("com.quavonex.netmemoresumelength", resumeLengthInSeconds);
      recIntent.putExtra("com.quavonex.netmemoresumefilesizeenc", resumeFileSizeEnc);
      recIntent.putExtra("com.quavonex.netmemoresumefilesizeraw", resumeFileSizeRaw);
      recIntent.putExtra("com.quavonex.netmemostartedbyshortcut", mStartedByWidget);
      recIntent.putExtra("com.quavonex.netmemoshortcutid", mWidgetId);

      // starting the <recording> activity!
      startActivityForResult(recIntent, Params.requestCode_recording); // flag intended for
      // onActivityResult()
    }
  }

  /**
   * Uses requestCode_preferences, so on return onActivityResult starts a recording when immediate
   * record or widget mode is on.
   */
  private void startPrefsActivity() {
    Intent prefsIntent = new Intent(getBaseContext(), Prefs.class);
    startActivityForResult(prefsIntent, Params.requestCode_preferences); // flag for
    // onActivityResult()
  }

  /**
   * Every attempt to record enters here: record button, onCreate, return from settings or wizard,
   * and a granted audio permission. If a paused recording exists for mWidgetId and skipResume
   * accepts it, its stored values are loaded and the user is asked; otherwise a new recording
   * starts directly.
   */
  private void startRecordingEventTriggered() {

    if (mPhPR.getPausedState(mWidgetId)) {
      if (skipResume() == false) {

        // Calling for right dialog to appear:
        Timber.d("onCreate(): detected PAUSED state");

        // identify file to resume (only if the resume practice was not discarded):
        Timber.d("onCreate(): filename to resume = [" + mPhPR.getFileNameToResume(mWidgetId) + "]");
        mOutputFileName_toResume = mPhPR.getFileNameToResume(mWidgetId);
        // Seconds plus encoded and raw byte counts, saved at pause time by the paused branch of
        // onActivityResult.
        mLengthOfPausedRecordingInSeconds = mPhPR.getLengthOfPausedRecording(mWidgetId);
        mLengthOfPausedRecordingInBytes_encoded = mPhPR.getSizeOfEncodedPausedRecording(mWidgetId);
        mLengthOfPausedRecordingInBytes_raw = mPhPR.getSizeOfRawPausedRecording(mWidgetId);

        // start the pause/resume dialog:
        showResumeDialog();
      } else {
        // start new rec.
        startNewRecordingActivity(false, 0, 0, 0, mStartedByWidget);
      }
    } else {
      // start new rec.
      startNewRecordingActivity(false, 0, 0, 0, mStartedByWidget);
    }
  }

  /**
   * Passes the statistics returned by Recording, with the current file name and widget id, to
   * Final under requestCode_send.
   */
  private void startSendActivity(int recLength, int filesize, int rawdata_size, int sampleRate) {

    Timber.d("startSendActivity(): ");
    Timber.d("    mOutputFileName  = [" + mOutputFileName + "]");
    Timber.d("    mShortcutId =        [" + mWidgetId + "]");

    // composing
    Intent i = new Intent(getBaseContext(), Final.class); // <transmitter> data is passed along

    // adding data to intent:
    i.putExtra("com.quavonex.netmemofilename", mOutputFileName);
    i.putExtra("com.quavonex.netmemoshortcutid", mWidgetId);
    i.putExtra("com.quavonex.netmemostats_datasize", rawdata_size);
    i.putExtra("com.quavonex.netmemostats_duration", recLength);
    i.putExtra("com.quavonex.netmemostats_filesize", filesize);
    i.putExtra("com.quavonex.netmemostats_samplerate", sampleRate);

    // starting Final activity!
    startActivityForResult(i, Params.requestCode_send); // flag for onActivityResult()
  }

  /**
   * Opens the widget configuration for the current widget id with the update flag set; sharing
   * requestCode_preferences means its return is handled like the Prefs screen.
   */
  private void startShortcutPrefsActivity() {
    Intent shortcutPrefsIntent =
        new Intent(getBaseContext(), WidgetConfig_Email.class); // pass data along with Intent

    shortcutPrefsIntent.putExtra("com.quavonex.netmemoshortcutid", mWidgetId);
    shortcutPrefsIntent.putExtra("com.quavonex.netmemoshortcutupdate", true);

    startActivityForResult(shortcutPrefsIntent, Params.requestCode_preferences); // flag for onActivityResult()
  }

  /**
   * Shows SetupWizardActivity on the first run only, and not at all while Google Play services are
   * unavailable.
   */
  private void startUpMessage() {

    Timber.d("Checking whether to show startup screen...");

    // Returning before the flag is written keeps firstRun true, so the wizard still appears on a
    // later start once Play services are available.
    if (!StateVerifier.isGooglePlayServicesAvailable(this)) {
      Timber.d("Skipping wizard due to play services unavailability");
      return;
    }

    // flag to remember whether to show the dialog:
    SharedPreferences check_prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // The key must keep this exact spelling; values already stored under it would otherwise not be
    // found.
    boolean firstRun = check_prefs.getBoolean("firtsRun_1", true);
    Timber.d("firstRun = " + firstRun);

    // The flag is cleared before deciding, so the wizard appears at most once even if the user
    // leaves it; commit() writes synchronously.
    SharedPreferences.Editor spe = check_prefs.edit();
    spe.putBoolean("firtsRun_1", false);
    spe.commit();

    if (firstRun) {
      Timber.d("Starting intro message activity");
      Intent i = new Intent(getBaseContext(), SetupWizardActivity.class);
      startActivityForResult(i, Params.requestCode_showWizard); // flag for
      // onActivityResult()
    }
  }

  /**
   * Reads the widget id extra into mWidgetId, sets mStartedByWidget and returns it; with no extras
   * at all the launch counts as not-widget and mWidgetId keeps its current value.
   */
  private boolean startedByWidget(Intent intent) {

    Bundle extras = intent.getExtras();
    Timber.d("extras = %s", extras);

    if (extras != null) {

      // there may be data to collect...
      int deviceWidgetId = extras.getInt("com.quavonex.netmemoshortcutid", Params.invalidShortcutId);
      mWidgetId = extras.getInt("com.quavonex.netmemoshortcutid", Params.invalidShortcutId);
      if (mWidgetId == Params.invalidShortcutId) {
        if (deviceWidgetId != Params.invalidShortcutId) {
          mWidgetId = deviceWidgetId;
        }
      }

      Timber.d("mShortcutId = %s", mWidgetId);

      if (mWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        mStartedByWidget = true;
        Timber.d("STARTED by WIDGET ID=[" + mWidgetId + "]");
      } else {
        Timber.d("checkShortcutStatus(): NOT started by SHORTCUT");
        mStartedByWidget = false;
      }
    } else {
      Timber.d("checkShortcutStatus(): NOT started by SHORTCUT");
      mStartedByWidget = false;
    }

    return mStartedByWidget;
  }

  /**
   * Copies current settings into fields; called from onCreate, onResume and at the top of every
   * onActivityResult, so decisions use settings the user may just have edited. Either
   * Integer.parseInt throws on a non-numeric value.
   */
  private void updatePreferences() {

    // check whether to start recording right away
    // get preferences
    SharedPreferences check_prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    mImmediateRecord = check_prefs.getBoolean("immediaterecord", false);

    // update custom recording length:
    mCustomRecordingLengthActive = check_prefs.getBoolean("usecustomreclength", false);
    mCustomRecordingLength = Integer.parseInt(check_prefs.getString("customreclength", "20"));

    // update soundformat:
    mSoundFormatInUse =
        Integer.parseInt(
            check_prefs.getString(
                getString(R.string.prefs_key_recording_sound_format),
                getResources().getString(R.string.default_recording_format)));

    // update destination email address:
    mDestinationEmailFromPrefs = check_prefs.getString("destinationEmailAddress", "");
  }

  // look through all preferences and return false if any are missing.
  private boolean verifyPreferences() {

    // Checks run in a fixed order: permission and Play services, free space, then the destination
    // address for widget or regular launches; the first failure returns false.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    // user has set up Netmemo for automatically sending recorded message to email address:
    // (Preference screen initialized for automatic send == false, before it has been modified.)
    boolean prefs_automaticsend =
        prefs.getBoolean(getResources().getString(R.string.prefs_key_automatic_send), false);

    // A missing audio permission triggers the system request, whose answer reaches
    // onRequestPermissionsResult and retries startRecordingEventTriggered; unavailable Play
    // services return false with no message from this method.
    try {
      StateVerifier.verify(this);
    } catch (PermissionNotGrantedException e) {
      androidx.core.app.ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, Params.requestCode_requestAudioRecordPermission);

      return false;
    } catch (PlayServicesUnavailable e) {
      return false;
    }

    // Low space also finishes the activity, unlike the regular-mode address errors further down,
    // which leave it open.
    if (notEnoughFreeSpace()) {

      // For example, 20,000,000 free bytes divided by 1,048,576 reads as "19.1 MB" in the message.
      double storageSpaceLeftInBytes = getFreeStorageSpace();
      NumberFormat nf = NumberFormat.getInstance();
      nf.setMaximumFractionDigits(1);

      showErrorDialog(
          "Not enough free space on SD-card!\n\nNetmemo has detected that you have "
              + nf.format(storageSpaceLeftInBytes / (1024 * 1024.0))
              + " MB available. Netmemo requires at least "
              + nf.format(minimumFreeSpaceRequired / (1024 * 1024.0))
              + " MB to properly record audio. Try to free up some space and then restart Netmemo.");

      finish();

      return false;
    }

    // Are we in shortcut/widget mode?
    if (mStartedByWidget) {

      // Widget mode validates the address stored with the widget rather than the one in
      // preferences, and only when automatic sending is on.
      Timber.d("verifyPreferences(): Testing mode: STARTED BY SHORTCUT");

      // grab data from database:
      App app = (App) getApplication();
      // A null row means the widget's data no longer exists; the message asks for a new shortcut
      // and the activity finishes.
      WidgetSetting widgetSetting = app.getDatabase().widgetSettingsDao().getById(mWidgetId);

      // check database result:
      if (widgetSetting == null) {
        // no data has been found in database! something is wrong!
        showErrorDialog(
            "This shortcut does not have any data associated with it (e.g., destination address). This happens if you created this shortcut and then later reset or re-installed Netmemo. \n\nPlease delete this shortcut and create a new one instead.");
        finish();

        return false;
      } else {

        // check whether to proceed or not:
        if (prefs_automaticsend) {
          // Only a non-null empty address hits this message; a null address goes on to
          // EmailHelper.isEmailAddressOK.
          if ((widgetSetting.email != null) && (widgetSetting.email.compareTo("") == 0)) {
            showErrorDialog(
                "The shortcut labelled '"
                    + widgetSetting.label
                    + "' does not specify a destination e-mail address.\n\nPlease remove this shortcut and create a new one with at least one valid destination e-mail address.");
            finish();

            return false;
          } else {
            // check for valid email address:
            if (!EmailHelper.isEmailAddressOK(widgetSetting.email)) {
              showErrorDialog(
                  "The destination e-mail address provided by the shortcut labelled '"
                      + widgetSetting.label
                      + "'seems to not contain any valid e-mail addresses.\n\nPlease remove this shortcut and create a new one.");
              finish();

              return false;
            }
          }
        }
      }
    } else {

      // Regular mode checks the address from preferences, again only when automatic sending is on;
      // an empty string is the default when none is stored.
      Timber.d("verifyPreferences(): Testing mode: REGULAR MODE");

      String emailAddressFromPrefs =
          prefs.getString(getString(R.string.prefs_key_destination_email), "");

      Timber.d("verifyPreferences():     emailaddress = " + emailAddressFromPrefs);

      // test email address:
      if (prefs_automaticsend) {
        // user tries to send automatically!
        // but are there any email addresses?
        if (emailAddressFromPrefs.compareTo("") == 0) {

          // The action code tells ActivityErrorDialog whether the address is missing or invalid;
          // this activity stays open.
          showErrorDialog(getString(R.string.prefs_validation_message_no_address), Params.EXTRA_ERROR_ACTION_SET_EMAIL_ADDRESS);
          return false;
        } else {

          // check for valid email address:
          if (!EmailHelper.isEmailAddressOK(emailAddressFromPrefs)) {
            showErrorDialog(getString(R.string.prefs_validation_message_bad_address), Params.EXTRA_ERROR_ACTION_UPDATE_EMAIL_ADDRESS);
            return false;
          }
        }
      }
    }
    return true;
  }

  @Override
  public void finish() {
    super.finish();
    Timber.d("finish()");
  }

  // overriding main Activity routine for handling results such as user clicking 'record' from
  // Preferences
  @Override
  protected void onActivityResult(
      int requestCode, int resultCode, Intent resultFromSubActivityIntent) {

    // Logging the extras before handling shows which statistics Recording actually returned.
    Timber.d("requestCode = " + requestCode + ", resultCode = " + resultCode);
    Timber.d("Intent             = " + resultFromSubActivityIntent);
    if (resultFromSubActivityIntent != null) {
      Timber.d("Intent.getExtras() = " + resultFromSubActivityIntent.getExtras());
    } else {
      Timber.d("Intent has no Extras!");
    }

    // Settings are reloaded first because several request codes return from screens that may have
    // changed them, and the branches below read mImmediateRecord and mDestinationEmailFromPrefs.
    updatePreferences();

    switch (requestCode) {

      // Returning from settings, an update notice or the wizard retries recording only in
      // immediate or widget mode; otherwise the user starts it with the button.
      case Params.requestCode_preferences:
      case Params.requestCode_showUpdateNotification:
      case Params.requestCode_showWizard:
        {
          if (mImmediateRecord || mStartedByWidget) {
            // Try starting a new recording now that all requested data has been collected.
            startRecordingEventTriggered();
          }
          break;
        }
      // Each handled result code except paused clears the pause store for mWidgetId, so a
      // cancelled, redirected or completed session is not offered for resume.
      case Params.requestCode_recording:
        {
          if (resultCode == Params.resultCode_recording_cancelled) {

            Timber.d("ActivityNetMemo: CommonConstants.resultCode_recording_cancelled");

            // clear flag that recording has been paused:
            mPhPR.clearPausedState(mWidgetId);

            // In immediate or widget mode the activity closes after a cancel instead of staying
            // open.
            if (mImmediateRecord || mStartedByWidget) {
              // close immediately after cancel!
              finish();
            }

          } else if (resultCode == Params.resultCode_recording_cancelled_back_clicked) {

            Timber.d("CommonConstants.resultCode_recording_cancelled_back_clicked");

            // clear flag that recording has been paused:
            mPhPR.clearPausedState(mWidgetId);

            if (mImmediateRecord || mStartedByWidget) {
              // close immediately after cancel!
              finish();
            }

          } else if (resultCode == Params.resultCode_recording_cancelled_discard_clicked) {

            Timber.d("CommonConstants.resultCode_recording_cancelled_discard_clicked");

            // clear flag that recording has been paused:
            mPhPR.clearPausedState(mWidgetId);

            if (mImmediateRecord || mStartedByWidget) {
              // close immediately after cancel!
              finish();
            }

          } else if (resultCode == Params.resultCode_recording_cancelled_prefs_clicked) {

            // clear flag that recording has been paused:
            mPhPR.clearPausedState(mWidgetId);

            // start the preferences activiy:
            startPrefsActivity();

          } else if (resultCode == Params.resultCode_recording_cancelled_shortcutprefs_clicked) {

            // clear flag that recording has been paused:
            mPhPR.clearPausedState(mWidgetId);

            // start the shortcut preferences activity:
            startShortcutPrefsActivity();

          } else if (resultCode == Params.resultCode_recording_completed) {

            // clear flag that recording has been paused:
            mPhPR.clearPausedState(mWidgetId);

            // Stats are read with -1 for a missing key; if the intent or its extras are null, the
            // NullPointerException is caught and any value not yet read stays 0, so a null intent
            // sends all zeros to analytics and to Final.
            Timber.d("ActivityNetMemo: CommonConstants.resultCode_recording_completed");

            // getting data from Intent:
            int recordedLengthInSeconds = 0;
            int recordedSizeInBytes = 0;
            int recordedDataSizeInBytes = 0;
            int sampleRateInUse = 0;
            try {

              recordedLengthInSeconds =
                  resultFromSubActivityIntent
                      .getExtras()
                      .getInt("com.quavonex.netmemostats_duration", -1);

              recordedSizeInBytes =
                  resultFromSubActivityIntent
                      .getExtras()
                      .getInt("com.quavonex.netmemostats_filesize", -1);

              recordedDataSizeInBytes =
                  resultFromSubActivityIntent
                      .getExtras()
                      .getInt("com.quavonex.netmemostats_datasize", -1);

              sampleRateInUse =
                  resultFromSubActivityIntent
                      .getExtras()
                      .getInt("com.quavonex.netmemostats_samplerate", -1);

              Timber.d(
                  "onActivityResult(): got recorded length = " + recordedLengthInSeconds + " seconds");
              Timber.d(
                  "onActivityResult(): got recorded size encoded  = " + recordedSizeInBytes + " bytes");
              Timber.d(
                  "onActivityResult(): got recorded size raw      = " + recordedDataSizeInBytes + " bytes");
              Timber.d("onActivityResult(): got sample rate in use     = " + sampleRateInUse + " Hz");

            } catch (Exception ex) {
              Timber.e("onActivityResult(): could NOT collect recorded length from result intent!", ex);
            }

            // Record metrics
            Bundle params = new Bundle();
            // Duration, both sizes, sample rate, destination address and the immediate-record flag
            // are logged before sending starts.
            params.putInt("recorded_length_in_sec", recordedLengthInSeconds);
            params.putInt("recorded_raw_size_in_bytes", recordedDataSizeInBytes);
            params.putInt("recorded_encoded_size_in_bytes", recordedSizeInBytes);
            params.putInt("frequency", sampleRateInUse);
            params.putString("destination_email", mDestinationEmailFromPrefs);
            params.putBoolean("immediate_record", mImmediateRecord);
            Analytics.logRecordingCompleted(mFirebaseAnalytics, params);

            // Start sending the recording:
            startSendActivity(
                recordedLengthInSeconds, recordedSizeInBytes, recordedDataSizeInBytes, sampleRateInUse);

          } else if (resultCode == Params.resultCode_recording_paused) {

            // The same statistics are read, then saved with file name, destination, format and
            // custom length; skipResume later compares exactly these against current settings.
            Timber.d("ActivityNetMemo: CommonConstants.resultCode_recording_paused");

            // getting data from Intent:
            int recordedLengthInSeconds = 0;
            int recordedSizeInBytes = 0;
            int recordedRawSizeInBytes = 0;
            int sampleRateInUse = 0;
            try {

              recordedLengthInSeconds =
                  resultFromSubActivityIntent
                      .getExtras()
                      .getInt("com.quavonex.netmemostats_duration", -1);

              recordedSizeInBytes =
                  resultFromSubActivityIntent
                      .getExtras()
                      .getInt("com.quavonex.netmemostats_filesize", -1);

              recordedRawSizeInBytes =
                  resultFromSubActivityIntent
                      .getExtras()
                      .getInt("com.quavonex.netmemostats_datasize", -1);

              sampleRateInUse =
                  resultFromSubActivityIntent
                      .getExtras()
                      .getInt("com.quavonex.netmemostats_samplerate", -1);

              Timber.d(
                  "onActivityResult(): got recorded length = " + recordedLengthInSeconds + " seconds");
              Timber.d(
                  "onActivityResult(): got recorded size encoded  = " + recordedSizeInBytes + " bytes");
              Timber.d(
                  "onActivityResult(): got recorded size raw      = " + recordedRawSizeInBytes + " bytes");
              Timber.d("onActivityResult(): got sample rate in use     = " + sampleRateInUse + " Hz");

            } catch (Exception ex) {
              Timber.e("onActivityResult(): could NOT collect recorded length from result intent!", ex);
            }

            // mCustomRecordingLength is saved even when custom length is off; skipResume compares
            // it only while the feature is on.
            mPhPR.setPausedState(
                true,
                mWidgetId,
                mOutputFileName,
                mDestinationEmailFromPrefs,
                recordedLengthInSeconds,
                recordedSizeInBytes,
                recordedRawSizeInBytes,
                mSoundFormatInUse,
                mCustomRecordingLength);

            // Closing here leaves the pause stored, so the next start offers to resume it.
            if (mImmediateRecord || mStartedByWidget) {
              // close immediately after pause!
              finish();
            }

          } else if (resultCode == RESULT_CANCELED) {

            // the recording returned without passing any result values

            Timber.d("ActivityNetMemo: resultCode = 0 detected, what does this mean?");

            // clear flag that recording has been paused:
            mPhPR.clearPausedState(mWidgetId);

            // A plain RESULT_CANCELED is handled like the other cancels: pause cleared, then
            // immediate and widget modes close.
            if (mImmediateRecord || mStartedByWidget) {
              // close immediately after cancel!
              finish();
            }
          }
          break;
        }
      // The send screen's result code is not inspected; immediate and widget modes close whatever
      // it returned.
      case Params.requestCode_send:
        {
          if (mImmediateRecord || mStartedByWidget) {
            // close immediately after recording is sent!
            finish();
          }
          break;
        }
      // Only handleWidgetStart opens the billing screen, for widget launches without premium;
      // returning from it always closes the activity.
      case REQUEST_CODE_SHOW_BILLING_MANAGER:
        {
          // User has been to the billing flow screen. All done.
          finish();
          break;
        }
    }

    super.onActivityResult(requestCode, resultCode, resultFromSubActivityIntent);
  }

  /**
   * Start-up order: storage check, settings, pause store, widget and billing check, then either
   * the recording decision or the button screen with the first-run wizard.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    App app = ((App) getApplication());

    // Attach the billing client to this activity's lifecycle.
    billingClientLifecycle = app.getBillingClientLifecycle();
    // Registering the billing client as a lifecycle observer lets it follow this activity's
    // lifecycle events.
    getLifecycle().addObserver(billingClientLifecycle);

    try {
      // If the card is missing, checkSDcard() calls finish() and start-up ends here.
      checkSDcard();
      // checkSDcard may already have called finish(); continuing would build views or start
      // recordings on a closing activity.
      if (isFinishing()) {
        return;
      }
      updatePreferences();

      // Must exist before startRecordingEventTriggered reads the pause store below.
      mPhPR = new PrefsHandlerFor_PauseResume(this);

      // Did we start from shortcut in homescreen?
      if (handleWidgetStart(app)) {
        // BillingManager was started and finish() called, so nothing else may run.
        return;
      }

      // handleWidgetStart has set mStartedByWidget by now; widget and immediate launches skip the
      // layout and go straight to the recording decision.
      if ((mImmediateRecord) || (mStartedByWidget)) {
        // HAND OFF TO RECORDING ACTIVITY, MARK EXPECTED RETURN:
        startRecordingEventTriggered();
      } else {
        setupActivityView();
        startUpMessage();
      }
    } catch (Exception e) {

      // Any exception during start-up, such as a non-numeric preference, is shown with its
      // toString text and the activity closes.
      showErrorDialog(
          "Hmm... something went wrong. "
              + "Here's what Android OS has to say about it:\n"
              + e.toString());

      // quit app
      finish();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.options_menu, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Timber.d("onDestroy()");
  }

  // overriding main Activity routine for handling user clicks from menu options item.
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {

    // Handles Exit, Preferences and Feedback; any other item goes to the superclass.
    if (menuItem.getItemId() == R.id.menu_options_exit) {

      // User chose the 'Exit' item, close the app!
      Timber.d("ActivityNetMemo: detected option 'Exit'");
      finish(); // close app!

      return true;

    } else if (menuItem.getItemId() == R.id.menu_options_prefs) {

      // flag that Preferences activity was clicked:
      Timber.d("ActivityNetMemo: detected option 'Preferences'");

      // start the preferences activiy:
      startPrefsActivity();

      return true;

    } else if (menuItem.getItemId() == R.id.menu_options_feedback) {

      // flag that feedback activity shall start:
      Timber.d("ActivityNetMemo: detected option 'Feedback'");

      // start the feedback activiy:
      startFeedbackActivity();

      return true;
    }

    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Only the audio request is handled: exactly one result equal to PERMISSION_GRANTED retries the
   * whole recording decision; anything else, including an empty array from a cancelled request,
   * shows an explanation and leaves the activity open.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == Params.requestCode_requestAudioRecordPermission) {
      if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        Timber.d("Permission granted!");
        startRecordingEventTriggered();
      } else {
        Timber.d("Permission denied!");
        showErrorDialog(
            "Netmemo is a voice note recorder. " + "It can't function if you do not allow it to record audio.");
      }
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  /**
   * Runs after onCreate and after every return from a started activity: rebuilds the view unless
   * immediate record is on, refreshes settings, rechecks storage and enqueues work on
   * NetMemoService with a null intent.
   */
  @Override
  protected void onResume() {
    super.onResume();
    Timber.d("onResume()");

    if (!mImmediateRecord) {
      setupActivityView();
    }

    try {
      // The exception is caught and ignored, so unavailable Play services do not stop the rest of
      // onResume.
      StateVerifier.verifyPlayServicesAvailable(this);
    } catch (PlayServicesUnavailable e) {}

    updatePreferences();
    checkSDcard(); // closes the activity if the SD-card is not mounted

    NetMemoService.enqueueWork(this, null);
  }



}
