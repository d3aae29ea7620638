/*
 * Plays the video whose path and title arrive in the "video_path" and "video_name" intent extras,
 * with a custom play/pause button, stop button, seek bar and "elapsed / total" label. isPlaying,
 * isPause and currentVideoPos hold the playback state shared by the click handlers and lifecycle
 * callbacks. Restarting always sets the path again and seeks to the saved position.
 * mUpdateTimeTask, posted on mHandler, refreshes the label and seek bar every 100 ms while
 * playing. Seek bar values are percentages that are converted to and from milliseconds. A get-more
 * button uses the same show-ad-then-act pattern as the home screen.
 */
package com.pelmetra.happybirthdayvideomaker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelmetra.happybirthdayvideomaker.util.Utils;

public class PlayVideoActivity extends CacheActivity implements
		SeekBar.OnSeekBarChangeListener, android.view.View.OnClickListener {
	private VideoView videoView;
	private InterstitialAd interstitial;
	private String videoPath;
	private TextView tvVideoDuration;
	/**
	 * Whether playback should be running. Play/pause toggles it, stop clears it, and onResume
	 * checks it.
	 */
	private boolean isPlaying;
	private ImageView btnPlayPause;
	/**
	 * Set by the get-more click and read in onAdClosed.
	 */
	private int id;
	private SeekBar sbVideo;
	private Handler mHandler = new Handler();
	/**
	 * Set in onPause so that onResume can tell a return from the background apart from the first
	 * resume.
	 */
	private boolean isPause;
	/**
	 * Saved playback position in milliseconds; 0 means from the start, as after stop.
	 */
	private int currentVideoPos = 0;
	MediaController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_video);
		bindView();
		init();
		addListner();
		loadAd();
		// init must already have run, because it fills videoPath from the intent.
		videoView.setVideoPath(videoPath);
		videoView.seekTo(currentVideoPos);
		videoView.start();
		isPlaying = true;
		updateProgressBar();

	}

	private void bindView() {
		videoView = (VideoView) findViewById(R.id.videoView);
		// hide() is empty so the controller stays on screen. A back key that reaches the
		// controller finishes the activity and then goes on to the default handling.
		controller = new MediaController(this) {

			@Override
			public void hide() {

			}

			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return super.dispatchKeyEvent(event);
			}
		};

		videoView.setMediaController(controller);
		controller.show();
		btnPlayPause = (ImageView) findViewById(R.id.btnPlaypause);
		sbVideo = (SeekBar) findViewById(R.id.sbVideo);
		tvVideoDuration = (TextView) findViewById(R.id.tvDuration);
	}

	private void init() {
		// null when the extra is absent.
		videoPath = getIntent().getStringExtra("video_path");
		String videoName = getIntent().getStringExtra("video_name");
		TextView tvName = (TextView) findViewById(R.id.tvHeader);
		tvName.setText(videoName);

	}

	private void loadAd() {
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);

		// Interstitial Ad
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		request = new AdRequest.Builder().build();
		interstitial.loadAd(request);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				// Only the get-more action is deferred until after the ad on this screen.
				switch (id) {
				case R.id.btnGetMore:
					showGetMoreDailog();
					break;

				}

			}
		});

	}

	private void addListner() {
		btnPlayPause.setOnClickListener(this);
		findViewById(R.id.btnStop).setOnClickListener(this);
		sbVideo.setOnSeekBarChangeListener(this);
		findViewById(R.id.btnGetMore).setOnClickListener(this);
	}

	private void loadGetMore() {
		Intent intentG = new Intent(Intent.ACTION_VIEW);
		intentG.setData(Uri.parse("market://search?q=pub:Example Apps"));
		try {
			startActivity(intentG);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnPlaypause:
			videoView.setBackgroundColor(Color.TRANSPARENT);

			// Pausing saves the position. Playing sets the path again and seeks, which also
			// restores the video after stop has released it.
			if (isPlaying == true) {
				currentVideoPos = videoView.getCurrentPosition();
				videoView.pause();
				mHandler.removeCallbacks(mUpdateTimeTask);
			} else {
				videoView.setVideoPath(videoPath);
				videoView.seekTo(currentVideoPos);
				videoView.start();
				updateProgressBar();
			}
			// Selected means not playing, matching stop, which also sets it true.
			btnPlayPause.setSelected(!btnPlayPause.isSelected());
			isPlaying = !isPlaying;

			break;

		case R.id.btnStop:
			videoView.pause();
			// After this, the next play press reloads the path and starts from position 0.
			videoView.stopPlayback();
			currentVideoPos = 0;
			isPlaying = false;
			btnPlayPause.setSelected(true);
			mHandler.removeCallbacks(mUpdateTimeTask);
			break;
		case R.id.btnGetMore:
			id = R.id.btnGetMore;
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();

			} else {
				loadGetMore();

			}
			break;

		}

	}

	private void showGetMoreDailog() {
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		builder.setContentView(R.layout.custom_dialogc);
		builder.show();

		TextView tvTitle = (TextView) builder.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView) builder.findViewById(R.id.tv_message);
		tvMessage.setText("Get more application?");

		Button btnYes = (Button) builder.findViewById(R.id.btn_yes);
		Button btnNo = (Button) builder.findViewById(R.id.btn_no);
		btnYes.setText("Yes");
		btnNo.setText("No");
		btnYes.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadGetMore();
				builder.dismiss();

			}
		});

		btnNo.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// isPause is false on the first resume after onCreate, which has already started playback,
		// so this branch only restarts after a real onPause, and only if the user had not paused
		// or stopped the video.
		if (isPause && isPlaying) {
			isPause = false;
			videoView.setVideoPath(videoPath);
			videoView.seekTo(currentVideoPos);
			videoView.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
		// Saved before pausing so onResume can seek back to it.
		currentVideoPos = videoView.getCurrentPosition();
		videoView.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		// Drops any pending update so the task does not run after the screen is gone.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * Function to get Progress percentage
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		Double percentage = (double) 0;

		// Both values are truncated to whole seconds. For example, 45,500 ms of 120,900 ms gives
		// 45/120 = 37.5, returned as 37. A total under one second, or -1 before the video is
		// prepared, becomes 0. The double division then gives NaN, which intValue turns into 0, or
		// Infinity, which becomes Integer.MAX_VALUE; it never throws.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		percentage = (((double) currentSeconds) / totalSeconds) * 100;

		// return percentage
		return percentage.intValue();
	}

	/**
	 * Inverse of getProgressPercentage, also at whole-second precision. For example, progress 50
	 * with 120,900 ms gives 120 s, then 60 s, then 60,000 ms.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double) progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}

	/**
	 * Reposts itself every 100 ms until removeCallbacks stops it: when the play/pause button
	 * pauses, stop is pressed, the user starts dragging the seek bar or the screen is destroyed.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			// Both values are in milliseconds.
			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();

			// Displaying current / total duration
			tvVideoDuration.setText(""
					+ Utils.milliSecondsToTimer(currentDuration) + " / "
					+ Utils.milliSecondsToTimer(totalDuration));

			// Updating progress bar
			int progress = getProgressPercentage(currentDuration,
					totalDuration);
			sbVideo.setProgress(progress);

			// Running this task again after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		// Stops updates during the drag so that the task does not move the thumb under the user's
		// finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = videoView.getDuration();
		int currentPosition = progressToTimer(seekBar.getProgress(),
				totalDuration);

		// Seeks to the whole second computed from the released bar position.
		videoView.seekTo(currentPosition);

		updateProgressBar();

	}

	public void updateProgressBar() {
		// Removing before posting leaves at most one pending copy, so repeated calls never start
		// parallel update loops.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

}
