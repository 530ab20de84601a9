/*
 * Connects to the offerwall as soon as it is constructed, passing the application context rather
 * than the activity, together with the ID and key.
 */
package com.cyvilor.ad;

import android.app.Activity;

import com.cyvilor.stub.ad.OfferwallConnection;

/** Connects the app to Tapjoy with its ID and secret key. */
public class TapjoyView {
	public TapjoyView(Activity activity, String appId, String secretKey) {
		OfferwallConnection.connect(activity.getApplicationContext(), appId, secretKey);
	}
}
