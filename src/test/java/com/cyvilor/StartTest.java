/*
 * Checks start-up through the GoogleMarket activity and the settings held in ApplicationProperty.
 * The first test waits for the engine's FirstInit, then checks the view tree and that ForceResume
 * follows FirstInit. The second reads the static settings and the log that DebugLog writes.
 */
package com.cyvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyvilor.graphic.BitmapSurfaceView;
import com.cyvilor.market.google.GoogleMarket;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class StartTest extends GameHost {
	@Test
	public void launcherStartsTheGame() throws Exception {
		GoogleMarket activity = launch();
		await(() -> engine().contains("FirstInit"));
		CyvilorGraphic screen = find(activity.getWindow().getDecorView(), CyvilorGraphic.class).get(0);
		assertEquals(1, find(screen, BitmapSurfaceView.class).size());
		// The shared text box is a child of the game screen and starts hidden.
		assertEquals(screen, CyvilorGraphic.mEdit.getParent());
		assertEquals(View.INVISIBLE, CyvilorGraphic.mEdit.getVisibility());
		assertTrue(CyvilorSystem.bLoadLibaray);
		// 800×480 is the content size, the units in which touches reach the engine.
		assertEquals(800, ApplicationProperty.iContentsWidth);
		assertEquals(480, ApplicationProperty.iContentsHeight);
		int init = engine().indexOf("FirstInit");
		// Order matters: ForceResume must come after FirstInit, not merely be present.
		assertTrue(init >= 0 && engine().indexOf("ForceResume") > init);
	}

	@Test
	public void settingsComeFromResources() {
		assertEquals(ApplicationProperty.eMarketType.Google, ApplicationProperty.MarketType);
		assertEquals(ApplicationProperty.eDisplayOrientation.Landscape, ApplicationProperty.Orientation);
		assertEquals("cyvilorengine", ApplicationProperty.NativeLibName);
		assertEquals("tapjoy-app-id", ApplicationProperty.TapjoyID);
		assertNotNull(ApplicationProperty.icon);
		assertFalse(ApplicationProperty.bUseUpdateSystem);
		assertEquals("nowcdn.co.kr", ApplicationProperty.UpdateSystem_Domain);
		assertEquals(Arrays.asList("{default}"), Arrays.asList(ApplicationProperty.UpdateSystem_Service));
		assertTrue(ApplicationProperty.bAlertNotWifi);

		ApplicationProperty.DebugLog();
		String log = ShadowLog.getLogsForTag("ApplicationProperty").toString();
		assertTrue(log.contains("TapjoyID  = tapjoy-app-id"));
		// The secret key must not appear in the DebugLog output, unlike the Tapjoy app ID.
		assertFalse(log.contains(ApplicationProperty.TapjoySecrectKey));

		// update on without a comment array
		ApplicationProperty.bUseUpdateSystem = true;
		// With the update system on and no comment array, DebugLog must still run, and the log
		// then holds an entry for comment [0] as null.
		ApplicationProperty.UpdateSystem_SubdomainComment = null;
		ApplicationProperty.DebugLog();
		// The settings are put back to their start values so that later tests see the defaults.
		ApplicationProperty.bUseUpdateSystem = false;
		ApplicationProperty.UpdateSystem_SubdomainComment = new String[] { "" };
		assertTrue(ShadowLog.getLogsForTag("ApplicationProperty").toString().contains("UpdateSystem_SubdomainComment[0]  = null"));
	}
}
