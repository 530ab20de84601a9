package com.kt.olleh.inapp;

import android.content.Context;

import com.kt.olleh.inapp.net.ResDIList;
import com.kt.olleh.inapp.net.ResDIListRecord;

import java.util.Vector;

/**
 * STAND-IN for the KT olleh in-app service, a billing service that can't be had here. It answers
 * unpaid: a purchase is answered through OnError unless a test's own call to setPay(true) makes it
 * pay. The item list holds the items a test gave it with setItems (none otherwise).
 */
public class InAppService {
	public static final String ERROR_NOT_PAID = "9001";
	static boolean sPay = false;
	static Vector<ResDIListRecord> sItems = new Vector<ResDIListRecord>();

	/** For tests only. */
	public static void setPay(boolean pay) {
		sPay = pay;
	}

	/** For tests only. */
	public static void setItems(Vector<ResDIListRecord> items) {
		sItems = items;
	}

	public static void purchase(Context context, String appId, String diId, OnInAppListener listener) {
		if (sPay)
			listener.OnResultPurchase(appId + "-" + diId + "-" + System.currentTimeMillis());
		else
			listener.OnError(ERROR_NOT_PAID, "purchase of " + diId + " was not paid");
	}

	public static void getDIAllList(Context context, String appId, OnInAppListener listener) {
		listener.OnResultAPI("getAllDiList", new ResDIList(sItems));
	}
}
