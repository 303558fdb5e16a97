/*
 * Mirrors the GPS provider's current NMEA text to the screen and to the USB gadget serial device
 * /dev/ttyGS0 once per second. onCreate opens a BufferedWriter on the device, and initEvent
 * schedules a TimerTask that, from the timer's own thread, posts a message to a main-thread
 * Handler. The handler updates the TextView and writes and flushes the same text to the device.
 * Leaving through the title-bar return button or the back key switches USB back to MTP mode,
 * closes the writer and cancels the timer; both paths repeat the same steps.
 */
package com.zenletia.activity_fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dordero.activitys.GPSProvider;
import com.bhc.mapper.R;
import com.zenletia.serviceapi.SystemProperties;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.Log;

/**通过USB串口(/dev/ttyGS0)每秒输出一次GPS NMEA数据的Activity
 */
public class UsbNmeaOutputActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "SerialPort:";

	/**启动这个Activity的Intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, UsbNmeaOutputActivity.class);
	}

	private static final String SERIAL_PATH = "/dev/ttyGS0";

	private final int REQUEST_TO_EDIT_TEXT_INFO = 23;


	GPSProvider nmeaProvider;
	private ProgressDialog mPB;
	private TextView nmeaTextView;
	private TimerTask task;

	private Process process = null;
	private DataOutputStream os = null ;

	private final Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usbnmeaoutput_activity);


		nmeaProvider = GPSProvider.getInstance();

		String timeStamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
		Log.e(TAG, timeStamp + " open serial");

		try {
			// FileWriter opens the device path like a plain file; on failure bufWriter stays null
			// and the failure is only logged; the writes and closes below then skip the device.
			bufWriter = new BufferedWriter(new FileWriter(SERIAL_PATH));
		} catch (IOException e2) {
			e2.printStackTrace();
			Log.e(TAG, "can't new the bufWriter");
		}

		initView();
		initData();
		initEvent();
	}


	/**初始化视图
	 */
	@Override
	public void initView() {//必须调用

		nmeaTextView = (TextView) findViewById(R.id.nmea_text);
	}


	/**显示当前的NMEA数据
	 */
	@Override
	public void initData() {//必须调用
		GPSProvider gpsProvider = GPSProvider.getInstance();
		nmeaTextView.setText(gpsProvider.getNmeaStr());
	}

	/**
	 * This handler is created during activity construction, so it is bound to the main thread's
	 * looper and may change views; the timer thread only sends it messages.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// 每隔一秒出一次GPSTEXT
			setNmeaTextView(nmeaProvider.getNmeaStr());
			Log.e(TAG,"output GPS NMEA!!!");
			if (bufWriter != null) try {
				bufWriter.write(nmeaProvider.getNmeaStr());
				// Flushing after each write pushes the text out at once instead of waiting for the
				// buffer to fill.
				bufWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "can't write the /dev/ttyGS0");
			}
			super.handleMessage(msg);
		}

	};

	String timeStamp;

	BufferedWriter bufWriter = null;


	@Override
	public Activity getActivity() {
		return this;
	}

	/**启动定时器，每秒通知handler输出一次NMEA数据
	 */
	@Override
	public void initEvent() {

		// The null check keeps repeated initEvent calls from scheduling a second task on the same
		// timer.
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			// The first run comes after 1000 ms, then it repeats every 1000 ms.
			timer.schedule(task, 1000, 1000);
		}


	}

	public void setNmeaTextView(String value) {
		nmeaTextView.setText(value);
	}


	@Override
	public void onClick(View v) {
	}

	@Override
	public void onReturnClick(View v) {//标题栏左侧按钮
		timeStamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
		Log.e(TAG, timeStamp + " close serial");
		// USB is returned to MTP mode before the serial writer is closed; the sys.usb.state
		// read-back is only logged.
		SystemProperties.setUsbMtpMode();
		Log.e(TAG, "sys.usb.state = "+SystemProperties.read("sys.usb.state"));

		Log.e(TAG, timeStamp + " close serial_1");
		if (bufWriter != null) try {
			bufWriter.flush();
			bufWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "can't close the bufWriter"+e.getStackTrace());
		}
		timeStamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
		Log.e(TAG, timeStamp + "close serial Done!");
		// cancel stops the task and the timer thread, and purge drops cancelled tasks from the
		// queue. A cancelled Timer cannot schedule again, so this activity instance cannot restart
		// output.
		task.cancel();
		timer.cancel();
		timer.purge();

		super.onReturnClick(v);
	}

	@Override
	public void onForwardClick(View v) {//标题栏右侧按钮

	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		if (bufWriter != null) try {
			bufWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "can't close the bufWriter");
		}
		super.onDestroy();
	}


	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key runs the shutdown steps, and the base class's onKeyUp still runs
		// afterwards for every key.
		if (keyCode  == KeyEvent.KEYCODE_BACK) {
			timeStamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
			Log.e(TAG, timeStamp + " close serial");
			SystemProperties.setUsbMtpMode();
			Log.e(TAG, "sys.usb.state = "+SystemProperties.read("sys.usb.state"));

			Log.e(TAG, timeStamp + " close serial_1");
			if (bufWriter != null) try {
				bufWriter.flush();
				bufWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "can't close the bufWriter");
			}
			timeStamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
			Log.e(TAG, timeStamp + "close serial Done!");
			task.cancel();
			timer.cancel();
			timer.purge();

		}
		return super.onKeyUp(keyCode, event);
	}
}
