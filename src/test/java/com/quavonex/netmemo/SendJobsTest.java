/*
 * Tests how queued recordings are sent. record writes a random file into the external files dir
 * and builds Final with Main's extras; with automatic sending on, that queues a row, and with it
 * off, Final starts a send intent instead. NetMemoService is then run directly through
 * onHandleWork against a local HTTPS endpoint whose URL is passed in the system property
 * netmemo.gmail.url. Each test checks the .eml files written to a temporary outbox, the queue
 * count, notification 1 and the retry alarm. The server, the property and the preferences are set
 * before each test and cleared after it, with TestSupport.reset on both sides so the database
 * singleton starts fresh.
 */
package com.quavonex.netmemo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.quavonex.netmemo.data.disk.AppDatabase;
import com.quavonex.netmemo.data.disk.WidgetSetting;
import com.quavonex.netmemo.support.ActivityGoogleAccountSelector;
import com.quavonex.netmemo.ui.main.Final;
import com.quavonex.netmemo.utils.Alarm;
import com.quavonex.netmemo.utils.FileHelper;
import com.quavonex.netmemo.utils.PrefsHandler_Misc;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Properties;
import java.util.Random;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import gmail.GmailSendServer;

/** Jobs 3, 4 and 11: queued recordings sent by NetMemoService, the external mail app, the account choice. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // Conscrypt's EC parameters break the JDK's TLS, which the sends use
public class SendJobsTest {
    /**
     * TemporaryFolder deletes the outbox after each test, so .eml files from one test are never
     * counted in another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so every test gets its own server object.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final GmailSendServer server = new GmailSendServer();
    private File outbox;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        outbox = tmp.newFolder("outbox");
        // Port 0 asks for any free port, so the URL can only be read back after start, which is
        // why the property is set on a later line.
        server.start(0, outbox);
        GmailSendServer.trustLocalhost();
        System.setProperty("netmemo.gmail.url", server.url());
        // These are the preferences every test starts from: automatic sending on, a destination, a
        // subject and a message. The message holds non-ASCII letters, so the body's encoding is
        // checked end to end.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean("useinternalmail", true)
                .putString("destinationEmailAddress", "boss@example.com")
                .putString("defaultSubject", "Memo")
                .putString("defaultMessage", "Kühlraum 3 prüfen")
                .commit();
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared before the server stops, so nothing later can pick up the URL of
        // a closed port.
        System.clearProperty("netmemo.gmail.url");
        server.stop();
        TestSupport.reset();
    }

    /** A recording as Main hands it to Final: a file in the external files dir and Main's extras. */
    private Final record(String name, int widgetId) throws Exception {
        // The file is 20001 bytes of noise seeded from the name's hash, so each name gets
        // reproducible content of its own and two attachments in one test cannot be mistaken for
        // each other.
        byte[] bytes = new byte[20001];
        new Random(name.hashCode()).nextBytes(bytes);
        Files.write(new File(ctx.getExternalFilesDir(null), name).toPath(), bytes);
        Intent i = new Intent(ctx, Final.class)
                .putExtra("com.quavonex.netmemofilename", name)
                .putExtra("com.quavonex.netmemoshortcutid", widgetId);
        // setup() runs create, start and resume, so Final has already acted on the extras when
        // record returns.
        return Robolectric.buildActivity(Final.class, i).setup().get();
    }

    private byte[] bytesOf(String name) throws Exception {
        return Files.readAllBytes(new File(ctx.getExternalFilesDir(null), name).toPath());
    }

    private static JobScheduler jobs() {
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
    }

    /**
     * Job id 1 must be pending and aimed at NetMemoService. cancelAll then empties the scheduler,
     * so the next call here sees only a job enqueued after this one.
     */
    private static void assertServiceEnqueued() {
        JobInfo job = jobs().getPendingJob(1);
        assertNotNull(job);
        assertEquals(NetMemoService.class.getName(), job.getService().getClassName());
        jobs().cancelAll();
    }

    /**
     * The service is built and onHandleWork is called on the test thread, so every send attempt
     * finishes before runService returns, without the job scheduler.
     */
    private static void runService() {
        Robolectric.buildService(NetMemoService.class).create().get()
                .onHandleWork(new Intent(RuntimeEnvironment.getApplication(), NetMemoService.class));
    }

    private int queued() {
        return AppDatabase.getInstance(ctx).recordingDao().count();
    }

    private String notificationText() {
        // Returns null when notification 1 is not showing, so a test can assert that a successful
        // send left none behind.
        Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(1);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(ctx.getSystemService(AlarmManager.class));
    }

    /** The retry alarm is set, aimed at the Alarm receiver; it is cancelled here and its PendingIntent returned. */
    private PendingIntent assertRetryAlarm() {
        // It peeks rather than pops, then cancels the alarm through AlarmManager, so a later
        // peekNextScheduledAlarm sees only alarms set afterwards.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(Alarm.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        ctx.getSystemService(AlarmManager.class).cancel(alarm.operation);
        return alarm.operation;
    }

    private File[] sent() {
        // Only files ending in .eml count as sent messages.
        return outbox.listFiles((d, n) -> n.endsWith(".eml"));
    }

    private static MimeMessage parse(File eml) throws Exception {
        try (InputStream in = new FileInputStream(eml)) {
            // An empty Properties session is enough because the message is only parsed, never
            // sent.
            return new MimeMessage(Session.getInstance(new Properties()), in);
        }
    }

    @Test
    public void queuedRecordingsAreSentWithPreferencesOrWidgetSettings() throws Exception {
        // Widget 7 gets its own address, subject and body, so its memo must not pick up the
        // preference values from setUp. A Google username is set so the send is not stopped for
        // lack of an account.
        WidgetSetting ws = WidgetSetting.createDefault(7);
        ws.email = "w@example.org";
        ws.emailSubject = "Widget memo";
        ws.emailBody = "From the widget";
        AppDatabase.getInstance(ctx).widgetSettingsDao().save(ws);
        PrefsHandler_Misc.setGoogleUsername(ctx, "me@gmail.com");
        // Widget id 0 is a recording made from Main, and 7 is one made from the widget whose row
        // was saved above.
        String mainName = FileHelper.buildFileName(".mp3");
        String widgetName = FileHelper.buildFileName(".wav");
        record(mainName, 0);
        record(widgetName, 7);
        assertEquals(2, queued());
        assertServiceEnqueued();

        runService();

        File[] sent = sent();
        assertEquals(2, sent.length);
        // The listing order of the outbox is not fixed, so each message is matched to its source
        // by its single recipient, not by position.
        for (File eml : sent) {
            MimeMessage m = parse(eml);
            MimeMultipart parts = (MimeMultipart) m.getContent();
            boolean widget = m.getAllRecipients()[0].toString().equals("w@example.org");
            assertEquals(1, m.getAllRecipients().length);
            assertEquals(widget ? "w@example.org" : "boss@example.com", m.getAllRecipients()[0].toString());
            assertEquals(widget ? "Widget memo" : "Memo", m.getSubject());
            // Part 0 is the message wrapped in a paragraph tag. Part 1 is the attachment, named
            // after the file and byte-identical to it.
            assertEquals(widget ? "<p>From the widget</p>" : "<p>Kühlraum 3 prüfen</p>",
                    parts.getBodyPart(0).getContent().toString());
            assertEquals(widget ? widgetName : mainName, parts.getBodyPart(1).getFileName());
            assertArrayEquals(bytesOf(widget ? widgetName : mainName),
                    parts.getBodyPart(1).getInputStream().readAllBytes());
        }
        // After full success the queue is empty, no notification is left and no retry alarm is
        // set.
        assertEquals(0, queued());
        assertNull(notificationText());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void offlineKeepsTheRowNotifiesAndRetriesThroughAlarmAndReceiver() throws Exception {
        PrefsHandler_Misc.setGoogleUsername(ctx, "me@gmail.com");
        // The server is stopped before recording, so the send cannot connect. cancelAll drops the
        // job Final enqueued, which leaves runService as the only attempt.
        server.stop();
        record(FileHelper.buildFileName(".mp3"), 0);
        jobs().cancelAll();

        runService();

        assertEquals(1, queued());
        assertEquals("1 message queued for sending.", notificationText());

        // Firing the alarm's PendingIntent and idling the main looper lets the Alarm receiver run,
        // and the receiver must enqueue the service job again.
        assertRetryAlarm().send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertServiceEnqueued();

        // The retry broadcast must also enqueue the job. A retry alarm must be set again
        // afterwards, since the one fired above was cancelled inside assertRetryAlarm.
        ctx.sendBroadcast(new Intent("com.quavonex.receiver.RETRY_MESSAGE_SEND"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertServiceEnqueued();
        assertRetryAlarm();
    }

    @Test
    public void gmailRefusalsMapToTheirNotificationsAndARetry() throws Exception {
        PrefsHandler_Misc.setGoogleUsername(ctx, "me@gmail.com");
        record(FileHelper.buildFileName(".mp3"), 0);
        // Each case is an HTTP status, the JSON error body to return and the notification text
        // expected.
        String[][] cases = {
                {"400", "{\"error\":{\"errors\":[{\"domain\":\"usageLimits\",\"reason\":\"failedPrecondition\","
                        + "\"message\":\"Mail service not enabled\"}],\"code\":400}}",
                        "The account <me@gmail.com> does not have Gmail enabled. Touch to pick another account or create a new one."},
                {"403", "{\"error\":{\"code\":403}}", "Touch to authorize Netmemo to auto-deliver your voice notes."},
        };
        for (String[] c : cases) {
            // respond answers alike at every path, and the property points at it under
            // GmailSendServer.PATH, so the request takes the same route as a real send.
            HttpsServer refusing = respond(Integer.parseInt(c[0]), c[1]);
            System.setProperty("netmemo.gmail.url",
                    "https://localhost:" + refusing.getAddress().getPort() + GmailSendServer.PATH);
            // stop(0) in finally frees the port even when runService throws.
            try {
                runService();
            } finally {
                refusing.stop(0);
            }
            // The status code is the assertion message, so a failure names its case. The same row
            // is retried in both cases, since a refusal keeps it queued.
            assertEquals(c[0], 1, queued());
            assertEquals(c[0], c[2], notificationText());
            assertRetryAlarm();
        }
    }

    @Test
    public void withAutomaticSendOffTheRecordingGoesToAnotherMailApp() throws Exception {
        // With useinternalmail false, Final must hand the recording to another app at once instead
        // of queuing it, as the count of 0 at the end confirms.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("useinternalmail", false).commit();
        String name = FileHelper.buildFileName(".mp3");

        Intent send = shadowOf(record(name, 0)).getNextStartedActivity();

        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"boss@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Memo", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("<p>Kühlraum 3 prüfen</p>", send.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment is shared as a content URI of the app's own provider, and querying that
        // URI must return the file's name and its size in bytes.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.quavonex.netmemo.provider", uri.getAuthority());
        try (Cursor c = ctx.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(name, c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytesOf(name).length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals(0, queued());
    }

    @Test
    public void choosingTheGoogleAccountFromTheNotificationRetriesTheSend() throws Exception {
        // No Google username is set here, so the first run keeps the row and posts the
        // notification asking for an account.
        record(FileHelper.buildFileName(".mp3"), 0);
        runService();
        assertEquals(1, queued());
        assertEquals("Touch to set Google account for auto-delivery of your voice notes.", notificationText());
        assertRetryAlarm();

        // The notification's content intent is unpacked, and the selector is built from it, just
        // as touching the notification would start it.
        Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(1);
        Intent touched = shadowOf(n.contentIntent).getSavedIntent();
        ActivityController<ActivityGoogleAccountSelector> controller =
                Robolectric.buildActivity(ActivityGoogleAccountSelector.class, touched).setup();
        ActivityGoogleAccountSelector selector = controller.get();
        // The upper button starts the account chooser, limited to the com.google account type, and
        // the chosen name comes back under KEY_ACCOUNT_NAME.
        selector.findViewById(R.id.button_upper).performClick();
        Intent chooser = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[] {"com.google"}, chooser.getStringArrayExtra("allowableAccountTypes"));
        shadowOf(selector).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));

        assertEquals("me@gmail.com", PrefsHandler_Misc.getGoogleUsername(ctx));
        assertEquals("me@gmail.com",
                ((TextView) selector.findViewById(R.id.textview_description_2)).getText().toString());
        // Jobs enqueued while the selector was open are dropped first, so the pending job checked
        // next comes from pausing and stopping the selector.
        jobs().cancelAll();
        controller.pause().stop();
        assertServiceEnqueued();
        runService();
        assertEquals(1, sent().length);
        assertEquals(0, queued());
        assertNull(notificationText());
    }

    /** An HTTPS endpoint with the stand-in's localhost certificate that answers every POST alike. */
    private static HttpsServer respond(int code, String body) throws Exception {
        // The key store and the TLS context are taken from the SunJSSE provider by name, so the
        // JDK's TLS serves the endpoint, matching the ConscryptMode setting on the class.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/gmail/localhost.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The server binds only to the loopback address, on any free port, and the caller reads
        // that port back through getAddress.
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // The request body is drained before answering, and the length given to
        // sendResponseHeaders is the UTF-8 byte count of the body, not its character count.
        s.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] b = body.getBytes(UTF_8);
            exchange.sendResponseHeaders(code, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        });
        s.start();
        return s;
    }
}
