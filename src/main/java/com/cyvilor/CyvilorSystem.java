/*
 * Holds the game activity and screen in static fields, loads the native engine and forwards
 * touches to it. SetActivity must run before onGameInit or any touch, since both use those fields.
 * bLoadLibaray records whether loading worked. Each touch pointer is scaled from screen pixels to
 * content coordinates before it reaches the engine's onPushEvent.
 */
package com.cyvilor;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Keeps the running game activity and its game screen, loads the engine and hands events to it.
 */
public class CyvilorSystem {
	static final String TAG = "CyvilorSystem";
	/** Event type of a touch: a is the action, b and c the content coordinates, d the pointer id. */
	public static final int EVENT_TOUCH = 1;

	static Activity _activity;
	static CyvilorGraphic _graphic;
	public static boolean bLoadLibaray = false;

	public static void SetActivity(Activity activity, CyvilorGraphic graphic) {
		_activity = activity;
		_graphic = graphic;
	}

	public static Activity GetActivity() {
		return _activity;
	}

	/** Loads the engine from path, or the app's own library named NativeLibName when path is null. */
	public static void LoadLibrary(String path) {
		try {
			if (path == null)
				System.loadLibrary(ApplicationProperty.NativeLibName);
			else
				System.load(path);
			// Set only when the load call returned; CyvilorActivity checks it before resuming or
			// pausing the game screen.
			bLoadLibaray = true;
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "engine not loaded: " + e.getMessage());
			bLoadLibaray = false;
		}
	}

	public static native void onPushEvent(int type, int a, int b, int c, int d);

	public static void onPushEvent(int type, int a, int b) {
		onPushEvent(type, a, b, 0, 0);
	}

	/** Hands each pointer to the engine, scaled from screen to content size. */
	public static void onPushTouchEvent(MotionEvent event) {
		for (int i = 0; i < event.getPointerCount(); i++) {
			// The float is cut to int before the multiply, and the integer division truncates
			// again. With content width 480 on a 720-pixel screen, x 300.7 gives 300*480/720 =
			// 200.
			int x = (int) event.getX(i) * ApplicationProperty.iContentsWidth / ApplicationProperty.iScreenWidth;
			int y = (int) event.getY(i) * ApplicationProperty.iContentsHeight / ApplicationProperty.iScreenHeight;
			onPushEvent(EVENT_TOUCH, event.getActionMasked(), x, y, event.getPointerId(i));
		}
	}

	public static void onGameInit() {
		// AddViews is posted to the UI thread, so onGameInit can be called from any thread.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_graphic.AddViews();
			}
		});
	}
}
