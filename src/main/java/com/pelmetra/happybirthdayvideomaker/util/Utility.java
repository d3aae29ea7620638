package com.pelmetra.happybirthdayvideomaker.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the app's fonts; no font file ships with the app, so these are the platform's typefaces.
 */
public class Utility {

	public static void setHeaderFont(Context context, TextView textView) {
		textView.setTypeface(Typeface.DEFAULT_BOLD);
	}

	public static void setFont(Context context, TextView textView) {
		textView.setTypeface(Typeface.DEFAULT);
	}
}
