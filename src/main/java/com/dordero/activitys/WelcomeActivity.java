/*
 * Splash screen that prepares the app's shared state and then hands off to MainTabActivity.
 * onCreate flags small screens, clears an old sqlite folder on a new debuggable build, and checks
 * storage permission. Once permission is present, startNavi initializes the engine and loads
 * stored settings on a worker thread, then posts message 1 so startMap launches the main screen on
 * the UI thread. A refused permission or a failed initialization ends the whole process.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.bhc.mapper.R;
import com.zenletia.activity_fragment.MainTabActivity;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.model.CoordParmFileHandle;
import com.zenletia.model.LambertParmFileHandle;
import com.zenletia.model.MapSetInfo;
import com.zenletia.model.NaviTrackSetInfo;
import com.zenletia.model.PaomaoInfo;
import com.zenletia.model.PoiCollectInfo;
import com.zenletia.model.SensorSetInfo;
import com.zenletia.model.TransParaSevenFileHandle;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.model.TripDatainfo;
import com.zenletia.model.TwoPointsFileHandle;

import java.io.File;

import zuo.biao.library.util.Log;

public class WelcomeActivity extends Activity {

	private String TAG = "WelcomeActivity";
	private ProgressBar progress;
	/**
	 * Created on the main thread, so message 1 from the worker runs startMap there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startMap();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		float density = dm.density;
		// A width of 240 px or less sets the shared is240x320 flag, which startNavi reads to wait
		// 3000 ms instead of 500 ms.
		if (dm.widthPixels <= 240) {
			SysUtils.getInstance().is240x320 = true;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.welcome);
		progress = (ProgressBar) findViewById(R.id.progress);
		// 更新数据库
		testDeleteOldData();
		// Runs after the old-data cleanup, and both routes into startNavi call setDatabase first.
		permissonHandle();
	}

	private void permissonHandle() {
		// Permission is requested when either read or write access is missing. Request code 111 is
		// what onRequestPermissionsResult matches.
		if (ContextCompat.checkSelfPermission(WelcomeActivity.this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(WelcomeActivity.this,
						android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(WelcomeActivity.this, new String[] {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
		} else {
			AppContext.getInstances().setDatabase();
			startNavi();
		}
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 111) {
            // Only the first grant result is checked. A refusal, or an empty array from a
            // cancelled request, sends the task back and ends the process.
            boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (granted) {
            	AppContext.getInstances().setDatabase();
            	startNavi();
            } else {
                moveTaskToBack(false);
                System.exit(0);
            }
            return;
        }
    }

	private void startMap() {
		progress.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		String datafilepath = "";
		// When the activity is opened through ACTION_VIEW, the decoded path of the data URI goes
		// to MainTabActivity; otherwise an empty string is passed. finish removes the splash from
		// the back stack.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			datafilepath = Uri.decode(uri.getEncodedPath());
		}
		startActivity(MainTabActivity.createIntent(WelcomeActivity.this,datafilepath));
		finish();
	}

	private void startNavi() {
		Log.e("BHCnav","Test  6");
		progress.setVisibility(View.VISIBLE);

		new Thread() {
			@Override
			public void run() {
				try {
					if(SysUtils.getInstance().is240x320){
						Thread.sleep(3000);
					}else{
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				AppContext.getInstances().init();
				// Everything in this branch depends on Start.initialize succeeding. DATATYPE_NAMES
				// is filled before the databases and file handles are set up, and each settings
				// singleton loads its stored values with this activity as context. On failure the
				// process exits instead of opening the main screen.
				if (Start.getInstance().initialize(WelcomeActivity.this)) {
					TripDatainfo.DATATYPE_NAMES = getResources().getStringArray(R.array.tripdatainfo_datatype_names);
					DBDataCenter.getInstance().init();
					TripDataFileHandle.getInstance();
                    TransParaSevenFileHandle.getInstance();
					DBDataCenter.getInstance().clearTrippt();
					CoordParmFileHandle.getInstance().load(WelcomeActivity.this);
					MapSetInfo.getInstance().load(WelcomeActivity.this);
					PaomaoInfo.getInstance().load(WelcomeActivity.this);
					PoiCollectInfo.getInstance().load(WelcomeActivity.this);
					NaviTrackSetInfo.getInstance().load(WelcomeActivity.this);
					TwoPointsFileHandle.getInstance().load(WelcomeActivity.this);
					LambertParmFileHandle.getInstance().load(WelcomeActivity.this);
					SensorSetInfo.getInstance().load(WelcomeActivity.this);

					// 创建外部数据目录
					File filegpx = new File(Start.RUNDIR + "/HCMap_EX/GPX/");
					if (!filegpx.exists()) {
						filegpx.mkdirs();
					}
					File filekml = new File(Start.RUNDIR + "/HCMap_EX/KML/");
					if (!filekml.exists()) {
						filekml.mkdirs();
					}
					File fileimage = new File(Start.RUNDIR + "/HCMap_EX/image/");
					if (!fileimage.exists()) {
						fileimage.mkdirs();
					}
					File fileshp = new File(Start.RUNDIR + "/HCMap_EX/SHP/");
					if (!fileshp.exists()) {
						fileshp.mkdirs();
					}
					// Posting to the handler moves the hand-off to the main thread, because
					// startMap touches views and starts an activity.
					Message m = new Message();
					m.what = 1;
					handler.sendMessage(m);
				} else {
					finish();
					System.exit(0);
				}
			}
		}.start();
	}

	private void testDeleteOldData() {
		// The catch leaves isdebug at 0, so any error while reading the flags skips the cleanup.
		int isdebug = 0;
		try {
			if ((getBaseContext().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0)
				isdebug = 1;
		} catch (Exception e) {
		}
		if (isdebug == 1) {
			SharedPreferences sp = this.getBaseContext().getSharedPreferences(TAG, MODE_PRIVATE);
			// The stored value defaults to "-1", so on a first debuggable launch it differs from a
			// real version string and the folder is deleted. Later launches of the same version
			// skip the cleanup until the version string changes.
			String versionCode = sp.getString("isDelete", "-1");
			String sss = "versionCode = " + versionCode + "  ; Utils.getVersion(this) = " + Utils.getVersion(this);
			Log.i("WelcomeActivity >>>>>>>>>>>>>>   ", sss);
			if (!versionCode.equals(Utils.getVersion(this))) {
				Log.i("WelcomeActivity >>>>>>>>>>>>>>  delete <<<<<<<  ", sss);
				// Falls back to /mnt/sdcard2/BHCMapper/ when the external-storage folder is
				// missing, is not a readable directory, or is empty.
				File deleteTsJz = new File(Environment.getExternalStorageDirectory() + "/BHCMapper/");
				if (!deleteTsJz.exists() || !deleteTsJz.isDirectory() || !deleteTsJz.canRead()
						|| deleteTsJz.listFiles().length <= 0) {
					deleteTsJz = new File("/mnt/sdcard2/BHCMapper/");
				}
				deleteDirWihtFile(new File(deleteTsJz + "/sqlite/"));
				// Saving the current version records that the cleanup ran for it; commit writes
				// synchronously.
				versionCode = Utils.getVersion(this);
				SharedPreferences.Editor sEditor = sp.edit();
				sEditor.putString("isDelete", versionCode);
				sEditor.commit();
			}
		}
	}

	/**
	 * Works depth first: files are deleted, subfolders recurse, and then the emptied directory is
	 * removed. Null, missing or non-directory arguments return without doing anything.
	 */
	public static void deleteDirWihtFile(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				deleteDirWihtFile(file); // 递规的方式删除文件夹
			}
		}
		dir.delete();// 删除目录本身
	}

}
