/*
 * Receives GCM push messages and registration callbacks and passes them on to native code or to
 * the notification bar. GCMInit runs first, using the current activity. It either hands an already
 * stored registration ID to nativeCallbackPushID or starts registration, whose result arrives in
 * onRegistered and goes on to nativePushRegister. Each incoming push stores its text and flag in
 * the static gcm_msg and gcm_flag fields. It then shows the text as a toast through ShowMessage
 * and the handler, and may post a status-bar notification chosen by the flag.
 */
package com.cyvilor.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cyvilor.CyvilorSystem;
import com.cyvilor.NativeFunction;

import java.util.Iterator;

/********************************************************
 * @file	CyvilorGCMIntentService.java
 * @brief	GCM
 *  
 ********************************************************/

public class CyvilorGCMIntentService extends GCMBaseIntentService {
	public final static String tag = "GCM";		
	public static final String SEND_ID = "YOUR_GCM_SENDER_ID";		
	/**
	 * Shows each toast on the thread this handler was created on; ShowMessage's worker thread only
	 * sends it the text as msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context context = getApplicationContext();
			Toast.makeText(context, (String)msg.obj, 5000).show();
		}
	};	
	/**
	 * Latest push text and flag, shared statically and overwritten by every push; gcm_flag starts
	 * as "0" and becomes null when a push carries no Flag extra.
	 */
	public static String gcm_msg = null;
	public static String gcm_flag = "0";
	
	/**
	 * The no-argument constructor registers the service with SEND_ID, the same sender ID that
	 * GCMInit passes to register.
	 */
	public CyvilorGCMIntentService() {
	    this(SEND_ID);
	}

	public CyvilorGCMIntentService(String senderId) {
	    super(senderId);
	
	}

	/**
	 * 푸시 수신받을 주소 (GCM 서버)와 권한등 설정
	 */
	public static void GCMInit()
	{
		// CyvilorSystem must already hold the current activity, since every registrar call below
		// uses it as the context.
		Activity activity = CyvilorSystem.GetActivity();
		Log.i(tag, "@ GCMInit ");

		try {
		    GCMRegistrar.checkDevice(activity);		    
		    GCMRegistrar.checkManifest(activity);	    
		    final String sRegID = GCMRegistrar.getRegistrationId(activity);

			// An empty stored ID leads to register, which answers asynchronously through
			// onRegistered; a non-empty ID goes straight to native code without registering again.
			if ("".equals(sRegID))
			{			   
			    GCMRegistrar.register(activity, SEND_ID);
			}
			else
			{
				Log.d(tag, "GCM RegID : " + sRegID );
			   	nativeCallbackPushID(sRegID);				
			}
		}
		catch(Exception e) {}      
	}
	
	@Override
	/**
	 * 푸시 메세지 수신
	 */
	protected void onMessage(Context context, Intent intent) {
		
		// Only this action builds a toast and notification; the extras logging further down runs
		// for every intent that reaches onMessage.
		if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) 
		{
			gcm_msg = intent.getExtras().getString("Msg");
			gcm_flag = intent.getExtras().getString("Flag");
			Log.d(tag, "Push Message : " + gcm_msg + " \t/// Flag : " + gcm_flag);
			
			ShowMessage();
		
			final String packageName = context.getPackageName();

			// Looks up app_name and the icon by name at run time, so both resources must exist in
			// the app's own package.
			final String appName = getResources().getString(getResources().getIdentifier("app_name", "string", packageName));
			int iconID = getResources().getIdentifier("icon", "drawable", packageName);
			NotificationManager noti = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
			String titleName = appName;
					
			//텍스트 출력 : icon, appname
			if ("0".equals(gcm_flag))
			{	
				// Flag "0": a tap opens the app's launch activity; notification id 0 means a newer
				// flag-0 push replaces the previous one instead of stacking.
				Notification note = new Notification(iconID, titleName, System.currentTimeMillis());						
				note.flags |= Notification.FLAG_AUTO_CANCEL;		
				note.defaults |= Notification.DEFAULT_SOUND;	
								
				PackageManager packageManager = getPackageManager();
				Intent intentMain = packageManager.getLaunchIntentForPackage(packageName);		
				PendingIntent pendingMain = PendingIntent.getActivity(context, 0, intentMain, 0);
				
				note.setLatestEventInfo(this, titleName, gcm_msg, pendingMain);			
				noti.notify(0, note);			
			}
			
			//웹 링크 연결 : icon, appname + (link), URL
			else if ("1".equals(gcm_flag))
			{
				// Flag "1": a tap opens the URL extra in a viewer; id 1 keeps this separate from
				// flag-0 notifications, and any other flag value, including null, posts nothing.
				titleName = titleName + " : link"; 
				Notification note = new Notification(iconID, titleName, System.currentTimeMillis());								
				note.flags |= Notification.FLAG_AUTO_CANCEL;		
				note.defaults |= Notification.DEFAULT_SOUND;	
				
				// intent
				Intent intentMarket = new Intent(Intent.ACTION_VIEW);
				String strURL = intent.getExtras().getString("URL");
				intentMarket.setData(Uri.parse(strURL));
				PendingIntent pendingMarket = PendingIntent.getActivity(context, 0, intentMarket, 0);
				note.setLatestEventInfo(this, titleName, gcm_msg, pendingMarket);		
				noti.notify(1, note);
			}
		}			
		
		// Logs every extra; this runs even for intents whose action is not RECEIVE.
		Bundle bundle = intent.getExtras();
		Iterator<String> iterator = bundle.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = bundle.get(key).toString();

			Log.d(tag, "onMessage. " + key + " : " + value );
		}
	}

	
	
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(tag, "onRegistered. regId : " + regId );
		
		// The new registration ID reaches native code together with the MAC address and package
		// name, while the stored-ID path in GCMInit passes the ID alone.
		String macAddress = NativeFunction.GetMacAddress();
		final String packageName = context.getPackageName();
		
		nativePushRegister(macAddress, packageName, regId);
	}
        
	/**
	 * GCM onError 발생 시
	 */
	@Override
	protected void onError(Context context, String errorId) {
		Log.d(tag, "onError. errorId : " + errorId );
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(tag, "onUnregistered. regId : " + regId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.d(tag, "onRecoverableError. errorId : " + errorId);
		// Returns the superclass answer unchanged, so its decision on whether to retry stands.
		return super.onRecoverableError(context, errorId);
	}


    /**
     * Implemented in native code; the first is called from onRegistered, the second from GCMInit.
     */
    public static native void nativePushRegister(String macAddress, String bundleID, String regId);
    public static native void nativeCallbackPushID(String regId);
	

	
	public void ShowMessage() 
    { 
		// The message travels with the handler message, so a later push cannot replace it first.
		final String message = gcm_msg;
        Thread splashThread = new Thread(new Runnable() { 
            public void run() 
            { 
            	handler.obtainMessage(0, message).sendToTarget();             	                                   
            } 
        });
        splashThread.start(); 
 
    }	
	
}
