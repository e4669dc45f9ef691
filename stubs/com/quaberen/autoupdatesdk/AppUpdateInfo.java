// Stand-in for the market-update SDK's update record.
package com.quaberen.autoupdatesdk;

public class AppUpdateInfo {
	private final String mSname;
	private final String mVersionName;
	private final String mUrl;
	private final long mSize;
	private final String mChangeLog;

	public AppUpdateInfo(String sname, String versionName, String url, long size, String changeLog) {
		mSname = sname;
		mVersionName = versionName;
		mUrl = url;
		mSize = size;
		mChangeLog = changeLog;
	}

	public String getAppSname() {
		return mSname;
	}

	public String getAppVersionName() {
		return mVersionName;
	}

	public String getAppUrl() {
		return mUrl;
	}

	public long getAppSize() {
		return mSize;
	}

	public String getAppChangeLog() {
		return mChangeLog;
	}
}
