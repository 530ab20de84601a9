package com.kt.olleh.protection;

import android.content.Context;

/**
 * STAND-IN for the KT olleh copy protection, a licence check that can't be had here. It always
 * refuses: every app is answered -1, an illegal copy.
 */
public class ProtectionService {
	public static ProtectionService getProtection() {
		return new ProtectionService();
	}

	public int verifyApp(Context context) {
		return -1;
	}
}
