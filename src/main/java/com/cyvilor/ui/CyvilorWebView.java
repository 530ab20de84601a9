/*
 * Shows a web page inside a transparent scroll view that wraps one InnerWebView of a fixed pixel
 * size. Create builds the progress dialog and the inner view, and setUpWebView then loads a URL.
 * The page client shows the spinner while pages load and keeps the scroll position for anchor
 * links. It also routes link clicks: unless CyvilorAdvertiseManager forces in-place loading or the
 * link is the banner URL itself, the click is recorded there and the link opens in an external
 * viewer a second later. The chrome client replaces JavaScript alert and confirm boxes with native
 * dialogs.
 */
package com.cyvilor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.CyvilorSystem;
import com.cyvilor.ad.CyvilorAdvertiseManager;

import java.util.Timer;
import java.util.TimerTask;

public class CyvilorWebView extends ScrollView {

	/**
	 * Titles every JavaScript dialog with displayTitle, which stays the app name because
	 * onReceivedTitle ignores page titles.
	 */
	private class PopupWebViewChromClient extends WebChromeClient {
		public String displayTitle = ApplicationProperty.AppName;
		@Override
		public void onReceivedTitle(WebView view, String title) {
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning true below tells the WebView this dialog handles the alert; the dialog
			// cannot be cancelled, so OK always calls confirm and the page's script resumes.
			new AlertDialog.Builder(mContext).setTitle(displayTitle)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					result.confirm();
					mWebView.requestFocus();
				}
			})
			.setCancelable(false)
			.create()
			.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Both buttons resolve the JsResult and the dialog cannot be dismissed any other way,
			// so the script's confirm call always ends with true or false.
			new AlertDialog.Builder(mContext)	
												.setTitle(displayTitle)
												.setMessage(message)
												.setPositiveButton(android.R.string.ok,
														new AlertDialog.OnClickListener() {
															public void onClick(DialogInterface dialog,
																	int which) {
																result.confirm();
																mWebView.requestFocus();
															}
												})
												.setNegativeButton(android.R.string.cancel,
														new AlertDialog.OnClickListener() {
															public void onClick(DialogInterface dialog,
																	int which) {
																result.cancel();
																mWebView.requestFocus();
															}
												})
												.setCancelable(false)
												.create()
												.show();

			return true;
		}
	}

	private class PopupWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("PopupWebViewClient", "shouldOverrideUrlLoading : " + url + "|"  + CyvilorAdvertiseManager.bForceOverrideURL);
			// Opens the link externally only when the flag is off and the URL is not bannerURL;
			// otherwise it loads inside this view. The method always returns true, so the WebView
			// never loads the link on its own.
			if (CyvilorAdvertiseManager.bForceOverrideURL == false && !url.equals(CyvilorAdvertiseManager.bannerURL)) {
				CyvilorSystem.GetActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The task runs on the shared timer's thread one second later; it first
						// sets mWebAdClickTime and mWebAdClicked for the ad manager and then
						// starts the viewer.
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								CyvilorAdvertiseManager.mWebAdClickTime = System.currentTimeMillis();
								CyvilorAdvertiseManager.mWebAdClicked = true;
								Uri uri = Uri.parse(url);
						        Intent intent =  new Intent(Intent.ACTION_VIEW , uri);
						        CyvilorSystem.GetActivity().startActivity(intent);
							}
						}, 1000);
					}
				});
			}
			else
				view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mSpinner.dismiss();
			
			// For a URL with a fragment, scrolls this outer view to the inner view's own scroll
			// offset; an anchor that left the page at 0,640 moves the wrapper to 0,640 as well.
			if(url.contains("#")){
				int x=((InnerWebView)view).xpos();
				int y=((InnerWebView)view).vpos();
        
				CyvilorWebView.this.scrollTo(x, y);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}
	
	/* Web, View interface */
	private InnerWebView mWebView;
	
	/* Popup progress box */
	private ProgressDialog mSpinner;
	private Context mContext = null;

	RelativeLayout.LayoutParams mPopupViewParams = null;
	RelativeLayout.LayoutParams mWebViewParams = null;
	
	/* Popup URL */
	String mUrl = null;
	
	static String TAG = "CyvilorWebView";
	static final RelativeLayout.LayoutParams FILL = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	
	/**
	 * One daemon timer thread shared by every instance and used for all delayed link openings.
	 */
	static Timer timer = new Timer(true);
	
	public CyvilorWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CyvilorWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only this constructor builds the spinner and the inner web view; the two layout constructors
	 * leave them unset, so setUpWebView and destroy need an instance made here.
	 */
	public CyvilorWebView(Context context, int nWidth, int nHeight) {
		super(context);
		Create(context, nWidth, nHeight);
	}
	
	void Create(Context context, int nWidth, int nHeight) {
		mContext = context;
		
		mSpinner = new ProgressDialog(mContext);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		// The background is cleared both before and after the inner view is added, leaving the
		// wrapper transparent behind the page.
		setFadingEdgeLength(0);
		setBackgroundColor(Color.TRANSPARENT);
		setBackgroundResource(0);
		
		CreateWebview(nWidth, nHeight);
		
		setBackgroundDrawable(null);
		setFocusable(true);
	}
	
	void CreateWebview(int nWidth, int nHeight) {
		// Width and height come from the caller in pixels, and the zero margins place the inner
		// view at the wrapper's top-left corner.
		mWebViewParams = new RelativeLayout.LayoutParams(0, 0);
		mWebViewParams.leftMargin = 0;
		mWebViewParams.topMargin = 0;
		mWebViewParams.width = nWidth;
		mWebViewParams.height = nHeight;
		
		mWebView = new InnerWebView(mContext);
		mWebView.setWebViewClient(new PopupWebViewClient());
		mWebView.setWebChromeClient(new PopupWebViewChromClient());
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus();
		
		this.addView(mWebView, mWebViewParams);
	}

	/** Frees the inner web view; call once this view is removed for good. */
	public void destroy() {
		mWebView.destroy();
	}

	public void setUpWebView(String url) {
		mUrl = url;
		// clearCache(false) drops the in-memory cache but keeps disk files; the load that follows
		// triggers onPageStarted and so shows the spinner.
		mWebView.clearCache(false);
		mWebView.loadUrl(mUrl);
	}
}
