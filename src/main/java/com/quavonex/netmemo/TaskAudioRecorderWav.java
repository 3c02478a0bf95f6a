/*
 * Records mono 16-bit PCM from the microphone on an AsyncTask background thread into a temporary
 * file, then on shutdown writes a WAV file made of a 44-byte header followed by that audio. The
 * constructor builds the AudioRecord and opens the temporary file. doInBackground reads chunks
 * until it gets a stop order, a read error or reaches the byte limit, and it honours pause
 * requests set from other threads through volatile flags. shutDownRecorder pads and closes the
 * temporary file, releases the recorder and assembles the deliverable file. When resuming, it
 * appends the new audio after the previous file's data and renames the result back to the previous
 * name. Position notifications every half second drive the on-screen time counter.
 */
package com.quavonex.netmemo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavonex.netmemo.ui.main.Recording;
import com.quavonex.netmemo.utils.FileHelper;
import com.quavonex.netmemo.utils.TimeCounter;

import timber.log.Timber;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TaskAudioRecorderWav extends AsyncTask<String, Integer, Integer> {

    private static final String TAG = TaskAudioRecorderWav.class.getName();
    private TimeCounter mTimeCounter;
    private String mPathName;
    private int mSampleRate;
    /**
     * Upper bound on raw audio bytes for the whole recording, earlier part included; the read loop
     * stops once this session's bytes plus mBytesInPreviousRecordingRaw exceed it.
     */
    private int mMaxRecTimeInBytes;
    private String mFileName;
    private String mTempFileName;
    private AudioRecord mAudioRecorder;
    private AudioRecord.OnRecordPositionUpdateListener mUpdateListener;
    /**
     * Filled by each AudioRecord.read; its length equals mAudioByteReadChunkSize, and its first
     * byte is reused as the padding byte in shutDownRecorder.
     */
    private byte[] mAudioByteStorage;
    private int mAudioByteReadChunkSize;
    /**
     * Counts only bytes from this session that were written to the temporary file; a chunk whose
     * write throws is not counted.
     */
    private int mTotalBytesRecorded = 0;
    private int mAudioRecordInternalBufferSize;
    /**
     * Set when the byte limit is exceeded; it makes doInBackground report completion to the
     * activity and onPostExecute finish it.
     */
    private boolean mOverFlowLimitReached = false;
    /**
     * Written by orderToStop from another thread and polled by the background read loop, hence
     * volatile.
     */
    private volatile boolean mStopOrder = false;
    /**
     * Lets shutDownRecorder run its body once, although both doInBackground and onCancelled call
     * it.
     */
    private boolean beenThereDoneThat = false;
    private volatile boolean mPaused = false;

    private boolean mResumePreviousRecording = false;
    private int mLengthOfPreviousRecordingInSec = 0;
    /**
     * Raw audio bytes of the earlier recording, excluding its WAV header; negative values are
     * clamped to 0 in the constructor.
     */
    private int mBytesInPreviousRecordingRaw = 0;
    private Recording mParentActivity;
    /**
     * Stream to the temporary file; opened in setupAudioRecorder, written during recording and
     * closed in shutDownRecorder.
     */
    private BufferedOutputStream mBufferBFOS;
    private boolean mDebugThisModule = false;

    /**
     * Matches what writeWaveFileHeader emits: 4+4+4+4+4+2+2+4+4+2+2+4+4 = 44 bytes. On resume,
     * this many bytes are skipped from the previous file.
     */
    private static final int mNumberOfBytesInWavHeader = 44;
    private BufferedOutputStream bfos;

    /**
     * Builds the recorder and opens the temporary file immediately, so the task is ready to
     * execute once constructed. maxMinutes and maxSeconds only reach the TimeCounter, while
     * max_recording_time_bytes is what actually stops recording.
     */
    public TaskAudioRecorderWav(Recording parentActivity,
                                int sample_rate_Hz,
                                String fileName,
                                boolean resumePreviousRecording,
                                int lengthOfPreviousRecordingInSec,
                                int bytesInPreviousRecordingEncoded,
                                int bytesInPreviousRecordingRaw,
                                String pathName,
                                int maxMinutes,
                                int maxSeconds,
                                int max_recording_time_bytes) {
        super();

        mPathName = pathName;
        mFileName = fileName;
        mSampleRate = sample_rate_Hz;
        mMaxRecTimeInBytes = max_recording_time_bytes;
        mResumePreviousRecording = resumePreviousRecording;
        mLengthOfPreviousRecordingInSec = lengthOfPreviousRecordingInSec;

        mBytesInPreviousRecordingRaw = bytesInPreviousRecordingRaw;

        if (mBytesInPreviousRecordingRaw < 0) {
            mBytesInPreviousRecordingRaw = 0;
        }

        mParentActivity = parentActivity;

        // The temporary name drops the last three characters of fileName and appends ".temp"; it
        // lives in the same directory as the deliverable file.
        mTempFileName = fileName.substring(0, fileName.length() - 3) + ".temp";

        Timber.d(getClass() + ": buffer file name = [" + mTempFileName + "]");
        setupAudioRecorder();
        // Only logs the state. An uninitialized recorder is not rejected here; doInBackground
        // retries startRecording later.
        switch (mAudioRecorder.getState()) {
            case AudioRecord.STATE_UNINITIALIZED:
                Timber.d("STATE_UNINITIALIZED");
                break;
            case AudioRecord.STATE_INITIALIZED:
                Timber.d("STATE_INITIALIZED");
                break;
            default:
                break;
        }
        // The counter is given the previous length in seconds, so a resumed recording's timer
        // continues from where the earlier one ended.
        mTimeCounter = new TimeCounter((TextView) mParentActivity.findViewById(R.id.recording_timer),
                maxMinutes,
                maxSeconds, mLengthOfPreviousRecordingInSec,
                (ProgressBar) mParentActivity.findViewById(R.id.recordingprogress));

    }

    /**
     * Sizes the recorder from the platform minimum. For example, if getMinBufferSize returns 640,
     * setup_BufferSize becomes max(1024, 640) = 1024, the internal buffer is 20480 bytes and each
     * read asks for 5120 bytes. A negative error code from getMinBufferSize likewise yields 1024.
     */
    private void setupAudioRecorder() {

        int min_rec_buf_size_byte;
        int setup_BufferSize;

        min_rec_buf_size_byte = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        Timber.d("setupAudioRecorder(): minAudioRecordInternalBufferSize = " + min_rec_buf_size_byte);
        setup_BufferSize = 1024;
        setup_BufferSize = Math.max(setup_BufferSize, min_rec_buf_size_byte);
        Timber.d("setupAudioRecorder(): setup_BufferSize = " + setup_BufferSize);
        mAudioRecordInternalBufferSize = 20 * setup_BufferSize;

        if (mDebugThisModule) {
            Timber.d("min buffer size  = " + min_rec_buf_size_byte);
        }
        if (mDebugThisModule) {
            Timber.d("    buffer size  = " + mAudioRecordInternalBufferSize);
        }

        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mAudioRecordInternalBufferSize);

        mAudioByteReadChunkSize = 5 * setup_BufferSize;
        mAudioByteStorage = new byte[mAudioByteReadChunkSize];
        // setup temporary file


        FileHelper bufferFileHelper = new FileHelper(mTempFileName, mPathName);

        // Opened here rather than in doInBackground, so the file exists before recording starts
        // and stays open until shutDownRecorder.
        mBufferBFOS = bufferFileHelper.getBufferedOutputStream(false);

        // onMarkerReached stays empty because no marker position is set; only the periodic
        // callback is used.
        mUpdateListener = new AudioRecord.OnRecordPositionUpdateListener() {

            public void onMarkerReached(AudioRecord recorder) {

            }

            public void onPeriodicNotification(AudioRecord recorder) {

                onPeriodicNotificationUpdate();

            }

        };

        int returnvalue;
        // tell mAudioRecorder that we want a position
        // notification to every 1/2 second:

        returnvalue = mAudioRecorder.setPositionNotificationPeriod(mSampleRate / 2);

        Timber.d("mAudioRecorder.setPositionNotificationPeriod( " + mSampleRate / 2 + " ) = " + returnvalue);

        mAudioRecorder.setRecordPositionUpdateListener(mUpdateListener);

    }

    /**
     * Writes the 44-byte RIFF/WAVE header, with every numeric field little-endian (low byte
     * first). It must be written before any audio bytes, because the copy loops in
     * shutDownRecorder append directly after it.
     */
    private void writeWaveFileHeader(BufferedOutputStream rawAudioFile,
                                     int numberOfRawAudioBytes) throws IOException {

        byte[] buffer = new byte[500];
        int length = 0;

        int chunkSize;
        int subChunk1Size = 16;
        int audioFormat = 1;
        int numberOfChannels = Params.numberOfChannels;
        int sampleRate;
        int byteRate;
        int blockAlign;
        int bitsPerSample;
        int subChunk2size;
        double testSubChunk2size;
        int bytesPerSample;

        sampleRate = mSampleRate;
        // bitsPerSample is recomputed from whole bytes, so the header always holds a multiple of
        // 8.
        bytesPerSample = Params.bitsPerSample / 8;
        bitsPerSample = 8 * bytesPerSample;

        buffer = "RIFF".getBytes();
        length = 4;
        // The code 0x52494646 - big-endian form.

        // "WAVE" (4) + fmt chunk (8 + 16) + data chunk header (8) + audio data
        chunkSize = 36 + numberOfRawAudioBytes;
        rawAudioFile.write(buffer, 0, length);

        // Example: 16000 audio bytes give chunkSize 16036 = 0x3EA4, written as A4 3E 00 00.
        buffer[0] = (byte) chunkSize;
        chunkSize = chunkSize >> 8;
        buffer[1] = (byte) chunkSize;
        chunkSize = chunkSize >> 8;
        buffer[2] = (byte) chunkSize;
        chunkSize = chunkSize >> 8;
        buffer[3] = (byte) chunkSize;
        length = 4;
        rawAudioFile.write(buffer, 0, length);
        if (mDebugThisModule) {
            Timber.d("WAV-header: chunk size = " + numberOfRawAudioBytes);
        }

        buffer = "WAVE".getBytes();
        length = 4;
        rawAudioFile.write(buffer, 0, length);

        buffer = "fmt ".getBytes();
        length = 4;
        rawAudioFile.write(buffer, 0, length);

        // From here buffer is the 4-byte array from "fmt ".getBytes(), reused for each following
        // field, none of which is longer than 4 bytes.
        buffer[0] = (byte) subChunk1Size;
        subChunk1Size = subChunk1Size >> 8;
        buffer[1] = (byte) subChunk1Size;
        subChunk1Size = subChunk1Size >> 8;
        buffer[2] = (byte) subChunk1Size;
        subChunk1Size = subChunk1Size >> 8;
        buffer[3] = (byte) subChunk1Size;
        length = 4;
        rawAudioFile.write(buffer, 0, length);

        // Format code 1 means uncompressed PCM in the WAV format.
        buffer[0] = (byte) audioFormat;
        buffer[1] = (byte) (audioFormat >> 8);
        length = 2;
        rawAudioFile.write(buffer, 0, length);

        buffer[0] = (byte) numberOfChannels;
        buffer[1] = (byte) (numberOfChannels >> 8);
        length = 2;
        rawAudioFile.write(buffer, 0, length);

        buffer[0] = (byte) sampleRate;
        buffer[1] = (byte) (sampleRate >> 8);
        buffer[2] = (byte) (sampleRate >> 16);
        buffer[3] = (byte) (sampleRate >> 24);
        length = 4;
        rawAudioFile.write(buffer, 0, length);
        double testSampleRate = buffer[0] + buffer[1] * 256 + buffer[2] * 65536 + buffer[3] * 16777216;
        if (mDebugThisModule) {
            Timber.d("WAV-header: sample rate = " + testSampleRate);
        }

        // For example, 44100 Hz with one channel of 2-byte samples gives 88200 bytes per second.
        byteRate = sampleRate * numberOfChannels * bytesPerSample;
        buffer[0] = (byte) byteRate;
        buffer[1] = (byte) (byteRate >> 8);
        buffer[2] = (byte) (byteRate >> 16);
        buffer[3] = (byte) (byteRate >> 24);
        length = 4;
        rawAudioFile.write(buffer, 0, length);
        if (mDebugThisModule) {
            Timber.d("WAV-header: byte rate = " + byteRate);
        }

        // Bytes per frame: one sample for every channel.
        blockAlign = bytesPerSample * numberOfChannels;
        buffer[0] = (byte) blockAlign;
        buffer[1] = (byte) (blockAlign >> 8);
        length = 2;
        rawAudioFile.write(buffer, 0, length);
        if (mDebugThisModule) {
            Timber.d("WAV-header: block align = " + blockAlign);
        }

        buffer[0] = (byte) bitsPerSample;
        buffer[1] = (byte) (bitsPerSample >> 8);
        length = 2;
        rawAudioFile.write(buffer, 0, length);
        if (mDebugThisModule) {
            Timber.d("WAV-header: bits per sample = " + bitsPerSample);
        }

        buffer = "data".getBytes();
        length = 4;
        rawAudioFile.write(buffer, 0, length);

        // The data chunk size equals the raw audio byte count passed in, so it must match what is
        // copied after the header.
        subChunk2size = numberOfRawAudioBytes;
        buffer[0] = (byte) subChunk2size;
        subChunk2size = subChunk2size >> 8;
        buffer[1] = (byte) subChunk2size;
        subChunk2size = subChunk2size >> 8;
        buffer[2] = (byte) subChunk2size;
        subChunk2size = subChunk2size >> 8 & 0x00FFFFFF;
        buffer[3] = (byte) subChunk2size;
        length = 4;
        rawAudioFile.write(buffer, 0, length);

        // Reassembles the written size for the debug log only; it is not used further.
        testSubChunk2size = buffer[0] + (buffer[1] << 8) + (buffer[2] << 16) + (buffer[3] << 24);
        if (mDebugThisModule) {
            Timber.d("WAV-header: numberOfAudioBytes     = " + numberOfRawAudioBytes);
        }
        if (mDebugThisModule) {
            Timber.d("WAV-header: testNumberOfAudioBytes = " + testSubChunk2size);
        }

        // Pushes the header out to the file before the caller starts copying audio through the
        // same stream.
        rawAudioFile.flush();

    }

    protected Integer doInBackground(String... params) {

        publishProgress(0);
        // Process Priority:
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        Integer returnvalue = 0;

        // this can sometimes give an IllegalStateException : Recorder not yet initialized!
        for (int i = 0; i < 5; i++) {
            try {
                mAudioRecorder.startRecording();
                break; // if successful, then break out of loop!
            } catch (IllegalStateException e) {
                Timber.d("Recorder not yet initialized, sleeping for 0.1 seconds");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Timber.d("Interrupted while sleeping!");
                    Timber.d(ex.toString());
                }
            }
        }

        int readResult = 0;
        do {

            // pause logic:
            if (mPaused) {
                mAudioRecorder.stop();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    Timber.e("Interrupted while sleeping!", ex);
                }
                if (mPaused) {
                    continue; // go back to same position
                } else {
                    mAudioRecorder.startRecording();
                }
            }

            // Blocks until a chunk is read or an error occurs; the result is a byte count, or a
            // negative error code.
            readResult = mAudioRecorder.read(mAudioByteStorage, 0, mAudioByteReadChunkSize); // returns number of read bytes, if negative there was error!
            if (readResult > 0) {
                try {

                    mBufferBFOS.write(mAudioByteStorage, 0, readResult);
                    mTotalBytesRecorded = mTotalBytesRecorded + readResult;

                } catch (Exception ex) {
                    Timber.e("Error when writing to buffer file during recording!", ex);
                }
            }

            // A negative result ends the loop; a zero result just loops again.
            if (readResult < 0) {
                if (mDebugThisModule) {
                    Timber.d("Read " + readResult + " bytes from AudioRecord, exiting.");
                }
                break; // break out of do loop if we have received an error from AudioRecord...
            }
            // check so that recording time is not exceeded
            if (mTotalBytesRecorded + mBytesInPreviousRecordingRaw > mMaxRecTimeInBytes) {
                mOverFlowLimitReached = true;
                if (mDebugThisModule) {
                    Timber.d("Reached max recording time of " + mMaxRecTimeInBytes + " bytes.");
                }
                break;
            }
            if (mStopOrder) {
                if (mDebugThisModule) {
                    Timber.d("ordered to stop!");
                }
                break;
            }
        } while (true);


        // Runs on the background thread, so the WAV file is complete before onPostExecute runs.
        shutDownRecorder();

        if (mOverFlowLimitReached) {
            if (mDebugThisModule) {
                Timber.d("over-flow-limit reached, terminating parent activity from within AsyncTask!");
            }
            mParentActivity.setInternalResult(Params.resultCode_recording_completed);
        }
        // Always 0; the outcome is signalled through mOverFlowLimitReached and the parent activity
        // instead.
        return returnvalue;

    }

    @SuppressWarnings("unused")
    public int getEncodedSizeInBytes() {
        // This is not the same as the size of the file, since the file contains 44 bytes extra data in the WAV header!
        return getRawRecordedSizeInBytes();
    }

    /**
     * Includes the earlier recording's bytes, so after a resume it describes the combined audio.
     */
    public int getRawRecordedSizeInBytes() {
        return mTotalBytesRecorded + mBytesInPreviousRecordingRaw;
    }

    /**
     * Example: if Params.bitsPerSample is 16, 160000 bytes at 8000 Hz give 160000 * 8 / (8000 *
     * 16) = 10 seconds. Integer division truncates partial seconds.
     */
    public int getRecordedLengthInSeconds() {

        int returnValue = 0;
        returnValue = ((getRawRecordedSizeInBytes()) * 8) / (mSampleRate * Params.bitsPerSample);
        Timber.d("getRecordedLengthInSeconds() = " + returnValue);
        return returnValue;
    }

    /**
     * If doInBackground already called shutDownRecorder, the beenThereDoneThat guard makes this
     * call return immediately.
     */
    protected void onCancelled() {
        Timber.d("onCancelled()");
        shutDownRecorder();
        super.onCancelled();
    }

    /**
     * Called by the position listener every half second of recorded frames; each call advances the
     * TimeCounter by one tick.
     */
    public void onPeriodicNotificationUpdate() {

        mTimeCounter.tickAction();

    }

    /**
     * Runs on the UI thread, where finishing the activity after the byte limit was hit is done.
     */
    protected void onPostExecute(Integer res) {
        Timber.d("onPostExecute()");
        if (mOverFlowLimitReached) {
            mParentActivity.finish();
        }
        super.onPostExecute(res);
    }

    public void onProgressUpdate(Integer... percent) {


    }

    /**
     * Clearing mPaused is needed because the paused branch continues before the stop check;
     * without it, a paused task would never see the stop order.
     */
    public void orderToStop() {
        mStopOrder = true;
        mPaused = false;
    }

    public void puaseRecording() {
        Timber.d("Pausing...");
        mPaused = true;
    }

    public void resumeRecording() {
        Timber.d("Resuming...");
        mPaused = false;
    }

    /**
     * Assembles the deliverable file. The steps must run in order: pad and close the temporary
     * file, stop and release the recorder, write the header sized from the final counts, then copy
     * the audio. It runs once, through the beenThereDoneThat guard.
     */
    public void shutDownRecorder() {

        if (beenThereDoneThat) {
            return;
        }
        beenThereDoneThat = true;

        // ending recording
        Timber.d("Extracting remainig audio-bytes from recorder...");

        int record_state = AudioRecord.RECORDSTATE_STOPPED;
        if (mAudioRecorder != null) {
            record_state = mAudioRecorder.getRecordingState();
        }

        if (mDebugThisModule) {
            Timber.d("Total bytes recorded = " + mTotalBytesRecorded);
        }

        // Example: 5121 recorded bytes become 5122. The extra byte written is
        // mAudioByteStorage[0], so the file holds only whole 2-byte samples and matches the count
        // used in the header.
        if (mTotalBytesRecorded % 2 != 0) {
            // pad to an even number of bytes, so that only whole 16-bit samples are stored
            mTotalBytesRecorded = mTotalBytesRecorded + 1;
            try {

                mBufferBFOS.write(mAudioByteStorage, 0, 1); // writes a single byte to buffer file

            } catch (Exception ex) {
                Timber.e("Error when writing to temporary buffer file during recording!", ex);
            }
        }

        // The temporary file must be flushed and closed before it is reopened for reading below.
        try {
            mBufferBFOS.flush();
            mBufferBFOS.close();
        } catch (Exception ex) {
            Timber.e("Error when flushing & closing the temporary sound buffer file!", ex);
        }


        if (mAudioRecorder != null) {
            record_state = mAudioRecorder.getRecordingState();
            // The recorder is stopped only if still recording, since a pause may have left it
            // stopped; release happens either way.
            if (record_state == AudioRecord.RECORDSTATE_RECORDING) {
                try {
                    mAudioRecorder.stop();
                } catch (Exception ex) {
                    Timber.d(ex.getMessage());
                }
            }
        }

        try {
            mAudioRecorder.release();
        } catch (Exception ex) {
            Timber.e("Error when stopping the recording.", ex);
        }


        FileHelper destinationHelper;
        // On resume, the output goes to a name ending in "_", so the previous file remains
        // readable while its audio is copied.
        if (mResumePreviousRecording) {
            destinationHelper = new FileHelper(mFileName + "_", mPathName);
        }
        else {
            destinationHelper = new FileHelper(mFileName, mPathName);
        }

        BufferedInputStream bufferInputStream = null;
        // open deliverable file for writing

        bfos = destinationHelper.getBufferedOutputStream(mResumePreviousRecording);



        if (mResumePreviousRecording) {
            Timber.d("shutDownRecorder(): APPENDING TO PREVIOUS RECORDING!");
            Timber.d("shutDownRecorder(): bytes from previous recording = " + mBytesInPreviousRecordingRaw);
            Timber.d("shutDownRecorder(): bytes from current  recording = " + mTotalBytesRecorded);
            Timber.d("shutDownRecorder(): total deliverable sound bytes = " + (mBytesInPreviousRecordingRaw + mTotalBytesRecorded));

            try {

                // The header declares the combined size: previous audio plus this session's audio.
                writeWaveFileHeader(bfos, mBytesInPreviousRecordingRaw + mTotalBytesRecorded);

            } catch (Exception ex) {
                Timber.e("Error when writing WAV-header to deliverable sound file!", ex);
            }

            FileHelper finishedDeliverableFileHelper = new FileHelper(mFileName, mPathName);
            FileInputStream bufferFIS;
            // open previous file for reading
            try {
                bufferFIS = new FileInputStream(finishedDeliverableFileHelper.getFile());
                bufferInputStream = new BufferedInputStream(bufferFIS);
            } catch (Exception ex) {
                Timber.e("error when opening previous WAV file for resume-copying!", ex);
            }
            int read = 0;
            // Only once its audio is copied may the previous file be replaced.
            boolean previousCopied = false;

            byte[] buffer = new byte[100000];
            try {
                // skip wav header
                read = bufferInputStream.read(buffer, 0, mNumberOfBytesInWavHeader);
                Timber.d("shutDownRecorder(): discarded previous WAV-header of " + read + " bytes");

                // Copies the previous audio in 100000-byte blocks until read returns -1 at end of
                // file.
                while ((read = bufferInputStream.read(buffer, 0, 100000)) > 0) {
                    bfos.write(buffer, 0, read);
                }
                bufferInputStream.close();
                // Set only after the whole previous file was copied and closed.
                previousCopied = true;
            } catch (Exception ex) {
                Timber.e("error when copying previous WAV sound data!", ex);
            }
            FileHelper bufferFileHelper = new FileHelper(mTempFileName, mPathName);
            // open temporary file for reading
            try {
                bufferFIS = new FileInputStream(bufferFileHelper.getFile());
                bufferInputStream = new BufferedInputStream(bufferFIS);
            } catch (Exception ex) {
                Timber.e("error when opening sound buffer file for reading!", ex);
            }
            read = 0;
            try {
                // Appends this session's audio after the previous audio, then closes the
                // deliverable stream.
                while ((read = bufferInputStream.read(buffer, 0, 100000)) > 0) {
                    bfos.write(buffer, 0, read);
                }
                bfos.flush();
                bfos.close();

                bufferInputStream.close(); // close temporary buffer file
            } catch (Exception ex) {
                Timber.e("error when copying buffer file!", ex);
            }

            // Both the deletion and the rename below require previousCopied. A failed copy
            // therefore leaves the previous file in place and the combined file under the name
            // ending in "_".
            if (previousCopied && finishedDeliverableFileHelper.getFile().delete()) {
                Timber.d("deleted previous WAV-file successfully!");
            }
            else {
                Timber.e("could not delete previous WAV-file!", new Exception("Error when deleting previous WAV-file!"));
            }


            // the deliverable file gets the previous file's name again

            Timber.d("Deliverable file currently named = [" + destinationHelper.getFile().getName() + "]");


            // Renaming gives the combined recording the previous file's name.
            if (previousCopied && destinationHelper.getFile().renameTo(finishedDeliverableFileHelper.getFile())) {
                Timber.d("Renamed deliverable WAV-file to: [" + finishedDeliverableFileHelper.getFile().getName() + "]");
            }
            Timber.d("Previous deliverable file name (with suffix '_') exists? = " + destinationHelper.getFile().exists());

            // The temporary file is deleted in both branches once its audio has been copied.
            try {
                Timber.d("bufferFile.delete() = " + bufferFileHelper.getFile().delete());
            } catch (Exception ex) {
                Timber.e("error when deleting buffer file!", ex);
            }

        } else {

            Timber.d("shutDownRecorder(): SAVING RECORDING TO NEW FILE!");
            try {
                // A new file's header declares only this session's bytes.
                writeWaveFileHeader(bfos, mTotalBytesRecorded);
            } catch (Exception ex) {
                Timber.e("Error when writing WAV-header to deliverable sound file!", ex);
            }

            FileHelper bufferFileHelper = new FileHelper(mTempFileName, mPathName);
            File bufferFile = bufferFileHelper.getFile();
            Timber.d(this.getClass() + ": bufferFile.exists() = " + bufferFile.exists());

            FileInputStream bufferFIS;
            // open temporary file for reading
            try {
                bufferFIS = new FileInputStream(bufferFile);
                bufferInputStream = new BufferedInputStream(bufferFIS);
            } catch (Exception ex) {
                Timber.e("error when opening sound buffer file for reading!", ex);
            }
            int read = 0;
            byte[] buffer = new byte[100000];
            try {
                // Copies the temporary file's audio after the header in 100000-byte blocks.
                while ((read = bufferInputStream.read(buffer, 0, 100000)) > 0) {
                    // write wav file

                    bfos.write(buffer, 0, read);
                }

                bfos.flush();
                bfos.close();
                bufferInputStream.close(); // close temporary buffer file
            } catch (Exception ex) {
                Timber.e("error when copying buffer file!", ex);
            }
            try {
                Timber.d("bufferFile.delete() = " + bufferFileHelper.getFile().delete());
            } catch (Exception ex) {
                Timber.e("error when deleting buffer file!", ex);
            }

        }


    }
}
