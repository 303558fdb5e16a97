/*
 * Keeps the camera flash lit as a torch while the service runs. onCreate opens the camera, each
 * start command sets torch mode and starts the preview, and onDestroy stops the preview and
 * releases the camera. Without a camera to open, the service stops itself. It cannot be bound.
 */
package com.zenletia.view;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;

public class LightService extends Service {
	private Camera camera;
	private Parameters params;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			camera = Camera.open(); // null without a back camera
		} catch (RuntimeException e) { // another app holds the camera
			e.printStackTrace();
		}
		if (camera != null)
			params = camera.getParameters();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (camera == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		params.setFlashMode(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(params);
		camera.startPreview();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and onStartCommand again.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
		camera = null;
		params = null;
	}

}
