/*
 * Software render path. surfaceCreated starts a render thread, and surfaceDestroyed stops it and
 * waits for it, so the engine never draws into a surface that is gone. Each loop has the engine
 * fill an int buffer, copies it into a bitmap, stretches that over the whole view and pauses about
 * 16 ms. Touches go to CyvilorSystem.
 */
package com.cyvilor.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.CyvilorSystem;
import com.cyvilor.NativeFunction;

/**
 * Software render view: while the surface exists, a thread has the engine draw each frame into a
 * pixel buffer of the content size and draws it scaled to the view.
 */
public class BitmapSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	Thread mThread;
	/**
	 * volatile, so the render thread sees the false written on the UI thread and leaves its loop.
	 */
	volatile boolean bRunning;

	public BitmapSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setFocusable(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		bRunning = true;
		mThread = new Thread(this, "BitmapSurfaceView");
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		bRunning = false;
		try {
			// Joining keeps surfaceDestroyed from returning while the thread might still lock the
			// canvas.
			mThread.join();
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void run() {
		int w = ApplicationProperty.iContentsWidth;
		int h = ApplicationProperty.iContentsHeight;
		// The content size is read once when the thread starts; the buffer holds w*h ints, one
		// ARGB pixel each.
		int[] pixels = new int[w * h];
		Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Rect src = new Rect(0, 0, w, h);
		while (bRunning) {
			NativeFunction.NativeRender(pixels, w, h);
			frame.setPixels(pixels, 0, w, 0, 0, w, h);
			Canvas canvas = getHolder().lockCanvas();
			// lockCanvas can return null while the surface is not ready; that frame is then
			// rendered but not shown.
			if (canvas != null) {
				canvas.drawBitmap(frame, src, new Rect(0, 0, getWidth(), getHeight()), null);
				getHolder().unlockCanvasAndPost(canvas);
			}
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CyvilorSystem.onPushTouchEvent(event);
		return true;
	}
}
