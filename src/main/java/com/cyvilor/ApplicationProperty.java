/*
 * Reads the app's settings from its own Android resources, looked up by name, when the Application
 * is created, and publishes them as public static fields that other classes read. onCreate stores
 * the Resources and then calls LoadProperty, which fetches each key through getIdentifier with a
 * resource type. A missing resource gives null for strings, arrays and drawables and false for
 * booleans, and that result overwrites the field's initial value. The update-system and Tapjoy
 * fields are read only when their enabling flag loads as true; otherwise they keep their initial
 * values. Orientation and MarketType are matched from strings without regard to case.
 */
package com.cyvilor;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class ApplicationProperty extends Application {
	/**
	 * Log tag for the constructor and lifecycle messages.
	 */
	final static String Tag = ApplicationProperty.class.getSimpleName();
	
	/**
	 * Set to this in the constructor; GetResourceName uses it for the package name that scopes
	 * each lookup.
	 */
	final Application _app;
	
	public enum eMarketType
	{
		Google,
		SKT,
		KT,
		LGU,
		Samsung,
		Unknown
	}
	
	/**
	 * Loaded last in LoadProperty; when true, DebugLog runs immediately so it prints the values
	 * just loaded.
	 */
	public static boolean bShowDebugLog = false;
	
	public static int ArmResult = 0;
	
	/**
	 * -1 means not yet set; CyvilorGraphic fills the content size from the native game size when
	 * the library is loaded.
	 */
	public static int iContentsWidth = -1;
	public static int iContentsHeight = -1;
	public static int iScreenWidth = -1;
	public static int iScreenHeight = -1;		
	
	public enum eDisplayOrientation
	{
		Portrait,
		Landscape
	};
	
	static Activity _activity;	
	/**
	 * Static and set only in onCreate; every get helper dereferences it, so none may run before
	 * onCreate.
	 */
	static Resources res;
	public static String DisplayOrientation = "Landscape";
	/**
	 * Changes only when the DisplayOrientation resource is "Landscape" or "Portrait" in any case;
	 * any other value or a missing resource leaves it at Portrait.
	 */
	public static eDisplayOrientation Orientation = eDisplayOrientation.Portrait;	
	
	public static String AppName = "ApplicationName";
	public static String NativeLibName = "CyvilorLib";
	public static String RegisteryName = "CyvilorPref";
	public static boolean UseHardwareAccelerate = false;
	
	public static boolean bUseUpdateSystem = false;
	public static String UpdateSystem_Domain = "nowcdn.co.kr";
	/**
	 * The three arrays are parallel by index; DebugLog walks them using Subdomain's indices.
	 */
	public static String[] UpdateSystem_Subdomain = new String[]{"{default}"};
	public static String[] UpdateSystem_SubdomainComment = new String[]{""};
	public static String[] UpdateSystem_Service = new String[]{"{default}"};
	public static String UpdateSystem_ExternalDownloadPathName = "Cyvilor";
	public static boolean bForceUseIncludeLibaray = false;
	public static boolean bForceDoNotRunUpdate = false;
	public static boolean bAlertNotWifi = true;
	
	public static boolean bUseDRM = false;
	public static boolean bPassDRM = false;
	
	/**
	 * Stays Unknown unless TargetMarket matches one of the five names, ignoring case.
	 */
	public static eMarketType MarketType = eMarketType.Unknown;
	public static String TargetMarket = null;
	
	public static boolean bMarketTestMode = false;
	public static String MarketAppID = null;	
	public static String AdmobID = null;
	public static String CaulyID = null;
	public static String AdamID = null;
	public static boolean bUseTapjoy = false;
	public static String TapjoyID = null;
	public static String TapjoySecrectKey = null;
	public static boolean bTapjoyForceLoad = false;
	
	public static Drawable icon = null;
	
	/**
	 * Runs before onCreate, so no resources have been read at this point.
	 */
	public ApplicationProperty()
	{
		Log.w(Tag, "Init");		
		_app = this;		
	}
	
	@Override
	public void onCreate() {		
		Log.w(Tag, "onCreate");
			
		// Must come before LoadProperty, because every lookup goes through res.
		res = getResources();
		
		LoadProperty();
	}
	
	@Override
	public void onTerminate() {
		Log.w(Tag, "onTerminate");
	}	
	
	private void LoadProperty()
	{
		// A missing app_name resource sets AppName to null, replacing "ApplicationName"; the other
		// string fields behave the same way.
		AppName = getString("app_name");
		NativeLibName = getString("NativeLibName");
		RegisteryName = getString("RegisteryName");	
		
		DisplayOrientation = getString("DisplayOrientation");		
		if(DisplayOrientation != null)
		{
			if(DisplayOrientation.equalsIgnoreCase("Landscape"))
				Orientation = eDisplayOrientation.Landscape;
			else if(DisplayOrientation.equalsIgnoreCase("Portrait"))
				Orientation = eDisplayOrientation.Portrait;
		}
		
		bUseUpdateSystem = getBoolean("bUseUpdateSystem");		
		if(bUseUpdateSystem){
			UpdateSystem_Domain = getString("UpdateSystem_Domain");		
		
			UpdateSystem_Subdomain = getStringArray("UpdateSystem_Subdomain");
			UpdateSystem_SubdomainComment = getStringArray("UpdateSystem_SubdomainComment");
			UpdateSystem_Service = getStringArray("UpdateSystem_Service");
			
			UpdateSystem_ExternalDownloadPathName = getString("UpdateSystem_ExternalDownloadPathName");
			bForceUseIncludeLibaray = getBoolean("bForceUseIncludeLibaray");
			bForceDoNotRunUpdate = getBoolean("bForceDoNotRunUpdate");
			// The resource name here is bAlertNoWifi. If that resource is absent, getBoolean
			// returns false and replaces the field's initial true.
			bAlertNotWifi = getBoolean("bAlertNoWifi");
		}
		
		TargetMarket = getString("TargetMarket");
		if(TargetMarket != null)
		{
			if(TargetMarket.equalsIgnoreCase("Google"))
				MarketType = eMarketType.Google;
			else if(TargetMarket.equalsIgnoreCase("SKT"))
				MarketType = eMarketType.SKT;
			else if(TargetMarket.equalsIgnoreCase("KT"))
				MarketType = eMarketType.KT;
			else if(TargetMarket.equalsIgnoreCase("LGU"))
				MarketType = eMarketType.LGU;
			else if(TargetMarket.equalsIgnoreCase("Samsung"))
				MarketType = eMarketType.Samsung;
		}
		
		bMarketTestMode = getBoolean("bMarketTestMode");		
		MarketAppID = getString("MarketAppID");
		AdmobID = getString("AdmobID");
		CaulyID = getString("CaulyID");
		AdamID = getString("AdamID");		
		bUseTapjoy = getBoolean("bUseTapjoy");
		// The Tapjoy ID, key and force-load flag are read only when bUseTapjoy loaded as true.
		if(bUseTapjoy){
			TapjoyID = getString("TapjoyID");
			TapjoySecrectKey = getString("TapjoySecrectKey");
			bTapjoyForceLoad = getBoolean("bTapjoyForceLoad");
		}
		
		icon = getDrawable("icon");
		
		bShowDebugLog = getBoolean("bShowDebugLog");
		if(bShowDebugLog)
			DebugLog();
	}
	
	/**
	 * getIdentifier returns 0 when no string with this name exists, and that case maps to null.
	 */
	private String getString(String key)
	{
		int id = GetResourceName(key, "string");
		return id != 0 ? res.getString(id) : null;
	}
	
	/**
	 * An absent resource and a resource set to false both yield false, so callers cannot tell them
	 * apart.
	 */
	private boolean getBoolean(String key)
	{
		int id = GetResourceName(key, "bool");
		return id != 0 ? res.getBoolean(id) : false;
	}
	
	private String[] getStringArray(String key)
	{
		int id = GetResourceName(key, "array");
		return id != 0 ? res.getStringArray(id) : null;
	}
	
	private Drawable getDrawable(String key)
	{
		int id = GetResourceName(key, "drawable");
		return id != 0 ? res.getDrawable(id) : null;
	}
	
	/**
	 * Returns a resource ID, not a name; 0 means the package has no resource of that name and
	 * type.
	 */
	private int GetResourceName(String key, String type)
	{		
		return res.getIdentifier(key, type, _app.getPackageName());		
	}
	
	/**
	 * Public and static, so it can be called at any time; it prints whatever the static fields
	 * hold then. Update details are printed only when bUseUpdateSystem is true, and Tapjoy details
	 * only when bUseTapjoy is true.
	 */
	public static void DebugLog()
	{
		String TAG = ApplicationProperty.class.getSimpleName();
		Log.w(TAG, "AppName = " + AppName);
		Log.w(TAG, "NativeLibName  = " + NativeLibName);
		Log.w(TAG, "RegisteryName  = " + RegisteryName);
		Log.w(TAG, "bUseUpdateSystem  = " + bUseUpdateSystem);
		if(bUseUpdateSystem){
			Log.w(TAG, "UpdateSystem_Domain  = " + UpdateSystem_Domain);
			
			// The loop is bounded by Subdomain's length and uses the same n for the comment and
			// service arrays; an absent or shorter one logs null there.
			for(int n=0; n<UpdateSystem_Subdomain.length; n++){
				Log.w(TAG, "UpdateSystem_Subdomain["+n+"]  = " + UpdateSystem_Subdomain[n]);
				Log.w(TAG, "UpdateSystem_SubdomainComment["+n+"]  = " + (UpdateSystem_SubdomainComment != null && n < UpdateSystem_SubdomainComment.length ? UpdateSystem_SubdomainComment[n] : null));								
				Log.w(TAG, "UpdateSystem_Service["+n+"]  = " + (UpdateSystem_Service != null && n < UpdateSystem_Service.length ? UpdateSystem_Service[n] : null));
			}
			
			Log.w(TAG, "UpdateSystem_ExternalDownloadPathName  = " + UpdateSystem_ExternalDownloadPathName);
		}
		Log.w(TAG, "bForceUseIncludeLibaray  = " + bForceUseIncludeLibaray);
		Log.w(TAG, "bForceDoNotRunUpdate  = " + bForceDoNotRunUpdate);
		Log.w(TAG, "TargetMarket  = " + TargetMarket);
		Log.w(TAG, "MarketAppID  = " + MarketAppID);
		Log.w(TAG, "AdmobID  = " + AdmobID);
		Log.w(TAG, "CaulyID  = " + CaulyID);
		Log.w(TAG, "AdamID  = " + AdamID);
		Log.w(TAG, "bUseTapjoy  = " + bUseTapjoy);
		if(bUseTapjoy){
			Log.w(TAG, "TapjoyID  = " + TapjoyID);
			// the secret key itself is never written to the log
			Log.w(TAG, "TapjoySecrectKey  = " + (TapjoySecrectKey != null ? "****" : null));
			Log.w(TAG, "bTapjoyForceLoad  = " + bTapjoyForceLoad);
		}
				
	}	
}
