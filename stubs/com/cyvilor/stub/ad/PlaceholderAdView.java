package com.cyvilor.stub.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * STAND-IN for the ad views of the AdMob, Cauly and Adam SDKs, which can't be had here: a visible
 * solid placeholder with the network's name on it. It fetches no ads.
 */
public class PlaceholderAdView extends TextView {
	public final String network;
	public final String adUnitId;
	int refreshInterval;

	public PlaceholderAdView(Context context, String network, String adUnitId, int color) {
		super(context);
		this.network = network;
		this.adUnitId = adUnitId;
		setText(network);
		setTextColor(Color.WHITE);
		setBackgroundColor(color);
		setGravity(Gravity.CENTER);
	}

	/** Seconds between two ads. */
	public void setRefreshInterval(int seconds) {
		refreshInterval = seconds;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}
}
