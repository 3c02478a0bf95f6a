/*
 * Central constants shared across the app: the Gmail send scope, the subscription product id,
 * store link templates, package names, time windows and recording format parameters. It also holds
 * activity request and result codes, and Intent extra and action keys. Codes within a group are
 * matched by equality, so each must stay unique within that group.
 */
package com.quavonex.netmemo;

public class   Params {
    public static final String GOOGLE_AUTH_SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.send";
    public static final String SKU_PRODUCTIVITY_PACK_V1 = "propack_v2";
    /**
     * Format with two %s arguments in order, product id then package name, for example
     * SKU_PRODUCTIVITY_PACK_V1 and packageName_Netmemo.
     */
    public static final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
    public static final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";

    public static final String LOGTAG    =   "Netmemo";
    public static final String RUN_TAG    =   "firtsRun_1";
    public static final String packageName_Netmemo = "com.quavonex.netmemo";
    public static final String packageName_NetmemoPlus = "com.quavonex.netmemopro";

    /**
     * Evaluates to 10800 seconds; the product is computed in int before it is widened to long.
     */
    public static final long   timeFrameOfRelevanceInSeconds = 60*60*3;                     // 3 hrs
    /**
     * 60*60*24*14 = 1,209,600 seconds. The int arithmetic stays in range only while the result is
     * below about 2.1 billion seconds, roughly 68 years.
     */
    public static final long   durationToKeepFilesInSeconds  = 60*60*24*14;             // 14 days


    // Recording format constants
    public static final int formatID_wav_lo               = 1;
    /**
     * The format ids are distinct but not ordered by quality (mp3_hi is 5, mp3_lo is 6), so
     * compare them only for equality.
     */
    public static final int formatID_wav_hi               = 4;
    public static final int formatID_mp3_lo               = 6;
    public static final int formatID_mp3_hi               = 5;
    public static final int bitsPerSample                 = 16;

    /**
     * With 16-bit mono samples, uncompressed audio at 8000 Hz needs 8000 × 2 = 16,000 bytes per
     * second, and at 22050 Hz it needs 44,100.
     */
    public static final int wav_lo_sampleRate             = 8000;
    public static final int wav_hi_sampleRate             = 22050;
    public static final int mp3_lo_sampleRate             = 8000;
    public static final int mp3_hi_sampleRate             = 22050;

    public static final int mp3_lo_bitRate                = 27;
    public static final int mp3_hi_bitRate                = 55;
    public static final int mp3_lo_quality                = 9;
    public static final int mp3_hi_quality                = 9;

    public static final int numberOfChannels              = 1;


    // Result codes
    public static final int resultCode_recording_completed                      = 1;
    public static final int resultCode_recording_cancelled                      = 2;
    public static final int resultCode_recording_home_clicked                   = 3;
    public static final int resultCode_recording_cancelled_prefs_clicked        = 4;
    public static final int resultCode_recording_cancelled_shortcutprefs_clicked= 5;
    public static final int resultCode_recording_cancelled_discard_clicked      = 6;
    public static final int resultCode_recording_cancelled_back_clicked         = 7;
    public static final int resultCode_recording_cancelled_upgrade_clicked      = 8;
    public static final int resultCode_recording_paused                         = 9;
    /**
     * The recording result codes run from 1 to 9, while the sending codes reuse 1, 2 and 3 with
     * other meanings, so a result must be read against the request it answers.
     */
    public static final int resultCode_sending_cancelled                        = 2;
    public static final int resultCode_sending_error                            = 3;
    public static final int resultCode_sending_ok                               = 1;
    public static final int resultCode_configurationCancelled                   = 0;
    public static final int resultCode_configurationSuccess                     = 1;

    /**
     * Request codes tell apart the results returned to the same activity; each value here is
     * distinct.
     */
    public static final int requestCode_recording                   = 1;
    public static final int requestCode_send                        = 2;
    public static final int requestCode_preferences                 = 3;
    public static final int requestCode_showUpdateNotification      = 4;
    public static final int requestCode_shortcutConfEmail           = 5;
    public static final int requestCode_showWizard                  = 7;
    public static final int requestCode_requestAudioRecordPermission= 8;


    // Intent extra names
    public static final String intentExtraName_fileName = "com.quavonex.netmemofilename";
    /**
     * These are Intent extra keys; the sender and the reader must use the same constant.
     */
    public static final String intentExtraName_resumeLength = "com.quavonex.netmemoresumelength";
    public static final String intentExtraName_resumeMode = "com.quavonex.netmemoresumemode";
    public static final String intentExtraName_resumeSizeOfPrevInBytesEnc = "com.quavonex.netmemoresumefilesizeenc";
    public static final String intentExtraName_resumeSizeOfPrevInBytesRaw = "com.quavonex.netmemoresumefilesizeraw";
    /**
     * Boolean extra set by NetMemoReceiver; NetMemoService reads it with a default of false, only
     * for logging.
     */
    public static final String EXTRA_SENT_BY_NETMEMO_RECEIVER = "com.quavonex.receiver";

    // Recording statistics extras
    public static final String intentExtraName_recordingStats_duration = "com.quavonex.netmemostats_duration";
    public static final String intentExtraName_recordingStats_datasize = "com.quavonex.netmemostats_datasize";
    public static final String intentExtraName_recordingStats_filesize = "com.quavonex.netmemostats_filesize";
    public static final String intentExtraName_recordingStats_samplerate = "com.quavonex.netmemostats_samplerate";

    public static final String intentExtraName_shortcutId = "com.quavonex.netmemoshortcutid";
    public static final String intentExtraName_shortcutUpdate = "com.quavonex.netmemoshortcutupdate";
    public static final String intentExtraName_shortcutMode = "com.quavonex.netmemostartedbyshortcut";

    /**
     * A recording whose widgetId equals this is sent using the main app preferences instead of a
     * widget's settings.
     */
    public static final int    invalidShortcutId = 0;

    public static final String EXTRA_ERROR_ACTION = "com.quavonex.netmemo.error.action";
    /**
     * Int values carried under the EXTRA_ERROR_ACTION key.
     */
    public static final int EXTRA_ERROR_ACTION_SET_EMAIL_ADDRESS = 1;
    public static final int EXTRA_ERROR_ACTION_UPDATE_EMAIL_ADDRESS = 2;

    public static final String TRIGGER_SEND_RETRY_AFTER_AUTH_ACTION = "com.quavonex.receiver.RETRY_MESSAGE_SEND";
}
