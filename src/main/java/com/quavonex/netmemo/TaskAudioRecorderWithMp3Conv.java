/*
 * Records mono 16-bit PCM from the microphone on an AsyncTask background thread, encodes each
 * chunk to MP3 through native methods and writes the result through a buffered file stream. The
 * constructor configures the recorder, sizes the buffers and builds a timer that periodic position
 * notifications tick. doInBackground runs in a fixed order: encoder init, recorder start, a
 * read-encode-write loop, a final encoder drain, then stream close and encoder clear. Other
 * threads steer the loop only through volatile pause and stop flags. Counters start from the
 * previous recording's values, so sizes and limits span both parts of a resumed recording.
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

import java.io.BufferedOutputStream;

/**
 * doInBackground ignores its string arguments and always returns 0.
 */
public class TaskAudioRecorderWithMp3Conv extends AsyncTask<String, Integer, Integer> {

	static {
		// The library is loaded once, before any instance exists, so the native encoder methods
		// below can be resolved on their first call.
		System.loadLibrary("lamewrap");
	}

	private AudioRecord mAudioRecorder;
	private AudioRecord.OnRecordPositionUpdateListener mUpdateListener;

	private Recording mParentActivity;
	private String mFileName;

	private int mSampleRate;
	/**
	 * Upper bound on raw PCM bytes, compared against a total that already includes the previous
	 * recording's raw bytes.
	 */
	private int mMaxRecTimeInBytes;

	private byte[] mAudioByteStorage;

	private int mAudioRecordInternalBufferSize;
	private int mAudioByteReadChunkSize;
	private BufferedOutputStream mBFOS;

	int mLameByteBufferLength;
	byte[] mLameByteBuffer;

	// inputSamples in short-format
	public native int encoderProcess(byte[] inputSamples, int audioRead, byte[] bufferToWriteTo,
			int bufferToWriteToLength);

	public native int encoderInit(int sampleRate, int mp3quality, int mp3BitRate, int mode);

	public native void encoderClear();

	private int mTotalBytesRecorded = 0;
	private boolean mOverFlowLimitReached = false;
	/**
	 * Volatile because orderToStop and the pause methods run on other threads while doInBackground
	 * polls these flags.
	 */
	private volatile boolean mStopOrder = false;
	private boolean mDebugThisModule = false;
	private volatile boolean mPaused = false;

	private boolean mResumePreviousRecording = false;
	private int mLengthOfPreviousRecordingInSec = 0;
	private int mBytesInPreviousRecordingEncoded = 0;
	private int mBytesInPreviousRecordingRaw = 0;
	private int mMp3Quality;
	private int mMp3BitRate;
	int mBytesReceivedFromEncoder;

	private String mPathName;

	private TimeCounter mTimeCounter;


	public TaskAudioRecorderWithMp3Conv(Recording parentActivity, final int SAMPLE_RATE,
			int mp3Quality, int mp3BitRate, final String FILE_NAME, boolean resumePrevious,
			final int LENGTH_PREV_IN_SEC, int bytesPreviousEncoded, int bytesPreviousRaw,
			String path, int maxMinutes, int maxSeconds, int maxRecTime_inbytes) {

        Timber.d("constructor executing...");
		mFileName = FILE_NAME;
		mPathName = path;
		mSampleRate = SAMPLE_RATE;
		mMaxRecTimeInBytes = maxRecTime_inbytes;

		mParentActivity = parentActivity;

		mMp3Quality = mp3Quality;
		mMp3BitRate = mp3BitRate;

		mResumePreviousRecording = resumePrevious;
		mLengthOfPreviousRecordingInSec = LENGTH_PREV_IN_SEC;
		mBytesInPreviousRecordingEncoded = bytesPreviousEncoded;
		mBytesInPreviousRecordingRaw = bytesPreviousRaw;

		Timber.d("bytesInPreviousRecordingRaw = " + mBytesInPreviousRecordingRaw);

		setupAudioRecorder();

		// The state is only logged here.
		switch (mAudioRecorder.getState()) {
		case AudioRecord.STATE_INITIALIZED:
			Timber.d("AudioRecord initialized");
			break;
		case AudioRecord.STATE_UNINITIALIZED:
			Timber.d("AudioRecord UN-initialized");
			break;
		}

		// The timer starts from the previous recording's length and advances through
		// onPeriodicNotificationUpdate.
		mTimeCounter = new TimeCounter((TextView) parentActivity.findViewById(R.id.recording_timer), maxMinutes, maxSeconds, mLengthOfPreviousRecordingInSec, (ProgressBar) mParentActivity.findViewById(R.id.recordingprogress));

		mTotalBytesRecorded = bytesPreviousRaw;
	}

	private void setupAudioRecorder() {

		final int CHANNEL_CONFIG_PACKED = android.media.AudioFormat.CHANNEL_IN_MONO;
		final int AUDIO_FORMAT_PACKED = android.media.AudioFormat.ENCODING_PCM_16BIT;

		int minimumInternalBuffSize = AudioRecord.getMinBufferSize(mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		// The buffer is at least 1024 bytes even if the platform minimum is smaller; a minimum of
		// 800 gives 1024, so the internal buffer is 20480 bytes and each read asks for 5120.
		int setup_BufferSize = Math.max(1024, minimumInternalBuffSize);

		Timber.d("setupAudioRecorder(): minimumInternalBuffSize = "
				+ minimumInternalBuffSize);
		Timber.d("setupAudioRecorder(): setup_BufferSize = " + setup_BufferSize);

		mAudioRecordInternalBufferSize = setup_BufferSize * 20;

		Timber.d("min buffer size  = " + minimumInternalBuffSize);
		Timber.d("    buffer size  = " + mAudioRecordInternalBufferSize);

		mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				CHANNEL_CONFIG_PACKED, AUDIO_FORMAT_PACKED,
				mAudioRecordInternalBufferSize);

		mAudioByteReadChunkSize = setup_BufferSize * 5;

		mAudioByteStorage = new byte[mAudioByteReadChunkSize];

		Timber.d("    read buffer size  = " + mAudioByteReadChunkSize);

		mUpdateListener = new AudioRecord.OnRecordPositionUpdateListener() {

			@Override
			public void onPeriodicNotification(AudioRecord recorder) {
				onPeriodicNotificationUpdate();
			}

			@Override
			public void onMarkerReached(AudioRecord recorder) {
				// markers are not used
			}
		};

		// The period is counted in frames, so half the sample rate ticks the timer about every
		// half second of recorded audio.
		int audioPositionNotificationPeriod = mSampleRate / 2;
		int setPositionNotificationPeriodRet = mAudioRecorder.setPositionNotificationPeriod(audioPositionNotificationPeriod);
		Timber.d("mAudioRecorder.setPositionNotificationPeriod( " + audioPositionNotificationPeriod + " ) = " + setPositionNotificationPeriodRet);

		mAudioRecorder.setRecordPositionUpdateListener(mUpdateListener);
	}

	private final int EXTRA_BYTES_IN_MP3_BUFFER = 7200;

	@Override
	protected Integer doInBackground(String... params) {

		Integer progress = 0;

		publishProgress(progress);

		// Audio priority helps reads keep pace with the microphone so the internal buffer does not
		// fill.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// Calculate length of the mp3 buffer --> 1.25 * (pcmLength/2) + 7200
		// where pcmLength = AudioRecord.read()
		mLameByteBufferLength = (int) (mAudioByteReadChunkSize / 2.0 * 1.25 + EXTRA_BYTES_IN_MP3_BUFFER);

		Timber.d("mAudioByteReadChunkSize = " + mAudioByteReadChunkSize);
		Timber.d("mLameByteBufferLength = " + mLameByteBufferLength);
		Timber.d("mAudioByteStorage.length = " + mAudioByteStorage.length);

		// With a 5120-byte chunk this length is 5120 / 2 * 1.25 + 7200 = 10400 bytes.
		mLameByteBuffer = new byte[mLameByteBufferLength];

		Timber.d("mLameByteBuffer.length = " + mLameByteBuffer.length);

		FileHelper mFileHelper = new FileHelper( mFileName, mPathName);

		// The resume flag is passed on to the helper; this stream stays open until the final drain
		// below.
		mBFOS = mFileHelper.getBufferedOutputStream(mResumePreviousRecording);

		int initReturn;

		Timber.d("Running encoderInit()...");
		initReturn = encoderInit(mSampleRate, mMp3Quality, mMp3BitRate, 0);
		Timber.d("encoderInit() = " + initReturn);
		Timber.d("encoderInit() finished!");

		Timber.d("setup complete!");

		final int MAX_STARTRECORDING_FAIL = 5;
		// Up to five attempts are made, sleeping 100 ms after each IllegalStateException; if every
		// attempt fails, the loop below still runs.
		for (int ind = 0; ind < MAX_STARTRECORDING_FAIL; ind++) {
			try {
				mAudioRecorder.startRecording();
				break;
			} catch (IllegalStateException e) {
				Timber.d("Recorder not yet initialized, sleeping for 0.1 seconds");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					// recording thread interrupted when thread was sleeping
					Timber.e("Interrupted while sleeping", e1);
				}
			}
		}

		int lastRead;
		super_loop: while (true) {

			// While paused, the recorder is stopped and polled every 200 ms; on resume it restarts
			// before the next read, so no audio from the pause is kept.
			if (mPaused) {
				mAudioRecorder.stop();

				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					Timber.e("Interrupted while sleeping!", e1);
				}
				if (mPaused) {
					continue super_loop;
				}
				mAudioRecorder.startRecording();
			}

			// This read blocks until a chunk arrives; a result of zero skips encoding and just
			// loops again.
			lastRead = mAudioRecorder.read(mAudioByteStorage, 0, mAudioByteReadChunkSize);
			// lastRead holds number of bytes read

			if (lastRead > 0) {
				mTotalBytesRecorded += lastRead;

				// The encoder takes a sample count, not a byte count; with 16-bit mono, 5120 bytes
				// is 2560 samples.
				mBytesReceivedFromEncoder = encoderProcess(mAudioByteStorage,
						(lastRead / 2), mLameByteBuffer, mLameByteBufferLength);

				if (mBytesReceivedFromEncoder > 0) {
					try {
						mBFOS.write(mLameByteBuffer, 0, mBytesReceivedFromEncoder);
						// Only bytes that reached the file count.
						mTotalBytesFromEncoder += mBytesReceivedFromEncoder;
					} catch (Exception e) {
						Timber.e("error when writing to output file!", e);
					}
				}
			}
			// Negative results are AudioRecord error codes and end the loop.
			if (lastRead < 0) {
                Timber.d("Read " + lastRead + " bytes from AudioRecord, exiting.");
				break;
			}
			// The limit is checked after writing, so the chunk that crosses it is still encoded
			// and saved.
			if (mTotalBytesRecorded > mMaxRecTimeInBytes) {
				mOverFlowLimitReached = true;
                Timber.d("We have now recorded " + mTotalBytesRecorded + " bytes. The limit is = " + mMaxRecTimeInBytes + " bytes.");
				break;
			}
			// Because orderToStop also clears mPaused, a paused task restarts the recorder and
			// reads one more chunk before it reaches this check.
			if (mStopOrder) {
                Timber.d("ordered to stop!");
				break;
			}
		}

		// reached end of stream
		shutDownRecorder();

        Timber.d("REACHED END OF STREAM!");

        Timber.d("mBytesReceivedFromEncoderMax = " + mBytesReceivedFromEncoderMax);
		// The encoder is called with zero samples until it returns nothing more, and whatever it
		// still yields is written.
		do {
			mBytesReceivedFromEncoder = encoderProcess(mAudioByteStorage, 0, mLameByteBuffer, mLameByteBufferLength);
            Timber.d("Final encode-runs returned: " + mBytesReceivedFromEncoder + " [bytes]");
			
			if (mBytesReceivedFromEncoder > mBytesReceivedFromEncoderMax) {
				mBytesReceivedFromEncoderMax = mBytesReceivedFromEncoder;
			}

			if (mBytesReceivedFromEncoder > 0) {
				try {
					mBFOS.write(mLameByteBuffer, 0, mBytesReceivedFromEncoder);
					mTotalBytesFromEncoder += mBytesReceivedFromEncoder;
				} catch (Exception e) {
					Timber.e("Error when writing bytes to BFOS!", e);
				}
			}
		} while (mBytesReceivedFromEncoder > 0);

        Timber.d("Received mBytesReceivedFromEncoder<0 from encode()");

		try {
			// close file stream
			mBFOS.flush();

			mBFOS.close();
		} catch (Exception e) {
			Timber.e("Error when flushing and closing BFOS!", e);
		}

		// Encoder state is cleared only after all output has been drained and the file closed.
		encoderClear();

		// This runs on the background thread, so only the result is set here; closing the activity
		// waits for onPostExecute.
		if (mOverFlowLimitReached) {
            Timber.d("over-flow-limit reached, terminating parent activity from within AsyncTask!");
			mParentActivity.setInternalResult(Params.resultCode_recording_completed);
		}

		return progress;
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
	}

	public int getRawRecordedSizeInBytes() {
		return mTotalBytesRecorded;
	}

	public int getRecordedLengthInSeconds() {
		// Raw bytes times 8 are divided by bits per second; with 16 bits per sample at 44100 Hz,
		// 882000 bytes gives 10, and integer division drops partial seconds.
		int length = 8 * (mTotalBytesRecorded) / (mSampleRate * Params.bitsPerSample);

		Timber.d("getRecordedLengthInSeconds() = " + length);

		return length;
	}

	public int getEncodedSizeInBytes() {
		// Adds the previous recording's encoded size to the bytes written in this session.
		return mBytesInPreviousRecordingEncoded + mTotalBytesFromEncoder;
	}

	@Override
	protected void onCancelled() {

        Timber.d("onCancelled()");

		shutDownRecorder();

		super.onCancelled();
	}

	int mTotalBytesFromEncoder = 0;
	int mBytesReceivedFromEncoderMax = 0;

	/**
	 * Called from both doInBackground and onCancelled; it stops the recorder only while it is
	 * recording, then releases it, catching and logging failures of either step.
	 */
	public void shutDownRecorder() {

		if (mAudioRecorder != null) {
            Timber.d("shutDownRecorder(): Attempting to read extra bytes from AudioRecord");

			Timber.d("shutDownRecorder(): mAudioRecordInternalBufferSize = " + mAudioRecordInternalBufferSize);

			Timber.d("shutDownRecorder(): mAudioByteReadChunkSize = " + mAudioByteReadChunkSize);
		} else {
            Timber.d("shutDownRecorder(): No attempt to read extra AudioRecord data was performed.");
		}

        Timber.d("Total bytes recorded = " + mTotalBytesRecorded);

		if (mAudioRecorder != null) {
			if (mAudioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) { // state 3 is
															// RECORDSTATE_RECORDING

				try {
					mAudioRecorder.stop();
				} catch (Exception e) {
					Timber.e("Error when stopping AudioRecord!", e);
				}
			}
		}
		try {
			mAudioRecorder.release();
		} catch (Exception e) {
			Timber.e("Error when releasing AudioRecord!", e);
		}
	}

	/**
	 * Clearing mPaused lets a paused loop get past its continue and reach the stop check.
	 */
	public void orderToStop() {
		mStopOrder = true;
		mPaused = false;
	}

	/**
	 * The position listener calls this about every half second of audio, and each call ticks the
	 * timer.
	 */
	public void onPeriodicNotificationUpdate() {
		mTimeCounter.tickAction();
	}

	@Override
	protected void onPostExecute(Integer result) {
        Timber.d("onPostExecute()");
		if (mOverFlowLimitReached) {
			// Runs on the UI thread after the background work, closing the activity when the size
			// limit ended the recording.
			mParentActivity.finish();
		}
		super.onPostExecute(result);
	}

	public void resumeRecording() {
        Timber.d("Resuming...");
		mPaused = false;
	}

	/**
	 * Only the flag is set here; the recording thread stops the recorder on its next pass.
	 */
	public void puaseRecording() {
        Timber.d("Pausing...");
		mPaused = true;
	}

}
