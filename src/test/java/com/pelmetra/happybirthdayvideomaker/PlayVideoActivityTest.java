/*
 * Robolectric tests for the player screen, built with the same video_path and video_name extras
 * that the photo screen sends. Through ShadowVideoView's state and position, they check play,
 * pause, stop, lifecycle pause and resume, the time text and the seek bar. They also check the
 * arithmetic between milliseconds and seek-bar percent, and Utils.milliSecondsToTimer.
 */
package com.pelmetra.happybirthdayvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelmetra.happybirthdayvideomaker.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

	/**
	 * Kept so tests can drive pause, resume and destroy after setup.
	 */
	private ActivityController<PlayVideoActivity> controller;
	private PlayVideoActivity activity;
	private VideoView videoView;
	private ShadowVideoView player;

	@Before
	public void setUp() {
		Intent intent = new Intent().putExtra("video_path", "/videos/party.mp4").putExtra("video_name", "party.mp4");
		controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
		activity = controller.get();
		videoView = (VideoView) activity.findViewById(R.id.videoView);
		player = shadowOf(videoView);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void playsFileFromStartUnderItsName() {
		assertEquals("party.mp4", ((TextView) activity.findViewById(R.id.tvHeader)).getText().toString());
		assertEquals("/videos/party.mp4", player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(0, videoView.getCurrentPosition());
		// A back key sent through the activity's controller field finishes the activity.
		activity.controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playPauseKeepsPosition() {
		videoView.seekTo(5000);
		// Play/pause on a playing video pauses it. Playing again resumes from the paused 5000,
		// even though the view was moved to 0 in between.
		click(R.id.btnPlaypause);
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		videoView.seekTo(0);
		click(R.id.btnPlaypause);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(5000, videoView.getCurrentPosition());
	}

	@Test
	public void stopThenPlayStartsFromZero() {
		videoView.seekTo(5000);
		// Stop, unlike pause, drops the position, so the next play starts at 0.
		click(R.id.btnStop);
		assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
		click(R.id.btnPlaypause);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(0, videoView.getCurrentPosition());
	}

	@Test
	public void timeAndSeekBarFollowPlaybackAndSeek() {
		player.setDuration(120000);
		videoView.seekTo(5000);
		// Idling 150 ms lets the posted display update run: 5 s of 120 s is 4.2%, shown as 4, with
		// the text "0:05 / 2:00".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		SeekBar sbVideo = (SeekBar) activity.findViewById(R.id.sbVideo);
		assertEquals("0:05 / 2:00", ((TextView) activity.findViewById(R.id.tvDuration)).getText().toString());
		assertEquals(4, sbVideo.getProgress());

		sbVideo.setProgress(50);
		// Releasing the seek bar at 50 of 120000 ms seeks to 60000.
		activity.onStopTrackingTouch(sbVideo);
		assertEquals(60000, videoView.getCurrentPosition());

		// Once the screen is destroyed the display no longer updates.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		// The text still reads 0:05 although the position is now 60000, so no update ran after
		// destroy.
		assertEquals("0:05 / 2:00", ((TextView) activity.findViewById(R.id.tvDuration)).getText().toString());
	}

	@Test
	public void pauseAndResumeGoOnAtSavedPosition() {
		videoView.seekTo(7000);
		// Pausing the screen saves 7000 and pauses; resume seeks back to it and plays.
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		videoView.seekTo(0);
		controller.resume();
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(7000, videoView.getCurrentPosition());

		// Paused by the user, it stays paused when the screen comes back.
		click(R.id.btnPlaypause);
		controller.pause().resume();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
	}

	@Test
	public void progressMathWorksInWholeSeconds() {
		// Works in whole seconds: 45 of 120 is 37.5%, truncated to 37.
		assertEquals(37, activity.getProgressPercentage(45500, 120000));
		// Under one second of total: 0/0 gives 0, anything over 0 gives Integer.MAX_VALUE.
		assertEquals(0, activity.getProgressPercentage(0, 500));
		assertEquals(Integer.MAX_VALUE, activity.getProgressPercentage(1500, 500));
		// 120500 ms is 120 whole seconds, and 37% of that is 44.4, kept as 44 s, or 44000 ms.
		assertEquals(44000, activity.progressToTimer(37, 120500));
	}

	@Test
	public void timerShowsHoursFromAnHourUp() {
		assertEquals("0:00", Utils.milliSecondsToTimer(0));
		// 3599999 ms is 0 h 59 min 59.999 s, so there is no hour field and the fraction is
		// dropped; 3665000 is 1 h 1 min 5 s.
		assertEquals("59:59", Utils.milliSecondsToTimer(3599999));
		assertEquals("1:00:00", Utils.milliSecondsToTimer(3600000));
		assertEquals("1:01:05", Utils.milliSecondsToTimer(3665000));
	}
}
