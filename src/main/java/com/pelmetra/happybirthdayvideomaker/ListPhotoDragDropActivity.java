/*
 * Keeps an ordered list of picked image Uris, shows each one as a thumbnail, and turns the list
 * into an H.264 .mp4 with jcodec. Picks from the system picker are appended to photoList. Every
 * change to the list rebuilds the thumbnails, so each thumbnail's tag equals its index, which the
 * drag handler uses to move entries. Making a video copies the list into a background task. The
 * task decodes each photo, scales it to 320x240 and writes ten equal frames per photo, then on
 * success opens PlayVideoActivity with the file's path and name.
 */
package com.pelmetra.happybirthdayvideomaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmetra.happybirthdayvideomaker.util.Utils;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists the photos picked from the gallery, lets them be reordered by drag and drop, and makes
 * them into an .mp4 in the project folder, each photo held the same time.
 */
public class ListPhotoDragDropActivity extends Activity implements
		View.OnClickListener, View.OnLongClickListener, View.OnDragListener {

	/**
	 * Request code that onActivityResult checks, so only this picker's result is read.
	 */
	private static final int PICK_PHOTOS = 1;
	private static final int THUMB_SIZE = 240;
	// Frame sides must be even for the H.264 encoder.
	private static final int VIDEO_WIDTH = 320;
	private static final int VIDEO_HEIGHT = 240;
	/**
	 * With FPS 5 and 2 seconds per photo, each photo gives 5 * 2 = 10 frames, so three photos make
	 * 30 frames, or six seconds.
	 */
	private static final int FPS = 5;
	private static final int SECONDS_PER_PHOTO = 2;

	private LinearLayout llPhotos;
	/**
	 * Current order of the photos; thumbnails, drag indexes and the video all follow it.
	 */
	private ArrayList<Uri> photoList = new ArrayList<Uri>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_photo);
		llPhotos = (LinearLayout) findViewById(R.id.llPhotos);
		findViewById(R.id.btnAddPhoto).setOnClickListener(this);
		findViewById(R.id.btnMakeVideo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddPhoto:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			startActivityForResult(intent, PICK_PHOTOS);
			break;

		case R.id.btnMakeVideo:
			// The empty check also stops the project folder from being made, since only the task
			// creates it.
			if (photoList.isEmpty()) {
				Toast.makeText(this, getString(R.string.pick_photos_first),
						Toast.LENGTH_SHORT).show();
			} else {
				// A copy is handed over, so reorders or new picks made while encoding do not
				// change the list the task walks.
				new MakeVideoTask(new ArrayList<Uri>(photoList)).execute();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PHOTOS || resultCode != RESULT_OK || data == null)
			return;
		// Several picks arrive in ClipData and a single pick only in getData. Both are appended,
		// so repeated picks add to the list instead of replacing it.
		ClipData clipData = data.getClipData();
		if (clipData != null) {
			for (int i = 0; i < clipData.getItemCount(); i++) {
				photoList.add(clipData.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			photoList.add(data.getData());
		}
		showPhotos();
	}

	private void showPhotos() {
		// Rebuilt from scratch so that each view's tag is its current index after any add or move.
		llPhotos.removeAllViews();
		for (int i = 0; i < photoList.size(); i++) {
			ImageView ivPhoto = new ImageView(this);
			// A photo that cannot be read gives a null bitmap, leaving an empty view that still
			// takes part in dragging.
			ivPhoto.setImageBitmap(decodeBitmap(photoList.get(i), THUMB_SIZE));
			ivPhoto.setTag(i);
			ivPhoto.setOnLongClickListener(this);
			ivPhoto.setOnDragListener(this);
			llPhotos.addView(ivPhoto, new LinearLayout.LayoutParams(THUMB_SIZE,
					THUMB_SIZE));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onLongClick(View v) {
		// The dragged view itself is passed as the local state, and onDrag reads its tag to learn
		// the source index. startDrag is deprecated from API 24, hence the suppression.
		v.startDrag(ClipData.newPlainText("", ""),
				new View.DragShadowBuilder(v), v, 0);
		return true;
	}

	/**
	 * Dropping a photo on another one's place moves it there.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		if (event.getAction() == DragEvent.ACTION_DROP) {
			int from = (Integer) ((View) event.getLocalState()).getTag();
			int to = (Integer) v.getTag();
			// Remove, then insert. With A, B, C, dropping A (from 0) on C (to 2) first gives B, C,
			// then B, C, A. Dropping C on A gives C, A, B.
			photoList.add(to, photoList.remove(from));
			showPhotos();
		}
		// Returns true for every event, including ACTION_DRAG_STARTED, so each thumbnail keeps
		// receiving events up to the drop.
		return true;
	}

	/**
	 * Decodes the photo at uri scaled down by a power of two while both sides stay at least size;
	 * null when it cannot be read.
	 */
	private Bitmap decodeBitmap(Uri uri, int size) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// For a 1200x900 photo at size 240 the sample stops at 2 (600x450), since 4 would give
			// 300x225. A photo 300 wide stays at 1.
			while (options.outWidth / (options.inSampleSize * 2) >= size
					&& options.outHeight / (options.inSampleSize * 2) >= size) {
				options.inSampleSize *= 2;
			}
			// The bounds pass used up the stream, so the photo is opened a second time for the
			// real decode.
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private class MakeVideoTask extends AsyncTask<Void, Void, File> {

		private ArrayList<Uri> photos;
		private ProgressDialog progressDialog;

		MakeVideoTask(ArrayList<Uri> photos) {
			this.photos = photos;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ListPhotoDragDropActivity.this,
					"", getString(R.string.making_video), true);
		}

		@Override
		protected File doInBackground(Void... params) {
			File dir = new File(Utils.project_dir);
			// The folder is made here, on the background thread, only once a video is actually
			// being made.
			dir.mkdirs();
			File videoFile = new File(dir, "Video_" + System.currentTimeMillis()
					+ ".mp4");
			try {
				SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(
						videoFile, FPS);
				// One RGB picture and one pixel buffer serve every photo; each photo overwrites
				// them before its frames are encoded.
				Picture picture = Picture.create(VIDEO_WIDTH, VIDEO_HEIGHT,
						ColorSpace.RGB);
				byte[] rgb = picture.getPlaneData(0);
				int[] pixels = new int[VIDEO_WIDTH * VIDEO_HEIGHT];
				for (Uri uri : photos) {
					// Unreadable photos are skipped and add no frames.
					Bitmap bitmap = decodeBitmap(uri, VIDEO_WIDTH);
					if (bitmap == null)
						continue;
					Bitmap.createScaledBitmap(bitmap, VIDEO_WIDTH, VIDEO_HEIGHT, true)
							.getPixels(pixels, 0, VIDEO_WIDTH, 0, 0, VIDEO_WIDTH,
									VIDEO_HEIGHT);
					// jcodec holds each colour as a signed byte: value - 128.
					for (int i = 0; i < pixels.length; i++) {
						// A channel of 255 becomes 127 and 0 becomes -128; the three bytes of
						// pixel i sit at 3 * i onward.
						rgb[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
						rgb[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
						rgb[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
					}
					for (int frame = 0; frame < FPS * SECONDS_PER_PHOTO; frame++) {
						encoder.encodeNativeFrame(picture);
					}
				}
				encoder.finish();
				return videoFile;
			} catch (IOException e) {
				e.printStackTrace();
				// A failed encode leaves no partial file behind, and the null result makes
				// onPostExecute show a toast.
				videoFile.delete();
				return null;
			}
		}

		@Override
		protected void onPostExecute(File videoFile) {
			// Runs on the main thread, so the dialog from onPreExecute can be dismissed and the
			// player started here.
			progressDialog.dismiss();
			if (videoFile == null) {
				Toast.makeText(ListPhotoDragDropActivity.this,
						getString(R.string.video_not_made), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent(getApplicationContext(),
					PlayVideoActivity.class);
			intent.putExtra("video_path", videoFile.getAbsolutePath());
			intent.putExtra("video_name", videoFile.getName());
			startActivity(intent);
		}
	}
}
