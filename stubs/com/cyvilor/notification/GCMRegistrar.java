package com.cyvilor.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.util.UUID;

/**
 * REPLACEMENT for Google's GCM client library (no registry serves it). register() plays the push
 * server, which can't be had here: it makes a registration ID for this app and sender and starts
 * the app's GCM service with it.
 */
public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	/**
	 * Google's library also throws when the Google Services Framework package is missing; this
	 * stub checks only the SDK level.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			throw new UnsupportedOperationException("GCM needs Android 2.2 or later");
	}

	/** Throws IllegalStateException unless the manifest declares the C2D_MESSAGE permission and a GCM service. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		PackageInfo info = packageInfo(context);
		boolean declared = false;
		if (info.permissions != null)
			for (PermissionInfo p : info.permissions)
				declared |= permission.equals(p.name);
		if (!declared)
			throw new IllegalStateException("the manifest does not declare the permission " + permission);
		service(info);
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * Unlike Google's library, which asks the push server and gets its answer asynchronously, this
	 * stub derives the same ID from package and sender every time.
	 */
	public static void register(Context context, String senderId) {
		String regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + senderId).getBytes()).toString();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, service(packageInfo(context)));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The class name of the app's service that extends GCMBaseIntentService. */
	static String service(PackageInfo info) {
		if (info.services != null)
			for (ServiceInfo s : info.services) {
				try {
					if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(s.name)))
						return s.name;
				} catch (ClassNotFoundException e) {
				}
			}
		throw new IllegalStateException("the manifest declares no GCM service");
	}
}
