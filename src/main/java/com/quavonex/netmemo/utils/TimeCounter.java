package com.quavonex.netmemo.utils;

import android.graphics.Typeface;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

/**
 * Shows elapsed and maximum time as "MM:SS / MM:SS" and drives a progress bar measured in seconds.
 */
public class TimeCounter {
	
	private double min, sec;
	private NumberFormat nf;
	private TextView tv;
	private boolean colonDisp = false;
	private String colonString = ":";
	private ProgressBar pb;
	int maxMinutes;
	int maxSeconds;
	private int totalRecTimeInSeconds;

	public TimeCounter(TextView textView, int minIn, int secIn,
			int currentRecLength, ProgressBar progressBar) {

		pb = progressBar;

		maxMinutes = minIn;
		maxSeconds = secIn;

		// Example: 2 min 30 s gives 150, which becomes the progress bar maximum.
		totalRecTimeInSeconds = (maxMinutes * 60) + maxSeconds;

		min = 0;
		sec = 0;

		// Format of the single elements
		nf = NumberFormat.getInstance();
		nf.setMinimumIntegerDigits(2);

		tv = textView;

		pb.setMax(totalRecTimeInSeconds);

		tv.setTypeface(Typeface.MONOSPACE);

		// Resume from a paused recording?
		if (currentRecLength > 0) {

			// Example: 135 s resumes at min 2, sec 15; ceil changes nothing for integer input.
			min = Math.floor((double) currentRecLength / 60);
			sec = Math.ceil(currentRecLength - (min * 60));

			// Set the label text
			tv.setText(nf.format(min) + ":" + nf.format(sec) + " / "
					+ nf.format(minIn) + ":" + nf.format(secIn));
			pb.setProgress(((int)(min * 60 + sec)));

		} else {

			// Set the label text
			tv.setText("00:00 / " + nf.format(minIn) + ":" + nf.format(secIn));
			pb.setProgress(0);

		}

	}

	// Every second call advances the time by one second; the colon blinks in
	// between
	public void tickAction() {

		// Handle the display of colons
		if (colonDisp) {

			colonString = ":";

			// Add seconds and always drag the number of minutes with them if
			// necessary
			// NumberFormat solves formatting / number of leading 0s
			if (++sec >= 60) {

				sec = 0;
				++min;

			}

			tv.setText(nf.format(min) + colonString + nf.format(sec) + " / "
					+ nf.format(maxMinutes) + ":" + nf.format(maxSeconds));

			colonDisp = !colonDisp;

			pb.setProgress((int) (min * 60 + sec));

		} else {

			colonString = " ";

			tv.setText(nf.format(min) + colonString + nf.format(sec) + " / "
					+ nf.format(maxMinutes) + ":" + nf.format(maxSeconds));

			colonDisp = !colonDisp;

		}

	}

}
