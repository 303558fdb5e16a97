/*
 * Listens for the system close-dialogs broadcast. When its reason is the home key and a trail is
 * being recorded and is not paused, it calls the registered BRShowNotify listener.
 */
package com.zenletia.activity_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenletia.database.manager.DBDataCenter;

import zuo.biao.library.util.Log;

/**
 * 监听Home键
 */
class InnerRecevier extends BroadcastReceiver {

	private BRShowNotify brShowNotify;

	public interface BRShowNotify {
		/**
		 * 按下Home键盘后，设置通知
		 */
		public void showNotify();
	}

	public void setBRShowNotifyListener(BRShowNotify brShowNotify) {
		this.brShowNotify = brShowNotify;
	}

	/**
	 * Only the home-key reason is acted on; the recent-apps value is declared but not checked.
	 */
	final String SYSTEM_DIALOG_REASON_KEY = "reason";
	final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			if (reason != null) {
				// Home键
				if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					if (DBDataCenter.getInstance().wayTrailThis != null
							&& !DBDataCenter.getInstance().wayTrailThis.getIsPause()) {
						// A listener must have been set through setBRShowNotifyListener before
						// this broadcast arrives.
						brShowNotify.showNotify();
					}
					Log.e("BHCnav", "Test  12");
				}
			}
		}
	}

}
