/*
 * Tests the KT market activity against the KT in-app and point libraries in stubs, building it
 * directly with Robolectric rather than through launch(). By default the copy check at start is
 * refused, so the first test expects a dialog and no game. The other tests still buy, list items
 * and run the promotion check through the same activity.
 */
package com.cyvilor.market.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.GameHost;
import com.cyvilor.NativeFunction;
import com.cyvilor.graphic.BitmapSurfaceView;
import com.kt.olleh.inapp.InAppService;
import com.kt.olleh.inapp.net.ResDIListRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

public class KTMarketTest extends GameHost {
	KTMarket start() {
		// The activity is built and idled so that its start-up dialogs and posted work have run.
		KTMarket activity = Robolectric.buildActivity(KTMarket.class).setup().get();
		idle();
		return activity;
	}

	@Test
	public void refusedCopyCheckStopsTheGame() {
		KTMarket activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// While the copy check is refused, the engine is not started and no drawing surface
		// exists.
		assertFalse(ApplicationProperty.bPassDRM);
		assertFalse(engine().contains("FirstInit"));
		assertTrue(find(activity.getWindow().getDecorView(), BitmapSurfaceView.class).isEmpty());

		// The dialog's positive button ends the app: the activity finishes and the process is
		// killed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void purchaseFailsUnpaidAndCompletesPaid() {
		KTMarket activity = start();
		NativeFunction.mMarketListener.OnRequestPayment("item-1");
		idle();
		// An unpaid purchase shows a dialog titled "오류코드" followed by the error code, and reports
		// failure 0 to the engine.
		assertEquals("오류코드" + InAppService.ERROR_NOT_PAID, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(engine().contains("nativePuchaseFail 0"));

		InAppService.setPay(true);
		NativeFunction.mMarketListener.OnRequestPayment("item-2");
		idle();
		assertTrue(engine().contains("nativePuchaseComplete"));
		// An error that arrives after a completed purchase must not send a second failure, so the
		// count of "nativePuchaseFail 0" stays at 1.
		activity.mInAppListener.OnError("9002", "late error");
		idle();
		assertEquals(1, Collections.frequency(engine(), "nativePuchaseFail 0"));
	}

	@Test
	public void itemListIsLogged() {
		// Two records go in and come out as an item count followed by one "DiId = … DiTitle = …"
		// line each.
		InAppService.setItems(new Vector<ResDIListRecord>(Arrays.asList(new ResDIListRecord("di-1", "Gem"), new ResDIListRecord("di-2", "Coin"))));
		start().RunGetDIUsableList();
		String log = ShadowLog.getLogsForTag("KTMarket").toString();
		assertTrue(log.contains("ItemCount = 2"));
		assertTrue(log.contains("DiId = di-1 DiTitle = Gem"));
		assertTrue(log.contains("DiId = di-2 DiTitle = Coin"));
	}

	@Test
	public void promotionKeepsTheResult() {
		KTMarket activity = start();
		// Market event 1 runs the promotion check. IdentifyPoint answers RESULT_NOT_TARGET with a
		// message ending in service/event, so "7/7" shows that both were passed as 7.
		NativeFunction.mMarketListener.OnMarketEvent(1);
		idle();
		assertEquals(apppoint.android.lib.IdentifyPoint.RESULT_NOT_TARGET, activity.resultCode);
		assertTrue(activity.resultMsg.contains("7/7"));
	}
}
