package apppoint.android.lib;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * STAND-IN for the KT point network library, a reward service that can't be had here. SVCCheck
 * answers through the callback that this device is not taking part in the promotion.
 */
public class IdentifyPoint {
	public static final int RESULT_NOT_TARGET = 1;

	public interface OnResultCb {
		void OnResult(int code, String msg);
	}

	final Context mContext;
	String mLocale;
	OnResultCb mCallback;

	public IdentifyPoint(Context context) {
		mContext = context;
	}

	public void setOpenAPI_LOCALE(String locale) {
		mLocale = locale;
	}

	public void setOnResultCb(OnResultCb callback) {
		mCallback = callback;
	}

	/** The device's ID, hashed so that it leaves the device unreadable. */
	public String getEncryptDeviceId() {
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(String.valueOf(id).getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void SVCCheck(int service, int event, String deviceId) {
		mCallback.OnResult(RESULT_NOT_TARGET, "device " + deviceId + " takes no part in promotion " + service + "/" + event);
	}
}
