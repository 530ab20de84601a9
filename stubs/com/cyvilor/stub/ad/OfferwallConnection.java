package com.cyvilor.stub.ad;

import android.content.Context;

/**
 * STAND-IN for the Tapjoy SDK's connect call, which can't be had here: it records the connection
 * it was asked for and contacts no server.
 */
public class OfferwallConnection {
	public static String appId;
	public static String secretKey;

	public static void connect(Context context, String id, String key) {
		appId = id;
		secretKey = key;
	}
}
