package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

/** STAND-IN for the KT olleh in-app SDK (see InAppService): the answers of the in-app service. */
public interface OnInAppListener {
	void OnError(String api, String str);
	void OnResultAPI(String api, Response data);
	void OnResultFileURL(String api, String url);
	void OnResultOLDAPI(String api, String data);
	void OnResultPurchase(String tr_id);
}
