/*
 * Drives Main's record button through Recording and, for the first test, Final, with a synthetic
 * 440 Hz tone fed through ShadowAudioRecord, then parses the WAV or MP3 bytes written to the
 * external files dir and the extras of the result intent. setUp puts every test in the same state:
 * first run done, internal mail on with a valid address, storage mounted, RECORD_AUDIO granted and
 * plenty of free space. A test builds its Tone first, because the constructor installs it as the
 * shadow source, then calls startRecording, which builds Recording from the intent Main started,
 * and stop, which lets real time pass and taps stop. The result intent is then handed back to Main
 * by hand, as the system would.
 */
package com.quavonex.netmemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.quavonex.netmemo.support.ActivityErrorDialog;
import com.quavonex.netmemo.ui.main.Final;
import com.quavonex.netmemo.ui.main.Main;
import com.quavonex.netmemo.ui.main.Recording;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 1 and 2: a tap on record in Main gives a WAV or MP3 memo that Final queues for sending. */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {

    /**
     * Extra keys of the intent Recording returns to Main; the tests compare these values with the
     * file on disk and the samples the Tone handed out.
     */
    private static final String DURATION = "com.quavonex.netmemostats_duration";
    private static final String FILESIZE = "com.quavonex.netmemostats_filesize";
    private static final String DATASIZE = "com.quavonex.netmemostats_datasize";
    private static final String SAMPLERATE = "com.quavonex.netmemostats_samplerate";

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // firtsRun_1 set to false keeps Main from starting the setup wizard on launch; internal
        // mail with a well-formed address passes the address check that
        // recordTapNeedsPermissionAndAGoodAddress exercises.
        prefs.edit().putBoolean("firtsRun_1", false).putBoolean("useinternalmail", true)
                .putString("destinationEmailAddress", "memo@example.com").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 100000 blocks of 4096 bytes is 409,600,000 bytes, far above the 30,000,000 the record
        // tap requires (see recordTapNeedsThirtyMillionBytesFree).
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
    }

    @After
    public void tearDown() throws Exception {
        // Removes the Tone installed by this test so it cannot feed a recorder in a later test.
        ShadowAudioRecord.clearSource();
        TestSupport.reset();
    }

    /**
     * The microphone: a 440 Hz tone, either as fast as it is read (20 ms a read) or in step with the
     * clock; it fails after 10 s of sound, so a recorder that never stops ends its task.
     */
    private static class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Samples per second, also the divisor of the tone phase and the basis of the 10 s
         * cut-off.
         */
        final int rate;
        /**
         * When false each read returns 20 ms of sound at once, so audio runs ahead of the clock;
         * when true the total handed out follows elapsed wall time.
         */
        final boolean paced;
        /**
         * Running total of samples delivered; the tests expect the recorded PCM byte count to be
         * exactly twice this value.
         */
        final AtomicInteger samples = new AtomicInteger();
        /**
         * nanoTime of the first paced read; 0 means no paced read has happened yet.
         */
        long start;

        Tone(int rate, boolean paced) {
            this.rate = rate;
            this.paced = paced;
            ShadowAudioRecord.setSource(this);
        }

        static short sample(int i, int rate) {
            // Amplitude 8000 of the 16-bit range; at 8000 Hz, i = 5 gives 8000 * sin(1.728) ≈
            // 7901, and i = 0 always gives 0, so the test can recompute any sample from its index.
            return (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
        }

        @Override
        public int readInByteArray(byte[] buf, int offset, int size, boolean isBlocking) {
            // After 10 s of samples every read fails, so a recording left running ends instead of
            // reading forever.
            if (samples.get() >= 10 * rate) {
                return AudioRecord.ERROR;
            }
            // rate / 50 samples is 20 ms of sound, e.g. 160 samples (320 bytes) at 8000 Hz.
            int n = rate / 50;
            if (paced) {
                start = start == 0 ? System.nanoTime() : start;
                sleep(20);
                // Samples due by the clock minus those already given: after 1.5 s at 8000 Hz the
                // running total reaches 12000 whatever the number of reads.
                n = (int) ((System.nanoTime() - start) * rate / 1_000_000_000L) - samples.get();
            }
            // A buffer smaller than the due count takes only size / 2 samples; in paced mode the
            // rest is due again on the next read because it is computed from the clock.
            n = Math.min(size / 2, n);
            int first = samples.get();
            for (int i = 0; i < n; i++) {
                short s = sample(first + i, rate);
                // Little-endian 16-bit PCM, low byte first: 7901 (0x1EDD) is written as 0xDD then
                // 0x1E.
                buf[offset + 2 * i] = (byte) s;
                buf[offset + 2 * i + 1] = (byte) (s >> 8);
            }
            samples.addAndGet(n);
            // The return value is bytes, two per sample, as AudioRecord.read on a byte array
            // reports.
            return 2 * n;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so the caller's thread still
            // sees the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    private static void idleFor(long millis) {
        // Runs the main looper over and over for the given wall time, so posted UI work such as
        // the timer runs while the Tone's clock advances; 1500 ms gives about 75 idle passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private Main main() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private String tapRecord(Main main) {
        main.findViewById(R.id.buttonrecord).performClick();
        // Consumes the next started activity and returns only its class, without checking a
        // request code.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps record and brings up the Recording screen that Main asked for. */
    private Recording startRecording(Main main) {
        main.findViewById(R.id.buttonrecord).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Recording.class.getName(), started.intent.getComponent().getClassName());
        // Request code 1 is the one later passed back to Main with receiveResult.
        assertEquals(1, started.requestCode);
        // Built from the very intent Main sent, so the file name and format extras reach
        // Recording.
        return Robolectric.buildActivity(Recording.class, started.intent).setup().get();
    }

    /** Records for the given time, taps stop and returns the result for Main. */
    private Intent stop(Recording rec, long millis) {
        idleFor(millis);
        rec.findViewById(R.id.presstostopandsend_layout).performClick();
        assertTrue(rec.isFinishing());
        // Stop finishes Recording with result code 1 (the value of Activity.RESULT_FIRST_USER) and
        // the stats intent.
        assertEquals(1, shadowOf(rec).getResultCode());
        return shadowOf(rec).getResultIntent();
    }

    private File file(Recording rec) {
        // The memo lives in the external files dir under the name Main put into the Recording
        // intent.
        return new File(app.getExternalFilesDir(null), rec.getIntent().getStringExtra("com.quavonex.netmemofilename"));
    }

    private String timer(Recording rec) {
        return ((TextView) rec.findViewById(R.id.recording_timer)).getText().toString();
    }

    /** Checks the MP3 frame header at pos (layer III, mono, at the rate) and returns the frame length. */
    private static int mp3Frame(byte[] b, int pos, int rate) {
        // ByteBuffer reads big-endian, matching the bit order of an MPEG frame header.
        int h = ByteBuffer.wrap(b, pos, 4).getInt();
        // The top 11 bits must all be set for a frame sync; the file must start with a frame and
        // contain only frames, since any other bytes at a header position fail here.
        assertEquals("frame sync at " + pos, 0x7ff, h >>> 21);
        assertEquals("layer III", 1, (h >>> 17) & 3);
        assertEquals("mono", 3, (h >>> 6) & 3);
        int version = (h >>> 19) & 3; // 0 MPEG 2.5, 2 MPEG 2: the rates the app uses, 576 samples a frame
        assertTrue("MPEG 2 or 2.5", version == 0 || version == 2);
        int[] rates = version == 2 ? new int[] {22050, 24000, 16000} : new int[] {11025, 12000, 8000};
        assertEquals(rate, rates[(h >>> 10) & 3]);
        int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        // Layer III frames at MPEG 2 and 2.5 hold 576 samples, so bytes = 576 / 8 * bitrate / rate
        // plus the padding bit: 32 kbps at 22050 Hz gives 72000 * 32 / 22050 = 104 bytes, or 105
        // when padded.
        return 72000 * kbps[(h >>> 12) & 15] / rate + ((h >>> 9) & 1);
    }

    @Test
    public void job1_wavMemoIsRecordedAndQueuedForSending() throws Exception {
        Tone tone = new Tone(8000, true);
        Main main = main();
        Recording rec = startRecording(main);
        // 1.5 s of paced sound at 8000 Hz is about 12000 samples, 24000 bytes.
        Intent result = stop(rec, 1500);

        File wav = file(rec);
        byte[] b = Files.readAllBytes(wav.toPath());
        ByteBuffer h = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(b, 0, 4, StandardCharsets.US_ASCII));
        // The RIFF size field counts everything after its own 8 bytes.
        assertEquals(b.length - 8, h.getInt(4));
        assertEquals("WAVEfmt ", new String(b, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(1, h.getShort(20)); // PCM
        assertEquals(1, h.getShort(22)); // mono
        assertEquals(8000, h.getInt(24));
        // Byte rate = 8000 samples * 1 channel * 2 bytes.
        assertEquals(16000, h.getInt(28)); // bytes per second
        assertEquals(2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(b, 36, 4, StandardCharsets.US_ASCII));
        int data = h.getInt(40);
        assertEquals(2 * tone.samples.get(), data);
        // The header is the fixed 44-byte form with the data chunk right after fmt, and nothing
        // follows the data.
        assertEquals(44 + data, b.length);
        assertTrue(data > 16000);
        // Every sample matches the tone at its index, so none were dropped, repeated or reordered
        // between the reads and the file.
        for (int i = 0; i < data / 2; i++) {
            assertEquals(Tone.sample(i, 8000), h.getShort(44 + 2 * i));
        }
        assertArrayEquals(new String[] {wav.getName()}, wav.getParentFile().list()); // no buffer file left
        assertEquals(data, result.getIntExtra(DATASIZE, -1));
        // Duration is whole seconds of PCM: 24000 / 16000 gives 1 for a 1.5 s memo.
        assertEquals(data / 16000, result.getIntExtra(DURATION, -1));
        assertEquals(8000, result.getIntExtra(SAMPLERATE, -1));

        // Main hands the memo to Final, which queues it and wakes the sending service.
        shadowOf(main).receiveResult(rec.getIntent(), 1, result);
        ShadowActivity.IntentForResult send = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Final.class.getName(), send.intent.getComponent().getClassName());
        assertEquals(2, send.requestCode);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Clears any job scheduled earlier so the count below holds only what Final schedules.
        jobs.cancelAll();
        // Only created: Final queues the memo and finishes inside onCreate, as the assertion
        // shows.
        Final fin = Robolectric.buildActivity(Final.class, send.intent).create().get();
        assertTrue(fin.isFinishing());
        List<com.quavonex.netmemo.data.disk.Recording> rows = ((App) app).getDatabase().recordingDao().getAll();
        assertEquals(1, rows.size());
        assertEquals(wav.getName(), rows.get(0).fileName);
        // A memo started from Main carries widget id 0.
        assertEquals(0, rows.get(0).widgetId);
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertEquals(NetMemoService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        assertEquals("Sending message...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job2_mp3MemoIsPlayable() throws Exception {
        // Format 5 is MP3 at 22050 Hz, per the table in
        // soundFormatSetsRateEncoderAndMaximumLength.
        prefs.edit().putString(app.getString(R.string.prefs_key_recording_sound_format), "5").commit();
        Tone tone = new Tone(22050, true);
        Main main = main();
        Recording rec = startRecording(main);
        Intent result = stop(rec, 1500);

        File mp3 = file(rec);
        assertTrue(mp3.getName().endsWith(".mp3"));
        byte[] b = Files.readAllBytes(mp3.toPath());
        int frames = 0;
        for (int pos = 0; pos < b.length; pos += mp3Frame(b, pos, 22050)) {
            frames++;
        }
        double recorded = tone.samples.get() / 22050.0;
        // E.g. 54 frames * 576 / 22050 ≈ 1.41 s of playback.
        double playing = frames * 576 / 22050.0;
        assertTrue(recorded > 1);
        // The encoder may add up to 0.2 s, about 7 frames at 22050 Hz, but must not lose sound.
        assertTrue(playing + " s of MP3 for " + recorded + " s recorded", playing >= recorded && playing <= recorded + 0.2);
        assertEquals(b.length, result.getIntExtra(FILESIZE, -1));
        // DATASIZE counts the PCM bytes read (two per sample), not the size of the MP3 file.
        assertEquals(2 * tone.samples.get(), result.getIntExtra(DATASIZE, -1));

        shadowOf(main).receiveResult(rec.getIntent(), 1, result);
        Intent send = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(mp3.getName(), send.getStringExtra("com.quavonex.netmemofilename"));

        // A memo whose file cannot be opened (a folder stands in its place) reports no bytes.
        new Tone(22050, true);
        Main blocked = main();
        blocked.findViewById(R.id.buttonrecord).performClick();
        Intent toBlocked = shadowOf(blocked).getNextStartedActivityForResult().intent;
        File folder = new File(app.getExternalFilesDir(null), toBlocked.getStringExtra("com.quavonex.netmemofilename"));
        // A directory made at the memo's path before Recording starts means the file cannot be
        // opened for writing.
        assertTrue(folder.mkdir());
        Intent none = stop(Robolectric.buildActivity(Recording.class, toBlocked).setup().get(), 500);
        assertEquals(0, none.getIntExtra(FILESIZE, -1));
    }

    @Test
    public void soundFormatSetsRateEncoderAndMaximumLength() throws Exception {
        // format, sample rate, file type, maximum length from the integer resources
        Object[][] table = {{"1", 8000, ".wav", "05:00"}, {"4", 22050, ".wav", "02:30"},
                {"6", 8000, ".mp3", "15:00"}, {"5", 22050, ".mp3", "10:00"}};
        // One Main serves every row; each startRecording consumes the intent started by that row's
        // tap.
        Main main = main();
        for (Object[] row : table) {
            prefs.edit().putString(app.getString(R.string.prefs_key_recording_sound_format), (String) row[0]).commit();
            int rate = (Integer) row[1];
            new Tone(rate, true);
            Recording rec = startRecording(main);
            // Before any time passes the timer shows 00:00 and the maximum for the format.
            assertEquals("00:00 / " + row[3], timer(rec));
            assertEquals(rate, stop(rec, 200).getIntExtra(SAMPLERATE, -1));
            File f = file(rec);
            assertTrue(f.getName().endsWith((String) row[2]));
            byte[] b = Files.readAllBytes(f.toPath());
            if (row[2].equals(".wav")) {
                assertEquals("RIFF", new String(b, 0, 4, StandardCharsets.US_ASCII));
                assertEquals(rate, ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(24));
            } else {
                // Only the first frame is checked here; job2 walks the whole file.
                mp3Frame(b, 0, rate);
            }
        }
    }

    @Test
    public void recordingStopsItselfAtTheCustomLength() throws Exception {
        // A custom length of 1 is shown as 00:01, one second.
        prefs.edit().putBoolean("usecustomreclength", true).putString("customreclength", "1").commit();
        Main main = main();
        for (String format : new String[] {"1", "5"}) { // the WAV task and the MP3 task
            prefs.edit().putString(app.getString(R.string.prefs_key_recording_sound_format), format).commit();
            int rate = format.equals("1") ? 8000 : 22050;
            // Unpaced, so sound arrives faster than real time and the stop must come from the
            // recorded length rather than the clock.
            Tone tone = new Tone(rate, false);
            Recording rec = startRecording(main);
            assertEquals("00:00 / 00:01", timer(rec));
            // Waits up to 250 rounds of about 20 ms, roughly 5 s, for Recording to finish by
            // itself.
            for (int i = 0; i < 250 && !rec.isFinishing(); i++) {
                idleFor(20);
            }
            assertTrue(rec.isFinishing());
            assertEquals(1, shadowOf(rec).getResultCode());
            int bytes = shadowOf(rec).getResultIntent().getIntExtra(DATASIZE, -1);
            assertEquals(2 * tone.samples.get(), bytes);
            // The stop comes after the read that passes one second of sound, at most one 20 ms
            // read late: at 8000 Hz more than 16000 and at most 16320 bytes.
            assertTrue(bytes + " bytes", bytes > 2 * rate && bytes <= 2 * rate + 2 * (rate / 50));
        }
    }

    @Test
    public void recordTapNeedsPermissionAndAGoodAddress() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Main main = main();
        main.findViewById(R.id.buttonrecord).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Main asks for RECORD_AUDIO with request code 8, which the answers below reuse.
        assertEquals(8, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        main.onRequestPermissionsResult(8, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(ActivityErrorDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission is granted in the shadow as well, to match the granted answer.
        main.onRequestPermissionsResult(8, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Recording.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Automatic sending needs a valid address: the error dialog opens with the action that fixes it.
        for (String address : new String[] {"", "not an address"}) {
            prefs.edit().putString("destinationEmailAddress", address).commit();
            main.findViewById(R.id.buttonrecord).performClick();
            Intent error = shadowOf(main).getNextStartedActivity();
            assertEquals(ActivityErrorDialog.class.getName(), error.getComponent().getClassName());
            // An empty address gives action 1 and a malformed one action 2.
            assertEquals(address.isEmpty() ? 1 : 2, error.getIntExtra("com.quavonex.netmemo.error.action", 0));
        }
        // Sending through another mail app does not.
        prefs.edit().putBoolean("useinternalmail", false).commit();
        // With internal mail off, the empty address from the loop no longer blocks recording.
        assertEquals(Recording.class.getName(), tapRecord(main));
    }

    @Test
    public void recordTapNeedsThirtyMillionBytesFree() {
        File dir = app.getExternalFilesDir(null);
        // The check passes at 7325 blocks of 4096 bytes, just at or above 30,000,000.
        ShadowStatFs.registerStats(dir, 7325, 7325, 7325); // 30,003,200 bytes
        Main main = main();
        assertEquals(Recording.class.getName(), tapRecord(main));

        ShadowStatFs.registerStats(dir, 7324, 7324, 7324); // 29,999,104 bytes
        main.findViewById(R.id.buttonrecord).performClick();
        Intent error = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityErrorDialog.class.getName(), error.getComponent().getClassName());
        // 30,000,000 bytes / 1,048,576 ≈ 28.6 MB, the figure shown in the message.
        assertTrue(error.getStringExtra(Intent.EXTRA_TEXT).contains("requires at least 28.6 MB"));
        // Main finishes itself after starting the error dialog.
        assertTrue(main.isFinishing());
    }
}
