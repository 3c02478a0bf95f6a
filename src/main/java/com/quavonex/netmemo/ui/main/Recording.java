/*
 * Runs one voice-recording session. It reads the file name, resume data and shortcut id from the
 * launching intent. It then picks a sample rate and a maximum length, either from the sound-format
 * preference or from a shortcut's stored settings, and starts either a WAV recorder task or an
 * MP3-converting recorder task. The stop, pause/resume, discard and preferences buttons and the
 * back key each store a result code in mActivityResultStorage and then call the overridden
 * finish(). finish() tells the running task to stop, waits for it, copies duration, size and
 * sample-rate stats into the result intent, and reports the stored code. While recording is
 * paused, a Handler-driven runnable blinks the pause button until resume or onStop.
 */
package com.quavonex.netmemo.ui.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavonex.netmemo.App;
import com.quavonex.netmemo.Params;
import com.quavonex.netmemo.R;
import com.quavonex.netmemo.TaskAudioRecorderWav;
import com.quavonex.netmemo.TaskAudioRecorderWithMp3Conv;
import com.quavonex.netmemo.billing.BillingClientLifecycle;
import com.quavonex.netmemo.data.disk.WidgetSetting;
import com.quavonex.netmemo.support.ActivityErrorDialog;
import com.quavonex.netmemo.utils.Misc;

import timber.log.Timber;

/**
 * Holds one recording session. The recorder task is created in onCreate and stopped in finish(),
 * and mSoundFormat decides which of the two task fields is live.
 */
public class Recording extends AppCompatActivity {


    /**
     * Obtained from the App in onCreate and registered as an observer of this activity's
     * lifecycle, so it receives the same lifecycle events as the activity.
     */
    private BillingClientLifecycle billingClientLifecycle;



    /**
     * Only one of these two is ever created. WAV formats use mAsyncTaskWAV and every other format
     * value uses mAsyncTaskMP3, so code that touches them switches on mSoundFormat in the same way
     * to reach the one that exists.
     */
    private TaskAudioRecorderWithMp3Conv mAsyncTaskMP3;
    private TaskAudioRecorderWav mAsyncTaskWAV;

    /**
     * Chosen once in onCreate by Misc.findUseableSampFreq. It is passed to the recorder task, used
     * in the byte-limit formula and returned to the caller as the samplerate stat.
     */
    private int mSampleRate;

    private String mFileName;
    /**
     * Absolute path of the app's external files directory with a trailing slash added.
     */
    private String mStorageDir;
    private LinearLayout mStopButton;
    private ImageButton mPauseResumeButton;
    /**
     * Result code that finish() hands to setResult. It holds resultCode_recording_paused while
     * recording runs, and each exit path overwrites it just before calling finish().
     */
    private int mActivityResultStorage;
    /**
     * Parsed from the sound-format preference and matched against the Params.formatID_* constants
     * in onCreate, in the pause handler and in finish().
     */
    private int mSoundFormat;

    /**
     * True between a pause click and the next resume click; onResume uses it to restart blinking.
     */
    private boolean mRecordingPaused = false;
    private SharedPreferences mSharedPrefs;
    /**
     * Created at the end of a successful onCreate; finish() adds the stats extras to it before
     * calling setResult.
     */
    private Intent mResultIntent;
    private Bundle mResultBundle;
    private static final String TAG = "Netmemo: ActivityRecording";

    /**
     * These resume values come from the launching intent and are passed unchanged to whichever
     * recorder task is created.
     */
    private boolean mResumePreviousRecording = false;
    private int mLengthOfPreviousRecordingInSec = 0;
    private int mSizeOfPreviousRecordingInBytes_encoded = 0;
    private int mSizeOfPreviousRecordingInBytes_raw = 0;

    private Handler mTimerHandler;
    private Runnable mBlinkPauseButtonTask;
    /**
     * Delay in milliseconds between blink steps. Each step flips the icon once, so a full
     * visible-then-blank cycle takes 500 ms.
     */
    private final int mBlinkPauseButtonTaskPeriod = 250;

    /**
     * Blink phase. When false, the next step shows the pause icon; when true, the next step blanks
     * it.
     */
    private boolean mTimerToggle = false;

    /**
     * Both come from the intent. mShortcutId selects the WidgetSetting row, and when
     * mStartedByShortcut is set that row also supplies the custom length.
     */
    private boolean mStartedByShortcut = false;
    private int mShortcutId = 0;


    /**
     * Values returned by getModeOfOperation(). Only the split between regular and shortcut changes
     * which address onCreate displays.
     */
    private static final int ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL = 1;
    private static final int ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL = 2;
    private static final int ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL = 4;
    private static final int ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL = 5;

    @Override
    protected void onPause()
    {
        Timber.d("onPause()");
        // While recording runs, the stored code is still resultCode_recording_paused, so leaving
        // the foreground ends the session: finish() stops the task and returns that code with the
        // stats. Once an exit button has set another code, finish() has already run and this
        // branch is skipped.
        if(mActivityResultStorage == Params.resultCode_recording_paused)
        {finish();}
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Timber.d("onResume()");

        //if recording is paused, keep blinking
        //the pause button
        if(mRecordingPaused){startTimer();}
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Timber.d("onStart()");
    }

    @Override
    protected void onStop()
    {
        Timber.d("onStop()");


        try{
            // Stops the blink loop so the runnable does not keep reposting itself while the
            // activity is hidden; onResume starts it again if recording is still paused.
            stopTimer();
        }
        catch(Exception e1)
        {
            Timber.e("error in onStop()",e1);
        }

        // Removes the keep-screen-on flag that onCreate added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        billingClientLifecycle = ((App) getApplication()).getBillingClientLifecycle();


        // associate billingClientLifecycle with this activity.
        getLifecycle().addObserver(billingClientLifecycle);

        Timber.d("onCreate()");

        try {
            setContentView(R.layout.layout_recording);



            Bundle extras = getIntent().getExtras();

            // getExtras() is used without a null check, so a missing bundle throws and lands in
            // the outer catch, which shows the error dialog. Keys that are absent read as null,
            // false or 0.
            mFileName = extras.getString("com.quavonex.netmemofilename");

            // getExternalFilesDir(null) returns null when shared storage is unavailable; that also
            // ends in the outer catch.
            mStorageDir = getExternalFilesDir(null).getAbsolutePath() + "/";

            mResumePreviousRecording = extras.getBoolean("com.quavonex.netmemoresumemode");
            mLengthOfPreviousRecordingInSec = extras.getInt("com.quavonex.netmemoresumelength");
            mSizeOfPreviousRecordingInBytes_encoded = extras.getInt("com.quavonex.netmemoresumefilesizeenc");
            mSizeOfPreviousRecordingInBytes_raw = extras.getInt("com.quavonex.netmemoresumefilesizeraw");

            mStartedByShortcut = extras.getBoolean("com.quavonex.netmemostartedbyshortcut");
            // Defaults to 0 when the key is absent; the database lookup below uses this value.
            mShortcutId = extras.getInt("com.quavonex.netmemoshortcutid");


            Timber.d("onCreate(): mFileName = [" + mFileName + "]");
            Timber.d("onCreate(): mStorageDir = [" + mStorageDir + "]");
            Timber.d("onCreate(): mResumePreviousRecording = [" + mResumePreviousRecording + "]");
            Timber.d("onCreate(): mLengthOfPreviousRecordingInSec = [" + mLengthOfPreviousRecordingInSec + "]");
            Timber.d("onCreate(): mSizeOfPreviousRecordingInBytes_encoded = [" + mSizeOfPreviousRecordingInBytes_encoded + "]");
            Timber.d("onCreate(): mSizeOfPreviousRecordingInBytes_raw = [" + mSizeOfPreviousRecordingInBytes_raw + "]");
            Timber.d("onCreate(): mStartedByShortcut = [" + mStartedByShortcut + "]");
            Timber.d("onCreate(): mShortcutId = [" + mShortcutId + "]");




            //keep screen on during recording...

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


            //show email address in info field
            //of recording window...

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // Looked up on every launch, but the row is only dereferenced in the shortcut
            // branches. A null row therefore throws only there, and the exception ends in the
            // error dialog.
            final WidgetSetting widgetSetting =
                    ((App) getApplication()).getDatabase().widgetSettingsDao().getById(mShortcutId);

            String emailAddressToShow = null;

            // getModeOfOperation() reads the shortcut id from the intent again and also checks the
            // useinternalmail preference. The internal and external variants read the address from
            // the same source, so only the shortcut/regular choice changes what is shown.
            switch(getModeOfOperation())
            {
                case ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL:
                case ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL:
                    //use shared preferences
                    emailAddressToShow = sharedPreferences.getString("destinationEmailAddress", "");
                    break;

                case ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL:
                case ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL:
                    //use shortcut database
                    emailAddressToShow = widgetSetting.email;
                    break;

                default:
                    break;
            }

            TextView toField = findViewById(R.id.presstostopandsend_layout).findViewById(R.id.info_field_to);
            // A null address (the default branch) or an empty one hides the To field completely,
            // rather than showing a bare "To: ".
            if(emailAddressToShow==null || emailAddressToShow.compareTo("")==0)
            {
                toField.setVisibility(View.GONE);
            }
            else
            {
                toField.setText("To: " +emailAddressToShow );
            }




            //timer


            TextView timer = findViewById(R.id.recording_timer);
            // Monospace gives every digit the same width, so the line does not shift as the
            // numbers change.
            timer.setText("00:00 of 00:00");
            timer.setTypeface(Typeface.MONOSPACE);
            timer.refreshDrawableState();


            // The whole stop layout, which also contains the To field, acts as the stop-and-send
            // button.
            mStopButton  = findViewById(R.id.presstostopandsend_layout);
            mStopButton.setOnClickListener(
                    new View.OnClickListener()
                    {

                        public void onClick(View v)
                        {
                            clickResponse_pressToStopAndSend();
                        }
                    }
            );

            mPauseResumeButton = findViewById(R.id.presstopauseresume);


            mPauseResumeButton.setOnClickListener
            (
                    new View.OnClickListener()
                    {

                        public void onClick(View v)
                        {
                            clickResponse_pressToPauseOrResume();
                        }
                    }

            );


            //blinks the pause button while recording is paused
            mTimerHandler=new Handler();
            // Self-rescheduling runnable. Each run flips mTimerToggle, swaps the icon between
            // ic_blank and the pause icon, and posts itself again after
            // mBlinkPauseButtonTaskPeriod. It keeps running until stopTimer() removes it.
            mBlinkPauseButtonTask = new Runnable()
            {
                public void run()
                {
                    ImageButton buttonImage = mPauseResumeButton;
                    // Starting from false, the first run shows the pause icon, the second blanks
                    // it, and so on.
                    if(mTimerToggle){mTimerToggle=false; buttonImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_blank)) ;}
                    else {mTimerToggle=true; buttonImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_black_48dp)) ;}
                    mTimerHandler.postDelayed(this, mBlinkPauseButtonTaskPeriod);


                }
            };

            // add all other buttons...
            ((ImageButton) findViewById(R.id.presstodiscard)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    buttonResponse_discard();
                }
            }
            );

            ((ImageButton) findViewById(R.id.prefs)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    buttonResponse_prefs();
                }
            }
            );

            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            boolean useCustomLength = false;
            int minutesCustom = 0, secondsCustom = 0;

            //parse custom length
            if(mStartedByShortcut) {
                // A non-numeric string throws NumberFormatException, which ends in the outer catch
                // and the error dialog.
                int customRecordingLength = Integer.parseInt(widgetSetting.customRecordingLength);
                minutesCustom = customRecordingLength / 60;
                secondsCustom = customRecordingLength % 60;
                useCustomLength = widgetSetting.customRecordingLengthEnabled;
            }
            else {

                // The preference is stored as a string; the default "20" gives 0 m 20 s.
                int customRecordingLength = Integer.parseInt(sharedPreferences.getString("customreclength", "20"));
                minutesCustom = customRecordingLength / 60;
                secondsCustom = customRecordingLength % 60;
                useCustomLength = mSharedPrefs.getBoolean("usecustomreclength", false);
            }

            // When custom length is off, the values are zeroed here and later replaced by the
            // maximum for the chosen format, read from resources.
            if (useCustomLength) {
                //check if using custom length.
                Timber.d("Using custom recording length = " + minutesCustom + "m" + secondsCustom + "s");
            } else {
                minutesCustom = 0;
                secondsCustom = 0;
            }

            // A stored value that is not numeric throws here and ends in the error dialog.
            mSoundFormat = Integer.parseInt(
                    mSharedPrefs.getString(
                            getString(R.string.prefs_key_recording_sound_format),
                            getResources().getString(R.string.default_recording_format)
                    )
            );

            Timber.d("mSoundFormat = " + mSoundFormat);

            // wav_lo falls through to mp3_lo, so both low formats call findUseableSampFreq(false);
            // every other format value calls it with true.
            switch (mSoundFormat) {
                case Params.formatID_wav_lo:

                case Params.formatID_mp3_lo:
                    mSampleRate = Misc.findUseableSampFreq(false);
                    break;


                default:
                    mSampleRate = Misc.findUseableSampFreq(true);
                    break;
            }
            //retry a few times with a short pause
            //if the recorder cannot be initialized
            int tryCount =0;
            // Makes up to five attempts. A failed attempt is logged, sleeps 100 ms and tries
            // again. After the fifth failure it throws a message for the user, which the outer
            // catch shows in the error dialog.
            while(tryCount < 5)
            {
                ++tryCount;
                Timber.d("tryCount = " + tryCount);

                try {
                    //maximum size in bytes =
                    //length in seconds * 2 bytes per sample * sample rate

                    switch (mSoundFormat) {

                        case Params.formatID_wav_lo: {
                            Timber.d("Sound format detected: WAV!");

                            // Without a custom length, each format takes its own maximum from
                            // integer resources.
                            if(!useCustomLength) {
                                minutesCustom = getResources().getInteger
                                        (
                                                R.integer.wav_lo_maximum_rec_time_in_minutes_part
                                        );
                                secondsCustom = getResources().getInteger
                                        (
                                                R.integer.wav_lo_maximum_rec_time_in_seconds_part
                                        );
                            }

                            // The last argument is the byte limit. For example, 0 m 20 s at 44100
                            // Hz with one channel gives 20 × 2 × 44100 × 1 = 1,764,000 bytes. The
                            // product is an int, so seconds × sample rate × channels must stay
                            // below about 1.07 billion.
                            mAsyncTaskWAV = new TaskAudioRecorderWav
                                    (
                                            this,
                                            mSampleRate,
                                            mFileName,
                                            mResumePreviousRecording,
                                            mLengthOfPreviousRecordingInSec,
                                            mSizeOfPreviousRecordingInBytes_encoded,
                                            mSizeOfPreviousRecordingInBytes_raw,
                                            mStorageDir,
                                            minutesCustom,
                                            secondsCustom,
                                            ((minutesCustom * 60) + secondsCustom) * (2 * mSampleRate * Params.numberOfChannels)
                                    );

                            // An exception thrown while building or starting the task is what
                            // triggers another try.
                            mAsyncTaskWAV.execute("dummy");
                            break;
                        }

                        case Params.formatID_mp3_lo:{
                            Timber.d("Sound format detected: MP3!");

                            if(!useCustomLength) {
                                minutesCustom = getResources().getInteger
                                        (
                                                R.integer.mp3_lo_maximum_rec_time_in_minutes_part
                                        );
                                secondsCustom = getResources().getInteger
                                        (
                                                R.integer.mp3_lo_maximum_rec_time_in_seconds_part
                                        );
                            }

                            // Uses the same raw 16-bit byte limit as the WAV case, plus the low
                            // quality and bit-rate constants for the encoder.
                            mAsyncTaskMP3 = new TaskAudioRecorderWithMp3Conv
                                    (
                                            this,
                                            mSampleRate,
                                            Params.mp3_lo_quality,
                                            Params.mp3_lo_bitRate,
                                            mFileName,
                                            mResumePreviousRecording,
                                            mLengthOfPreviousRecordingInSec,
                                            mSizeOfPreviousRecordingInBytes_encoded,
                                            mSizeOfPreviousRecordingInBytes_raw,
                                            mStorageDir,
                                            minutesCustom,
                                            secondsCustom,
                                            (((minutesCustom * 60) + secondsCustom) * (2 * mSampleRate * Params.numberOfChannels))
                                    );

                            mAsyncTaskMP3.execute("dummy");

                            break;
                        }


                        // Differs from the low WAV case only in the resource maxima it reads; the
                        // sample rate was already chosen above.
                        case Params.formatID_wav_hi:
                        {

                            Timber.d("Sound format detected: WAV!");

                            if(!useCustomLength)
                            {
                                minutesCustom = getResources().getInteger
                                        (
                                                R.integer.wav_hi_maximum_rec_time_in_minutes_part
                                        );

                                secondsCustom = getResources().getInteger
                                        (
                                                R.integer.wav_hi_maximum_rec_time_in_seconds_part
                                        );
                            }



                            mAsyncTaskWAV = new TaskAudioRecorderWav
                                    (
                                            this,
                                            mSampleRate,
                                            mFileName,
                                            mResumePreviousRecording,
                                            mLengthOfPreviousRecordingInSec,
                                            mSizeOfPreviousRecordingInBytes_encoded,
                                            mSizeOfPreviousRecordingInBytes_raw,
                                            mStorageDir,
                                            minutesCustom,
                                            secondsCustom,
                                            (((minutesCustom * 60) + secondsCustom) * (2 * mSampleRate * Params.numberOfChannels))
                                    );

                            mAsyncTaskWAV.execute("dummy");
                            break;
                        }




                        // Any format value not matched above is recorded as MP3 with the high
                        // quality and bit-rate settings.
                        default:
                        {
                            Timber.d("Sound format detected: MP3!");

                            if(!useCustomLength) {
                                minutesCustom = getResources().getInteger
                                        (
                                                R.integer.mp3_hi_maximum_rec_time_in_minutes_part
                                        );
                                secondsCustom = getResources().getInteger
                                        (
                                                R.integer.mp3_hi_maximum_rec_time_in_seconds_part
                                        );
                            }

                            mAsyncTaskMP3 = new TaskAudioRecorderWithMp3Conv
                                    (
                                            this,
                                            mSampleRate,
                                            Params.mp3_hi_quality,
                                            Params.mp3_hi_bitRate,
                                            mFileName,
                                            mResumePreviousRecording,
                                            mLengthOfPreviousRecordingInSec,
                                            mSizeOfPreviousRecordingInBytes_encoded,
                                            mSizeOfPreviousRecordingInBytes_raw,
                                            mStorageDir,
                                            minutesCustom,
                                            secondsCustom,
                                            ((minutesCustom * 60) + secondsCustom) * ( 2 *  mSampleRate * Params.numberOfChannels)
                                    );

                            mAsyncTaskMP3.execute("dummy");
                            break;
                        }
                    }

                    Timber.d("successfully initialized asynctask!");
                    // Leaves the retry loop after the first attempt that gets through creating and
                    // starting the task.
                    break;
                } catch (Exception e1) {
                    Timber.e("Exception when initializing asynctask!", e1);
                    if (tryCount >= 5) {
                        throw new Exception
                                (
                                        "Could not access the microphone for recording. Probable causes:"
                                                + "\n"
                                                + "* Another app is using it"
                                                + "\n"
                                                + "* The selected recording format is not supported on this device (try selecting another format in Netmemo Preferences)"
                                        );
                    }
                    // An interrupted sleep is ignored and the loop moves on to the next try.
                    try {
                        Thread.sleep(100);
                    } catch (Exception e2) {
                    }
                }
            }


            // Until an exit path changes it, any call to finish(), including the one triggered
            // from onPause, reports resultCode_recording_paused.
            mActivityResultStorage = Params.resultCode_recording_paused;

            mResultBundle = new Bundle();
            mResultIntent = new Intent();
            mResultIntent.putExtras(mResultBundle);
            // Sets a result immediately; finish() later replaces it with the stored code and the
            // stats intent.
            setResult(Params.resultCode_recording_paused, mResultIntent);

        }
        catch(Exception e1)
        {
            //show exception on screen in dialog box
            //and give up

            Intent i = new Intent(getBaseContext(), ActivityErrorDialog.class);
            // e1.toString() includes the exception class and its message, such as the microphone
            // text thrown after five failed tries.
            i.putExtra(Intent.EXTRA_TEXT, "Hmm... something went wrong. Here's what Android OS has to say about it:" + "\n" + e1.toString());
            startActivity(i);
            // Goes through the overridden finish(). When no task exists, the exceptions there are
            // caught and logged, and it reports whatever mActivityResultStorage holds, which is 0
            // if the failure came before it was set.
            finish();


            //re-check the available recording formats
            Misc.checkRecordingFormats();
        }
    }


    private void buttonResponse_discard()
    {
        // Discard stores its own code, but finish() still stops the task and attaches the stats.
        mActivityResultStorage = Params.resultCode_recording_cancelled_discard_clicked;
        finish();
    }

    /**
     * The result code is 5 when launched from a shortcut, 4 otherwise.
     */
    private void buttonResponse_prefs()
    {
        // Uses the id read in onCreate and compares it with Params.invalidShortcutId to pick
        // between the shortcut-preferences code and the general preferences code.
        mActivityResultStorage = (mShortcutId!=Params.invalidShortcutId) ?
                Params.resultCode_recording_cancelled_shortcutprefs_clicked :
                Params.resultCode_recording_cancelled_prefs_clicked;
        finish();
    }


    /**
     * Lets other code replace the code that finish() will report; it does not call finish()
     * itself.
     */
    public void setInternalResult(int resultCode)
    {
        mActivityResultStorage = resultCode;
    }


    /**
     * Two independent yes/no checks give four modes: whether the intent carries a valid shortcut
     * id, and whether the useinternalmail preference is on.
     */
    private int getModeOfOperation()
    {
        if(getShortcutId()==Params.invalidShortcutId)
        {
            if(sendWithInternalClientAccordingToPrefs())
            {
                Timber.d("Netmemo: ActivityRecordingMODE_REGULAR_EMAIL_INTERNAL");
                return ACTIVITY_MODE_REGULAR_EMAIL_INTERNAL;
            }

            else
            {
                Timber.d("Netmemo: ActivityRecordingMODE_REGULAR_EMAIL_EXTERNAL");
                return ACTIVITY_MODE_REGULAR_EMAIL_EXTERNAL;
            }

        }

        else //(getShortcutId()!=0)
        {
            if(sendWithInternalClientAccordingToPrefs())
            {
                Timber.d("Netmemo: ActivityRecordingMODE_SHORTCUT_EMAIL_INTERNAL");
                return ACTIVITY_MODE_SHORTCUT_EMAIL_INTERNAL;
            }

            else
            {
                Timber.d("Netmemo: ActivityRecordingMODE_SHORTCUT_EMAIL_EXTERNAL");
                return ACTIVITY_MODE_SHORTCUT_EMAIL_EXTERNAL;
            }
        }

    }


    private int getShortcutId()
    {
        // Reads the intent again instead of mShortcutId, and falls back to
        // Params.invalidShortcutId when either the bundle or the key is missing.
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            return extras.getInt("com.quavonex.netmemoshortcutid", Params.invalidShortcutId);
        }

        else
        {
            return Params.invalidShortcutId;
        }
    }




    private boolean sendWithInternalClientAccordingToPrefs()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Timber.d("Netmemo: ActivityRecordingsendWithInternalClientAccordingToPrefs() = " + sharedPreferences.getBoolean("useinternalmail", false));
        // Defaults to false, which means external mode, when the preference has never been set.
        return sharedPreferences.getBoolean("useinternalmail", false);
    }



    private void startTimer()
    {
        Timber.d("startTimer()");
        // Removing first keeps a single blink chain alive; without it, two calls would post two
        // runnables and double the blink rate.
        mTimerHandler.removeCallbacks(mBlinkPauseButtonTask);
        mTimerHandler.postDelayed(mBlinkPauseButtonTask, mBlinkPauseButtonTaskPeriod);
    }

    private void stopTimer()
    {
        Timber.d("stopTimer()");
        try {
            // Inside a try because onStop and finish() also call this when onCreate failed before
            // mTimerHandler was created.
            mTimerHandler.removeCallbacks(mBlinkPauseButtonTask);
        }
        catch(Exception e1)
        {
            Timber.e("ActivityRecording: error in stopTimer().",e1);
        }
    }




    public void clickResponse_pressToPauseOrResume()
    {
        Timber.d("clickResponse_pressToPauseOrResume()");
        boolean requestedFinish=false;

        if(mRecordingPaused)
        {
            Timber.d("clickResponse_pressToPauseOrResume(): mRecordingPaused = TRUE, setting to FALSE");
            mRecordingPaused=false;

            // Stops blinking before setting the steady pause icon; otherwise a pending blink step
            // could blank it again.
            stopTimer();
            mPauseResumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_black_48dp));
            mPauseResumeButton.setContentDescription("Pause");

            try
            {
                // wav_lo and wav_hi go to the WAV task and every other format goes to the MP3
                // task, matching the task that onCreate created.
                switch (mSoundFormat) {
                    case Params.formatID_wav_lo:
                    case Params.formatID_wav_hi:
                        mAsyncTaskWAV.resumeRecording();
                        break;

                    default:
                        mAsyncTaskMP3.resumeRecording();
                        break;
                }
            }
            catch(Exception e1)
            {
                Timber.e("ActivityRecording: [mRecordingPaused = TRUE] Exception in clickResponse_pressToPauseOrResume()",e1);
                //finish() if it fails
                requestedFinish=true;
            }
        }

        else
        {
            Timber.d("clickResponse_pressToPauseOrResume(): mRecordingPaused = FALSE, setting to TRUE");
            mRecordingPaused=true;

            try {
                // Shows the blank icon first, so the first blink step 250 ms later shows the pause
                // icon.
                mPauseResumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_blank));
                mPauseResumeButton.setContentDescription("Resume");
                startTimer();
            }
            catch(NullPointerException npe)
            {
                //ignore (mPauseResumeButton)
                Timber.d("Caught NullPointerException in clickResponse_pressToPauseOrResume().");
            }

            try {

                switch (mSoundFormat) {
                    case Params.formatID_wav_lo:
                    case Params.formatID_wav_hi:
                        mAsyncTaskWAV.puaseRecording();
                        break;

                    default:
                        mAsyncTaskMP3.puaseRecording();
                        break;
                }
            }

            catch(Exception e1)
            {
                Timber.e("ActivityRecording: [isPause = FALSE] Exception in clickResponse_pressToPauseOrResume()",e1);
                //finish() if it fails
                requestedFinish=true;
            }
        }


        // A failed pause or resume on the task ends the session with
        // resultCode_recording_cancelled. This setResult is then replaced by the one in finish(),
        // which uses the same stored code.
        if(requestedFinish)
        {
            setResult(Params.resultCode_recording_cancelled);
            mActivityResultStorage = Params.resultCode_recording_cancelled;
            finish();
        }
    }



    public void clickResponse_pressToStopAndSend()
    {
        // Stores the completed code; finish() then stops the task and returns the stats.
        mActivityResultStorage = Params.resultCode_recording_completed;
        finish(); }




    @Override
    public void finish()
    {


        Timber.d("finish()");
        // Stops blinking first so no UI runnable is still queued after the activity ends.
        stopTimer();
        Timber.d("finish(): mActivityResultStorage = "  + mActivityResultStorage);


        try
        {
            // orderToStop() asks the task to end, and get() blocks the calling thread until the
            // task's background work returns, so the stats read afterwards cover the whole
            // recording.
            switch (mSoundFormat) {
                case Params.formatID_wav_lo:
                case Params.formatID_wav_hi:
                    mAsyncTaskWAV.orderToStop();
                    mAsyncTaskWAV.get();
                    Timber.d("finish(): recording duration = " + mAsyncTaskWAV.getRecordedLengthInSeconds());
                    // Both branches add the same four extras: duration, encoded size, raw size and
                    // sample rate.
                    mResultIntent.putExtra
                            (
                                    "com.quavonex.netmemostats_duration",
                                    mAsyncTaskWAV.getRecordedLengthInSeconds()
                            );

                    mResultIntent.putExtra
                            (
                                    "com.quavonex.netmemostats_filesize",
                                    mAsyncTaskWAV.getEncodedSizeInBytes()
                            );


                    mResultIntent.putExtra
                            (
                                    "com.quavonex.netmemostats_datasize",
                                    mAsyncTaskWAV.getRawRecordedSizeInBytes()
                            );


                    mResultIntent.putExtra
                            (
                                    "com.quavonex.netmemostats_samplerate",
                                    mSampleRate
                            );
                    break;

                default:
                    mAsyncTaskMP3.orderToStop();
                    mAsyncTaskMP3.get();
                    Timber.d("finish(): recording duration = " + mAsyncTaskMP3.getRecordedLengthInSeconds());
                    mResultIntent.putExtra
                            (
                                    "com.quavonex.netmemostats_duration",
                                    mAsyncTaskMP3.getRecordedLengthInSeconds()
                            );

                    mResultIntent.putExtra
                            (
                                    "com.quavonex.netmemostats_filesize",
                                    mAsyncTaskMP3.getEncodedSizeInBytes()
                            );


                    mResultIntent.putExtra
                            (
                                    "com.quavonex.netmemostats_datasize",
                                    mAsyncTaskMP3.getRawRecordedSizeInBytes()
                            );


                    mResultIntent.putExtra
                            (
                                    "com.quavonex.netmemostats_samplerate",
                                    mSampleRate
                            );

                    break;
            }

        }
        catch(Exception e1)
        {
            Timber.e("finish(): Exception when waiting for AsyncTask to return result!",e1);
        }

        // Runs even when stopping failed, so the caller always gets the stored code. The intent
        // carries only the extras that were added before any exception.
        setResult(mActivityResultStorage, mResultIntent);

        super.finish();

    }

    @Override
    public void onBackPressed()
    {
        // Back stores its own code before finish(), and super.onBackPressed() runs afterwards.
        mActivityResultStorage = Params.resultCode_recording_cancelled_back_clicked;
        finish();
        super.onBackPressed();
    }

}
