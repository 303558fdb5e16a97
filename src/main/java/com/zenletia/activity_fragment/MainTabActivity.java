/*
 * Hosts a five-tab bottom navigation screen on top of BaseBottomTabActivity and routes hardware
 * keys and messages to the map, trip, satellite, compass and more fragments. onCreate installs a
 * crash handler and starts position, import, license and update services, and imports a GPX, KML
 * or KMZ path passed in the launch intent on a worker thread. Keys are routed by the current tab:
 * on the map tab, D-pad, center, volume and waypoint keys become empty messages posted to the map
 * fragment's handler. The map and more fragments get mHandler and post back through it to hide,
 * show or toggle the tab bar, or to return to the map tab. In 240x320 mode a once-a-second loop
 * also refreshes an ongoing GPS status notification.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dordero.activitys.GPSProvider;
import com.dordero.activitys.PositionProvider;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.CrashHandler;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.version.UpdateManager;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.IECenter;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.model.CoordParmFileHandle;
import com.zenletia.model.NaviTrackSetInfo;
import com.zenletia.model.PoiCollectInfo;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.model.VCodeFileHandle;
import com.zenletia.srtm.SrtmService;
import com.zenletia.srtm.SrtmTile;
import com.zenletia.view.WhiteService;

import java.io.File;
import java.util.ArrayList;

import zuo.biao.library.base.BaseBottomTabActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Log;

public class MainTabActivity extends BaseBottomTabActivity implements OnBottomDragListener
		, AlertDialog.OnDialogButtonClickListener, InnerRecevier.BRShowNotify {
	private final String TAG = "MainTabActivity";

	/**
	 * The two IDs are 65536 and 65537, so the GPS icon notification and the track notification
	 * never replace each other.
	 */
	private static final int NOTIFICATION_ID_ICON = 1 << 16;
	private static final int NOTIFICATION_ID_TRACK = 1 << 16 | 1;
	
	NotificationManager nmTrack;
	Notification nTrack = null;


	/**
	 * Runs on the UI thread. Message 126 comes from the once-per-second loop in int240x320. 899
	 * toggles the tab bar, 897 hides it and 898 shows it. 106 and 124 both end in a switch to the
	 * map tab.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 899:
				doAutoTab();
				break;
			case 897:
				doHideTab(true);
				break;
			case 898:
				doHideTab(false);
				break;

			case 106:
				naviToNavipt();
				break;
			case 124:
				naviByRoute();
				break;
			case 126:  //刷新GPS状态
				refreshGPSState();
				break;
			}
		}

	};
	
	/**
	 * Only acts in 240x320 mode. With no fix it keeps signal_0 and the default text. With a fix,
	 * accuracy picks the icon: under 10 gives signal_4, under 20 signal_3, under 30 signal_2,
	 * otherwise signal_1. For example, 15 gives signal_3. The text is replaced only below 100, so
	 * a fix at 150 shows signal_1 with the default text.
	 */
	void refreshGPSState() {
		
		if(!SysUtils.getInstance().is240x320)
			return;

		GPSProvider gpsProvider = GPSProvider.getInstance();
		int resID = R.drawable.ic_qs_signal_0;
		String strState = "未定位";
		
		if(gpsProvider != null && gpsProvider.isFixed()) {			
			float accuracy = gpsProvider.getAccuracy();
			if(accuracy < 100) {
				String str[] = SysUtils.getInstance().getAltitudeStr(gpsProvider.getAccuracy());
				strState = str[0] + str[1];
			}
			if(accuracy < 10)
				resID = R.drawable.ic_qs_signal_4;
			else if(accuracy < 20)
				resID = R.drawable.ic_qs_signal_3;
			else if(accuracy < 30)
				resID = R.drawable.ic_qs_signal_2;
			else
				resID = R.drawable.ic_qs_signal_1;
		}

		// Reposting under the same ID each second updates one ongoing notification rather than
		// stacking new ones. Notification.Builder.build() needs Jelly Bean, so older devices get
		// nothing. Exceptions are swallowed so that a failed notify cannot break the handler loop.
		try {
			NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mgr.notify(NOTIFICATION_ID_ICON, 
						new Notification.Builder(this)
						.setTicker("GPS")
						.setContentTitle("GPS定位状态")
						.setContentText(strState)
						.setSmallIcon(resID)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), resID))
						.setAutoCancel(false)
						.setOngoing(true)
						.build());				
			}
			
		} catch(Exception e) { }
		
	}

	public static final int REQUEST_CODE_ABOUT = 18;

	LinearLayout llBottomTab;

	public MainTabActivity() {
		super();
	}

	/**
	 * The path is read back in onCreate under the same key. A path longer than one character
	 * triggers addGPXKML2DB.
	 */
	public static Intent createIntent(Context context, String filePath) {
		return new Intent(context, MainTabActivity.class).putExtra(INTENT_DATA_FILEPATH, filePath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The 240x320 flag also gates the GPS notification, the folder setup, and the back and
		// volume key handling below.
		if (SysUtils.getInstance().is240x320) {
			setContentView(R.layout.main_tab_240x320_activity, this);
		} else {
			setContentView(R.layout.main_tab_activity, this);
		}

		// crash handler
		CrashHandler mCrashHandler = CrashHandler.getInstance();
		mCrashHandler.init(getApplicationContext());
		// The handler is installed before the rest of initialization, so failures in the init
		// calls that follow also reach CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
		// The base tab activity's init hooks run in this fixed order: views, then data, then
		// events.
		initView();
		initData();
		initEvent();
		// 启动定位
		PositionProvider.getInstance().init(this, null);
		Log.e("BHCnav", "Test  10");
		IECenter.getInstance().init(this);
		checkVersion();
		UpdateManager.getUpdateManager().checkAppUpdate(this, false);
		Log.e("BHCnav", "Test  11");
		SysUtils.getInstance().loadeMapSource();
		
		int240x320();
		Log.e("BHCnav", "Test  12");
		intent = getIntent();
		String filePath = intent.getStringExtra(INTENT_DATA_FILEPATH);
		// A null path, or one of length 0 or 1, skips the import.
		if (filePath != null && filePath.length() > 1) {
			addGPXKML2DB(filePath);
		}
		
		// The receiver fires on ACTION_CLOSE_SYSTEM_DIALOGS and calls back showNotify on this
		// activity.
		nmTrack = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		ir = new InnerRecevier();
		registerReceiver(ir, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		ir.setBRShowNotifyListener(this);
	}

	InnerRecevier ir;

	@Override
	protected void onDestroy() {
		unregisterReceiver(ir);
		super.onDestroy();
	}

	static final String INTENT_DATA_FILEPATH = "INTENT_DATA_FILEPATH";

	/**
	 * The extension is matched with contains, not endsWith, and only in all-lower or all-upper
	 * case; GPX is tested first. A path matching none of them imports nothing, but the dialog is
	 * still dismissed and the finished toast still shown.
	 */
	private void addGPXKML2DB(final String filePath) {
		showShortToast(filePath);
		showProgressDialog(R.string.loading);
		runThread("MainTabActivityinitData", new Runnable() {
			@Override
			public void run() {
				if (filePath.contains(".gpx")
						|| filePath.contains(".GPX")) {
					IECenter.getInstance().importGPX(filePath);
				} else if (filePath.contains(".KML")
						|| filePath.contains(".kml")) {
					IECenter.getInstance().importKML(filePath);
				} else if (filePath.contains(".kmz")
						|| filePath.contains(".KMZ")) {
					IECenter.getInstance().importKMZ(filePath);
				}				
				// The progress dialog and toast must be handled on the UI thread, so the worker
				// hands them back once the import call returns.
				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						showShortToast(getString(R.string.daoru_toast_2));
					}
				});								
			}
		});
	}

	//240x320模式的初始化
	void int240x320() {
		// Creates the GPX and KML folders at the top of external storage when missing. mkdir makes
		// only the last level.
		if (!SysUtils.getInstance().is240x320)
			return;

		
		File file = new File(Environment.getExternalStorageDirectory() + "/GPX");
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(Environment.getExternalStorageDirectory() + "/KML");
		if (!file.exists()) {
			file.mkdir();
		}
		
		// The worker only sleeps and posts message 126, so refreshGPSState runs on the UI thread
		// through mHandler, until this activity is destroyed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isDestroyed()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(126);
				}
			}
		}).start();
	}
	
	/**
	 * -2, 0 and 1 only show toasts. -1 opens a modal dialog with request code 1, which
	 * onDialogButtonClick handles. Any other value does nothing.
	 */
	private void checkVersion(){
		int versionState=VCodeFileHandle.getInstance().getRightState();
		switch(versionState){
		case -2:
			showShortToast(getString(R.string.nodeviceid));
			break;
		case -1:
			new AlertDialog(context, getString(R.string.wxts), getString(R.string.nygydsyqydqgmzbddt), true, 1, this).show();
			break;
		case 0:
			showShortToast(getString(R.string.csbmysqnyygydsyq));
			break;	
		case 1:
			showShortToast(getString(R.string.csbysq));
			break;
		}
	}

	/**
	 * Samples a 100x100 grid from (120, 27) in 0.01 degree steps, covering 120 to 120.99 and 27 to
	 * 26.99+0.99. Only points the tile reports data for are kept.
	 */
	void testSRTM() {
		String filename = Start.RUNDIR + "/N27E120.hgt";
		SrtmTile tile = new SrtmTile(new File(filename));
		ArrayList<Double> listHeight = new ArrayList<Double>();
		double x, y;
		x = 120;
		for (int i = 0; i < 100; ++i) {
			y = 27;
			for (int j = 0; j < 100; ++j) {
				if (tile.hasData(x, y)) {
					listHeight.add(tile.getElevation(x, y));
				}
				y += 0.01;
			}
			x += 0.01;
		}
		listHeight.size();
	}

	/**
	 * Samples the same grid as testSRTM through SrtmService after scanning the SRTM folder,
	 * dropping void samples instead of asking hasData.
	 */
	void testSRTM2() {
		SrtmService.getInstance().scanDirectory(Start.RUNDIR + "/SRTM/");

		ArrayList<Double> listHeight = new ArrayList<Double>();
		double x, y;
		x = 120;
		for (int i = 0; i < 100; ++i) {
			y = 27;
			for (int j = 0; j < 100; ++j) {
				double d = SrtmService.getInstance().getElevation(x, y);
				// 999999.0 marks a void elevation value
				if (d != 999999.0)
					listHeight.add(d);
				y += 0.01;
			}
			x += 0.01;
		}

		double d = SrtmService.getInstance().getElevation(121, 27);

		listHeight.size();
	}

	/**
	 * step is multiplied after x and y are set, so the three probes are 0.0001, 0.001 and 0.01
	 * degrees past (120, 27).
	 */
	void testSRTM3() {
		SrtmService.getInstance().scanDirectory(Start.RUNDIR);
		ArrayList<Double> listHeight = new ArrayList<Double>();
		double x, y;
		double step = 0.0001;
		for (int i = 0; i < 3; ++i) {
			y = 27 + step;
			x = 120 + step;
			step *= 10;
			double d = SrtmService.getInstance().getElevation(x, y);
			if (d != 999999.0)
				listHeight.add(d);
		}

		listHeight.size();
	}

	@Override
	public void initView() {// 必须调用
		super.initView();
		exitAnim = R.anim.bottom_push_out;
		llBottomTab = (LinearLayout) findViewById(R.id.llBottomTab);
	}

	@Override
	protected int[] getTabClickIds() {
		return new int[] { R.id.llBottomTabTab0, R.id.llBottomTabTab1,
				R.id.llBottomTabTab2, R.id.llBottomTabTab3, R.id.llBottomTabTab4 };
	}

	@Override
	protected int[][] getTabSelectIds() {
		return new int[][] { new int[] { R.id.ivBottomTabTab0, R.id.ivBottomTabTab1,
				R.id.ivBottomTabTab2, R.id.ivBottomTabTab3, R.id.ivBottomTabTab4
		}, new int[] { R.id.tvBottomTabTab0, R.id.tvBottomTabTab1,
				R.id.tvBottomTabTab2, R.id.tvBottomTabTab3, R.id.tvBottomTabTab4
		} };
	}

	TripFragment _tripFragment;
	SatelliteFragment _satelliteFragment;
	CompassFragment _compassFragment;
	MoreFragment _moreFragment;
	MainMapFragment _mainMapFragment;

	/**
	 * The first call creates all five fragments whatever the position. It hands mHandler to the
	 * map and more fragments and captures mapHandler, so map-directed key messages have no target
	 * until this has run. An unknown position falls back to the map.
	 */
	@Override
	protected Fragment getFragment(int position) {
		if (_tripFragment == null) {
			_tripFragment = TripFragment.createInstance();
		}
		if (_satelliteFragment == null) {
			_satelliteFragment = SatelliteFragment.createInstance();
		}
		if (_compassFragment == null) {
			_compassFragment = CompassFragment.createInstance();
		}
		if (_moreFragment == null) {
			_moreFragment = MoreFragment.createInstance();
			_moreFragment.setFatherHandler(mHandler);
		}
		if (_mainMapFragment == null) {
			_mainMapFragment = MainMapFragment.createInstance();
			_mainMapFragment.setFatherHandler(mHandler);
			mapHandler = _mainMapFragment.getHandler();
		}

		switch (position) {
		case 0:
			return _mainMapFragment;
		case 1:
			return _tripFragment;
		case 2:
			return _satelliteFragment;
		case 3:
			return _compassFragment;
		case 4:
			return _moreFragment;
		}
		return _mainMapFragment;
	}

	/**
	 * A fast double tap is ignored. The title comes from the tab_names array at this index, so
	 * that array needs five entries.
	 */
	@Override
	protected void selectTab(int position) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		String[] tabNames = getResources().getStringArray(R.array.tab_names);
		tvBaseTitle.setText(tabNames[position]);		
	}

	@Override
	public void initData() {// 必须调用
		super.initData();
	}

	/**
	 * A null _tripFragment means getFragment has not run yet. In that case the fragments do not
	 * exist and the switch is skipped.
	 */
	public void naviToNavipt() {
		if (_tripFragment == null) {
			return;
		}
		selectFragment(0);
	}

	public void naviByRoute() {
		if (_tripFragment == null) {
			return;
		}
		selectFragment(0);
	}

	@Override
	public void initEvent() {// 必须调用
		super.initEvent();
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		int pos = currentPosition;
	}



	/**
	 * On the map tab with no popup menu open, D-pad presses are consumed here; all other keys go
	 * to the base class. A press moves the map once, on key up; a held key also moves it on each
	 * repeat here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (currentPosition == 0 && !_mainMapFragment.isShownPopMenu()) {
			if (event.getRepeatCount() == 0 && keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT)
				return true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				doKeyUp();
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				doKeyDown();
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				doKeyLeft();
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				doKeyRight();
				return true;				
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Called by InnerRecevier when system dialogs are closed.
	 */
	@Override
	public void showNotify() {
		Intent i = new Intent(this, WhiteService.class);
		startService(i);		
	}
	
	private long firstTime = 0;

	/**
	 * Any key first refreshes focus or state on the more, trip or compass tab. This method then
	 * returns true for every key, so key-up events never reach the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (currentPosition == 4) {// More页处理
			_moreFragment.doKeyUp();
		} else if (currentPosition == 1) {// 轨迹
			_tripFragment.setFoucseCtrl();
		} else if (currentPosition == 3) {// 指南针
			_compassFragment.setFoucseCtrl();
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			doMenu();
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			toActivity(SearchTypeActivity.createIntentfromMore(this), 5);
			return true;
			//添加航点键处理
		case 229:
		case 249:
			if(currentPosition == 0)
				mapHandler.sendEmptyMessage(2610);
			else
				addMarker();
			return true;
		case KeyEvent.KEYCODE_BACK:
			// In 240x320 mode, back on the map tab first closes an open popup menu, and in map
			// mode 0 it sends 611. Otherwise it steps one tab left, wrapping from 0 to 4; for
			// example, tab 3 goes to 2.
			if (SysUtils.getInstance().is240x320) {
				if (currentPosition == 0) {
					if (_mainMapFragment.isShownPopMenu()) {
						_mainMapFragment.doPopMenu(-1);
						return true;
					}
					if (_mainMapFragment.mMapMode == 0) {
						if (mapHandler != null)
							mapHandler.sendEmptyMessage(611);
						return true;
					}
				}
				int tmpPos = currentPosition - 1;
				if (tmpPos < 0) {
					tmpPos = 4;
				}
				if (_tripFragment == null) {
					return false;
				}
				selectFragment(tmpPos);
			} else {
				// Presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms only show the
				// toast again and restart the window. Trip data, coordinate parameters and map
				// source are saved before the process exits.
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2000毫秒，则不退出
					showShortToast(getString(R.string.texit));
					firstTime = secondTime;// 更新firstTime
				} else {// 两次按键小于2秒时，退出应用
					TripDataFileHandle.getInstance().save();
					CoordParmFileHandle.getInstance().save(MainTabActivity.this);
					SysUtils.getInstance().saveMapSource();
					moveTaskToBack(false);
					System.exit(0);
				}
			}
			return true;
			
		case KeyEvent.KEYCODE_DPAD_UP:
			doKeyUp();
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			doKeyDown();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			doKeyLeft();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			doKeyRight();
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			doKeyOK();
			return true;
		// Volume keys are consumed in both modes, so system volume never changes here. Only
		// 240x320 mode forwards them to the map as 2016 and 2017.
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(!SysUtils.getInstance().is240x320)
				return true;
			if(mapHandler != null)
				mapHandler.sendEmptyMessage(2016);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(!SysUtils.getInstance().is240x320)
				return true;
			if(mapHandler != null)
				mapHandler.sendEmptyMessage(2017);
			return true;			
		}
		return true;
	}

	/**
	 * Only the map and trip tabs have a popup menu; the menu key does nothing elsewhere.
	 */
	private void doMenu() {
		if (currentPosition == 0) {
			_mainMapFragment.onPopMenu();
		} else if(currentPosition == 1) {
			_tripFragment.onPopMenu();
		}
	}

	Handler mapHandler;

	/**
	 * The D-pad and center helpers each post one fixed message code to the map fragment, only
	 * while the map tab is shown without a popup menu.
	 */
	private void doKeyOK() {
		if (currentPosition == 0 && !_mainMapFragment.isShownPopMenu()) {
			if (mapHandler != null) {
				mapHandler.sendEmptyMessage(2611);
			}
		}
	}

	private void doKeyDown() {
		if (currentPosition == 0 && !_mainMapFragment.isShownPopMenu()) {
			if (mapHandler != null) {
				mapHandler.sendEmptyMessage(2020);
			}
		}
	}

	private void doKeyUp() {
		if (currentPosition == 0 && !_mainMapFragment.isShownPopMenu()) {
			if (mapHandler != null) {
				mapHandler.sendEmptyMessage(2019);
			}
		}
	}

	// 右移
	private void doKeyRight() {
		if (currentPosition == 0 && !_mainMapFragment.isShownPopMenu()) {
			if (mapHandler != null) {
				mapHandler.sendEmptyMessage(2022);
			}
		}
	}

	// 左移
	private void doKeyLeft() {
		if (currentPosition == 0 && !_mainMapFragment.isShownPopMenu()) {
			if (mapHandler != null) {
				mapHandler.sendEmptyMessage(2021);
			}
		}
	}
	
	/**
	 * The waypoint starts at the SysUtils position with the GPS altitude.
	 */
	private void addMarker() {
		
		LonLat newll = SysUtils.getInstance().getLL();
		WayPoint point = DBDataCenter.getInstance().createNewWayPoint(newll);
		point.setAltitude(GPSProvider.getInstance().getAltitude());
		// prefer the barometric altitude when it is close to the GPS one or no GPS altitude is known
		if (NaviTrackSetInfo.getInstance().isUseqiyagd()) {
			if(QiyaCenter.getInstance()._thisQiyaInfo!=null){
				double qiyaValue = QiyaCenter.getInstance()._thisQiyaInfo.getAltitude();
				double gpsValue = point.getAltitude();
				// The difference is truncated to an int. Barometric 1250.7 with GPS 1180 gives 70,
				// so the barometric value is used. With GPS 1100 it gives 150, so GPS is kept. A
				// GPS altitude of exactly 0 always yields to the barometric value.
				boolean result=(Math.abs((int)(qiyaValue-gpsValue))<100)||gpsValue==0;
				if(result)
					point.setAltitude(qiyaValue);
			}
		} 
		// Save mode 0 stores the point at once. Any other mode leaves it in makerEdit for
		// MarkerPointActivity to edit before saving.
		if (PoiCollectInfo.getInstance().getSavemode() == 0) {
			DBDataCenter.getInstance().saveWayPoint(point);
			showShortToast(getString(R.string.tsavenpt));
		} else {
			DBDataCenter.getInstance().makerEdit = point;
			toActivity(MarkerPointActivity.createIntent(this));
		}

		if (mapHandler != null) {
			mapHandler.sendEmptyMessage(603);
		}
	}

	/**
	 * Shared by doAutoTab and doHideTab, so a toggle after an explicit hide shows the bar again.
	 */
	boolean isHideTab = false;
	void doAutoTab() {
		isHideTab = !isHideTab;
		doHideTab(isHideTab);
	}

	void doHideTab(boolean on) {
		isHideTab = on;
		if (isHideTab) {
			llBottomTab.setVisibility(View.GONE);
		} else {
			llBottomTab.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Always returns false, so touches reaching the activity are never consumed here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		return false;
	}

	/**
	 * Request code 1 is the license dialog from checkVersion. Negative moves the task back and
	 * exits. Positive opens About, whose result runs checkVersion again, so the dialog returns
	 * while the state stays -1.
	 */
	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		if (requestCode == 1) {
			if (!isPositive) {
				moveTaskToBack(false);
				System.exit(0);
			} else {
				toActivity(AboutActivity.createIntent(this), REQUEST_CODE_ABOUT);
			}
		}
	}

	/**
	 * Result codes 2607 and 3002 are acted on whatever the request code and return before the base
	 * class sees the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == 2607) {
			addMarker();
			return;
		}
		if (resultCode == 3002) {
			toActivity(SearchTypeActivity.createIntentfromMore(this), 5);
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ABOUT) {
			checkVersion();
			return;
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * The base tab activity swaps the fragments from getFragment into this container.
	 */
	@Override
	public int getFragmentContainerResId() {
		return R.id.flMainTabFragmentContainer;
	}
}
