// Stand-in for the market-update SDK's answer to an update check (the shape of checkVersion.MyCPCheckUpdateCallback).
package com.quaberen.autoupdatesdk;

public interface CPCheckUpdateCallback {
	/** updateInfo is null when there is no newer version. */
	void onCheckUpdateCallback(AppUpdateInfo updateInfo, AppUpdateInfoForInstall promptInfo);
}
