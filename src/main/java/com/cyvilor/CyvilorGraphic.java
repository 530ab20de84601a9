/*
 * Provides a layout that holds the rendering surface, an ad manager, a debug label and a
 * single-line edit box that native code drives through EditBoxEventListener callbacks. The
 * constructor registers this layout as that listener and builds the hidden edit box. AddViews
 * later adds a GL or bitmap surface and, when the native library is loaded, initializes it and
 * records the content size. Callbacks that change the box's look or text store values in fields,
 * while show, hide and clear are posted as message codes to mHandler, which applies everything on
 * the thread that constructed the view. Settings made through SetPosition, SetInputType,
 * SetTextColor and InsertText therefore appear on the next show.
 */
package com.cyvilor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvilor.ad.CyvilorAdvertiseManager;
import com.cyvilor.graphic.BitmapSurfaceView;
import com.cyvilor.graphic.NativeGLSurfaceView;
import com.cyvilor.ui.ByteLengthFilter;
import com.cyvilor.ui.EnterEditBox;

public class CyvilorGraphic extends RelativeLayout implements NativeFunction.EditBoxEventListener {
	View mGraphicView = null;
	WebView mWebView = null;
	/**
	 * Created in the constructor with this layout as its container.
	 */
	CyvilorAdvertiseManager ad = null;
	
    final Activity context;
    @SuppressWarnings("deprecation")
	public CyvilorGraphic(Activity context) {
        super(context);
        this.context = context;
        
        // Registers this layout as the native edit-box listener and adds the box while it is still
        // invisible.
        CreateEditBox();    		
		Log.w("Graphic", "CyvilorGraphic CreateEditBox - end");
        ad = new CyvilorAdvertiseManager(context,this);        

        lx = 0;
		ly = 0;
		iTimeLimit = 0;	
				
		// debugText is static, so each new instance replaces the shared label; its 200x200 bounds
		// are set before it is attached.
		debugText = new TextView(context);
		debugText.layout(0, 0, 200, 200);
		debugText.setText("테스트중입니다");
		addView(debugText);
    }

	public void AddViews()
	{			
		CreateGraphicView();		
	}
	
	void CreateGraphicView()
	{
		if(ApplicationProperty.UseHardwareAccelerate)
			mGraphicView = new NativeGLSurfaceView(getContext());
		else
			mGraphicView = new BitmapSurfaceView(getContext());		
		
		// Native initialization runs only when the library is loaded; otherwise the content size
		// keeps its earlier value, which starts at -1.
		if(CyvilorSystem.bLoadLibaray){
			NativeFunction.FirstInit();
			
			ApplicationProperty.iContentsWidth = NativeFunction.GetGameWidth();
			ApplicationProperty.iContentsHeight = NativeFunction.GetGameHeight();
		}
		
		// Added after the edit box, so the surface draws above it; EditBoxShow calls bringToFront
		// to lift the box back over it.
		addView(mGraphicView);
	}

    RelativeLayout.LayoutParams mEditparam;
    //Edit Box
    public static EnterEditBox mEdit = null;
	//Editbox variable
	int EditBoxInputType;
	String strEditBoxString;

	int ImeOptions;
	int textColor;
	
    /**
     * Limit passed to ByteLengthFilter each time the box is shown; SetMaxTextSize changes it and
     * GetMaxTextSize reports it.
     */
    int maxText = 255;
    public void onPause()
    {
    }

	/**
	 * Checks at most one flag per resume, the ad click first and the web ad click second. With
	 * iTimeLimit at 0, a resume 1500 ms after the click gives 1500 > 0, so events 23 and 24 are
	 * pushed. The flag is cleared whether or not the events fire.
	 */
	public void onResume()
	{
		if(CyvilorAdvertiseManager.mAdClicked){			
			if((System.currentTimeMillis() - CyvilorAdvertiseManager.mAdClickTime) > iTimeLimit){
				Log.d("CyvilorGraphic", "Adshowen more " + iTimeLimit + "ms");

				CyvilorSystem.onPushEvent(23, 0, 0, 0, 0);
				CyvilorSystem.onPushEvent(24, 0, 0, 0, 0);	
			}else{
				Log.d("CyvilorGraphic", "Adshowen less " + iTimeLimit + "ms");
			}			
			
			CyvilorAdvertiseManager.mAdClicked = false;
		}else if(CyvilorAdvertiseManager.mWebAdClicked){			
			if((System.currentTimeMillis() - CyvilorAdvertiseManager.mWebAdClickTime) > iTimeLimit){
				Log.d("CyvilorGraphic", "WebAdshowen more " + iTimeLimit + "ms");

				CyvilorSystem.onPushEvent(23, 0, 0, 0, 0);
				CyvilorSystem.onPushEvent(24, 0, 0, 0, 0);				
			}else{
				Log.d("CyvilorGraphic", "WebAdshowen less " + iTimeLimit + "ms");
			}			
			
			CyvilorAdvertiseManager.mWebAdClicked = false;
		}
		
		// Called on every resume, whatever the ad state.
		NativeFunction.ForceResume();
	}

    int lx;
    int ly;
    int iTimeLimit;

    private final int EditBoxShow = 100;
    private final int EditBoxHide = 101;
    private final int EditBoxSetPosition = 102;
    private final int EditBoxInsertText = 103;
    private final int EditBoxDeleteText = 104;

    @SuppressWarnings("deprecation")
	Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
            if(msg.what == EditBoxShow)
            {
				// Applies the limit, input type, IME options, placement and colour stored earlier.
				// The text is then replaced with the pending strInsertText, which is emptied, and
				// the cursor is placed at the end.
				mEdit.setFilters(new InputFilter[]{new ByteLengthFilter(maxText)});
                mEdit.setInputType(EditBoxInputType);	
                mEdit.setImeOptions(CyvilorGraphic.this.ImeOptions);
                mEdit.setLayoutParams(mEditparam);
				mEdit.setTextColor(CyvilorGraphic.this.textColor);	
				mEdit.setBackgroundColor(0);
				mEdit.setGravity(Gravity.CENTER_VERTICAL);
				mEdit.getText().clear();
                mEdit.getText().append(strInsertText);
                strInsertText = "";
				mEdit.setSelection(mEdit.getText().length());
                mEdit.bringToFront();
                mEdit.setVisibility(View.VISIBLE);

                mEdit.UpdateBitmap();

				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// restartInput makes the IME pick up the new input type and options before the
				// keyboard is shown.
				imm.restartInput(mEdit);
                imm.showSoftInput(mEdit, 0);
            }
            else if(msg.what == EditBoxHide)
            {		
                mEdit.setVisibility(View.INVISIBLE);
                mEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
            }
            else if(msg.what == EditBoxSetPosition)
            {
                mEdit.setLayoutParams(mEditparam);
            }
			else if(msg.what == EditBoxInsertText)
			{
				mEdit.getText().append(strInsertText);
                strInsertText = "";
                Log.w("CyvilorActivity", "*InsertMessage : string = " + strInsertText + " length :" + length);
            }
			else if(msg.what == EditBoxDeleteText)
			{				
				// Clears all of the text, whatever start and length were passed to DeleteText.
				mEdit.getText().clear();
			}
        }
    };
		
	/**
	 * Logs key events and then lets TextKeyListener handle them, with no auto-capitalization and
	 * no auto-text.
	 */
	class EnterKeyListener extends TextKeyListener {
		public EnterKeyListener()
		{
			super(TextKeyListener.Capitalize.NONE,false);
		}
		@Override
		public boolean onKeyDown(View view, Editable content, int keyCode,
				KeyEvent event) {
			Log.e("EnterKeyListener",  "onKeyDown KEYCODE" + keyCode + event);
			if(keyCode == KeyEvent.KEYCODE_ENTER)
			{
				Log.e("EnterKeyListener",  "onKeyDown KEYCODE_ENTER");
			}
			return super.onKeyDown(view, content, keyCode, event);
		}

		@Override
		public boolean onKeyUp(View view, Editable content, int keyCode,
				KeyEvent event) {
			Log.e("EnterKeyListener",  "onKeyUp KEYCODE" + keyCode + event);
			return super.onKeyUp(view, content, keyCode, event);
		}
	}
	//Function For Edit Box Event 
    void CreateEditBox()
    {
		NativeFunction.setEditBoxEventListener(this);

		mEdit = new EnterEditBox(getContext());
		mEdit.setTextSize(12);
		mEdit.setSingleLine();
		mEdit.setPadding(0,6,0,10);
		mEdit.setCompoundDrawablePadding(5);
		mEdit.setVisibility(View.INVISIBLE);
		// Stops the IME from using its full-screen extract view or an accessory action.
		mEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION);

		mEdit.setBackgroundResource(0);
		strInsertText = "";
		// Initial 200x51 placement, used until SetPosition changes these params.
		mEditparam =  new RelativeLayout.LayoutParams(200,51);
		addView(mEdit,mEditparam);
		// Default input type; SetInputType replaces it, and the new value applies at the next
		// show.
		EditBoxInputType = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
   	 }

	public EditText GetEditBoxControl()
	{
		return mEdit;
	}

	/**
	 * Does not change the view directly; it posts the show or hide code to mHandler.
	 */
	public void EnableControl(EditText v, boolean bEnable){
		if(bEnable){
			mHandler.sendEmptyMessage(EditBoxShow);
		}else{
			mHandler.sendEmptyMessage(EditBoxHide);
		}
	}

    /**
     * Maps content coordinates to screen pixels with integer math, multiplying before dividing.
     * For example, l=50 with content width 800 and screen width 1600 gives left 100. The method
     * only updates mEditparam, so the new placement appears when the handler next applies those
     * params.
     */
    public void SetPosition(EditText v, int l, int t, int w, int h)
    {
    	float scale = this.getResources().getDisplayMetrics().density;
    	float minHeight = 34 *  scale;
		if(!(h < minHeight))
			minHeight = h;
		int minEditHeight = (int)minHeight;
		
        int EditThemeHeight = v.getLineHeight();
        Log.v("EditBox", "SingleLineHeight="+EditThemeHeight+", RequestHeight="+h);

        int left = l*ApplicationProperty.iScreenWidth/ApplicationProperty.iContentsWidth;
        int width = w*ApplicationProperty.iScreenWidth/ApplicationProperty.iContentsWidth;
        int top = t*ApplicationProperty.iScreenHeight/ApplicationProperty.iContentsHeight;
        int height = h*ApplicationProperty.iScreenHeight/ApplicationProperty.iContentsHeight;

        // If one text line is taller than the scaled height, the bottom edge is kept and the box
        // grows upward. For example, t=100, h=20, content height 480 and screen 960 put the bottom
        // at 240; with a line height of 50, top becomes 190 and height 50.
        if(EditThemeHeight > height)
        {
            top = (t+h)*ApplicationProperty.iScreenHeight/ApplicationProperty.iContentsHeight - EditThemeHeight;
            height = EditThemeHeight;
        }

		mEditparam.leftMargin = left;
		mEditparam.topMargin = top;
		mEditparam.width = width;
		// Adds 10 pixels to the computed height.
		mEditparam.height = height+10;
    }

	public int GetMaxTextSize(EditText v)
	{
		return maxText;
	}

	public String GetText(EditText v)
	{
		return v.getText().toString();
	}

	/**
	 * Counts bytes in the platform default charset, not characters; for example, "ab" gives 2.
	 */
	public int GetTextSize(EditText v) 
	{
		String strEditText = v.getText().toString();
		byte[] strByte=strEditText.getBytes();

		return strByte.length;
	}

    public void SetMaxTextSize(EditText v, int size)
    {
    	maxText = size;
    }

    int start; int length;
    public void DeleteText(EditText v, int start, int length)
    {
    	this.start = start;
		this.length =  length;

		mHandler.sendEmptyMessage(EditBoxDeleteText);
	}

	String strInsertText;
    /**
     * Only stores a copy of the text; it is added to the box when the handler next shows the box
     * or handles an insert message.
     */
    public void InsertText(EditText v, String s, int start, int length)
    {
    	this.start = start;
		this.length =  length;
		strInsertText = new String(s);
	}

	/**
	 * A numeric type gets the number class, and anything else gets text without suggestions. The
	 * email variation is added whatever the class, and the password variation follows the class.
	 * bReturnClose selects the DONE action over SEARCH. Both values take effect at the next show.
	 */
	public void SetInputType(boolean numeric, boolean email, boolean password, boolean bReturnClose){

		int type = 0;

		if(numeric)
			type |= InputType.TYPE_CLASS_NUMBER;
		else
			type |= (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		if(email)
			type |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

		if(password)
			type |= numeric ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;

		EditBoxInputType = type;

		int EnterType = EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION;
		if(bReturnClose)
			EnterType = EnterType|EditorInfo.IME_ACTION_DONE;
		else
			EnterType = EnterType|EditorInfo.IME_ACTION_SEARCH;

		ImeOptions = EnterType;
	}

	public void SetTextColor(int color){
		textColor = color;
	}

	public boolean IsKeyboardShown(){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Reports whether the input method is currently attached to the shared edit box.
		return imm.isActive(mEdit);
	}

	public void KeyboardHide(){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
	}

	public void KeyboardShow(){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the input method would not show it on its
        // own.
        imm.showSoftInput(mEdit, InputMethodManager.SHOW_FORCED);
	}
	
	
	/**
	 * Shared by every instance; the most recently constructed view sets it.
	 */
	static TextView debugText= null;
}
