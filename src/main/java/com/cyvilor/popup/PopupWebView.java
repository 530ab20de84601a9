/*
 * A fixed-size popup whose only content is one web view, and touches on the page go to the
 * listener given to the constructor. setUpWebView clears only the memory cache, since false leaves
 * disk files, then loads the URL.
 */
package com.cyvilor.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.cyvilor.ui.InnerWebView;

/**
 * A popup window of a fixed size holding one web view, whose touches go to the given listener.
 */
public class PopupWebView extends PopupWindow {
	final InnerWebView mWebView;

	public PopupWebView(Context context, int width, int height, View.OnTouchListener touch) {
		super(width, height);
		mWebView = new InnerWebView(context);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.setOnTouchListener(touch);
		setContentView(mWebView);
	}

	public void setUpWebView(String url) {
		mWebView.clearCache(false);
		mWebView.loadUrl(url);
	}

	public void setDismissListener(PopupWindow.OnDismissListener l) {
		setOnDismissListener(l);
	}
}
