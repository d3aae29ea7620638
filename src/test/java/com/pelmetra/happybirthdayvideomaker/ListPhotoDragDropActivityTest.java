/*
 * Robolectric tests for picking, reordering and making a video from photos. Each photo is a real
 * PNG, 300 pixels high, whose width identifies it, and thumbnails are told apart by their bitmap
 * width. Videos go to a temporary folder set in setUp, and the video test reads the result back
 * with jcodec's MP4 demuxer.
 */
package com.pelmetra.happybirthdayvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.DragEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmetra.happybirthdayvideomaker.util.Utils;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ListPhotoDragDropActivityTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ListPhotoDragDropActivity activity;
	private LinearLayout llPhotos;

	@Before
	public void setUp() {
		Utils.project_dir = new File(temp.getRoot(), "videos").getPath();
		activity = Robolectric.buildActivity(ListPhotoDragDropActivity.class).setup().get();
		llPhotos = (LinearLayout) activity.findViewById(R.id.llPhotos);
	}

	/** Writes a PNG whose width tells it apart, and returns its Uri. */
	private Uri photo(int width) throws Exception {
		File file = temp.newFile("photo" + width + ".png");
		// At widths of 300 to 600 and height 300, halving would drop the height below 240, so
		// thumbnails decode at full size and keep the width written here.
		ImageIO.write(new BufferedImage(width, 300, BufferedImage.TYPE_INT_RGB), "png", file);
		return Uri.fromFile(file);
	}

	/** Picks the photos through the system picker, as a user does. */
	private void pick(int... widths) throws Exception {
		activity.findViewById(R.id.btnAddPhoto).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		// The first photo starts the ClipData and the rest are added, as a multi-pick returns
		// them.
		ClipData clip = ClipData.newRawUri("", photo(widths[0]));
		for (int i = 1; i < widths.length; i++) {
			clip.addItem(new ClipData.Item(photo(widths[i])));
		}
		Intent result = new Intent();
		result.setClipData(clip);
		// Hands the result back as if the picker had finished, which runs onActivityResult.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
	}

	private int thumbnailWidth(int index) {
		ImageView ivPhoto = (ImageView) llPhotos.getChildAt(index);
		return ((BitmapDrawable) ivPhoto.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void pickedPhotosShowInPickedOrder() throws Exception {
		pick(300, 600);
		assertEquals(2, llPhotos.getChildCount());
		assertEquals(300, thumbnailWidth(0));
		assertEquals(600, thumbnailWidth(1));
	}

	@Test
	public void droppingAPhotoMovesItToThatPlace() throws Exception {
		pick(300, 400, 600);
		DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
				.setLocalState(llPhotos.getChildAt(0)).build();
		// Drops the first thumbnail on the third, so the order 300, 400, 600 becomes 400, 600,
		// 300.
		llPhotos.getChildAt(2).dispatchDragEvent(drop);
		assertEquals(400, thumbnailWidth(0));
		assertEquals(600, thumbnailWidth(1));
		assertEquals(300, thumbnailWidth(2));
	}

	@Test
	public void makeVideoWritesMp4OfPhotosAndOpensPlayer() throws Exception {
		pick(300, 400, 600);
		activity.findViewById(R.id.btnMakeVideo).performClick();
		Intent player = null;
		// The video is made on a background thread. This loop polls for up to 600 * 50 ms = 30 s,
		// idling the main looper each time so onPostExecute can run and start the player.
		for (int i = 0; i < 600 && player == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			player = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(PlayVideoActivity.class.getName(), player.getComponent().getClassName());
		File[] videos = new File(Utils.project_dir).listFiles();
		// Exactly one file shows that the folder was made and holds only the new video.
		assertEquals(1, videos.length);
		assertTrue(videos[0].getName().endsWith(".mp4"));
		assertEquals(videos[0].getAbsolutePath(), player.getStringExtra("video_path"));
		assertEquals(videos[0].getName(), player.getStringExtra("video_name"));

		MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(videos[0]));
		assertEquals(1, demuxer.getVideoTracks().size());
		// Five frames a second, two seconds a photo.
		assertEquals(3 * 10, demuxer.getVideoTracks().get(0).getMeta().getTotalFrames());
	}

	@Test
	public void makeVideoWithoutPhotosAsksForThem() {
		activity.findViewById(R.id.btnMakeVideo).performClick();
		assertEquals("Add photos first.", ShadowToast.getTextOfLatestToast());
		// No folder means making a video never started.
		assertTrue(!new File(Utils.project_dir).exists());
	}
}
