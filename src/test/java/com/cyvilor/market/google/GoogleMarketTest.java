/*
 * Runs purchases through the GoogleMarket activity against the BillingService in stubs, whose
 * answer a test picks with setPurchaseAnswer. Requests go in through
 * NativeFunction.mMarketListener. Outcomes are read from the engine's call strings as
 * nativePuchaseCancel, as nativePuchaseFail with a code, or as nativePuchaseComplete.
 */
package com.cyvilor.market.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.Consts.ResponseCode;
import com.cyvilor.GameHost;
import com.cyvilor.NativeFunction;

import org.junit.Test;

import java.util.Collections;

public class GoogleMarketTest extends GameHost {
	@Test
	public void purchaseIsCancelledByDefault() throws Exception {
		launch();
		// The billing service's default answer, user cancelled, reaches the engine as a cancel
		// only, never as a completion.
		NativeFunction.mMarketListener.OnRequestPayment("gem_100");
		idle();
		assertTrue(engine().contains("nativePuchaseCancel"));
		assertFalse(engine().contains("nativePuchaseComplete"));
	}

	@Test
	public void eachFailureCodeReachesTheEngine() throws Exception {
		launch();
		ResponseCode[] codes = { ResponseCode.RESULT_ERROR, ResponseCode.RESULT_SERVICE_UNAVAILABLE,
				ResponseCode.RESULT_BILLING_UNAVAILABLE, ResponseCode.RESULT_ITEM_UNAVAILABLE, ResponseCode.RESULT_DEVELOPER_ERROR };
		// Each failure code maps to its own negative number in this table's order: RESULT_ERROR to
		// -1, RESULT_SERVICE_UNAVAILABLE to -2, and so on to RESULT_DEVELOPER_ERROR at -5.
		for (int i = 0; i < codes.length; i++) {
			BillingService.setPurchaseAnswer(codes[i]);
			NativeFunction.mMarketListener.OnRequestPayment("gem_100");
			idle();
			assertTrue(engine().contains("nativePuchaseFail " + -(i + 1)));
		}
	}

	@Test
	public void paidPurchaseKeepsSignedDataAndCompletes() throws Exception {
		launch();
		BillingService.setPurchaseAnswer(ResponseCode.RESULT_OK);
		// The order ID goes out as the developer payload and comes back inside the signed data.
		NativeFunction.mMarketListener.OnRequestPaymentTransation("gem_100", "order-7");
		idle();
		NativeFunction.GoogleMarketListener market = NativeFunction.mGoogleMarketListener;
		assertTrue(market.GetSignedData().contains("\"productId\":\"gem_100\""));
		assertTrue(market.GetSignedData().contains("\"developerPayload\":\"order-7\""));
		assertFalse(market.GetSignature().isEmpty());
		assertEquals(1, Collections.frequency(engine(), "nativePuchaseComplete"));

		// SetResult replaces the signed data and signature that the listener holds and reports
		// completion again, so the count rises to 2.
		market.SetResult("engine-data", "engine-signature");
		idle();
		assertEquals("engine-data", market.GetSignedData());
		assertEquals("engine-signature", market.GetSignature());
		assertEquals(2, Collections.frequency(engine(), "nativePuchaseComplete"));
	}

	@Test
	public void transactionsAreRestoredOnce() throws Exception {
		launch();
		NativeFunction.mMarketListener.OnRequestPayment("gem_100");
		idle();
		NativeFunction.mMarketListener.OnRequestPayment("gem_200");
		idle();
		// Two purchases, but restoring transactions is logged only once.
		assertEquals(1, Collections.frequency(engine(), "GoogleMarket - restoring_transactions"));
		assertTrue(engine().contains("GoogleMarket - completed RestoreTransactions request"));
	}
}
