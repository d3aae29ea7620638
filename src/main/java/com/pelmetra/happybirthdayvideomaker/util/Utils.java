package com.pelmetra.happybirthdayvideomaker.util;

import android.os.Environment;

public class Utils {

	/**
	 * The app's folder on external storage: videos are made into it and listed from it.
	 */
	public static String project_dir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/PhotoToVideo";

	/**
	 * Formats milliseconds as "m:ss", or "h:mm:ss" from an hour up.
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		long hours = milliseconds / (1000 * 60 * 60);
		long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (milliseconds % (1000 * 60)) / 1000;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}
}
