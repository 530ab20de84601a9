/*
 * AdMob's ad view; Show keeps the network's own size by passing WRAP_CONTENT for width and height.
 */
package com.cyvilor.ad;

import android.widget.RelativeLayout;

import com.cyvilor.ApplicationProperty;

public class AdmobAdView extends NetworkAdView {
	public AdmobAdView(RelativeLayout layout) {
		super(layout, "AdMob", ApplicationProperty.AdmobID, 0xFF2E7D32);
	}

	public void ShowAdmob(int left, int top, int time) {
		Show(left, top, WRAP, WRAP, time);
	}

	public void HideAdmob() {
		Hide();
	}
}
