/*
 * Entry activity. onCreate fixes the orientation, records the screen size that touch and ad
 * scaling divide by, and makes the game screen and registers it with CyvilorSystem. It then either
 * starts the update or goes straight to StartGame. The update's result arrives in onUpdateResult,
 * which either reinstalls a downloaded apk or starts the game, from an updated library when one is
 * there. While mUpdate is non-null, lifecycle and key events go to it; once the engine is loaded,
 * pause and resume go to the game screen.
 */
package com.cyvilor.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.cyvilor.ApplicationProperty;
import com.cyvilor.CyvilorActivityUpdate;
import com.cyvilor.CyvilorGraphic;
import com.cyvilor.CyvilorSystem;
import com.cyvilor.NativeFunction;
import com.cyvilor.notification.CyvilorGCMIntentService;

import java.io.File;

/**
 * The start: builds the game screen, runs the update system when it is on, loads the engine and
 * initialises the game (behind the market's DRM check where DRM is on).
 */
public class CyvilorActivity extends Activity implements NativeFunction.CyvilorUpdateResultListener {
	protected CyvilorGraphic mGraphic;
	protected CyvilorActivityUpdate mUpdate;
	CyvilorActivityUpdate.UpdateProperty mUpdateProperty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ApplicationProperty.Orientation == ApplicationProperty.eDisplayOrientation.Landscape
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These are the divisors in CyvilorSystem.onPushTouchEvent and the multipliers in
		// NetworkAdView.Show.
		ApplicationProperty.iScreenWidth = dm.widthPixels;
		ApplicationProperty.iScreenHeight = dm.heightPixels;

		mGraphic = new CyvilorGraphic(this);
		CyvilorSystem.SetActivity(this, mGraphic);
		setContentView(mGraphic);

		if (ApplicationProperty.bUseUpdateSystem && !ApplicationProperty.bForceDoNotRunUpdate)
			StartUpdate();
		else
			StartGame(null);
	}

	void StartUpdate() {
		File folder = new File(Environment.getExternalStorageDirectory(), ApplicationProperty.UpdateSystem_ExternalDownloadPathName);
		File res = new File(folder, "res");
		// mkdirs creates both the download folder and res; res must exist before its usable space
		// is measured below.
		res.mkdirs();

		mUpdateProperty = new CyvilorActivityUpdate.UpdateProperty();
		mUpdateProperty.l = this;
		mUpdateProperty.Domain = ApplicationProperty.UpdateSystem_Domain;
		mUpdateProperty.Subdomain = ApplicationProperty.UpdateSystem_Subdomain;
		mUpdateProperty.SubdomainComment = ApplicationProperty.UpdateSystem_SubdomainComment;
		mUpdateProperty.Service = ApplicationProperty.UpdateSystem_Service;
		mUpdateProperty.ApkDestPath = new File(folder, "apk").getPath();
		mUpdateProperty.ResDestPath = res.getPath();
		// Libraries land in the same folder as resources, and onUpdateResult looks for the engine
		// there.
		mUpdateProperty.LibDestPath = res.getPath();
		mUpdateProperty.AvailableSize = res.getUsableSpace();

		mUpdate = new CyvilorActivityUpdate(this, mUpdateProperty);
		mUpdate.Start();
	}

	/** Loads the engine (from libPath, or the app's own library when null), then DRM or game init, then push registration. */
	void StartGame(String libPath) {
		CyvilorSystem.LoadLibrary(libPath);
		// With DRM on, game init is left to the market listener's check, so mMarketListener must
		// already be set.
		if (ApplicationProperty.bUseDRM)
			NativeFunction.mMarketListener.StartDRM();
		else
			CyvilorSystem.onGameInit();
		CyvilorGCMIntentService.GCMInit();
	}

	@Override
	public void onUpdateResult(boolean bSuccess, String apkPath) {
		// On failure the update view stays up with its reason and the game does not start.
		if (!bSuccess)
			return;
		// A downloaded apk goes to the update for reinstalling, and the game is not started.
		if (apkPath != null) {
			mUpdate.ApkReinstall(apkPath);
			return;
		}
		mUpdate.Destroy();
		mUpdate = null;
		// With NativeLibName "game", the file checked is libgame.so in the res folder. It is
		// loaded only if it exists and bForceUseIncludeLibaray is off; otherwise the app's own
		// library loads.
		File lib = new File(mUpdateProperty.LibDestPath, "lib" + ApplicationProperty.NativeLibName + ".so");
		StartGame(lib.exists() && !ApplicationProperty.bForceUseIncludeLibaray ? lib.getPath() : null);
		// onResume ran earlier, while the engine was not yet loaded, so the screen is resumed here
		// instead.
		if (CyvilorSystem.bLoadLibaray)
			mGraphic.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (CyvilorSystem.bLoadLibaray)
			mGraphic.onPause();
		if (mUpdate != null)
			mUpdate.Pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The engine is not there yet while the update runs.
		if (CyvilorSystem.bLoadLibaray)
			mGraphic.onResume();
		if (mUpdate != null)
			mUpdate.Resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUpdate != null)
			mUpdate.Destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the update runs it takes every key, including Back, which it uses to cancel.
		if (mUpdate != null)
			return mUpdate.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
}
