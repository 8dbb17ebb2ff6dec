package com.garvotec.manager.hd.explorer;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Puts a banner into the ads layout and hands the fragment's pause, resume and destroy on to it.
 */
public class AdmobHelper {
	Activity activity;
	AdView adView;

	public AdmobHelper(Activity activity) {
		this.activity = activity;
	}

	// The content views need nothing here: the layout keeps the ads area below them.
	public void displayBanner(LinearLayout layoutAds, ArrayList<View> views) {
		adView = new AdView(activity);
		layoutAds.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void onPause() {
		adView.pause();
	}

	public void onResume() {
		adView.resume();
	}

	public void onDestroy() {
		adView.destroy();
	}
}
