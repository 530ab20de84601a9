/*
 * Unlike the library's BillingService, an Android Service talking to the market app, this plain
 * class answers each call at once through ResponseHandler, and its signature is a bare digest that
 * the market never signed.
 */
package com.android.vending.billing;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * STAND-IN for Google Play in-app billing, a billing service that can't be had here. It answers
 * unpaid: every purchase request is answered RESULT_USER_CANCELED unless a test's own call to
 * setPurchaseAnswer sets another answer. RESULT_OK then delivers PURCHASED with a signed data
 * record built from the request and a signature computed from that data.
 */
public class BillingService {
	static Consts.ResponseCode sPurchaseAnswer = Consts.ResponseCode.RESULT_USER_CANCELED;

	/** For tests only: the answer to the next purchase requests. */
	public static void setPurchaseAnswer(Consts.ResponseCode answer) {
		sPurchaseAnswer = answer;
	}

	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public class RestoreTransactions {
	}

	Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.deliver(o -> o.onBillingSupported(true));
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		final RequestPurchase request = new RequestPurchase(productId, developerPayload);
		final Consts.ResponseCode answer = sPurchaseAnswer;
		ResponseHandler.deliver(o -> o.onRequestPurchaseResponse(request, answer));
		if (answer == Consts.ResponseCode.RESULT_OK) {
			final long time = System.currentTimeMillis();
			final String data = "{\"packageName\":\"" + mContext.getPackageName() + "\",\"productId\":\"" + productId
					+ "\",\"purchaseTime\":" + time + ",\"purchaseState\":0,\"developerPayload\":\"" + developerPayload + "\"}";
			final String signature = sign(data);
			ResponseHandler.deliver(o -> o.onPurchaseStateChange(Consts.PurchaseState.PURCHASED, productId, 1, time,
					developerPayload, data, signature));
		}
		return true;
	}

	public boolean restoreTransactions() {
		final RestoreTransactions request = new RestoreTransactions();
		ResponseHandler.deliver(o -> o.onRestoreTransactionsResponse(request, Consts.ResponseCode.RESULT_OK));
		return true;
	}

	/**
	 * Empty here; the library's unbind releases its market connection.
	 */
	public void unbind() {
	}

	/** Base64 of the data's SHA-256 digest. */
	static String sign(String data) {
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
