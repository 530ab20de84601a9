package com.android.vending.billing;

/** STAND-IN for Google Play in-app billing (see BillingService): the answer codes. */
public class Consts {
	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }

	/**
	 * Unlike the library's enum, this has no valueOf(int) mapping the market's integer codes.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
