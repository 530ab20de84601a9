/*
 * Gathers the contracts between the Java side and the native engine: listener interfaces the
 * engine calls back through, a static field holding one registered listener of each kind, the
 * native entry points, and static helpers the engine can call to log, exit or read the MAC
 * address. Each setter replaces the previous listener, so only the latest one is reached. A field
 * stays null until its setter runs. CyvilorActivity.StartGame calls mMarketListener.StartDRM when
 * DRM is on, so that listener must be set before then.
 */
package com.cyvilor;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

/**
 * The meeting point of the Java side and the native engine. The engine reaches each registered
 * listener through the static fields below; the native methods are the engine's entry points.
 */
public class NativeFunction {
	static final String TAG = "NativeFunction";

	public interface EditBoxEventListener {
		EditText GetEditBoxControl();
		void EnableControl(EditText v, boolean bEnable);
		void SetPosition(EditText v, int l, int t, int w, int h);
		int GetMaxTextSize(EditText v);
		String GetText(EditText v);
		int GetTextSize(EditText v);
		void SetMaxTextSize(EditText v, int size);
		void DeleteText(EditText v, int start, int length);
		void InsertText(EditText v, String s, int start, int length);
		void SetInputType(boolean numeric, boolean email, boolean password, boolean bReturnClose);
		void SetTextColor(int color);
		boolean IsKeyboardShown();
		void KeyboardHide();
		void KeyboardShow();
	}

	public interface FrameEventListener {
		void ShowBanner(int l, int t, int w, int h, String url, boolean bUseLocalResource, boolean bOverrideURL);
		void HideBanner();
		void ReleaseBanner();
		void ShowAdmob(int left, int top, int time);
		void HideAdmob();
		void ShowCauly(int left, int top, int width, int height, int time);
		void HideCauly();
		void ShowAdam(int left, int top, int width, int height, int time);
		void HideAdam();
		int GetAdState();
	}

	public interface MarketEventListener {
		void OnMarketEvent(int event);
		void OnRequestPayment(String paycode);
		void StartDRM();
		void OnRequestPaymentTransation(String paycode, String transation);
	}

	public interface GoogleMarketListener {
		String GetSignature();
		String GetSignedData();
		void SetResult(String rsignedData, String rsignature);
	}

	/**
	 * Init takes the same arguments in the same order as the CyvilorUpdateView constructor.
	 */
	public interface CyvilorLoaderListener {
		Object Init(Activity act, CyvilorUpdateResultListener listener, String siteid, String[] subdomain,
				String[] subdomaincomment, String[] service, String apkfolder, String resfolder,
				long available_space, boolean bLandscape);
	}

	/**
	 * CyvilorUpdateView implements this interface. pauseThread and resumeThread hold and release
	 * its download thread, closeThread ends that thread without a result, and process opens the
	 * given file with the package installer.
	 */
	public interface CyvilorViewListener {
		View getView();
		void pauseThread();
		void resumeThread();
		void closeThread();
		void process(String filepath);
	}

	/** Called once, on the UI thread, when the update ends; apkPath is null when it brought none. */
	public interface CyvilorUpdateResultListener {
		void onUpdateResult(boolean bSuccess, String apkPath);
	}

	/**
	 * These fields are public and static, so one listener of each kind serves the whole process.
	 */
	public static EditBoxEventListener mEditBoxListener;
	public static FrameEventListener mFrameListener;
	public static MarketEventListener mMarketListener;
	public static GoogleMarketListener mGoogleMarketListener;

	public static void setEditBoxEventListener(EditBoxEventListener l) { mEditBoxListener = l; }
	public static void setFrameEventListener(FrameEventListener l) { mFrameListener = l; }
	public static void setMarketListener(MarketEventListener l) { mMarketListener = l; }
	public static void setGoogleMarketListener(GoogleMarketListener l) { mGoogleMarketListener = l; }

	public static native void FirstInit();
	public static native int GetGameWidth();
	public static native int GetGameHeight();
	public static native void ForceResume();
	public static native void nativePuchaseComplete();
	public static native void nativePuchaseCancel();
	public static native void nativePuchaseFail(int code);
	/** The engine draws one frame: into pixels (width x height) or, when pixels is null, into the current GL context. */
	public static native void NativeRender(int[] pixels, int width, int height);

	/**
	 * Logs at info level under this class's tag; tests read the engine's messages back from that
	 * tag.
	 */
	public static void AddLog(String line) {
		Log.i(TAG, line);
	}

	public static void OnExitApplication() {
		// The activity is finished first, and then the whole process is killed, so nothing of the
		// engine keeps running.
		CyvilorSystem.GetActivity().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static String GetMacAddress() {
		// Goes through the application context's Wi-Fi service and returns whatever getMacAddress
		// gives, unchanged.
		WifiManager wifi = (WifiManager) CyvilorSystem.GetActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
