package com.kt.olleh.inapp.net;

/** STAND-IN for the KT olleh in-app SDK (see com.kt.olleh.inapp.InAppService): one item of the list. */
public class ResDIListRecord {
	final String mDiId;
	final String mDiTitle;

	public ResDIListRecord(String diId, String diTitle) {
		mDiId = diId;
		mDiTitle = diTitle;
	}

	public String getDiID() {
		return mDiId;
	}

	public String getDiTitle() {
		return mDiTitle;
	}
}
