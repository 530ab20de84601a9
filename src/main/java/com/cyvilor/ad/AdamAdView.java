/*
 * Adam's ad view; it is shown at a content-space position and size with a refresh time, through
 * NetworkAdView.
 */
package com.cyvilor.ad;

import android.widget.RelativeLayout;

import com.cyvilor.ApplicationProperty;

public class AdamAdView extends NetworkAdView {
	public AdamAdView(RelativeLayout layout) {
		super(layout, "Adam", ApplicationProperty.AdamID, 0xFFE65100);
	}

	public void ShowAdam(int left, int top, int width, int height, int time) {
		Show(left, top, width, height, time);
	}

	public void HideAdam() {
		Hide();
	}
}
