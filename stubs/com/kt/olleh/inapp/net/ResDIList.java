package com.kt.olleh.inapp.net;

import java.util.Vector;

/** STAND-IN for the KT olleh in-app SDK (see com.kt.olleh.inapp.InAppService): the app's item list. */
public class ResDIList extends Response {
	final Vector<ResDIListRecord> mRecord;

	public ResDIList(Vector<ResDIListRecord> record) {
		mRecord = record;
	}

	public String getListNum() {
		return String.valueOf(mRecord.size());
	}

	public Vector<ResDIListRecord> getRecord() {
		return mRecord;
	}
}
