/*
 * Checks the ad networks the frame listener drives, using ad views whose network name and unit ID
 * can be read. Unit IDs are set in ApplicationProperty before launch so that the views pick them
 * up. The second test reuses the popup web view and checks that its touches reach the engine from
 * its new place.
 */
package com.cyvilor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.GameHost;
import com.cyvilor.NativeFunction;
import com.cyvilor.stub.ad.OfferwallConnection;
import com.cyvilor.stub.ad.PlaceholderAdView;

import org.junit.Test;

import java.util.List;

public class AdsTest extends GameHost {
	@Test
	public void networksShowAndHide() throws Exception {
		ApplicationProperty.AdmobID = "admob-unit";
		ApplicationProperty.CaulyID = "cauly-unit";
		Activity activity = launch();
		// The offerwall is set up during launch with the Tapjoy ID and secret key from the
		// settings.
		assertEquals("tapjoy-app-id", OfferwallConnection.appId);
		assertEquals("tapjoy-secret-key", OfferwallConnection.secretKey);

		NativeFunction.FrameEventListener frame = NativeFunction.mFrameListener;
		frame.ShowAdmob(80, 48, 30);
		frame.ShowCauly(160, 96, 320, 50, 60);
		frame.ShowAdam(0, 0, 320, 50, 60);
		idle();
		List<PlaceholderAdView> ads = find(activity.getWindow().getDecorView(), PlaceholderAdView.class);
		// Only two views appear, AdMob and Cauly; the ShowAdam call adds none.
		assertEquals(2, ads.size());
		// Their order in the tree is not fixed, so the two are told apart by network name.
		PlaceholderAdView admob = ads.get(0).network.equals("AdMob") ? ads.get(0) : ads.get(1);
		PlaceholderAdView cauly = ads.get(0) == admob ? ads.get(1) : ads.get(0);
		assertEquals("admob-unit", admob.adUnitId);
		// The third ShowAdmob argument becomes the refresh interval, 30.
		assertEquals(30, admob.getRefreshInterval());
		assertEquals(x(80), ((RelativeLayout.LayoutParams) admob.getLayoutParams()).leftMargin);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) cauly.getLayoutParams();
		assertEquals(y(96), param.topMargin);
		assertEquals(x(320), param.width);
		assertEquals("cauly-unit", cauly.adUnitId);

		// Showing AdMob again moves the existing view instead of adding one: there are still two
		// views, and the same admob object now has the new top margin.
		frame.ShowAdmob(0, 96, 30);
		idle();
		assertEquals(2, find(activity.getWindow().getDecorView(), PlaceholderAdView.class).size());
		assertEquals(y(96), ((RelativeLayout.LayoutParams) admob.getLayoutParams()).topMargin);

		frame.HideAdmob();
		frame.HideCauly();
		idle();
		// Hiding takes the views out of the tree rather than only hiding them.
		assertTrue(find(activity.getWindow().getDecorView(), PlaceholderAdView.class).isEmpty());
	}

	@Test
	public void reusedPopupForwardsTouchesFromItsNewPlace() throws Exception {
		launch();
		CyvilorAdvertiseManager ads = (CyvilorAdvertiseManager) NativeFunction.mFrameListener;
		ads.CreatePopupWebView(0, 0, 200, 100, "http://localhost/a.htm");
		// The second call reuses the popup, now at x(400), y(240). A touch at the popup's own 0, 0
		// must reach the engine as 400 240, so touches are shifted by the popup's latest place,
		// not its first.
		ads.CreatePopupWebView(x(400), y(240), 200, 100, "http://localhost/b.htm");
		CyvilorAdvertiseManager.mPopupWebView.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		CyvilorAdvertiseManager.mPopupWebView.dismiss();
		assertTrue(engine().toString(), engine().contains("onPushEvent 1 0 400 240 0"));
	}
}
