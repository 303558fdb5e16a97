package com.dordero.version;

import android.content.Context;

/**
 * 版本更新检查。没有可用的版本服务器，静默检查(showResult 为 false)时没有要做的事
 */
public class UpdateManager {
	private static UpdateManager instance = new UpdateManager();

	public static UpdateManager getUpdateManager() {
		return instance;
	}

	public void checkAppUpdate(Context context, boolean showResult) {
	}
}
