/*
 * Checks the push service CyvilorGCMIntentService. The launch starts a registration request, and
 * the first test feeds that intent to the service; the engine must then get the package name and
 * registration ID. The second test sends received messages, which must become notifications plus a
 * toast.
 */
package com.cyvilor.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyvilor.GameHost;
import com.cyvilor.market.google.GoogleMarket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends GameHost {
	/** Delivers an intent to the push service as the host does. */
	static void deliver(Intent intent) throws Exception {
		Robolectric.buildService(CyvilorGCMIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void registrationReachesTheEngine() throws Exception {
		launch();
		// The registration request started during launch carries a registration_id extra, and that
		// same intent is given to the push service.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		String regId = registration.getStringExtra("registration_id");
		deliver(registration);
		// The engine gets nativePushRegister with a leading value, then the package
		// com.cyvilor.bloompopg2 and the ID; the test awaits this because it does not arrive at
		// once.
		await(() -> engine().stream().anyMatch(l -> l.startsWith("nativePushRegister ") && l.endsWith(" com.cyvilor.bloompopg2 " + regId)));

		// GCMInit hands the same registration ID to the engine again through nativeCallbackPushID.
		CyvilorGCMIntentService.GCMInit();
		assertTrue(engine().contains("nativeCallbackPushID " + regId));
	}

	@Test
	public void messagesBecomeNotifications() throws Exception {
		launch();
		ServiceController<CyvilorGCMIntentService> service = Robolectric.buildService(CyvilorGCMIntentService.class).create();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Flag "0" gives a plain notification that opens GoogleMarket. Flag "1" with a URL gives
		// one titled "Game Shell : link" that opens the URL.
		service.withIntent(new Intent(message).putExtra("Msg", "Hello").putExtra("Flag", "0")).startCommand(0, 1);
		// Each message also shows its text as a toast, so the wait covers both the notification
		// count and the toast.
		await(() -> shadowOf(manager).size() == 1 && "Hello".equals(ShadowToast.getTextOfLatestToast()));
		service.withIntent(new Intent(message).putExtra("Msg", "Sale").putExtra("Flag", "1").putExtra("URL", "http://localhost/sale")).startCommand(0, 2);
		await(() -> shadowOf(manager).size() == 2 && "Sale".equals(ShadowToast.getTextOfLatestToast()));
		Notification text = shadowOf(manager).getNotification(0);
		assertEquals("Game Shell", text.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", text.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(GoogleMarket.class.getName(), shadowOf(text.contentIntent).getSavedIntent().getComponent().getClassName());
		Notification link = shadowOf(manager).getNotification(1);
		assertEquals("Game Shell : link", link.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("http://localhost/sale", shadowOf(link.contentIntent).getSavedIntent().getDataString());
	}
}
