package com.quavonex.netmemo.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;

import timber.log.Timber;

public class Misc {

	private final static String TAG = "Misc: ";

	/**
	 * Probes 3 encodings × 2 channel configs × 5 rates = 30 combinations and only logs; the
	 * returned buffer sizes are not kept.
	 */
	public static void checkRecordingFormats() {

		try {
			// Walk through the possible formats and query their buffer sizes
			int[] allEncodings = { AudioFormat.ENCODING_DEFAULT,
					AudioFormat.ENCODING_PCM_8BIT,
					AudioFormat.ENCODING_PCM_16BIT };

			for (int currEncoding : allEncodings) {

				int[] allChannelConfigs = {AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.CHANNEL_IN_MONO};

				for (int currChannelConfig : allChannelConfigs) {

					// wave standard sample rates
					int[] allSampleRates = {8000, 11025, 16000, 22050, 44100};

					for (int currSampleRate : allSampleRates) {

						AudioRecord.getMinBufferSize(currSampleRate,
								currChannelConfig, currEncoding);

						Timber.d("checkRecordingFormats: ");

					}

				}

			}
			
		} catch (Exception e) {
			Timber.e("Error when checking recording formats",
					e);
		}

	}
	
	// Finds the first sample rate the device supports for mono 16 bit recording
	public static int findUseableSampFreq(boolean preferHighRate) {
		try {
			// Walk through possible sample rates and check they are available
			
			// For a high-rate format, we want to reach higher

			int[] allSampleRates;
			// The list order sets the preference: with preferHighRate the highest rate is tried
			// first, without it the lowest.
			if (preferHighRate) {
				allSampleRates = new int[] { 22050, 16000, 11025, 8000 };
			} else {
				allSampleRates = new int[] { 8000, 11025, 16000, 22050 };
			}

			for (int candidateSampleRate : allSampleRates) {
				int bufSize = AudioRecord.getMinBufferSize(candidateSampleRate,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
			
				Timber.d("" + (bufSize > 0 ? "[1]" : "[0]")
						+ "f=" + candidateSampleRate + ", bufferSize="
						+ bufSize);
				// getMinBufferSize returns a negative error code for unsupported combinations, so
				// only a positive size counts as supported.
				if (bufSize > 0) {
					Timber.d("Selected samplerate = "
							+ candidateSampleRate + " Hz");
					return candidateSampleRate;
				}
			}
		} catch (Exception e) {
			
			// Fall back to a default rate
			if (preferHighRate) {
				Timber.d("Selected DEFAULT samplerate = 22050 Hz");
				return 22050;
			} else {
				Timber.d("Selected DEFAULT samplerate = 8000 Hz");
				return 8000;
			}

		}
		
		// When no rate qualifies, the first rate of the list is returned anyway, even though it
		// failed the check.
		if (preferHighRate) {
			Timber.d("Selected DEFAULT samplerate = 22050 Hz");
			return 22050;
		}
		else{
			Timber.d("Selected DEFAULT samplerate = 8000 Hz");
			return 8000;
		}
	}
	
	/**
	 * Returns the package name of the application
	 * 
	 * @param pContext
	 *            A context to use for querying the app for its package name
	 * @return A string with our package name e.g.
	 *         com.quavonex.netmemopro
	 */
	public static String getPackageName(Context pContext) {
		return pContext.getApplicationContext().getPackageName();
	}

	/**
	 * Returns the URI for the app in Google Play, e.g. for rating
	 * 
	 * @param pContext
	 *            A context to use for querying the app for its package name
	 * @return A string with an appropriate URI for Play Store
	 */
	public static String getPlayStoreURL(Context pContext) {
		String pkgName = getPackageName(pContext);
		// Any package name other than exactly "com.quavonex.netmemo" gets the pro listing URL.
		if (pkgName.compareTo("com.quavonex.netmemo") == 0) {
			return "https://play.google.com/store/apps/details?id=com.quavonex.netmemo";
		} else { // So far, nothing else is expected
			return "https://play.google.com/store/apps/details?id=com.quavonex.netmemopro";
		}
	}
	
	public static void logBundle(Bundle bundle){
		
		for(String key:bundle.keySet()){
			
			// A null value is logged as "null" with the type shown as "null".
			Object value = bundle.get(key);
			Timber.d(String.format("%s %s (%s)", key, String.valueOf(value),
					value != null ? value.getClass().getName() : "null"));
			
		}
		
	}
	
}
