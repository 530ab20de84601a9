/*
 * Shows ads over a game's RelativeLayout: a web banner or popup placed in content coordinates and
 * scaled to the screen, plus optional third-party ad views created only when their IDs are
 * configured. Public Show/Hide/Release methods may be called from any thread, since they post view
 * work through runOnUiThread. Static fields are shared between these methods and
 * BannerWebViewClient: bannerURL and bForceOverrideURL decide which links load in place, and the
 * web-click flag and time are set when a link is handed to the browser. The constructor registers
 * the instance as the native frame event listener.
 */
package com.cyvilor.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.CyvilorSystem;
import com.cyvilor.NativeFunction;
import com.cyvilor.popup.PopupWebView;
import com.cyvilor.ui.CyvilorWebView;
import com.cyvilor.ui.InnerWebView;

import java.util.Timer;
import java.util.TimerTask;

public class CyvilorAdvertiseManager implements NativeFunction.FrameEventListener {
	/**
	 * Daemon timer, so pending tasks do not keep the process alive; static, so all instances share
	 * its one worker thread.
	 */
	static Timer 				timer = new Timer(true);

	/**
	 * Last URL passed to ShowBanner, or its asset path; BannerWebViewClient compares links against
	 * it exactly.
	 */
	public static String bannerURL;
	public static InnerWebView					mBannerView = null;
	public static PopupWebView 				mPopupWebView = null;
	/** Where mPopupWebView stands now; its touch listener offsets by these, so a reused popup reports from its new place. */
	static int 									mPopupLeft, mPopupTop;
	/**
	 * Written by the banner client's delayed task just before the browser intent starts, so other
	 * code can tell that a web ad was clicked and when.
	 */
	public static long 							mWebAdClickTime;
	public static long 							mAdClickTime;	
	public static boolean 							mWebAdClicked 	= false;	
	public static boolean 							mAdClicked 	= false;
	/**
	 * When true, every link loads inside the banner view and none goes to the browser.
	 */
	public static boolean 								bForceOverrideURL = false;
	TapjoyView 			tapjoy 		= null;
	AdmobAdView 			admob 	= null;
	AdamAdView			adam 	= null;	
	CaulyAdView			cauly	= null;
	CyvilorWebView mPopupWebView2 = null;
	final Activity 				context;
	final RelativeLayout 		layout;	
	/**
	 * Screen rectangle shared by the banner views: ShowBanner fills it and HideBanner zeros it, so
	 * any view holding it is resized along with it.
	 */
	RelativeLayout.LayoutParams mBannerParam;
	
	public CyvilorAdvertiseManager(Activity activity, RelativeLayout layout)  {
		NativeFunction.setFrameEventListener(this);
		// Made here as well, so ShowBanner and HideBanner can write it before CreateWebView ever
		// runs.
		mBannerParam 				= new RelativeLayout.LayoutParams(0, 0);
		
		this.context				= activity;
		this.layout 				= layout;
		if(ApplicationProperty.bUseTapjoy)
		{
			this.tapjoy 			= new TapjoyView(activity, ApplicationProperty.TapjoyID, ApplicationProperty.TapjoySecrectKey);
		}

		// A null wrapper turns the matching Show and Hide calls into no-ops.
		if(ApplicationProperty.AdmobID != null)
		{
			this.admob 			= new AdmobAdView(layout);
		}

		if(ApplicationProperty.AdamID != null)
		{
			this.adam 				= new AdamAdView(layout);
		}

		if(ApplicationProperty.CaulyID != null)
		{
			this.cauly 				= new CaulyAdView(layout);
		}
	}
	
	/**
	 * Builds a fresh view on every call, so the layout holds at most one; it is sized by width and
	 * height and placed by mBannerParam. It must run on the UI thread.
	 */
	void CreatePopupWebView2(int left, int top, int width, int height, String url)
	{
		if(mPopupWebView2 == null)
		{
			mPopupWebView2 	= new CyvilorWebView(layout.getContext(), width, height);
			layout.addView(mPopupWebView2);
			
		}
		else
		{
			// Removed from the layout before destroy, so the layout never keeps a destroyed
			// WebView.
			layout.removeView(mPopupWebView2);
			mPopupWebView2.destroy();
			mPopupWebView2 	= new CyvilorWebView(layout.getContext(), width, height);
			layout.addView(mPopupWebView2);	
		}
		mPopupWebView2.setUpWebView(url);
		mPopupWebView2.setLayoutParams(mBannerParam);
		mPopupWebView2.setVisibility(View.VISIBLE);
		mPopupWebView2.requestFocus();
		mPopupWebView2.bringToFront();	
	}
	
	/**
	 * Reuses the popup while it is showing and only moves it and loads the new URL.
	 */
	void CreatePopupWebView(int left, int top, int width, int height, String url)
	{
		if(mPopupWebView == null)
		{
			mPopupWebView 	= new PopupWebView(layout.getContext(), width, height, 	new View.OnTouchListener() 
																			{
																				public boolean onTouch(View v, MotionEvent event) {
																					// forward the touch to the native side in layout coordinates
																					event.offsetLocation(mPopupLeft, mPopupTop);
																					CyvilorSystem.onPushTouchEvent(event);
																					// Returning false lets the popup's WebView handle
																					// the same touch as well.
																					return false;
																				}          
																			});
			mPopupWebView.setDismissListener(new PopupWindow.OnDismissListener()
																			{
				public void onDismiss() {
					// After any dismissal, the next call builds a new popup.
					mPopupWebView = null;
				}
			});
		}
		
		mPopupLeft = left;
		mPopupTop = top;
		mPopupWebView.setUpWebView(url);
		// With LEFT|TOP gravity, left and top are pixel offsets from the window's top-left corner.
		mPopupWebView.showAtLocation(layout, Gravity.LEFT | Gravity.TOP, left, top);
	}
	
	/**
	 * Builds the banner only once, hidden and zero-sized; later calls do nothing.
	 */
	void CreateWebView() {
		if(mBannerView == null)
		{	
			mBannerView 	= new InnerWebView(layout.getContext());

			WebSettings ws 							= mBannerView.getSettings();
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			ws.setJavaScriptEnabled(true);
			ws.setSupportZoom(false);
			
			mBannerView.setWebViewClient(new BannerWebViewClient());
			mBannerView.setVisibility(View.INVISIBLE);
			// Renders the page at 100 percent, not the WebView's fitted default.
			mBannerView.setInitialScale(100);    
			mBannerView.setScrollbarFadingEnabled(false);
			mBannerView.setVerticalScrollBarEnabled(false);
			mBannerView.setHorizontalScrollBarEnabled(false);
			mBannerView.setFocusable(true);
			
			mBannerParam 				= new RelativeLayout.LayoutParams(0, 0);
			mBannerParam.leftMargin	= 0;
			mBannerParam.topMargin	= 0;
			mBannerParam.width		= 0;
			mBannerParam.height		= 0;
			layout.addView(mBannerView, mBannerParam);
		}
	}
	
	/**
	 * Hides the views rather than removing them; clearCache(false) drops only the in-memory cache
	 * and keeps disk files.
	 */
	void ReleaseWebView() {
		if(mBannerView != null)
		{
			mBannerView.setVisibility(View.INVISIBLE);
			mBannerView.clearCache(false);
		}
		if(mPopupWebView2 != null)
		{
			mPopupWebView2.setLayoutParams(mBannerParam);
			mPopupWebView2.setVisibility(View.INVISIBLE);		
		}
		if(mPopupWebView != null)
		{
			mPopupWebView.dismiss();
		}
	}
	
	/**
	 * URL and override flag are stored at once on the calling thread, and the layout work is
	 * posted to the UI thread.
	 */
	public void ShowBanner(final int l, final int t, final int w, final int h, String url, boolean bUseLocalResource, boolean bOverrideURL) {
		bForceOverrideURL = bOverrideURL;
		bannerURL 					= url;
		if(bUseLocalResource)
			bannerURL 				= "file:///android_asset/" + url + ".htm";
		context.runOnUiThread(new Runnable() 
								{
									@Override
									public void run() 
									{
										// scale content coordinates to screen coordinates
										mBannerParam.leftMargin	= l * ApplicationProperty.iScreenWidth / ApplicationProperty.iContentsWidth;
										// Multiplying before dividing limits integer truncation:
										// with content width 480 and screen 720, l = 100 gives 100
										// * 720 / 480 = 150. The content sizes must be nonzero.
										mBannerParam.topMargin	= t * ApplicationProperty.iScreenHeight / ApplicationProperty.iContentsHeight;
										mBannerParam.width			= w * ApplicationProperty.iScreenWidth / ApplicationProperty.iContentsWidth;
										mBannerParam.height		= h * ApplicationProperty.iScreenHeight / ApplicationProperty.iContentsHeight;
										CreatePopupWebView2(	mBannerParam.leftMargin, mBannerParam.topMargin, 
																		mBannerParam.width, mBannerParam.height, bannerURL);
									}
								});
    }
	
	public void HideBanner() {
		context.runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									// Zeroed on the UI thread, as the views holding it are laid out there.
									mBannerParam.leftMargin 	= 0;
									mBannerParam.topMargin 		= 0;
									mBannerParam.width 		= 0;
									mBannerParam.height 		= 0;
									if(mBannerView != null)
									{
										mBannerView.setLayoutParams( mBannerParam );
										mBannerView.setVisibility(View.INVISIBLE);
									}
									if(mPopupWebView2 != null)
									{
										mPopupWebView2.setLayoutParams( mBannerParam );
										mPopupWebView2.setVisibility(View.INVISIBLE);
									}
									if(mPopupWebView != null)
									{
										mPopupWebView.dismiss();
									}
								}
							} );
    }
	/**
	 * Posted because ReleaseWebView touches views, which must happen on the UI thread.
	 */
	public void ReleaseBanner() {
		context.runOnUiThread(new Runnable() 
								{
									@Override
									public void run() 
									{
										ReleaseWebView();
									}
								});
    }

	/**
	 * Each Show and Hide below passes its arguments to the matching wrapper.
	 */
	public void ShowAdmob(int left, int top, int time) {
		if(admob != null)
			admob.ShowAdmob(left, top, time);
    }

	public void HideAdmob() {
		if(admob != null)
			admob.HideAdmob();
    }

	public void ShowCauly(int left, int top, int width, int height, int time) {
		if(cauly != null)
			cauly.Show(left, top, width, height, time);
    }

	public void HideCauly() {
		if(cauly != null)
			cauly.Hide();
    }

	public void ShowAdam(int left, int top, int width, int height, int time) {
		if(adam != null)
			adam.ShowAdam(left, top, width, height, time);
    }

	public void HideAdam() {
		if(adam != null)
			adam.HideAdam();
    }

	/**
	 * Returns 0 on every call.
	 */
	public int GetAdState() {
		return 0;
	}

	class BannerWebViewClient extends WebViewClient {
        // Loads the banner itself in place; other links open in the external browser after a delay
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        	Log.w(	"BannerWebViewClient", "shouldOverrideUrlLoading URL = " + url);

    		// Only the banner's own URL, exactly as given, loads in place.
    		if(bForceOverrideURL || url.equals(bannerURL))
        	{
    			view.loadUrl(url);
        	}
    		else
    		{
    			CyvilorSystem.GetActivity().runOnUiThread(new Runnable() 
    			{
    				@Override
    				public void run() 
    				{
    					// Opens the link after 1000 ms; the task runs on the timer's own thread,
    					// not the UI thread.
    					timer.schedule(new TimerTask() 
    										{
    											@Override
    											public void run() 
    											{
    												mWebAdClickTime		= System.currentTimeMillis();
    												mWebAdClicked 			= true;
    												Uri uri 					= Uri.parse(url);
    												Intent intent 		= new Intent(Intent.ACTION_VIEW, uri);
    												context.startActivity(intent);
    											}
    									}, 1000);
    					
    				}
    			});
    		}
    		
    		// True in both branches, so the WebView never loads the URL itself beyond the explicit
    		// loadUrl.
    		return true;
        }
	}

	class BannerChromeClient extends WebChromeClient {

		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, final Message resultMsg) {
        	Log.w(	"BannerChromeClient", "onCreateWindow : " + dialog + " : " + userGesture + " : " + mBannerView + " =? " + view);
			return false;
		}
	}
}
