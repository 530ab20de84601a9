/*
 * Tests the update system, which downloads files listed on a server before the game starts. A
 * local HTTP server serves a temporary www folder; each service folder holds update_list.txt, with
 * one "path size-in-bytes" line per file, and the files themselves. Tests either launch the app
 * with the update on and pointed at this server, or build a CyvilorUpdateView directly into
 * temporary res and apk folders, recording each finish callback's success flag in results. stop()
 * restores every setting the tests change.
 */
package com.cyvilor.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.GameHost;
import com.cyvilor.graphic.BitmapSurfaceView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateTest extends GameHost {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;
	String domain;
	File www, res, apk;
	/**
	 * Success flags from the update view's finish callback, in the order they arrive; result()
	 * reads the first.
	 */
	final List<Boolean> results = new ArrayList<Boolean>();

	/** The update server: a static file server on this machine. */
	@Before
	public void serve() throws IOException {
		www = tmp.newFolder("www");
		res = tmp.newFolder("res");
		apk = tmp.newFolder("apk");
		// Port 0 lets the system choose a free port, and domain is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Request paths map onto files under www; a missing file is answered 404 with no body
			// (length -1).
			File file = new File(www, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		domain = "127.0.0.1:" + server.getAddress().getPort();
		// The listed sizes match the contents: "hello" is 5 bytes and "abc" is 3.
		put("game/update_list.txt", "data/a.dat 5\nb.txt 3\n");
		put("game/data/a.dat", "hello");
		put("game/b.txt", "abc");
		// The mobile-network question is off for these tests; the test that needs it turns it on.
		ApplicationProperty.bAlertNotWifi = false;
	}

	@After
	public void stop() {
		server.stop(0);
		// Puts back the values StartTest expects as the settings' defaults.
		ApplicationProperty.bUseUpdateSystem = false;
		ApplicationProperty.bAlertNotWifi = true;
		ApplicationProperty.UpdateSystem_Domain = "nowcdn.co.kr";
		ApplicationProperty.UpdateSystem_Service = new String[] { "{default}" };
		ApplicationProperty.UpdateSystem_SubdomainComment = new String[] { "" };
	}

	void put(String path, String text) throws IOException {
		File file = new File(www, path);
		// Creates parent folders so that nested paths such as game/data/a.dat can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** Launches the app with the update on, pointed at the local server. */
	Activity launchWithUpdate() throws Exception {
		ApplicationProperty.bUseUpdateSystem = true;
		ApplicationProperty.UpdateSystem_Domain = domain;
		ApplicationProperty.UpdateSystem_Service = new String[] { "game" };
		return launch();
	}

	/** An update view as the loader builds it, over the given services, into res and apk. */
	CyvilorUpdateView update(long space, String... services) throws Exception {
		// Every service gets the "{default}" subdomain and the comment "server n", with n its
		// index, so a test can tell from the shown comment which server is in use.
		String[] subdomains = new String[services.length], comments = new String[services.length];
		for (int n = 0; n < services.length; n++) {
			subdomains[n] = "{default}";
			comments[n] = "server " + n;
		}
		// apk and res are passed as folder paths ending in "/", and space as the free bytes the
		// view may use. The callback's path argument is ignored.
		return (CyvilorUpdateView) new CyvilorUpdateViewLoader().Init(launch(), (ok, path) -> results.add(ok), domain,
				subdomains, comments, services, apk.getPath() + "/", res.getPath() + "/", space, true);
	}

	boolean result() throws InterruptedException {
		// Waits for the first finish callback and returns its success flag.
		await(() -> !results.isEmpty());
		return results.get(0);
	}

	@Test
	public void updateDownloadsThenStartsTheGame() throws Exception {
		// A null comment array must not stop the update from running at launch.
		ApplicationProperty.UpdateSystem_SubdomainComment = null;
		Activity activity = launchWithUpdate();
		await(() -> engine().contains("FirstInit"));
		// After a launch, files land under Cyvilor/res on external storage and keep the listed
		// subfolder data/.
		File folder = new File(Environment.getExternalStorageDirectory(), "Cyvilor/res");
		assertEquals("hello", read(new File(folder, "data/a.dat")));
		assertEquals("abc", read(new File(folder, "b.txt")));
		// Once the update is done, its view is gone and the game's surface is in place.
		assertTrue(find(activity.getWindow().getDecorView(), CyvilorUpdateView.class).isEmpty());
		assertEquals(1, find(activity.getWindow().getDecorView(), BitmapSurfaceView.class).size());
	}

	@Test
	public void apkEndsInTheInstaller() throws Exception {
		// An .apk in the list is saved under Cyvilor/apk and handed to the package installer, and
		// the game is not started.
		put("game/update_list.txt", "game.apk 4\n");
		put("game/game.apk", "apk!");
		Activity activity = launchWithUpdate();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertTrue(file.getPath().endsWith("Cyvilor/apk/game.apk"));
		assertEquals("apk!", read(file));
		assertFalse(engine().contains("FirstInit"));
	}

	@Test
	public void presentFileIsSkippedAndDeadEntryFallsThrough() throws Exception {
		// b.txt already exists in res and is gone from the server, yet the update succeeds and
		// keeps the local "xyz".
		Files.write(new File(res, "b.txt").toPath(), "xyz".getBytes());
		new File(www, "game/b.txt").delete();
		// The service "missing" has no update list, so the view falls through to "game", the
		// second server, and shows its comment "server 1".
		CyvilorUpdateView view = update(1000, "missing", "game");
		assertTrue(result());
		assertEquals("xyz", read(new File(res, "b.txt")));
		assertEquals("hello", read(new File(res, "data/a.dat")));
		assertEquals("server 1", view.mComment.getText().toString());
	}

	@Test
	public void tooLittleSpaceFailsWithNothingWritten() throws Exception {
		// A space of 7 is one byte short of the 8 listed (5 + 3), so the update fails with nothing
		// written and a status that mentions space.
		CyvilorUpdateView view = update(7, "game");
		assertFalse(result());
		assertEquals(0, res.list().length);
		assertTrue(view.mStatus.getText().toString().contains("space"));
	}

	@Test
	public void mobileNetworkQuestionAndBackCancel() throws Exception {
		// With the question on, declining it fails the update. A second run is then cancelled with
		// the back key instead, and neither run leaves files in res.
		ApplicationProperty.bAlertNotWifi = true;
		update(1000, "game");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(result());

		results.clear();
		CyvilorUpdateView view = update(1000, "game");
		// Waits for the new dialog, not the one already answered, before pressing back.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != question);
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(result());
		assertEquals(Arrays.asList(), Arrays.asList(res.list()));
	}
}
