/*
 * Robolectric tests for the list of made videos. Each test points Utils.project_dir at a fresh
 * temporary folder holding one empty party.mp4, then opens CreatedVideoList and drives its grid
 * and long-press dialogs. They check which files are listed, that a missing folder is made, and
 * that the view, share and delete actions act on the file.
 */
package com.pelmetra.happybirthdayvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmetra.happybirthdayvideomaker.util.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CreatedVideoListTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File dir;
	private File video;
	private CreatedVideoList activity;
	private GridView gvAllVideo;

	@Before
	public void setUp() throws Exception {
		dir = temp.newFolder("videos");
		// Set before any activity is built, since the screen reads the folder when it is created.
		Utils.project_dir = dir.getPath();
		video = new File(dir, "party.mp4");
		assertTrue(video.createNewFile());
	}

	private void open() {
		activity = Robolectric.buildActivity(CreatedVideoList.class).setup().get();
		gvAllVideo = (GridView) activity.findViewById(R.id.gvAllVideo);
	}

	/** Long-presses the only entry and picks an action from the dialog. */
	private void longPressAndChoose(int actionId) {
		open();
		// The listener is called directly with position 0; with only party.mp4 in the folder, that
		// is the one entry.
		gvAllVideo.getOnItemLongClickListener().onItemLongClick(gvAllVideo, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(actionId).performClick();
	}

	@Test
	public void gridListsOnlyMp4FilesInAnyCase() throws Exception {
		assertTrue(new File(dir, "Cake.MP4").createNewFile());
		assertTrue(new File(dir, "notes.txt").createNewFile());
		open();
		assertEquals(2, gvAllVideo.getAdapter().getCount());
		// Compared as sets because the order of files in a folder listing is not fixed.
		assertEquals(new HashSet<Object>(Arrays.asList(video.getPath(), new File(dir, "Cake.MP4").getPath())),
				new HashSet<Object>(Arrays.asList(gvAllVideo.getAdapter().getItem(0), gvAllVideo.getAdapter().getItem(1))));
	}

	@Test
	public void missingFolderIsMadeAndGridIsEmpty() {
		File missing = new File(dir, "new");
		Utils.project_dir = missing.getPath();
		open();
		assertTrue(missing.isDirectory());
		// A folder made just now holds no files, so the grid is empty.
		assertEquals(0, gvAllVideo.getAdapter().getCount());
	}

	@Test
	public void viewActionOpensTheVideo() {
		longPressAndChoose(R.id.rlViewVideo);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(video), view.getData());
		assertEquals("video/*", view.getType());
	}

	@Test
	public void shareActionSendsTheFileThroughAChooser() {
		longPressAndChoose(R.id.rlShareVideo);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteRemovesFileAndEntry() {
		longPressAndChoose(R.id.rlDeleteVideo);
		// Delete does not act at once: a second dialog names the file and asks first.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("party.mp4", ((TextView) confirm.findViewById(R.id.tv_file_name)).getText().toString());
		confirm.findViewById(R.id.btn_delete).performClick();
		assertFalse(video.exists());
		assertEquals(0, gvAllVideo.getAdapter().getCount());
		assertEquals("Video is delete.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelKeepsFileAndEntry() {
		longPressAndChoose(R.id.rlDeleteVideo);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog without touching the file or the list.
		confirm.findViewById(R.id.btn_cancel).performClick();
		assertFalse(confirm.isShowing());
		assertTrue(video.exists());
		assertEquals(1, gvAllVideo.getAdapter().getCount());
	}
}
