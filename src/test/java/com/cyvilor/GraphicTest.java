/*
 * Drives the engine-facing listeners in NativeFunction the way the native side calls them, then
 * checks the Android views they move: the text box, the web banner and the drawing surface. Each
 * test launches the game, makes listener calls, and calls idle() before reading views so that
 * queued UI work has run. Calls back into the engine are checked as strings in the list engine()
 * returns, such as "onPushEvent 2 -5 0 0 0".
 */
package com.cyvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyvilor.ad.CyvilorAdvertiseManager;
import com.cyvilor.graphic.BitmapSurfaceView;
import com.cyvilor.ui.CyvilorWebView;
import com.cyvilor.ui.InnerWebView;

import org.junit.Test;

public class GraphicTest extends GameHost {
	@Test
	public void textBoxFollowsTheEngine() throws Exception {
		Activity activity = launch();
		NativeFunction.EditBoxEventListener box = NativeFunction.mEditBoxListener;
		EditText edit = box.GetEditBoxControl();
		box.SetPosition(edit, 100, 120, 400, 60);
		box.SetInputType(false, false, true, true);
		box.SetTextColor(Color.RED);
		box.InsertText(edit, "name", 0, 4);
		box.EnableControl(edit, true);
		idle();

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) edit.getLayoutParams();
		// Margin and width are compared through x(), not to the raw 100 and 400 the engine passed.
		assertEquals(x(100), param.leftMargin);
		assertEquals(x(400), param.width);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("name", box.GetText(edit));
		// Text class with no suggestions and the password variation is what the four flags given
		// to SetInputType must produce.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		assertEquals(Color.RED, edit.getCurrentTextColor());
		// Enabling the box also shows the soft keyboard, which Robolectric's shadow of
		// InputMethodManager reports.
		assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		// Editor actions reach the engine as event 2: DONE arrives as -5 and SEARCH as -10 in the
		// second field.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(engine().contains("onPushEvent 2 -5 0 0 0"));
		assertTrue(engine().contains("onPushEvent 2 -10 0 0 0"));

		// Deleting the whole range 0 to 4 empties the text, and disabling hides the box as
		// INVISIBLE rather than GONE.
		box.DeleteText(edit, 0, 4);
		box.EnableControl(edit, false);
		idle();
		assertEquals(0, box.GetTextSize(edit));
		assertEquals(View.INVISIBLE, edit.getVisibility());
	}

	@Test
	public void byteLimitCutsTypedText() throws Exception {
		launch();
		NativeFunction.EditBoxEventListener box = NativeFunction.mEditBoxListener;
		EditText edit = box.GetEditBoxControl();
		// The limit counts bytes, not characters. With 6, "abcdefgh" keeps six letters. "a가나"
		// keeps "a가", since 1 + 3 + 3 = 7 bytes is over the limit, and whole characters are
		// dropped rather than split. "a가bc" is 1 + 3 + 2 = 6 bytes, which GetTextSize reports, so
		// a further "d" is refused.
		box.SetMaxTextSize(edit, 6);
		box.EnableControl(edit, true);
		idle();
		Editable text = edit.getText();
		text.append("abcdefgh");
		assertEquals("abcdef", text.toString());
		text.clear();
		text.append("a가나");
		assertEquals("a가", text.toString());
		text.append("bc");
		assertEquals("a가bc", text.toString());
		assertEquals(6, box.GetTextSize(edit));
		text.append("d");
		assertEquals("a가bc", text.toString());
	}

	@Test
	public void bannerShowsAndCountsClicks() throws Exception {
		Activity activity = launch();
		NativeFunction.FrameEventListener frame = NativeFunction.mFrameListener;
		// The first flag here is false and the string is loaded as an address; with it true
		// (below), the name "event" is loaded from the app's assets as event.htm.
		frame.ShowBanner(80, 48, 400, 96, "http://localhost/banner.htm?id=1", false, false);
		idle();
		CyvilorWebView banner = find(activity.getWindow().getDecorView(), CyvilorWebView.class).get(0);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(x(80), param.leftMargin);
		assertEquals(y(48), param.topMargin);
		assertEquals(x(400), param.width);
		assertEquals(y(96), param.height);
		InnerWebView first = (InnerWebView) banner.getChildAt(0);
		assertEquals("http://localhost/banner.htm?id=1", shadowOf(first).getLastLoadedUrl());
		// the banner's own address stays in place; only the shop below goes to the browser
		shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, "http://localhost/banner.htm?id=1");

		frame.ShowBanner(0, 0, 400, 96, "event", true, false);
		idle();
		banner = find(activity.getWindow().getDecorView(), CyvilorWebView.class).get(0);
		InnerWebView web = (InnerWebView) banner.getChildAt(0);
		assertEquals("file:///android_asset/event.htm", shadowOf(web).getLastLoadedUrl());

		// A link other than the banner's own is handed to the browser as an ACTION_VIEW intent;
		// the test awaits it because it is not started at once.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/shop");
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/shop", browser.getDataString());
		// After a pause and resume, the engine has seen events 23 and 24, and
		// CyvilorAdvertiseManager.mWebAdClicked is false.
		controller.pause().resume();
		assertTrue(engine().contains("onPushEvent 23 0 0 0 0"));
		assertTrue(engine().contains("onPushEvent 24 0 0 0 0"));
		assertFalse(CyvilorAdvertiseManager.mWebAdClicked);

		// Hiding keeps the banner in the tree but makes it INVISIBLE with a width of 0.
		frame.HideBanner();
		idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(0, banner.getLayoutParams().width);
	}

	@Test
	public void touchReachesTheEngineInContentUnits() throws Exception {
		Activity activity = launch();
		BitmapSurfaceView view = find(activity.getWindow().getDecorView(), BitmapSurfaceView.class).get(0);
		// A touch at the screen's centre in pixels reaches the engine as event 1 at 400, 240. That
		// is the centre of the 800×480 content size, so touches arrive in content units.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				ApplicationProperty.iScreenWidth / 2, ApplicationProperty.iScreenHeight / 2, 0));
		assertTrue(engine().toString(), engine().contains("onPushEvent 1 0 400 240 0"));
	}
}
