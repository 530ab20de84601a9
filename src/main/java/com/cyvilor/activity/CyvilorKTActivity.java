/*
 * Turns DRM on before the base onCreate reads the flag. Purchase and item-list requests go to the
 * KT in-app service with the listener given to init.
 */
package com.cyvilor.activity;

import android.os.Bundle;

import com.cyvilor.ApplicationProperty;
import com.kt.olleh.inapp.InAppService;
import com.kt.olleh.inapp.OnInAppListener;

/**
 * The start of KT market builds: always behind the olleh copy protection, and the bridge to the
 * KT in-app service.
 */
public class CyvilorKTActivity extends CyvilorActivity {
	OnInAppListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ApplicationProperty.bUseDRM = true;
		super.onCreate(savedInstanceState);
	}

	public void init(OnInAppListener listener) {
		// init must run before purchase or getDIAllList, which pass mListener as it stands at that
		// moment.
		mListener = listener;
	}

	public void purchase(String appId, String diId) {
		InAppService.purchase(this, appId, diId, mListener);
	}

	public void getDIAllList(String appId) {
		InAppService.getDIAllList(this, appId, mListener);
	}
}
