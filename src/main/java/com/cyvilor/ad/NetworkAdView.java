/*
 * Wraps one placeholder ad view and the layout it lives in. Show and Hide may be called from any
 * thread, because both post their work to the UI thread of the activity that owns the layout. The
 * layout's context must therefore be an Activity.
 */
package com.cyvilor.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.stub.ad.PlaceholderAdView;

/**
 * One ad network's view in the game screen: Show places it at a content position scaled to the
 * screen, Hide takes it away.
 */
class NetworkAdView {
	static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

	final RelativeLayout layout;
	final PlaceholderAdView view;

	NetworkAdView(RelativeLayout layout, String network, String id, int color) {
		this.layout = layout;
		this.view = new PlaceholderAdView(layout.getContext(), network, id, color);
	}

	/** width or height WRAP_CONTENT keeps the network's own size. */
	public void Show(final int left, final int top, final int width, final int height, final int time) {
		((Activity) layout.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Positive sizes are scaled from content to screen: width 320 with content width
				// 480 on a 720-pixel screen gives 480. Zero or negative values, such as
				// WRAP_CONTENT, pass through unchanged.
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						width > 0 ? width * ApplicationProperty.iScreenWidth / ApplicationProperty.iContentsWidth : width,
						height > 0 ? height * ApplicationProperty.iScreenHeight / ApplicationProperty.iContentsHeight : height);
				param.leftMargin = left * ApplicationProperty.iScreenWidth / ApplicationProperty.iContentsWidth;
				param.topMargin = top * ApplicationProperty.iScreenHeight / ApplicationProperty.iContentsHeight;
				view.setRefreshInterval(time);
				// The first Show adds the view; later calls only move it, so it is never added
				// twice.
				if (view.getParent() == null)
					layout.addView(view, param);
				else
					view.setLayoutParams(param);
				view.setVisibility(View.VISIBLE);
				view.bringToFront();
			}
		});
	}

	public void Hide() {
		((Activity) layout.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view is detached, not just hidden, so the next Show adds it again.
				layout.removeView(view);
			}
		});
	}
}
