/*
 * Drives the real Main and Recording activities under Robolectric, with a scripted microphone.
 * setUp installs a shadow AudioRecord source whose reads return a tone chunk only when the test
 * releases a semaphore permit, so each test decides exactly how many bytes get recorded. Helpers
 * click the record button, resume through the dialog, start Recording from the intent Main
 * launched, and hand Recording's result back to Main. The assertions then read the paused state
 * stored per widget id, the WAV or MP3 file in the external files dir, the row count of the
 * recording table and the activity Main starts next.
 */
package com.quavonex.netmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quavonex.netmemo.ui.main.Main;
import com.quavonex.netmemo.ui.main.Recording;
import com.quavonex.netmemo.ui.preferences.Prefs;
import com.quavonex.netmemo.ui.widget.WidgetConfig_Email;
import com.quavonex.netmemo.utils.PrefsHandlerFor_PauseResume;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 5 (pause and resume), 6 (discard, cancel, back) and 7 (immediate-record mode). */
@RunWith(RobolectricTestRunner.class)
public class PauseDiscardImmediateTest {
    /**
     * Extra keys read from the intent Main starts Recording with: the resume flag and the file
     * name.
     */
    private static final String RESUME = "com.quavonex.netmemoresumemode";
    private static final String FILE = "com.quavonex.netmemofilename";

    /** The microphone: each permit lets one read return a chunk of a tone. */
    private final Semaphore chunks = new Semaphore(0);
    /**
     * Running total of bytes handed out by reads, compared with the datasize extra and with the
     * file length.
     */
    private final AtomicInteger deliveredBytes = new AtomicInteger();
    /**
     * Set where the AudioRecord is built and polled from the test thread, hence volatile.
     */
    private volatile AudioRecord recorder;

    /**
     * Every Recording started by record(), so that tearDown can finish any still open.
     */
    private final List<Recording> recordings = new ArrayList<>();
    private Application app;
    private Main main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the activities find the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        prefs().putBoolean("firtsRun_1", false).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports 100000 blocks in total, 100000 free and 100000 available for the external files
        // dir.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
        ShadowAudioRecord.setSourceProvider(record -> {
            recorder = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    try {
                        // With no permit within 20 ms a read returns 0 bytes instead of blocking,
                        // so nothing reaches the file until the test releases a permit.
                        if (!chunks.tryAcquire(20, TimeUnit.MILLISECONDS)) {
                            return 0;
                        }
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    // Each pair of bytes shares one value, stepping by 8 and wrapping every 32
                    // bytes: i=0,1 gives 0, i=2,3 gives 8, i=30,31 gives 120, and i=32 gives 0
                    // again.
                    for (int i = 0; i < size; i++) {
                        data[offset + i] = (byte) ((i / 2 % 16) * 8);
                    }
                    // Each permit delivers the full requested size.
                    deliveredBytes.addAndGet(size);
                    return size;
                }
            };
        });
    }

    @After
    public void tearDown() throws Exception {
        // a recorder task left running would hold AsyncTask's serial executor for later tests
        for (Recording r : recordings) {
            // Only Recordings not already finishing are finished.
            if (!r.isFinishing()) {
                r.finish();
            }
        }
        // Clears the source so the next test installs its own.
        ShadowAudioRecord.clearSource();
        TestSupport.reset();
    }

    private android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private Main startMain() {
        // setup() carries Main through create, start and resume.
        main = Robolectric.buildActivity(Main.class).setup().get();
        return main;
    }

    private ShadowActivity.IntentForResult clickRecord() {
        main.findViewById(R.id.buttonrecord).performClick();
        // Idling runs posted main-looper work, so a started activity or a shown dialog is in
        // place; the result is null when Main showed the resume dialog instead of starting
        // Recording.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private Intent recordingIntent(ShadowActivity.IntentForResult started) {
        // EXTRA_TEXT serves only as the failure message.
        assertEquals(started.intent.getStringExtra(Intent.EXTRA_TEXT), Recording.class.getName(), started.intent.getComponent().getClassName());
        // Recording is started with request code 1; the later tests expect 2 for the send and 3
        // for the settings screens.
        assertEquals(1, started.requestCode);
        return started.intent;
    }

    private AlertDialog resumeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the resume dialog, and it must be showing.
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private Intent resumeViaDialog() {
        // Null because the click showed the dialog instead of starting Recording.
        assertNull(clickRecord());
        resumeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return recordingIntent(shadowOf(main).getNextStartedActivityForResult());
    }

    private ActivityController<Recording> record(Intent intent, int chunkCount) throws Exception {
        // Chunks are given only after setup, once the recorder is already reading.
        ActivityController<Recording> controller = Robolectric.buildActivity(Recording.class, intent).setup();
        recordings.add(controller.get());
        give(chunkCount);
        return controller;
    }

    private void give(int chunkCount) throws Exception {
        chunks.release(chunkCount);
        // Polls for up to 500 × 10 ms = 5 s until every permit has been taken. give(0) releases
        // nothing; it waits for a permit released earlier to be taken, or confirms that none is
        // left.
        for (int i = 0; i < 500 && chunks.availablePermits() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals("the recorder read every chunk given", 0, chunks.availablePermits());
    }

    private void clickPauseResume(Recording recording, int expectedState) throws Exception {
        recording.findViewById(R.id.presstopauseresume).performClick();
        // The recorder changes state on its own schedule, so this also polls for up to 5 s.
        for (int i = 0; i < 500 && recorder.getRecordingState() != expectedState; i++) {
            Thread.sleep(10);
        }
        assertEquals(expectedState, recorder.getRecordingState());
    }

    /** Hands the finished Recording's result to Main, as the host does. */
    private void returnToMain(Intent started, Recording recording) {
        // Feeds Recording's result code and result intent, together with the intent that started
        // it, into Main's onActivityResult.
        shadowOf(main).receiveResult(started, shadowOf(recording).getResultCode(),
                shadowOf(recording).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PrefsHandlerFor_PauseResume pauseStore() {
        // A new handler on each call, so it reads whatever is stored at that moment.
        return new PrefsHandlerFor_PauseResume(app);
    }

    private int queued() {
        // Counts the rows of the recording table on the test thread.
        return ((App) app).getDatabase().recordingDao().count();
    }

    private static int littleEndianInt(byte[] bytes, int offset) {
        // WAV header fields are little-endian 32-bit ints.
        return ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Test
    public void pauseButtonStopsTheMicrophoneAndResumeContinuesIntoTheSameRecording() throws Exception {
        startMain();
        Intent started = recordingIntent(clickRecord());
        Recording recording = record(started, 1).get();

        clickPauseResume(recording, AudioRecord.RECORDSTATE_STOPPED);
        // A permit released while paused must still be there 400 ms later. The give(0) after
        // resuming waits for this leftover chunk to be read, so the file ends up holding two
        // chunks.
        chunks.release(1);
        Thread.sleep(400);
        assertEquals("nothing is read while paused", 1, chunks.availablePermits());

        clickPauseResume(recording, AudioRecord.RECORDSTATE_RECORDING);
        give(0);
        recording.findViewById(R.id.presstostopandsend_layout).performClick();

        // Stop-and-send ends Recording with result code 1.
        assertEquals(1, shadowOf(recording).getResultCode());
        int bytes = deliveredBytes.get();
        assertEquals(bytes, shadowOf(recording).getResultIntent().getIntExtra("com.quavonex.netmemostats_datasize", -1));
        File wav = new File(app.getExternalFilesDir(null), started.getStringExtra(FILE));
        // The 44-byte header plus every byte delivered.
        assertEquals(44 + bytes, wav.length());
    }

    @Test
    public void leavingTheScreenKeepsThePausedRecordingAndResumeGrowsTheSameFile() throws Exception {
        startMain();
        Intent first = recordingIntent(clickRecord());
        String fileName = first.getStringExtra(FILE);
        // pause() here is the activity lifecycle, not the button; Recording then sets result 9.
        Recording recording = record(first, 4).pause().get();
        assertEquals(9, shadowOf(recording).getResultCode());
        returnToMain(first, recording);

        int firstBytes = deliveredBytes.get();
        int rate = shadowOf(recording).getResultIntent().getIntExtra("com.quavonex.netmemostats_samplerate", -1);
        PrefsHandlerFor_PauseResume store = pauseStore();
        // Widget id 0 holds the state for Main's own record button; id 3 stands for a widget in a
        // later test.
        assertTrue(store.getPausedState(0));
        assertEquals(fileName, store.getFileNameToResume(0));
        assertEquals(firstBytes, store.getSizeOfRawPausedRecording(0));
        // Bytes divided by twice the sample rate: for example, 32000 bytes at 16000 gives 1.
        assertEquals(firstBytes / (2 * rate), store.getLengthOfPausedRecording(0));
        // With the format preference unset, the stored format is 1.
        assertEquals(1, store.getSoundFormatOfPausedRecording(0));
        File wav = new File(app.getExternalFilesDir(null), fileName);
        // The first part is already a complete file with its header.
        assertEquals(44 + firstBytes, wav.length());

        // Resuming through the dialog starts Recording on the same file, with the resume flag set.
        Intent second = resumeViaDialog();
        assertTrue(second.getBooleanExtra(RESUME, false));
        assertEquals(fileName, second.getStringExtra(FILE));
        // Two more chunks go into the same file, for six in all.
        Recording resumed = record(second, 2).get();
        // the timer goes on from the paused length (TimeCounter)
        assertEquals(String.format(Locale.US, "00:%02d / 05:00", firstBytes / (2 * rate)),
                ((TextView) resumed.findViewById(R.id.recording_timer)).getText().toString());
        resumed.findViewById(R.id.presstostopandsend_layout).performClick();

        int allBytes = deliveredBytes.get();
        assertEquals(1, shadowOf(resumed).getResultCode());
        assertEquals(allBytes, shadowOf(resumed).getResultIntent().getIntExtra("com.quavonex.netmemostats_datasize", -1));
        byte[] content = Files.readAllBytes(wav.toPath());
        assertEquals(44 + allBytes, content.length);
        // The RIFF size at offset 4 is the total length minus 8; the data size at offset 40 counts
        // both parts.
        assertEquals("RIFF size", content.length - 8, littleEndianInt(content, 4));
        assertEquals("data size", allBytes, littleEndianInt(content, 40));
        // Counts the files whose names start with the same first 13 characters; only the merged
        // file may remain.
        assertEquals("no part file is left", 1,
                app.getExternalFilesDir(null).list((dir, name) -> name.startsWith(fileName.substring(0, 13))).length);

        returnToMain(second, resumed);
        // Once the result reaches Main the paused state is gone, and the send is started with
        // request code 2 on the same file.
        assertFalse(pauseStore().getPausedState(0));
        ShadowActivity.IntentForResult send = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, send.requestCode);
        assertEquals(fileName, send.intent.getStringExtra(FILE));

        // in MP3 the filesize figure covers both parts of the resumed file
        prefs().putString(app.getString(R.string.prefs_key_recording_sound_format), "5").commit();
        // The same leave-and-resume sequence as above, now with format "5".
        Intent firstMp3 = recordingIntent(clickRecord());
        returnToMain(firstMp3, record(firstMp3, 4).pause().get());
        Intent secondMp3 = resumeViaDialog();
        Recording resumedMp3 = record(secondMp3, 2).get();
        resumedMp3.findViewById(R.id.presstostopandsend_layout).performClick();
        File mp3 = new File(app.getExternalFilesDir(null), secondMp3.getStringExtra(FILE));
        assertEquals(mp3.length(), shadowOf(resumedMp3).getResultIntent()
                .getIntExtra("com.quavonex.netmemostats_filesize", -1));
    }

    @Test
    public void discardAndBackClearThePausedStateAndQueueNothing() throws Exception {
        startMain();
        // The first pass ends with discard, the second with back.
        for (boolean discard : new boolean[] {true, false}) {
            // a recording left mid-way (result 9), then resumed and ended with discard or back
            Intent started = recordingIntent(clickRecord());
            Recording left = record(started, 1).pause().get();
            returnToMain(started, left);
            assertTrue(pauseStore().getPausedState(0));

            Intent resumedIntent = resumeViaDialog();
            Recording resumed = record(resumedIntent, 1).get();
            if (discard) {
                resumed.findViewById(R.id.presstodiscard).performClick();
            } else {
                resumed.onBackPressed();
            }
            // Discard ends with result 6, back with 7.
            assertEquals(discard ? 6 : 7, shadowOf(resumed).getResultCode());
            returnToMain(resumedIntent, resumed);

            // Both clear the paused state, start nothing, queue nothing and leave Main open.
            assertFalse(pauseStore().getPausedState(0));
            assertNull(pauseStore().getFileNameToResume(0));
            assertNull(shadowOf(main).getNextStartedActivityForResult());
            assertEquals(0, queued());
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void immediateRecordGoesStraightToRecordingAndClosesAfterTheSend() throws Exception {
        // Must be committed before startMain, so Main reads it at launch.
        prefs().putBoolean("immediaterecord", true).commit();
        startMain();
        // No record button exists: Main started Recording by itself on launch.
        assertNull(main.findViewById(R.id.buttonrecord));
        Intent started = recordingIntent(shadowOf(main).getNextStartedActivityForResult());

        Recording recording = record(started, 1).get();
        recording.findViewById(R.id.presstostopandsend_layout).performClick();
        returnToMain(started, recording);
        // Main stays open until the send comes back.
        assertFalse(main.isFinishing());

        ShadowActivity.IntentForResult send = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, send.requestCode);
        // RESULT_OK from the send finishes Main.
        shadowOf(main).receiveResult(send.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    /** Main.onActivityResult for each result code of the recording, normal and immediate mode. */
    @Test
    public void recordingResultCodesClearOrKeepThePausedStatePerWidget() throws Exception {
        startMain();
        Intent started = recordingIntent(clickRecord());
        // Widgets 0 and 3 are reset on every pass, so each code is checked from the same state.
        for (int code : new int[] {2, 6, 7, 0, 4, 5}) {
            // Arguments, as the last test shows: paused flag, widget id, file name, destination,
            // three ints, format, custom length.
            pauseStore().setPausedState(true, 0, "a.wav", "", 1, 2, 2, 1, 20);
            pauseStore().setPausedState(true, 3, "b.wav", "", 1, 2, 2, 1, 20);
            shadowOf(main).receiveResult(started, code, new Intent());
            assertFalse("code " + code, pauseStore().getPausedState(0));
            assertTrue("a widget's paused recording stays", pauseStore().getPausedState(3));
            assertFalse(main.isFinishing());
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            // 4 opens Prefs and 5 opens WidgetConfig_Email, both with request code 3; every other
            // code starts nothing.
            if (code == 4 || code == 5) {
                assertEquals(3, next.requestCode);
                assertEquals((code == 4 ? Prefs.class : WidgetConfig_Email.class).getName(),
                        next.intent.getComponent().getClassName());
            } else {
                assertNull(next);
            }
        }
        assertEquals(0, queued());

        prefs().putBoolean("immediaterecord", true).commit();
        // In immediate mode every one of these codes finishes Main, and only 9 keeps a paused
        // state.
        for (int code : new int[] {2, 6, 7, 0, 9}) {
            // Cleared first, so only code 9 can set it.
            pauseStore().clearPausedState(0);
            startMain();
            started = recordingIntent(shadowOf(main).getNextStartedActivityForResult());
            // The duration 3 and datasize 48000 are the values found stored below.
            Intent result = new Intent().putExtra("com.quavonex.netmemostats_duration", 3)
                    .putExtra("com.quavonex.netmemostats_datasize", 48000);
            shadowOf(main).receiveResult(started, code, result);
            assertTrue("code " + code, main.isFinishing());
            assertEquals(code == 9, pauseStore().getPausedState(0));
        }
        // These values are left by the last pass, code 9.
        PrefsHandlerFor_PauseResume store = pauseStore();
        assertEquals(started.getStringExtra(FILE), store.getFileNameToResume(0));
        assertEquals(3, store.getLengthOfPausedRecording(0));
        assertEquals(48000, store.getSizeOfRawPausedRecording(0));
        assertEquals(20, store.getCustomRecLengthOfPausedRecording(0));
        assertEquals("", store.getDestinationOfPausedRecording(0));
    }

    /** skipResume: the dialog is offered only while format, custom length, address and age still match. */
    @Test
    public void resumeIsOfferedOnlyWhileTheSettingsStillMatch() throws Exception {
        // File names one minute and four hours old, in the yyMMdd_kkmmss form.
        String now = new SimpleDateFormat("yyMMdd_kkmmss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 60 * 1000L)) + ".wav";
        String old = new SimpleDateFormat("yyMMdd_kkmmss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 4 * 3600 * 1000L)) + ".wav";
        prefs().putString("destinationEmailAddress", "a@example.com").commit();

        // The first case is offered because the custom length is off, so its 30 is ignored. The
        // second fails on format 4 against 1, the third on 30 against 20, the fifth on the
        // destination, and the sixth on the age of the file.
        Object[][] cases = {
                // file, format stored, custom length stored, destination stored, then the prefs now
                {now, 1, 20, "a@example.com", "1", false, "30", true},
                {now, 1, 20, "a@example.com", "4", false, "20", false},
                {now, 1, 20, "a@example.com", "1", true, "30", false},
                {now, 1, 20, "a@example.com", "1", true, "20", true},
                {now, 1, 20, "b@example.com", "1", false, "20", false},
                {old, 1, 20, "a@example.com", "1", false, "20", false},
        };
        for (Object[] c : cases) {
            pauseStore().setPausedState(true, 0, (String) c[0], (String) c[3], 1, 16000, 16000, (int) c[1], (int) c[2]);
            prefs().putString(app.getString(R.string.prefs_key_recording_sound_format), (String) c[4])
                    .putBoolean("usecustomreclength", (boolean) c[5])
                    .putString("customreclength", (String) c[6]).commit();
            startMain();
            ShadowActivity.IntentForResult started = clickRecord();
            String label = java.util.Arrays.toString(c);
            // When the dialog is expected it is shown and dismissed; otherwise Recording starts
            // fresh, without the resume flag and on a different file.
            if ((boolean) c[7]) {
                assertNull(label, started);
                resumeDialog().dismiss();
            } else {
                assertFalse(label, recordingIntent(started).getBooleanExtra(RESUME, true));
                assertNotEquals(label, c[0], started.intent.getStringExtra(FILE));
            }
        }

        // "Start new" in the dialog drops the paused recording and starts a new file
        pauseStore().setPausedState(true, 0, now, "a@example.com", 1, 16000, 16000, 1, 20);
        startMain();
        assertNull(clickRecord());
        // The negative button starts a new file and clears the paused state.
        resumeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = recordingIntent(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(started.getBooleanExtra(RESUME, true));
        assertNotEquals(now, started.getStringExtra(FILE));
        assertFalse(pauseStore().getPausedState(0));
    }
}
