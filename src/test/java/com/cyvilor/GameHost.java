/*
 * Base for Robolectric tests. Before each test it resets the static settings and fake service
 * answers that would otherwise carry over from an earlier test. launch starts the app's launcher
 * activity through its lifecycle. The helpers drain the main looper, poll a condition, read the
 * engine's log lines, map content positions to the screen and search view trees.
 */
package com.cyvilor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.Consts;
import com.cyvilor.ad.CyvilorAdvertiseManager;
import com.kt.olleh.inapp.InAppService;
import com.kt.olleh.inapp.net.ResDIListRecord;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/** Plays the host: launches the app as Android does and reads what the engine received. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
	protected ActivityController<? extends Activity> controller;

	@Before
	public void resetSettings() {
		ApplicationProperty.bUseDRM = false;
		ApplicationProperty.AdmobID = ApplicationProperty.CaulyID = ApplicationProperty.AdamID = null;
		// Billing answers cancel, the KT pay flag is off and its item list is empty, unless a test
		// sets them.
		BillingService.setPurchaseAnswer(Consts.ResponseCode.RESULT_USER_CANCELED);
		InAppService.setPay(false);
		InAppService.setItems(new Vector<ResDIListRecord>());
		CyvilorAdvertiseManager.mWebAdClicked = false;
	}

	/** Starts the manifest's launcher activity. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launcher intent, so a test runs whichever activity
		// the build declares.
		Class<T> type = (Class<T>) Class.forName(launcher.getComponent().getClassName());
		// setup drives the activity through create, start and resume to visible; idle then runs
		// the tasks those steps posted.
		controller = Robolectric.buildActivity(type, launcher).setup();
		idle();
		return (T) controller.get();
	}

	protected static List<String> engine() {
		List<String> lines = new ArrayList<String>();
		// These are the lines AddLog wrote under the NativeFunction tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeFunction"))
			lines.add(item.msg);
		return lines;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until done holds. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms, running queued UI tasks each time, and fails after ten seconds. This
		// is needed because workers such as the update thread post their results to the UI thread.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
	}

	/** A content position on the screen. */
	public static int x(int content) {
		// Same integer scaling as NetworkAdView.Show: content 100 with content width 480 on a
		// 720-pixel screen gives 150.
		return content * ApplicationProperty.iScreenWidth / ApplicationProperty.iContentsWidth;
	}

	public static int y(int content) {
		return content * ApplicationProperty.iScreenHeight / ApplicationProperty.iContentsHeight;
	}

	/** The views of a type under root. */
	protected static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Searches depth-first, each parent before its children, and the children in index order.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		return found;
	}
}
