/*
 * Hardware render path. GLSurfaceView's own render thread calls onDrawFrame, where the engine
 * draws into the current context. The text box from CyvilorGraphic.mEdit is then drawn on top
 * while it is visible. Touches are passed on as in the software view.
 */
package com.cyvilor.graphic;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.CyvilorGraphic;
import com.cyvilor.CyvilorSystem;
import com.cyvilor.NativeFunction;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hardware render view: the engine draws each frame into the GL context, then the text box is
 * drawn over it while it is visible.
 */
public class NativeGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public NativeGLSurfaceView(Context context) {
		super(context);
		setRenderer(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The text box's texture is cleared each time a surface is created, before any frame of
		// that surface is drawn.
		CyvilorGraphic.mEdit.clearTexture();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// A null pixel array makes the engine draw into the GL context instead of a buffer.
		NativeFunction.NativeRender(null, ApplicationProperty.iContentsWidth, ApplicationProperty.iContentsHeight);
		if (CyvilorGraphic.mEdit.getVisibility() == View.VISIBLE)
			CyvilorGraphic.mEdit.drawTexture(gl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CyvilorSystem.onPushTouchEvent(event);
		return true;
	}
}
