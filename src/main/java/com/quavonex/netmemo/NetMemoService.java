/*
 * Drains the queue of recordings stored in the database by e-mailing each file and deleting its
 * row on success, and shows progress or error state in a single notification. onHandleWork loops:
 * it counts queued rows, posts the count, fetches the next recording and resolves its file under
 * the app's external files directory. It then sends either with the widget's stored settings or
 * with the main app preferences, depending on the recording's widget id. A failed send stops the
 * loop, and the final count and code drive one last notification. An alarm is set for retry when
 * the failure is offline or an account problem.
 */
package com.quavonex.netmemo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.quavonex.netmemo.data.disk.AppDatabase;
import com.quavonex.netmemo.data.disk.Recording;
import com.quavonex.netmemo.data.disk.WidgetSetting;
import com.quavonex.netmemo.support.ActivityGoogleAccountSelector;
import com.quavonex.netmemo.ui.preferences.Prefs;
import com.quavonex.netmemo.utils.Alarm;
import com.quavonex.netmemo.utils.EmailHelper;
import com.quavonex.netmemo.utils.Mail;
import com.quavonex.netmemo.utils.NetMemoMessage;
import com.quavonex.netmemo.utils.PrefsHandler_Misc;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;

public class NetMemoService extends JobIntentService {
    private static final String TAG = NetMemoService.class.getName();

    /**
     * Used both as the notification id, so every notify replaces the previous one, and as the job
     * id for enqueueWork; JobIntentService requires one fixed job id per service class.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Negative error flags, with 0 for success; onHandleWork and notifyUser compare the send
     * results against these values.
     */
    public static final int ERROR_FLAG_ADDRESS              = -2;
    public static final int ERROR_FLAG_OFFLINE              = -1;
    public static final int ERROR_FLAG_UNKNOWN              = -4;
    public static final int ERROR_FLAG_USER_AUTHORIZATION_NEEDED =  -6;
    public static final int ERROR_FLAG_SELECTED_ACCOUNT_WITHOUT_GMAIL = -7;
    public static final int ERROR_FLAG_NO_ACCOUNT_SELECTED = -8;
    public static final int ERROR_FLAG_NO_ERROR             =   0;

    /**
     * Equals ERROR_FLAG_NO_ERROR, so if the loop sends nothing the final notifyUser call sees a
     * success code.
     */
    public static final int RESPONSE_DEFAULT                = 0;


    /**
     * A null intent is replaced by a bare one targeting this service, so callers can enqueue work
     * without extras.
     */
    public static void enqueueWork(Context context, Intent intent){
        if(intent == null) {
            intent = new Intent(context, NetMemoService.class);
        }
        JobIntentService.enqueueWork(context, NetMemoService.class, NetMemoService.NOTIFICATION_ID, intent);
    }

    /**
     * Builds and posts, or clears, the single status notification. errorCode picks the icon,
     * title, text and the screen a tap opens. A queuedMessages of 0 cancels the notification
     * instead of posting it, whatever the code.
     */
    private void notifyUser(int queuedMessages, int errorCode) {
        String notificationChannelId = getBaseContext().getString(R.string.default_notification_channel_id);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // Channels exist only from API 26. The channel is created once and found by id on later
        // calls, while older devices use the channel-less builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // You only need to create the channel on API 26+ devices
            if(nm.getNotificationChannel(notificationChannelId) == null) {
                NotificationChannel channel = new NotificationChannel(
                        notificationChannelId,
                        "Netmemo notifications",
                        NotificationManager.IMPORTANCE_DEFAULT);
                // Do not annoy user
                channel.enableVibration(false);
                channel.enableLights(false);
                nm.createNotificationChannel(channel);
            }

            builder = new NotificationCompat.Builder(getBaseContext(), notificationChannelId);
        } else {
            builder = new NotificationCompat.Builder(getBaseContext());
        }

        String contentTitle = "";
        String contentText = "";
        int iconResource = android.R.drawable.stat_sys_upload_done;

        Intent resultIntent = null;
        TaskStackBuilder stackBuilder;

        // The three account errors open ActivityGoogleAccountSelector and the address error opens
        // Prefs; the other codes use an Intent with no target.
        switch (errorCode) {
            case ERROR_FLAG_USER_AUTHORIZATION_NEEDED:
                iconResource = android.R.drawable.stat_notify_error;
                contentTitle = getString(R.string.app_name) + " authorization error";
                contentText = "Touch to authorize Netmemo to auto-deliver your voice notes.";
                resultIntent = new Intent(this, ActivityGoogleAccountSelector.class);
                break;
            case ERROR_FLAG_SELECTED_ACCOUNT_WITHOUT_GMAIL:
                iconResource = android.R.drawable.stat_notify_error;
                contentTitle = getString(R.string.app_name) + " send error";
                contentText = String.format("The account <%s> does not have Gmail enabled. Touch to pick another account or create a new one.", PrefsHandler_Misc.getGoogleUsername(this));
                resultIntent = new Intent(this, ActivityGoogleAccountSelector.class);
                break;
            case ERROR_FLAG_NO_ACCOUNT_SELECTED:
                iconResource = android.R.drawable.stat_notify_error;
                contentTitle +=  "" +getString(R.string.app_name);
                contentText = "Touch to set Google account for auto-delivery of your voice notes.";
                resultIntent = new Intent(this, ActivityGoogleAccountSelector.class);
                break;
            case ERROR_FLAG_OFFLINE:
                contentTitle = getString(R.string.app_name);
                // Example: 3 gives "3 messages queued for sending."; 1 uses the singular form.
                contentText = (queuedMessages > 1 ? queuedMessages+" messages queued for sending." : queuedMessages+" message queued for sending.");
                resultIntent = new Intent();
                break;
            case ERROR_FLAG_UNKNOWN:
                iconResource = android.R.drawable.stat_notify_error;
                contentTitle = getString(R.string.app_name) + " error";
                contentText = "An unknown error occured when sending your message.";
                resultIntent = new Intent();
                break;
            case ERROR_FLAG_ADDRESS:
                iconResource = android.R.drawable.stat_notify_error;
                contentTitle = getString(R.string.app_name) + " address error";
                contentText = "Update e-mail address in Netmemo preferences.";
                resultIntent = new Intent(this, Prefs.class);
                break;
            case ERROR_FLAG_NO_ERROR:
                iconResource = android.R.drawable.stat_sys_upload;
                contentTitle = getString(R.string.app_name);
                // Example: 1 gives "Sending message..." and 4 gives "Sending 4 messages...".
                contentText = (queuedMessages == 1 ? "Sending message..." : String.format("Sending %s messages...", queuedMessages));
                resultIntent = new Intent();
                break;
            default:
                contentTitle = getString(R.string.app_name);
                contentText = "";
                resultIntent = new Intent();
        }

        builder.setSmallIcon ( iconResource );
        builder.setContentTitle( contentTitle );
        builder.setContentText( contentText );

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentText);
        builder.setStyle(bigTextStyle);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Every tap target gets ActivityGoogleAccountSelector's parent stack, whatever the error.
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is kept
        // and its extras are replaced.
        stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ActivityGoogleAccountSelector.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);

        if(queuedMessages == 0) {
            nm.cancel(NOTIFICATION_ID);
        } else {
            nm.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Builds the path from the external files directory, a slash and the stored file name. If the
     * file is absent, its database row is deleted so it is not counted again, but the File object
     * is still returned to the caller.
     */
    private File openRecordingFile(AppDatabase appDb, String fileName) {
        File recordingFile = null;

        StringBuilder sb = new StringBuilder();
        sb.append(getBaseContext().getExternalFilesDir(null).getAbsolutePath());
        sb.append("/");
        sb.append(fileName);

        try {
            recordingFile = new File( sb.toString() );
        } catch (Exception e) {
            Timber.e("exception when opening file ["+fileName+"]", e);

            int removedCount = appDb.recordingDao().delete(fileName);
            Timber.d("removed file from DB ["+fileName+"] ("+removedCount+" occurences)");
        }

        if(recordingFile.exists() == false) {
            Timber.d("file ["+recordingFile.getName()+"] does not exist! Removing...");
            try {
                Timber.d("Myservice: file.getCanonicalPath() = [" + recordingFile.getCanonicalPath() + "]");
            } catch (IOException e) {
                Timber.e("file.getCanonicalPath() caused exception!", e);
            }
            // Removed file from DB since it does not exist as a physical file
            int removedCount = appDb.recordingDao().delete(fileName);
            Timber.d("removed file from DB ["+fileName+"] ("+removedCount+" occurences)");
        }

        Timber.d("file.exists() = " + recordingFile.exists());

        return recordingFile;
    }

    /**
     * Reads the destination address, subject, body, tips flag, date-time suffix flag and extra
     * subject suffix from default shared preferences. The address falls back to empty and the
     * subject and body fall back to string resources. EmailHelper finalizes the subject and body,
     * and the code from Mail.sendIt is returned unchanged, so the initial -999 is always
     * overwritten.
     */
    private int sendEmailBasedOnMainAppSettings(File recordingFile) {
        int response =  -999;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getBaseContext() );
        String   destinationEmailAddress        = settings.getString("destinationEmailAddress", "");
        String   destinationEmailSubject        = settings.getString("defaultSubject", getString(R.string.default_email_subject));
        String   destinationEmailMessage        = settings.getString("defaultMessage", getString(R.string.default_email_message));
        boolean  destinationEmailTipsEnabled    = settings.getBoolean("tipsenabled", false);
        boolean  destinationEmailDatetimeSuffix = settings.getBoolean("datetimesuffix", false);
        String   destinationEmailSubjectSuffix  = settings.getString("extraEmailSuffix", "");

        EmailHelper emailHelper = new EmailHelper(this);
        String subject  = emailHelper.fixEmailSubject(destinationEmailSubject, destinationEmailDatetimeSuffix, destinationEmailSubjectSuffix);
        String message  = emailHelper.fixEmailBody(destinationEmailMessage, destinationEmailTipsEnabled);

        NetMemoMessage  netMemoMessage = new NetMemoMessage(destinationEmailAddress, subject, message, recordingFile);
        response = Mail.sendIt(getBaseContext(), netMemoMessage);
        return response;
    }

    /**
     * Looks up the widget's stored settings by the recording's widgetId. Non-e-mail widget types
     * skip sending and return ERROR_FLAG_NO_ERROR, so onHandleWork deletes their row as if it had
     * been delivered.
     */
    private int sendEmailBasedOnWidgetSettings(AppDatabase appDb, Recording recording, File recordingFile) {
        int response =  ERROR_FLAG_NO_ERROR;

        WidgetSetting ws = appDb.widgetSettingsDao().getById(recording.widgetId);
        // Only e-mail widgets (type 1) send a message
        if(ws.widgetType == WidgetSetting.WIDGET_TYPE_EMAIL) {
            EmailHelper emailHelper = new EmailHelper(this);
            String subject = emailHelper.fixEmailSubject(ws.emailSubject, ws.emailDatetimeSuffixFlag, ws.emailSuffix);
            String message = emailHelper.fixEmailBody(ws.emailBody, false);

            NetMemoMessage netMemoMessage = new NetMemoMessage(ws.email, subject, message, recordingFile);
            // Tips are never appended for widget messages, and the widget's stored address is used
            // as given.
            response = Mail.sendIt(getBaseContext(), netMemoMessage);
        }
        return response;
    }



    /**
     * The extras check only logs whether the receiver or another caller started the work; the send
     * loop runs the same way in either case.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Timber.d("onHandleWork");

        if(intent != null && intent.getExtras() != null) {
            if(intent.getExtras().getBoolean(Params.EXTRA_SENT_BY_NETMEMO_RECEIVER, false)) {
                Timber.d("invoked by BroadcastReceiver!");
            } else {
                Timber.d("Invoked by ActivityFinal!");
            }
        }

        int response = RESPONSE_DEFAULT;


        AppDatabase appDb = ((App)getApplication()).getDatabase();

        // The count is read again from the database on each pass, so rows added while the loop
        // runs are picked up. The loop ends only when the table is empty or a send fails.
        int filesToBeSent = 0;
        do {
            filesToBeSent = appDb.recordingDao().count();
            Timber.d("files in DB = "+" " + filesToBeSent);
            if(filesToBeSent <= 0) {
                Timber.d("No more files to send, exiting send-loop");
                break;
            }

            // Notifies the number of messages that we are about to send
            this.notifyUser(filesToBeSent, ERROR_FLAG_NO_ERROR);

            ///////////////////////////////////
            // Find next file to be processed
            ///////////////////////////////////
            Recording nextRecording = appDb.recordingDao().getNextFile();
            Timber.d("filename = ["+nextRecording.fileName+"]");

            ///////////////////////////////////
            // Open recording file
            ///////////////////////////////////
            File recordingFile = this.openRecordingFile(appDb, nextRecording.fileName);

            // Based on source of recording, select the send method to use
            if(nextRecording.widgetId != Params.invalidShortcutId) {
                // Send it based on Widget settings
                response = this.sendEmailBasedOnWidgetSettings(appDb, nextRecording, recordingFile);
            } else {
                // Send it based on the main app settings
                response = this.sendEmailBasedOnMainAppSettings(recordingFile);
            }

            Timber.d("sendIt() = " + response);

            // Decide what to do based on what sendIt() returned; any error ends the loop
            if (response == ERROR_FLAG_NO_ERROR) {
                // If send operation was a success, then delete the entry in database
                int removedCount = appDb.recordingDao().delete(nextRecording.fileName);
                Timber.d("removed file from DB ["+nextRecording.fileName+"] ("+removedCount+" occurences)");
            } else if(response == ERROR_FLAG_USER_AUTHORIZATION_NEEDED) {
                Timber.d("Gmail API needs user authorization");
                break;
            } else if(response == ERROR_FLAG_SELECTED_ACCOUNT_WITHOUT_GMAIL) {
                Timber.d("Selected account does not have Gmail activated");
                break;
            } else if(response == ERROR_FLAG_NO_ACCOUNT_SELECTED) {
                Timber.d("No Google account has been selected for sending");
                break;
            } else {
                // Codes such as ERROR_FLAG_OFFLINE, ERROR_FLAG_ADDRESS and ERROR_FLAG_UNKNOWN end
                // the loop here.
                Timber.e("Error when sending message. Result = "+response);
                break;
            }

        } while (true);

        // Counted again after the loop: 0 means everything was sent and notifyUser cancels the
        // notification. Otherwise notifyUser shows the state for the last response code.
        filesToBeSent = appDb.recordingDao().count();
        Timber.d("Exiting send-loop with filesToBeSent: %d", filesToBeSent);

        this.notifyUser(filesToBeSent, response);
        // Schedule a retry for errors that may be resolved later
        if(filesToBeSent > 0 && (response == ERROR_FLAG_OFFLINE || response == ERROR_FLAG_USER_AUTHORIZATION_NEEDED || response == ERROR_FLAG_SELECTED_ACCOUNT_WITHOUT_GMAIL || response == ERROR_FLAG_NO_ACCOUNT_SELECTED)) {
            // Set new alarm
            Alarm alarm = new Alarm();
            // Example: offline with 2 rows left sets an alarm, while an address or unknown error
            // with rows left only updates the notification.
            alarm.setAlarm(this);
        }
    }

    @Override
    public boolean onStopCurrentWork () {
        // Adds only a log line; the return value is the superclass decision.
        Log.d(TAG, "onStopCurrentWork");

        return super.onStopCurrentWork();
    }
}
