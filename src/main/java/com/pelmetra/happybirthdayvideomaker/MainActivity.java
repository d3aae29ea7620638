/*
 * Home screen with four buttons: create a video, view created videos, share the app and browse
 * more apps. Each click stores the chosen action in id, then shows the interstitial ad if it has
 * loaded, or else runs the action at once. onAdClosed reads id to run the deferred action, so id
 * must be set before show() is called. The create path first requires more than 15 MiB of free
 * external storage.
 */
package com.pelmetra.happybirthdayvideomaker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelmetra.happybirthdayvideomaker.util.Utility;

import java.io.File;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MainActivity extends Activity implements View.OnClickListener {
	
	private TextView tvHeader;
	private InterstitialAd interstitial;
	/**
	 * Action picked by the last click. 101 marks create-video, and the other values are button
	 * view ids. It is read only in onAdClosed.
	 */
	private int id;
	File AudioFile;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// Runs after setContentView because loadAd, bindView and addListner all look up views in
		// main_layout.
		loadAd();
		bindView();
		addListner();

	}

	private void bindView() {
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		Utility.setHeaderFont(this, tvHeader);

	}

	private void addListner() {
		
		findViewById(R.id.btnCreateVideo).setOnClickListener(this);
		findViewById(R.id.btnViewVideo).setOnClickListener(this);
		findViewById(R.id.btnGetMore).setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);

	}

	/**
	 * Requests the banner ad, and creates and requests one interstitial when the activity is
	 * created.
	 */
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

				// After the ad, share and get-more show a Yes/No dialog rather than acting
				// directly as the no-ad path does. An id with no matching case does nothing.
				switch (id) {
				
				case 101:
					loadListPhotoDragActivity();
					break;
					
				case R.id.btnViewVideo:
					loadCreateVideoList();
					break;
					
				case R.id.btnShare:
					showShareDailog();
					break;
					
				case R.id.btnGetMore:
					showGetMoreDailog();
					break;
					
				}

			}
		});

	}
	
	/**
	 * Returns true only when free external storage is strictly greater than minMemSize bytes; any
	 * exception from StatFs yields false.
	 */
	protected static boolean isMemorySizeAvailableAndroid(long minMemSize) {
	     try
	         {
	             StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	             long sdAvailSize = 0;
	             // Below API 18 only the int getters exist, so each is cast to long before
	             // multiplying to keep a large product from overflowing int.
	             if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2)
	             {
	                 sdAvailSize = (long) stat.getAvailableBlocks()*(long) stat.getBlockSize();
	             }
	             else
	             {
	                 sdAvailSize = stat.getAvailableBlocksLong()* stat.getBlockSizeLong();
	             }
	             // Strictly greater: exactly minMemSize free bytes still returns false.
	             return sdAvailSize>minMemSize;
	         }
	         catch (Exception e)
	         {
	             e.printStackTrace();
	         }
	         return false;
	 }

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCreateVideo:
			// 1024*1024*15 = 15,728,640 bytes; the long cast on the first factor keeps the whole
			// product in long arithmetic.
			boolean isMemAvailable = isMemorySizeAvailableAndroid((long)1024*1024*15);
	         if(isMemAvailable)
	         {
	        	    // Set before show() so that onAdClosed knows to open the photo screen.
	        	    id=101;
	        	   if (interstitial != null && interstitial.isLoaded()) {
	   				interstitial.show();
	   			}
	        	   else
	        	   {
	      				loadListPhotoDragActivity();
	        	   }
	         }
	         else
	         {
	        	    // Not enough space: an information dialog whose OK listener does nothing
	        	    // beyond letting the dialog close.
	        	    AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
	     			mAlertDialog.setTitle(getString(R.string.memory_is_full));
	     			mAlertDialog
	     					.setMessage(getString(R.string.min_sdcard_size));
	     			mAlertDialog.setNeutralButton(getString(android.R.string.ok),
	     					new DialogInterface.OnClickListener() {
	     						@Override
	     						public void onClick(DialogInterface dialog, int which) {
	     						}
	     					});
	     			mAlertDialog.show();
	         }
			break;

		case R.id.btnGetMore:
			id = R.id.btnGetMore;
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
				
			} else {
				loadGetmore();
				
			}
			break;
			
		case R.id.btnViewVideo:
			id = R.id.btnViewVideo;
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
				
			} else {
				loadCreateVideoList();
			}
			break;
			
						
		
	case R.id.btnShare:
			id = R.id.btnShare;
			if (interstitial != null && interstitial.isLoaded()) {
			   interstitial.show();
			} else {
				loadshare();
		  }
		    break;
		  
		}

	}


private void loadshare() {
	// Plain-text share of the app name and a store link built from getPackageName(), so the link
	// follows the installed package id.
	Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
			"Get free  " + getString(R.string.app_name) 
					+ " at here : https://play.google.com/store/apps/details?id=" + getPackageName());
	shareIntent.setType("text/plain");
	startActivity(shareIntent);
}
	


/**
 * Opens a store search. If no app handles market: URIs, ActivityNotFoundException is caught and
 * logged and nothing else happens.
 */
private void loadGetmore() {
	Intent intentG = new Intent(Intent.ACTION_VIEW);
    intentG.setData(Uri.parse("market://search?q=pub:Example Apps"));
    try {
        startActivity(intentG);
    } catch (ActivityNotFoundException e) {
        e.printStackTrace();
    }
	
}





	/**
	 * Yes/No dialog built from custom_dialogc. Yes opens the store search, then dismisses; No only
	 * dismisses.
	 */
	private void showGetMoreDailog() {
		final Dialog builder = new Dialog(this, R.style.dialog);
		// requestFeature must come before setContentView, or Android throws.
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		builder.setContentView(R.layout.custom_dialogc);
		// The dialog is shown before its views are looked up. Its text and listeners are filled in
		// afterwards.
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
				loadGetmore();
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
	
	/**
	 * Same dialog layout as showGetMoreDailog, but Yes runs loadshare.
	 */
	private void showShareDailog() {
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		builder.setContentView(R.layout.custom_dialogc);
		builder.show();

		TextView tvTitle = (TextView) builder.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView) builder.findViewById(R.id.tv_message);
		tvMessage.setText("Share this application?");

		Button btnYes = (Button) builder.findViewById(R.id.btn_yes);
		Button btnNo = (Button) builder.findViewById(R.id.btn_no);
		btnYes.setText("Yes");
		btnNo.setText("No");
		btnYes.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadshare();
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
	
	/**
	 * Reached from the view-videos button, directly or after the ad closes.
	 */
	private void loadCreateVideoList() {
		Intent intent = new Intent(getApplicationContext(),
				CreatedVideoList.class);
		startActivity(intent);
	}
	
	/**
	 * The create-video action, reached only after the storage check passes.
	 */
	private void loadListPhotoDragActivity() {
		Intent intent = new Intent(getApplicationContext(),
				ListPhotoDragDropActivity.class);
		startActivity(intent);
	}
	

}
