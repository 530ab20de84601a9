/*
 * Configures a JavaScript-enabled WebView for CyvilorWebView and can also render it into OpenGL.
 * On the GL thread, drawTexture calls updateTexture. That method posts a page capture to the UI
 * thread and uploads the bitmap left by the previous capture, so the texture trails the page by
 * one frame. UpdateBitmap and updateTexture share the bitmap and texture fields under the instance
 * lock. xpos and vpos expose the page scroll offsets so the wrapper can follow anchor jumps.
 */
package com.cyvilor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvilor.ApplicationProperty;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class InnerWebView extends WebView {
	
    public Bitmap bitmap;
    
    int texture = 0;
    int[] textures = new int[1];

    float pos[] = new float[8];
    float uv[] = new float[8];
	
    public InnerWebView(Context context) {
        super(context);
        
        WebSettings settings = getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// Starts hidden, and CyvilorWebView makes it visible after setting its clients; initial
		// scale 100 shows the page at full size, with zoom and scrollbars off.
		setVisibility(View.INVISIBLE);
		setInitialScale(100);
        setScrollbarFadingEnabled(false);
        setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		setFocusable(true);
    }
    
    /**
     * Public wrappers for the protected scroll offsets, read by CyvilorWebView when a page with an
     * anchor finishes loading.
     */
    public int vpos() { return computeVerticalScrollOffset(); }
    public int xpos() { return computeHorizontalScrollOffset(); }

    @Override
    protected void onScrollChanged(int left, int top, int oldX, int oldY) {
    	super.onScrollChanged(left, top, oldX, oldY);
    	Log.d("InnerWebView", "onScrollChanged : " + left + "," + top + "/from " + oldX + "," + oldY);
    }
    
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
    
    public synchronized void UpdateBitmap() {
    	// Captures the drawing cache scaled to 512 by 512, a power-of-two size for the texture;
    	// when the cache is unavailable the bitmap becomes null and updateTexture draws nothing.
    	setDrawingCacheEnabled(true);
    	setDrawingCacheBackgroundColor(Color.TRANSPARENT);
    	if (isDrawingCacheEnabled()) {
    		if (getDrawingCache() != null)
    			bitmap = Bitmap.createScaledBitmap(getDrawingCache(), 512, 512, true);
    		else
    			bitmap = null;
    	} else
    		bitmap = null;
    }

    
    /** Called on the GL thread: the page is captured on the UI thread, and the last capture is uploaded. */
    public synchronized boolean updateTexture(GL10 gl) {
        if (gl != null) {
	    	// Posting a capture on every call means one capture per GL frame. The upload below
	    	// still uses the older bitmap, and the very first call returns false because no
	    	// capture has run yet.
	    	post(new Runnable() { public void run() { UpdateBitmap(); } });
	        if(bitmap != null) {
	            // The first upload creates and configures the texture; later ones rebind it and
	            // replace the image.
	            if(texture == 0) {
	                gl.glGenTextures(1, textures, 0);
	                texture = textures[0];
	
	                gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
	
	                gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
	                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	            } else {
	                gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
	                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	            }
	            return true;
            }
        }
        return false;
    }
    
    /**
     * Forgets the texture id, so the next upload generates and configures a new one.
     */
    public void clearTexture() {
    	texture = 0;
    }

    public void drawTexture(GL10 gl) {
    	
        if(updateTexture(gl)) {
        	float fLeft = getLeft();
        	float fRight = getRight();
        	float fTop = getTop();
        	float fBottom = getBottom();
        	
        	// fill the position (x,y, flipped to GL coordinates) and UV arrays
            pos[0] = pos[4] = fLeft;
            // GL y grows upward, so each edge is measured from the screen bottom; with a screen
            // height of 800, top 100 becomes 700 and bottom 500 becomes 300.
            pos[1] = pos[3] = ApplicationProperty.iScreenHeight - fTop;
            pos[2] = pos[6] = fRight;
            pos[5] = pos[7] = ApplicationProperty.iScreenHeight - fBottom;

            uv[0] = uv[4] = 0.0f;
            uv[1] = uv[3] = 0.0f;
            // The whole capture fills the quad, because the bitmap already holds the entire view
            // scaled to 512 by 512.
            uv[2] = uv[6] = 1.0f;
            uv[5] = uv[7] = 1.0f;

            // Direct native-order buffers of four bytes per float, because GL reads them from
            // native memory.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(pos.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            ByteBuffer texCoords = ByteBuffer.allocateDirect(uv.length * 4);
            texCoords.order(ByteOrder.nativeOrder());
            
            FloatBuffer posBuffer = byteBuffer.asFloatBuffer(); 
            posBuffer.put(pos);
            posBuffer.position(0);
            FloatBuffer uvBuffer = texCoords.asFloatBuffer(); 
            uvBuffer.put(uv);
            uvBuffer.position(0);

            // activate and binding texture
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
            gl.glActiveTexture(GL10.GL_TEXTURE0);

            // point to our buffers
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            // set the vertex and UV pointers
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, posBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
            
    		// Source-alpha blending lets transparent page areas show through, and it applies only
    		// while GL_BLEND is enabled.
    		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

}
