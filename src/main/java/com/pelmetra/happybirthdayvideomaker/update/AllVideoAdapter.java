/*
 * Backs a grid of video files from a list of paths; each cell shows the file name and a thumbnail.
 * Thumbnails come from the shared CacheActivity cache, keyed by path, and are made from the video
 * only on a miss.
 */
package com.pelmetra.happybirthdayvideomaker.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetra.happybirthdayvideomaker.CacheActivity;
import com.pelmetra.happybirthdayvideomaker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One grid cell a video: its thumbnail and its file name.
 */
public class AllVideoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> allVideoList;

	public AllVideoAdapter(Context context, ArrayList<String> allVideoList) {
		this.context = context;
		this.allVideoList = allVideoList;
	}

	@Override
	public int getCount() {
		return allVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the path string itself, which callers read back as the item.
		return allVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when one is given; otherwise it inflates one without attaching
		// it, since the grid adds it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_all_video, parent, false);
		}
		String path = allVideoList.get(position);
		((TextView) convertView.findViewById(R.id.tvVideoName))
				.setText(new File(path).getName());

		Bitmap bmThumbnail = CacheActivity.getBitmapFromMemCache(path);
		if (bmThumbnail == null) {
			bmThumbnail = ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Images.Thumbnails.MINI_KIND);
			// A null thumbnail, from a file that cannot be read, is not cached, so it is tried
			// again on the next bind.
			if (bmThumbnail != null) {
				CacheActivity.addBitmapToMemoryCache(path, bmThumbnail);
			}
		}
		((ImageView) convertView.findViewById(R.id.ivThumb))
				.setImageBitmap(bmThumbnail);
		return convertView;
	}
}
