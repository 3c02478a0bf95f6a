/*
 * Stores the pause/resume state of recordings in a private SharedPreferences file. Each agent
 * number gets its own set of eight keys, made by appending the number to a base field name.
 * setPausedState writes all eight and commits them, and clearPausedState removes all eight. Each
 * getter reads one key with a default of false, null or 0, so an agent that was never saved or was
 * cleared reads as not paused, with no file and zero sizes.
 */
package com.quavonex.netmemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import timber.log.Timber;

public class PrefsHandlerFor_PauseResume {

	private String PAUSE_AND_RESUME_SHARED_PREFS = "pauseresumeprefs";
	private SharedPreferences mPauseResumeSharedPrefs = null;
	private final static String TAG = "PrefsHandlerFor_PauseResume: ";

	/**
	 * One editor is created in the constructor and used by both writing methods; each of them ends
	 * with a commit.
	 */
	private SharedPreferences.Editor mPrefsEditor;

	// Field names
	private final static String FIELD_PAUSED = "last_recording_paused";
	/**
	 * Key example: agent 3 stores its file name under "file_name_of_last_recording3".
	 */
	private final static String FIELD_FILENAME = "file_name_of_last_recording";
	private final static String FIELD_RECLENGTH = "recorded_length_in_seconds";
	private final static String FIELD_RECSIZE_ENCODED = "recorded_size_in_bytes_encoded";
	private final static String FIELD_RECSIZE_RAW = "recorded_size_in_bytes_raw";
	private final static String FIELD_SOUNDFORMAT = "recorded_soundformat";
	private final static String FIELD_CUSTOMRECLENGTH = "custom_recording_duration";
	private final static String FIELD_DESTINATION = "destination_of_last_recording";

	// Cache a reference for faster access
	public PrefsHandlerFor_PauseResume(Context context) {

		mPauseResumeSharedPrefs = context.getSharedPreferences(
				PAUSE_AND_RESUME_SHARED_PREFS, Context.MODE_PRIVATE);

		mPrefsEditor = mPauseResumeSharedPrefs.edit();

	}

	public void clearPausedState(int agentNumber) {

		try {

			mPrefsEditor.remove(FIELD_PAUSED + agentNumber);
			mPrefsEditor.remove(FIELD_FILENAME + agentNumber);
			mPrefsEditor.remove(FIELD_RECLENGTH + agentNumber);
			mPrefsEditor.remove(FIELD_RECSIZE_ENCODED + agentNumber);
			mPrefsEditor.remove(FIELD_RECSIZE_RAW + agentNumber);
			mPrefsEditor.remove(FIELD_SOUNDFORMAT + agentNumber);
			mPrefsEditor.remove(FIELD_CUSTOMRECLENGTH + agentNumber);
			mPrefsEditor.remove(FIELD_DESTINATION + agentNumber);
			// commit writes the removals synchronously before returning.
			mPrefsEditor.commit();

		} catch (Exception e) {
			// Failures are logged and swallowed, so some keys may remain set after an error.
			Timber.e(
					"exception when removing pause/resume data from SharedPreferences!",
					e);
		}

	}

	/**
	 * Returns 0 when no custom length is stored for this agent.
	 */
	public int getCustomRecLengthOfPausedRecording(int agentNumber) {
		return mPauseResumeSharedPrefs.getInt(FIELD_CUSTOMRECLENGTH
				+ agentNumber, 0);
	}

	/**
	 * Returns null when no destination is stored.
	 */
	public String getDestinationOfPausedRecording(int agentNumber) {
		return mPauseResumeSharedPrefs.getString(FIELD_DESTINATION
				+ agentNumber, null);
	}

	/**
	 * Returns null when no paused file is recorded for this agent.
	 */
	public String getFileNameToResume(int agentNumber) {
		return mPauseResumeSharedPrefs.getString(FIELD_FILENAME + agentNumber,
				null);
	}

	public int getLengthOfPausedRecording(int agentNumber) {
		return mPauseResumeSharedPrefs.getInt(FIELD_RECLENGTH + agentNumber, 0);
	}

	/**
	 * Returns false for an agent with no saved state, including after clearPausedState.
	 */
	public boolean getPausedState(int agentNumber) {

		return mPauseResumeSharedPrefs.getBoolean(FIELD_PAUSED
				+ agentNumber, false);
	}

	public int getSizeOfEncodedPausedRecording(int agentNumber) {
		return mPauseResumeSharedPrefs.getInt(FIELD_RECSIZE_ENCODED
				+ agentNumber, 0);
	}

	public int getSizeOfRawPausedRecording(int agentNumber) {
		return mPauseResumeSharedPrefs.getInt(FIELD_RECSIZE_RAW + agentNumber,
				0);
	}

	public int getSoundFormatOfPausedRecording(int agentNumber) {
		return mPauseResumeSharedPrefs.getInt(FIELD_SOUNDFORMAT + agentNumber,
				0);
	}

	/**
	 * Stages all eight values for one agent and applies them together with a single commit, so the
	 * getters see a consistent set.
	 */
	public void setPausedState(boolean state, int agentID, String filename,
			String destination, int recordedLength, int recordedSizeEnc,
			int recordedSizeRaw, int recordedfmt, int recordedCustomLength) {

		mPrefsEditor.putBoolean(FIELD_PAUSED + agentID, state); // Is recording
																// paused?
		mPrefsEditor.putString(FIELD_FILENAME + agentID, filename); // Filename
																	// to
																	// resume
		mPrefsEditor.putInt(FIELD_RECLENGTH + agentID, recordedLength); // Length
																		// of
																		// written
																		// stream
																		// in
																		// seconds
		mPrefsEditor.putInt(FIELD_RECSIZE_ENCODED + agentID, recordedSizeEnc); // Size
																				// of
																				// ENCODED
																				// stream
																				// in
																				// bytes
		mPrefsEditor.putInt(FIELD_RECSIZE_RAW + agentID, recordedSizeRaw); // Size
																			// of
																			// RAW
																			// stream
																			// in
																			// bytes
		mPrefsEditor.putInt(FIELD_SOUNDFORMAT + agentID, recordedfmt); // Format
																		// to
																		// encode
																		// /
																		// compress
																		// input
																		// with
		mPrefsEditor.putInt(FIELD_CUSTOMRECLENGTH + agentID,
				recordedCustomLength); // Custom recording length
		// A null destination is treated by the editor like a removal, and the getter then returns
		// null.
		mPrefsEditor.putString(FIELD_DESTINATION + agentID, destination);

		mPrefsEditor.commit();

	}

}
