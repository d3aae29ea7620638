/*
 * Shows the .mp4 files found in the project folder in a grid, and lets the user view, share or
 * delete one from a dialog opened by a long press. onCreate scans the folder into allVideoList
 * before the grid gets its adapter, and a delete later removes the entry from that same list and
 * refreshes the adapter. The "get more" button and the interstitial ad work through the shared id
 * field: the button records its id and shows the ad if it is ready, and the ad's close listener
 * then opens the confirmation dialog.
 */
package com.pelmetra.happybirthdayvideomaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelmetra.happybirthdayvideomaker.update.AllVideoAdapter;
import com.pelmetra.happybirthdayvideomaker.util.Utility;
import com.pelmetra.happybirthdayvideomaker.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class CreatedVideoList extends CacheActivity implements
		OnItemLongClickListener {

	private GridView gvAllVideo;
	private AllVideoAdapter allVideoAdapter;

	/**
	 * Absolute paths of the listed videos; the adapter is built over this list, and every dialog
	 * looks a path up in it by grid position.
	 */
	ArrayList<String> allVideoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_video);
		// bindView and init must run first, because the listener setup and the folder scan use
		// gvAllVideo and allVideoList.
		bindView();
		init();
		addListner();
		loadAd();

		getAllVideo();
		
		// The adapter is attached only after the scan, so the grid shows the files already
		// collected.
		gvAllVideo.setAdapter(allVideoAdapter);
		allVideoAdapter.notifyDataSetChanged();
	}

	private void bindView() {
		gvAllVideo = (GridView) findViewById(R.id.gvAllVideo);
	}

	private void init() {
		allVideoList = new ArrayList<String>();
		allVideoAdapter = new AllVideoAdapter(CreatedVideoList.this,
				allVideoList);
	}

	private void addListner() {
		gvAllVideo.setOnItemLongClickListener(this);
		findViewById(R.id.btnGetMore).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Remember the action so it can continue once the ad is closed
				id = R.id.btnGetMore;
				// With no ad ready, the store search opens at once; otherwise the dialog only
				// appears after the ad closes, through onAdClosed.
				if (interstitial != null) {
					if (interstitial.isLoaded()) {
						interstitial.show();
					} else {
						loadGetMore();
					}
				} else {
					loadGetMore();
				}
			}
		});
	}

	private InterstitialAd interstitial;
	/**
	 * Last action that waited on the interstitial; its default of 0 matches no case, so closing an
	 * ad never started by the button does nothing.
	 */
	private int id;

	/**
	 * Second step of the "get more" flow; Yes opens the store search and No just closes the
	 * dialog.
	 */
	private void showGetMoreDailog() {
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		builder.setContentView(R.layout.custom_dialogc);
		builder.show();
		TextView tv_title = (TextView) builder.findViewById(R.id.tv_title);
		TextView tv_desc = (TextView) builder.findViewById(R.id.tv_message);
		tv_desc.setText("Get more application?");
		Button btn_yes = (Button) builder.findViewById(R.id.btn_yes);
		Button btn_no = (Button) builder.findViewById(R.id.btn_no);
		btn_yes.setText("Yes");
		btn_no.setText("No");

		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadGetMore();
				builder.dismiss();
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				builder.dismiss();
			}
		});
	}

	/**
	 * If no app can handle the market URI, the exception is only logged and the user stays on this
	 * screen.
	 */
	private void loadGetMore() {
		Intent intentG = new Intent(Intent.ACTION_VIEW);
		intentG.setData(Uri.parse("market://search?q=pub:Example Apps"));
		try {
			startActivity(intentG);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void loadAd() {
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);

		interstitial = new InterstitialAd(CreatedVideoList.this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		AdRequest adRequest1 = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest1);

		// Uses the id set by the button to decide what follows the ad, so each new action that
		// waits on the ad needs a case here.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				switch (id) {
				case R.id.btnGetMore:
					showGetMoreDailog();
					break;

				default:
					break;
				}
			}
		});
	}



	/**
	 * A missing folder is created and the list stays empty; listFiles returns null when the path
	 * can't be listed, which also leaves the list empty.
	 */
	private void getAllVideo() {
		File videoFiles = new File(Utils.project_dir);
		if (!videoFiles.exists()) {
			videoFiles.mkdirs();
		} else {
			File[] files = videoFiles.listFiles();
			if (files == null)
				return;
			for (File file : files) {
				if (!isVideoFile(file))
					continue;
				allVideoList.add(file.getAbsolutePath());
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private boolean isVideoFile(File file) {

		// The test is case-insensitive: "Party.MP4" becomes "party.mp4" and passes, while
		// "party.mov" does not.
		return file.getName().toLowerCase().endsWith(".mp4");

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		actionDialog(position);
		// Returning false means the long click is not reported as consumed.
		return false;
	}

	/**
	 * Each option reads its path from allVideoList at the position captured here when it is
	 * clicked.
	 */
	private void actionDialog(final int position) {
		final Dialog builder = new Dialog(CreatedVideoList.this, R.style.dialog);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.stickydilog);
		builder.show();
		builder.findViewById(R.id.rlDeleteVideo).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The delete confirmation opens before this menu is dismissed, so the user
						// goes straight from one dialog to the next.
						File file = new File(allVideoList.get(position));
						mCustomDelteDialog(file, position);
						builder.dismiss();
					}
				});
		builder.findViewById(R.id.rlViewVideo).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						File file = new File(allVideoList.get(position));
						intent.setDataAndType(Uri.fromFile(file), "video/*");
						startActivity(intent);
						builder.dismiss();
					}
				});
		builder.findViewById(R.id.rlShareVideo).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						File file = new File(allVideoList.get(position));
						emailIntent.setType("video/*");

						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
						emailIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(file));
						emailIntent.putExtra(Intent.EXTRA_TEXT,
								"Enjoy the Video");
						startActivity(Intent.createChooser(emailIntent,
								"Email:"));
						builder.dismiss();
					}
				});
	}

	/**
	 * The thumbnail is read from the shared memory cache using the video's path as the key.
	 */
	private void mCustomDelteDialog(final File mDeleteFile, final int position) {
		final Dialog builder = new Dialog(CreatedVideoList.this);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.delete_custom_dialog_icon);
		builder.show();
		final TextView tvFileSize = (TextView) builder
				.findViewById(R.id.tv_file_size);
		final TextView tvFileName = (TextView) builder
				.findViewById(R.id.tv_file_name);
		final TextView tvTitle = (TextView) builder.findViewById(R.id.tv_title);
		tvTitle.setText("PHOTO TO VIDEO");

		// Apply fonts
		Utility.setHeaderFont(CreatedVideoList.this, tvTitle);
		Utility.setFont(CreatedVideoList.this, tvFileSize);
		Utility.setFont(CreatedVideoList.this, tvFileName);

		final ImageView ivDialogIcon = (ImageView) builder
				.findViewById(R.id.ivDialogIcon);
		// Load thumbnail from memory cache
		final Bitmap bmThumbnail = CacheActivity
				.getBitmapFromMemCache(allVideoList.get(position));
		// On a cache miss the icon keeps the visibility set by the layout.
		if (bmThumbnail != null) {
			ivDialogIcon.setVisibility(View.VISIBLE);
			ivDialogIcon.setImageBitmap(bmThumbnail);
		}

		tvFileName.setText(mDeleteFile.getName());
		// Shows the size in short form, for example 1,572,864 bytes as about "1.5 MB"; a missing
		// file has length 0 and shows "0 B".
		tvFileSize.setText(Formatter.formatShortFileSize(
				CreatedVideoList.this, mDeleteFile.length()));

		Button btnOk = (Button) builder.findViewById(R.id.btn_delete);
		Button btnCancle = (Button) builder.findViewById(R.id.btn_cancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On a failed delete the list is left as it is, so the grid still shows the file.
				boolean isDelete = mDeleteFile.delete();
				if (isDelete) {
					Toast.makeText(CreatedVideoList.this, "Video is delete.",
							Toast.LENGTH_LONG).show();
					// The entry is removed by the index captured earlier, so the list must not
					// change while the dialog is open.
					allVideoList.remove(position);
					allVideoAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(CreatedVideoList.this,
							"Video is not delete.", Toast.LENGTH_LONG).show();
				}
				builder.dismiss();
			}
		});

		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
			}
		});
	}

}
