/*
 * Robolectric tests for the start screen: its labels and header font, the storage check before the
 * create screen, and the ad-then-confirm flow for Get More and Share. The interstitial's show()
 * reports it closed at once, so the confirm dialog appears as soon as a button is clicked. The
 * tests show the confirm dialog only on the first click of Get More or Share; later clicks act at
 * once, whichever answer was given.
 */
package com.pelmetra.happybirthdayvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Checks the confirm dialog that follows the ad, then answers it. */
	private void answerConfirm(String message, int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog text names the action being confirmed, and nothing may have started before it
		// is answered.
		assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		assertNull(nextStarted());
		dialog.findViewById(buttonId).performClick();
		// Either answer closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void launcherOpensMainScreen() {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		TextView tvHeader = (TextView) activity.findViewById(R.id.tvHeader);
		assertEquals("Photo To Video", tvHeader.getText().toString());
		assertEquals(Typeface.DEFAULT_BOLD, tvHeader.getTypeface());
		assertEquals("Create Video", ((Button) activity.findViewById(R.id.btnCreateVideo)).getText().toString());
		assertEquals("View Video", ((Button) activity.findViewById(R.id.btnViewVideo)).getText().toString());
		assertEquals("Get More", ((Button) activity.findViewById(R.id.btnGetMore)).getText().toString());
		assertEquals("Share", ((Button) activity.findViewById(R.id.btnShare)).getText().toString());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void createVideoWithStorageOpensCreateScreen() {
		// 10000 available blocks of 4096 bytes is 40,960,000 bytes, well above the amount the next
		// test sits exactly on.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		click(R.id.btnCreateVideo);
		assertEquals(ListPhotoDragDropActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A second click also goes straight to the create screen.
		click(R.id.btnCreateVideo);
		assertEquals(ListPhotoDragDropActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void createVideoWithoutStorageShowsMemoryDialog() {
		// 3840 blocks of 4096 bytes: exactly 15 MB, which is not more than 15 MB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 3840, 3840);
		click(R.id.btnCreateVideo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.memory_is_full), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.min_sdcard_size), shadowOf(dialog).getMessage().toString());
		assertNull(nextStarted());
		// The neutral button closes the dialog. The dismiss is posted to the main looper, so the
		// looper is idled before the check.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void viewVideoOpensVideoList() {
		click(R.id.btnViewVideo);
		assertEquals(CreatedVideoList.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void getMoreConfirmsAfterTheAdThenOpensStoreAtOnce() {
		click(R.id.btnGetMore);
		answerConfirm("Get more application?", R.id.btn_yes);
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store is opened on a publisher search, not on a single app page.
		assertEquals("market://search?q=pub:Example Apps", store.getDataString());

		click(R.id.btnGetMore);
		assertEquals("market://search?q=pub:Example Apps", nextStarted().getDataString());
	}

	@Test
	public void shareConfirmsAfterTheAdThenSharesAtOnce() {
		click(R.id.btnShare);
		// Answering No starts nothing, yet the next click below shares without asking.
		answerConfirm("Share this application?", R.id.btn_no);
		assertNull(nextStarted());

		click(R.id.btnShare);
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("Photo To Video"));
		// The share text names the app and ends with the store page for this package id.
		assertTrue(text.endsWith("details?id=com.pelmetra.happybirthdayvideomaker"));
	}
}
