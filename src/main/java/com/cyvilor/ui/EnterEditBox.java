/*
 * Provides a text-input field that can paint itself into an offscreen bitmap, so an OpenGL
 * renderer can draw it as a textured quad. When ApplicationProperty.UseHardwareAccelerate is set,
 * draw on the UI thread calls UpdateBitmap instead of painting to the screen. On the GL thread,
 * drawTexture calls updateTexture, which uploads the bitmap once a fresh paint exists and
 * otherwise asks for a redraw. The two threads share bitmap, bUpdated and texture, guarded by the
 * instance lock on UpdateBitmap and updateTexture. Done and Search from the soft keyboard become
 * events for CyvilorSystem.
 */
package com.cyvilor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.CyvilorSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class EnterEditBox extends EditText implements TextView.OnEditorActionListener {
    public Bitmap bitmap;
    /**
     * Set by UpdateBitmap after each paint and cleared by updateTexture when it asks for a redraw;
     * uploads happen only while it is true.
     */
    boolean bUpdated = false;
    
    /**
     * GL texture id, 0 until the first upload; clearTexture sets it back to 0 so a new texture is
     * generated.
     */
    int texture = 0;
    int[] textures = new int[1];

    float pos[] = new float[8];
    float uv[] = new float[8];
	
    public EnterEditBox(Context context) {
        super(context);
        CreateBitmap();
        this.setOnEditorActionListener(this);
    }
    
    /**
     * Picks the smallest power of two from 1 up to 1024 that is at least the screen width, a
     * texture-friendly size. A width of 720 gives 1024 and 480 gives 512, while anything above
     * 1024 keeps the default 1024. The height is fixed at 128.
     */
    public void CreateBitmap() {
        int w = 1024;
        for (int i = 1; i <= 1024; i *= 2) {
            if (i >= ApplicationProperty.iScreenWidth) {
                w = i;
                break;
            }
        }
        bitmap = Bitmap.createBitmap(w, 128, Bitmap.Config.ARGB_8888);
    }
    
    @Override
    public void draw(Canvas canvas) {
    	// In accelerated mode nothing reaches the screen canvas, and the field appears only
    	// through drawTexture.
    	if (ApplicationProperty.UseHardwareAccelerate) {
	        UpdateBitmap();
    	} else {
    		super.draw(canvas);
    	}
    }

    public synchronized void UpdateBitmap() {
        // Clears to transparent first, then shifts the canvas left by the horizontal scroll offset
        // so the visible part of scrolled text starts at x 0.
        bitmap.eraseColor(0);
        Canvas bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.translate(-this.computeHorizontalScrollOffset(), 0);
        super.draw(bitmapCanvas);
        bUpdated = true;
    }

    public synchronized boolean updateTexture(GL10 gl) {
        if (gl != null) {
            // An upload needs a paint made since the last redraw request. Otherwise a missing
            // bitmap is recreated or a redraw is scheduled 100 ms later, and false tells
            // drawTexture to skip this frame.
            if(bitmap != null && bUpdated) {
                // The first upload creates the texture with linear filtering and edge clamping;
                // later uploads reuse the id and only replace the image.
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
            } else {
                if(bitmap == null) {
                    CreateBitmap();
                } else {
    				postInvalidateDelayed(100);
    				bUpdated = false;
                }
            }
        }
        return false;
    }
    
    public void clearTexture() {
    	texture = 0;
    }
    
    public void drawTexture(GL10 gl) {		
        if(updateTexture(gl)) {
        	float fLeft = getLeft();
        	float fRight = getRight();
        	float fTop = getTop();
        	float fBottom = getBottom();
        	float fWidth = getWidth();
        	float fHeight = getHeight();
        	
        	// fill the position (x,y) and UV arrays
            pos[0] = pos[4] = fLeft;
            // Vertices go in triangle-strip order top-left, top-right, bottom-left, bottom-right,
            // using the view's layout coordinates exactly as getLeft, getTop and the like return
            // them.
            pos[1] = pos[3] = fTop;
            pos[2] = pos[6] = fRight;
            pos[5] = pos[7] = fBottom;

            uv[0] = uv[4] = 0.0f;
            uv[1] = uv[3] = 0.0f;
            // The UVs take only the part of the bitmap the view covers; a 600 by 80 view on a 1024
            // by 128 bitmap uses u up to about 0.586 and v up to 0.625.
            uv[2] = uv[6] = fWidth / bitmap.getWidth();
            uv[5] = uv[7] = fHeight / bitmap.getHeight();

            // Direct buffers in native byte order, four bytes per float, because GL reads the
            // arrays from native memory.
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
            
    		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    /* Call when input key */
    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	// Returning false lets TextView continue its default handling for the action.
    	Log.e("EnterEditBox", "onEditorAction KeyEvent" + event);
    	return false;
	}
    
    @Override
    public void onEditorAction (int actionCode) {
    	// NEXT is handled like DONE
    	if (actionCode == EditorInfo.IME_ACTION_NEXT)
    		actionCode = EditorInfo.IME_ACTION_DONE;
    	// Done, and Next mapped to it above, send one event to CyvilorSystem and Search sends
    	// another. These actions are consumed here, and all others go to the default EditText
    	// handling.
    	if (actionCode == EditorInfo.IME_ACTION_DONE)
    		CyvilorSystem.onPushEvent(2, -5, 0);
    	else if (actionCode == EditorInfo.IME_ACTION_SEARCH)
    		CyvilorSystem.onPushEvent(2, -10, 0);
    	else
    		super.onEditorAction (actionCode);
    }

    @Override
    public void onBeginBatchEdit() {
    	super.onBeginBatchEdit();
    }

    @Override
    public void onEndBatchEdit() {
    	super.onEndBatchEdit();
    	// After the keyboard finishes a batch of edits, the invalidate leads to draw and so to
    	// UpdateBitmap, refreshing the texture source with the new text.
    	if (ApplicationProperty.UseHardwareAccelerate)
    		invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onCommitCompletion(CompletionInfo text) {
    	super.onCommitCompletion(text);
    }
}
