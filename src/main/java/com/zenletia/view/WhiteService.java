/*
 * Foreground service that keeps the process running while a track is recorded. Each start command
 * posts the same ongoing notification and moves the service to the foreground. START_STICKY asks
 * the system to recreate the service after it is killed.
 */
package com.zenletia.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bhc.mapper.R;

/**
 * 轨迹记录时程序退到后台，以前台服务和常驻通知保持进程运行
 */
public class WhiteService extends Service {
	private static final int NOTIFY_ID = 1 << 17;
	private static final String CHANNEL = "track";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification.Builder b = new Notification.Builder(this)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("正在记录轨迹")
				.setSmallIcon(R.drawable.ic_launcher)
				.setOngoing(true);
		// From API 26 a notification needs a channel, so a low-importance one is created and
		// attached.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "轨迹记录", NotificationManager.IMPORTANCE_LOW));
			b.setChannelId(CHANNEL);
		}
		startForeground(NOTIFY_ID, b.build());
		return START_STICKY;
	}
}
