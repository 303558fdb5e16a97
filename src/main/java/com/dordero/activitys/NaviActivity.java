/*
 * Runs a map screen that switches between free browsing (moving mode) and following a position
 * feed with route guidance (navi mode). Fixes arrive through updatePos, which posts message 600 so
 * updateNaviMap runs on the handler's thread. Routing runs on a worker thread that posts 601 when
 * done. Map center, scale, route start, destinations and route live in the
 * Start.getInstance().MapKit() singleton, which this screen sets before launching other screens
 * and re-centers after they return. When mIsOnMap is set, the screen only marks a point and hands
 * result codes back to its caller. Mode changes go through initWnd, which sets mMapMode and the
 * visible controls together.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.HistoryFileHandle;
import com.dordero.model.LonLat;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.Car;
import com.dordero.view.MapView;
import com.dordero.view.NaviInfoView;
import com.dordero.view.NaviModeCtrlView;
import com.dordero.view.TipInfoView;
import com.dordero.view.ZoomView;
import com.bhc.mapper.R;
import com.iflytek.tts.TtsService.TtsSpeaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the orientation sensor listener, the PositionProvider callback, and the click listener
 * for the tip view's buttons.
 */
public class NaviActivity extends Activity implements
		SensorEventListener, PositionProvider.PosCallBack, android.view.View.OnClickListener{
	/**
	 * Request code for SearchActivity. When a result comes back with this request code,
	 * onActivityResult uses the resultCode itself as an index into mPOIResult.
	 */
	public static final int FORSEARCHPOI = 0x243;
	private MapView mMapView = null;
	private ZoomView mZoom = null;
	private ImageButton mLocal = null;
	private	FrameLayout mSearch = null;
	private ImageButton mNaviinfo = null;
	private TextView mScale = null;
	private NaviInfoView mNaviInfoView;
	private TipInfoView mTipInfo = null;
	private	FrameLayout mSimuCtrl = null;

	private	NaviModeCtrlView mNavimodectrlView;
	
	/**
	 * Map center saved just before another screen is launched. onActivityResult restores it for
	 * every result code except 108.
	 */
	private LonLat mCenterll = new LonLat();
	/**
	 * Car coordinate used as the anchor passed to setPosition. Moving mode and several result
	 * branches reset it to the preview location from system settings.
	 */
	private LonLat mCarll = new LonLat();
	protected Car mCar = new Car();
	private PositionProvider mPosProvider = null;

	private boolean fromfav_ = false;	//是否只是显示收藏夹。
	private boolean mIsShowRoutePlan = false;	//是否 显示 路径规划的起始位置。
	private boolean mIsOnMap = false;	//是否只是选择地图上的一点。
	private int mFromRouteMgrType = -1;	//是否来自路径管理界面，不为-1则来自路径管理界面：1改起点，2改目的点，3添加目的点。
	private int mFromRouteMgrDestIndex = -1;	//当FromRouteMgrType == 2时该值有效。

	
	/**
	 * Last accepted orientation azimuth. It starts at -1, so the "> 0" checks elsewhere ignore the
	 * sensor until a reading arrives.
	 */
	private float mSensorDegree = -1;
	private SensorManager mSensorManager;
	private boolean mRegisteredSensor;
	/** Set to true if application is in the foreground */
	boolean _isActive = false;
	
	/**
	 * Message codes: 600 is a position update, 601 means routing finished, 602 starts routing, 603
	 * refreshes the map view, 606 shows the tap tip, and 607 refreshes only the scale text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 600:
				updateNaviMap(mPosProvider.mNavpos);
				break;
			case 601:
				onFinishRoute();
				break;
			case 602:
				onRoute();
				break;
			case 603:
				updateMapView();
				break;
			case 606:
				onShowTip();
				break;
			case 607:
				finishUpdatedMapView();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Point that was tapped or passed in. It becomes the destination in onTipcar and onTipman, and
	 * the stored point in ChangeRouteMgrData.
	 */
	LonLat mTipll = new LonLat();
	/**
	 * onShowTip always resets this to 0, so the first nearby POI is the one displayed.
	 */
	private	int	mTipIndex = 0;
	private String mTipname = "";

	public final int MOVING_MODE = 0;
	public final int NAVI_MODE = 1;
	/**
	 * Holds -1, which is neither mode, until initWnd sets it. onFinishRoute sets it back to -1
	 * just before calling initWnd(NAVI_MODE).
	 */
	private int mMapMode = -1;

	/**
	 * Return value of MapKit().route(). onFinishRoute treats 0 as success. It stays -1 when
	 * beginRoute returns early because there are no destinations. The worker thread writes it and
	 * the UI thread reads it after message 601.
	 */
	private int mRouteEcode = -1;
	/**
	 * While this is true, onTouchEvent swallows touches and updateNaviMap only updates the
	 * heading.
	 */
	private boolean mIsRouting = false;
	/**
	 * Set when the first route attempt returned 113 under the car option and a retry without turn
	 * limits was made. It is passed to NewRouteInfoActivity as "noTurnLimit".
	 */
	private boolean noTurnLimitMode = false;
	private ProgressDialog mPB = null;

	
	/**
	 * Counts position updates that arrive with no user interaction. Touches, zooms and
	 * setActive(false) reset it. After the fourth idle update in moving mode with a path,
	 * updateNaviMap returns to navi mode. In simulation with free moving, the fourth idle update
	 * ends free moving instead.
	 */
	int autoBackNavi = 0;
	/**
	 * Counts fixes with signal below 20 and velocity above 30. Until it reaches 10, updateNaviMap
	 * draws the raw position instead of the matched one.
	 */
	int carmodeCount = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initUI();

		
		double alon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
		double alat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
		mCarll.SetLonLat(alon, alat);
		mTipll.SetLonLat(alon, alat);
		// A missing "mapcenterlon" or "mapcenterlat" reads as 0.0. The value is still used as the
		// map center below even when mTipll turns out invalid.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			alon = bundle.getDouble("mapcenterlon");
			alat = bundle.getDouble("mapcenterlat");
			mTipll.SetLonLat(alon, alat);
			if ( mTipll.IsValid() )
			{
				Start.getInstance().MapKit().setMapCenter(alon, alat);
				mMapView.setTipLL(mTipll);
			}
			
			mFromRouteMgrType = bundle.getInt("TypeFlag", -1);
			mFromRouteMgrDestIndex = bundle.getInt("DestIndex", -1);
			mTipname = bundle.getString("poiname");
			if ( mTipname == null ) mTipname = "";
			mIsShowRoutePlan = bundle.getBoolean("showRoutePlan",false);
			mIsOnMap = bundle.getBoolean("showOnmap",false);//when mark one point on map;
			fromfav_ = bundle.getBoolean("fromfav",false);
			
			// Rebuilds mTipPoiList with at most the first nearby POI whose name equals poiname.
			// The comparison is made after '*' is turned into spaces and the name is trimmed. For
			// example, "Park*Gate" matches poiname "Park Gate".
			if ( Start.getInstance().MapKit().mTipPoiList == null ) {
				Start.getInstance().MapKit().mTipPoiList = new ArrayList<NavFrameSDK.POIDescription>();
			}
			
			Start.getInstance().MapKit().mTipPoiList.clear();
			ArrayList<NavFrameSDK.POIDescription> tempdst = Start.getInstance().MapKit().getNearPoi(new LonLat(alon, alat),false);
			for (int i = 0; i < tempdst.size(); i++) {
				NavFrameSDK.POIDescription tnpoi = tempdst.get(i);
				String mystrname = tnpoi.name.replace("*", " ");
				mystrname = mystrname.trim();
				if(mystrname.compareTo(mTipname)==0){
					Start.getInstance().MapKit().mTipPoiList.add(tnpoi);
					break;
				}
			}
			
			if(mIsOnMap){
				Start.getInstance().MapKit().setScale(100000);
				mMapView.setPOIMarkLL(alon, alat);
				((TextView)findViewById(R.id.title)).setText(mTipname);
			}
		}
		// The scale text here reflects the scale before setScale(100000). initWnd below calls
		// updateMapView, which refreshes it.
		mScale.setText(Start.getInstance().MapKit().getScaleString());
		Start.getInstance().MapKit().setMapCenter(alon,alat);
		Start.getInstance().MapKit().setScale(100000);
		mCenterll.SetLonLat(alon, alat);
		mPosProvider = PositionProvider.getInstance();
		// Marking mode never initialises the provider with this activity as its callback, so no
		// fixes reach updatePos.
		if(!mIsOnMap)mPosProvider.init(this, this);
		
		// Seeds the car with the preview location and signal 100 so it draws before any real fix.
		NavFrameSDK.NavPosition pos = mCar.getCarNavPos();
		pos.pos.lon = mCarll.GetLon();
		pos.pos.lat = mCarll.GetLat();
		pos.signal = 100;
		mCar.setCarNavPos(pos);
		// This call must come after mPosProvider is assigned, because the MOVING_MODE branch
		// queries the provider mode.
		initWnd(MOVING_MODE);
		
		// With isNaviToDest set, routing starts immediately toward whatever mNavDest the MapKit
		// already holds, by way of message 602.
		if ((bundle != null) && (bundle.getBoolean("isNaviToDest", false))){
			DoNaviToDest();
		}
		// Names longer than one character have '*' replaced by line breaks, so each part shows on
		// its own line.
		if ( mTipname != null )
		{
			if (mTipname.length() > 1)
				mTipname = mTipname.replace("*", "\n");
			mTipInfo.setText(mTipname);
		}
		
		// When opened from route management, the tip buttons are hidden. Tapping the name then
		// returns the point through ChangeRouteMgrData.
		if ( mFromRouteMgrType != -1 )
			mTipInfo.hideBtn();
			
		if ( mIsShowRoutePlan ) 
			showRoutePlanDests();
		
		if(mIsOnMap){//when mark one point on map;
			mSearch.setVisibility(View.INVISIBLE);
			mNaviInfoView.setVisibility(View.INVISIBLE);
			mNaviinfo.setVisibility(View.INVISIBLE);
		}
		// The sensor is registered in onResume and released in onPause.
		mRegisteredSensor = false;
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if(NavFrameSDK.IsRightUser("LICENSE_KEY_PLACEHOLDER", "")) return;
	}

	/**
	 * Fits the map to the bounding box of the route-plan destinations and centers it on the box
	 * midpoint. For example, points at (116.3, 39.9) and (116.5, 40.1) give the center (116.4,
	 * 40.0). It does nothing when there are no destinations.
	 */
	private void showRoutePlanDests(){
		int routePlaneCount = RoutePlanDataHandle.getInstance().getDests().size();
		if ( routePlaneCount <= 0 ) return;
		
		ArrayList<HistoryData> routePlanDestDatas = (ArrayList<HistoryData>) RoutePlanDataHandle.getInstance().getDests();
		double minx = routePlanDestDatas.get(0).lon;
		double miny = routePlanDestDatas.get(0).lat;
		double maxx = minx;
		double maxy = miny;
		for ( int i = 1; i < routePlaneCount; i++ ) {
			if ( routePlanDestDatas.get(i).lon < minx )
				minx = routePlanDestDatas.get(i).lon;
			if ( routePlanDestDatas.get(i).lat < miny )
				miny = routePlanDestDatas.get(i).lat;
			if ( routePlanDestDatas.get(i).lon > maxx)
				maxx = routePlanDestDatas.get(i).lon;
			if ( routePlanDestDatas.get(i).lat > maxy)
				maxy = routePlanDestDatas.get(i).lat;
		}
		LonLat pll = new LonLat();
		pll.SetLonLat((minx + maxx)/2, (miny + maxy)/2);
		Start.getInstance().MapKit().setMapCenter(pll);
		// Scales are tried from the last entry (150000) down to the first (10). The map keeps the
		// first scale whose visible extent contains the box, or 10 if none does. The index 12-i
		// relies on the array holding exactly 13 entries.
		double []scales = {10,50,125,250,500,1000,2500,5000,10000,25000,50000,100000,150000};
		for ( int i = 0; i < scales.length; i++ ) {
			Start.getInstance().MapKit().setScale(scales[12-i]);
			LonLat ll1 = new LonLat();
			LonLat ll2 = new LonLat();
			// ll1 is taken as the minimum lon/lat corner and ll2 as the maximum corner.
			Start.getInstance().MapKit().getMapViewExtent(ll1, ll2);			
			if ( ll1.GetLon() <= minx && ll1.GetLat() <= miny && ll2.GetLon() >= maxx && ll2.GetLat() >= maxy )
				break;
		}
		//显示起始标识
		mMapView.setShowRoutePlanDests(true);
	}

	@Override
	protected void onResume() {
		// Re-seeds the car from mCarll every time the screen comes back, then redraws.
		if (!mIsOnMap ) {
			NavFrameSDK.NavPosition pos = mCar.getCarNavPos();
			pos.pos.lon = mCarll.GetLon();
			pos.pos.lat = mCarll.GetLat();
			pos.signal = 100;
			mCar.setCarNavPos(pos);
			
			
			updateMapView();
		}
		// In moving mode with a provider mode other than 0, the car is put back at the preview
		// location and set free moving.
		if (!mIsOnMap && mPosProvider.getProviderMode() != 0
				&& mMapMode == MOVING_MODE) {
			double alon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
			double alat= SystemSetFileHandle.getInstance().getSystemSet().previewLat;
			mCar.setFreeMoving(true);
			mCarll.SetLonLat(alon, alat);
			
			NavFrameSDK.NavPosition pos = mCar.getCarNavPos();
			pos.pos.lon = alon;
			pos.pos.lat = alat;
			mCar.setCarNavPos(pos);
			updateMapView();
		}

		// Uses the first orientation sensor at the fastest rate. The boolean returned by
		// registration is kept so that onPause unregisters only after a successful registration.
		List<Sensor> sensors = mSensorManager
				.getSensorList(Sensor.TYPE_ORIENTATION);
		// 确保至少有一个该方向的传感器对象
		if (sensors.size() > 0) {
			Sensor s = sensors.get(0);
			mRegisteredSensor = mSensorManager.registerListener(this, s,
					SensorManager.SENSOR_DELAY_FASTEST);
		}
		// Marks the screen active, so updatePos can post updates again.
		_isActive = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		_isActive = false;
		// Stops sensor callbacks while the screen is hidden. Clearing _isActive stops position
		// posts.
		if (mRegisteredSensor) {
			mSensorManager.unregisterListener(this);
			mRegisteredSensor = false;
		}
		super.onPause();
	}
	
	/**
	 * 初始化UI界面。
	 */
	private void initUI() {
		// Must run first in onCreate, since every view field used later is looked up here.
		setContentView(R.layout.activity_map);
		
		
		mMapView = (MapView) this.findViewById(R.id.id_mapview);
		mNaviInfoView = (NaviInfoView) this.findViewById(R.id.id_naviinfo);
		mLocal = (ImageButton) this.findViewById(R.id.btnlocal);
		mNaviinfo = (ImageButton) this.findViewById(R.id.btnNaviinfo);
		mNaviinfo.setVisibility(View.GONE);
		
		
		mZoom = (ZoomView) this.findViewById(R.id.id_zoomview);
		mNavimodectrlView = (NaviModeCtrlView) this.findViewById(R.id.id_navimodectrlview);
		mScale = (TextView) this.findViewById(R.id.id_map_scalebar);
		mScale.setText(Start.getInstance().MapKit().getScaleString());
		mSearch = (FrameLayout) this.findViewById(R.id.search_ctrl);
		mSimuCtrl = (FrameLayout)this.findViewById(R.id.navi_simuctrl);
		mSimuCtrl.setVisibility(View.GONE);
		// The map view and the mode control share one Car instance, so heading or position changes
		// on mCar show in both.
		mMapView.setCar(mCar);
		mNavimodectrlView.setCar(mCar);
		mTipInfo = (TipInfoView)this.findViewById(R.id.id_tipinfoview);
		mTipInfo.setVisibility(View.GONE);
		mTipInfo.setOnClickListener(this);
		// Tapping the turn icon in the guidance panel opens the route info screen.
		mNaviInfoView.mTurn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRouteInfo();
			}
	    });
		((TextView)this.findViewById(R.id.id_fonticon)).setTypeface(AppContext.getInstances().getIconfont());
	}

	/**
	 * Runs through message 606 after a map tap outside simulation. It does nothing in navi mode or
	 * on a fast double click. A hit on a favorite takes precedence. Otherwise the nearby POIs
	 * replace mTipPoiList and the first one is shown, or a toast appears when the list is empty.
	 * Exceptions are swallowed.
	 */
	private void onShowTip() {
		if (NAVI_MODE == mMapMode) {
			return;
		}
		if ( Utils.isFastDoubleClick() )
			return;
		try {
			mTipIndex = 0;	
			mTipll = mMapView.getTipLL();
			if (  mTipll.IsValid() ) {
				if(showFav())return;//是否在收藏夹内。
				
				ArrayList<NavFrameSDK.POIDescription> tempdst = Start.getInstance().MapKit()
						.getNearPoi(mTipll, true);
				Start.getInstance().MapKit().mTipPoiList = tempdst;
				
				if(Start.getInstance().MapKit().mTipPoiList.size() < 1){
					Toast.makeText(this, "附近无道路请重新选择。", Toast.LENGTH_SHORT).show();
					return;
				}else if(Start.getInstance().MapKit().mTipPoiList.size() == 1){
					showPosInfo(mTipIndex);
				}else{
					showPosInfo(mTipIndex);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 是否在收藏夹内的标注上。
	 */
	private boolean showFav(){
		// Hit-tests the tapped point against drawn favorites in screen pixels, using a box 50 px
		// to each side of the tap. A tap at (300, 500) matches a favorite drawn at (340, 460).
		// Only favorites with countryID "CN" (any case) and icon 8 are considered. A hit stores
		// the favorite in editFav and sets its eid to -1.
		if(mIsOnMap)return false;
		ArrayList<FavoriteData> listDrawFavorite = mMapView.listDrawFavorite;
		Point mapTool = new Point();
		mapTool = Start.getInstance().MapKit().LL2XY(mTipll);
		int minx = mapTool.x - 50;
		int miny = mapTool.y - 50;
		int maxx = mapTool.x + 50;
		int maxy = mapTool.y + 50;
		int FavCount = listDrawFavorite.size();
		for ( int i = 0; i < FavCount; i++ ) {
			FavoriteData temppoi = listDrawFavorite.get(i);
			if(temppoi.countryID.compareToIgnoreCase("CN")!=0)continue;
			int _ico = temppoi.icon;switch(_ico){
			case 8:break;default: continue;}
			LonLat tipll = new LonLat(temppoi.lon, temppoi.lat);
			mapTool = Start.getInstance().MapKit().LL2XY(tipll);
			if ( mapTool.x >= minx && mapTool.y >= miny && mapTool.x <= maxx && mapTool.y <= maxy) {
				FavoriteFileHandle.getInstance().editFav = temppoi;
				temppoi.eid = -1;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Shows the name of a search result. An index outside mPOIResult, such as a result code that
	 * is not an index, is ignored. '*' becomes a space here.
	 */
	private void showPOIInfo(int index) {
		if (index >= 0 && index < Start.getInstance().MapKit().mPOIResult.size()) {
			mTipname = Start.getInstance().MapKit().mPOIResult.get(index).name;
			if (mTipname.length() > 1)
				mTipname = mTipname.replace("*", " ");
			mTipInfo.setText(mTipname);
		}
	}
	
	/**
	 * Unlike showPOIInfo, this turns '*' into line breaks and trims the result.
	 */
	private void showPosInfo(int index) {
		if (index >= 0 && index < Start.getInstance().MapKit().mTipPoiList.size()) {
			mTipname = Start.getInstance().MapKit().mTipPoiList.get(index).name;
			if (mTipname.length() > 1)
				mTipname = mTipname.replace("*", "\n");
			mTipname = mTipname.trim();
			mTipInfo.setText(mTipname);
		}
	}
	
	public void onSearch(View view) {
		if(mIsOnMap)return;
		if ( Utils.isFastDoubleClick() )
			return;
		toSearch("");
	}
	
	/**
	 * Saves the map center and stops position posts before SearchActivity opens. onActivityResult
	 * restores both afterwards.
	 */
	public void toSearch(String keyWord){
		setActive(false);
		mCenterll = Start.getInstance().MapKit().getMapCenter();
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra(SearchActivity.INTENT_PACKAGE_NAME, getPackageName());
		startActivityForResult(intent,FORSEARCHPOI);
	}

	/**
	 * Feeds updateNaviMap a synthetic fix built from mNavStart, with signal 6, vel 2000 and the
	 * sensor heading, so navi mode draws without waiting for the provider. When the start is
	 * invalid or the provider mode is not 0, the SysUtils location is used instead.
	 */
	private void firstSendPos() {
		NavFrameSDK.NavPosition simuPos = NavFrameSDK.getInstance().new NavPosition();
		simuPos.pos.lon = Start.getInstance().MapKit().mNavStart.pos.lon;
		simuPos.pos.lat = Start.getInstance().MapKit().mNavStart.pos.lat;
		LonLat frofigLL = new LonLat(simuPos.pos.lon, simuPos.pos.lat);
		simuPos.signal = 6;
		simuPos.vel = 2000;
		simuPos.dir = mSensorDegree;
		if ( frofigLL.IsInvalid() || PositionProvider.getInstance().getProviderMode() != 0 ) {
			simuPos.pos.lon = SysUtils.getInstance().getLL().GetLon();
			simuPos.pos.lat = SysUtils.getInstance().getLL().GetLat();
		}
		updateNaviMap(simuPos);
	}

	/**
	 * Switches the provider to mode 1, restarts it, and enters navi mode at the current fix.
	 */
	public void onLocal(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		mPosProvider.setProviderMode(1);
		mPosProvider.begin();
		backToNavi();
	}

	/**
	 * initWnd must run first. Otherwise mMapMode would still be MOVING_MODE and updateNaviMap
	 * would stop before drawing the synthetic fix.
	 */
	void backToNavi() {
		initWnd(NAVI_MODE);
		firstSendPos();
	}

	/**
	 * On confirmation, clears the route, start and destinations, stops simulation and returns to
	 * moving mode. Cancel leaves everything as it was.
	 */
	public void onOverNavi(View view) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage("是否结束本次导航？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mSimuCtrl.setVisibility(View.GONE);
						mPosProvider.setProviderMode(1);
						mPosProvider.begin();
						Start.getInstance().MapKit().clearRoute();
						Start.getInstance().MapKit().clearNavStart();
						Start.getInstance().MapKit().mNavDest = null;
						Start.getInstance().setHavePath(false);
						initWnd(MOVING_MODE);
					}
				})
				.setNegativeButton("取消", null).create().show();
	}

	public void onStopSimu(View view) {
		overSimu();
	}
	
	/**
	 * setSimuStep(true) returns the new step. Steps 2, 4 and 8 each pick their own icon, and any
	 * other value picks the first icon.
	 */
	public void onSimuAdd(View view) {
		ImageButton simuaddbutton = (ImageButton)this.findViewById(R.id.btnSimuAdd);
		int step = mPosProvider.setSimuStep(true);
		switch(step)
		{
		default:
			simuaddbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_add1));
			break;
		case 2:
			simuaddbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_add2));
			break;
		case 4:
			simuaddbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_add3));
			break;
		case 8:
			simuaddbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_add4));
			break;
		}
	}

	/**
	 * Provider mode 0 is the mode that updateNaviMap and onTouchEvent treat as simulation. The
	 * step icon is reset to its first state to match.
	 */
	void beginSimu() {
		mPosProvider.setProviderMode(0);
		mPosProvider.begin();
		ImageButton simuaddbutton = (ImageButton)this.findViewById(R.id.btnSimuAdd);
		simuaddbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_add1));
		mSimuCtrl.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves navi mode and opens the route info screen. onRouteInfo also switches the provider
	 * back to mode 1.
	 */
	void overSimu() {
		initWnd(MOVING_MODE);
		onRouteInfo();
	}

	/**
	 * In navi mode, the car's screen point is re-anchored at mCarll after zooming so the car stays
	 * in place. onZoomOut does the same.
	 */
	public void onZoomIn(View view) {
		autoBackNavi = 0;
		Start.getInstance().MapKit().onZoomIn();
		if ( mMapMode == NAVI_MODE )
			Start.getInstance().MapKit().setPosition(mCar.getCarPos(), mCarll);
		updateMapView();
	}

	public void onZoomOut(View view) {
		autoBackNavi = 0;
		Start.getInstance().MapKit().onZoomOut();
		if ( mMapMode == NAVI_MODE )
			Start.getInstance().MapKit().setPosition(mCar.getCarPos(), mCarll);
		updateMapView();
	}

	public void onRouteplan(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		setActive(false);
		mCenterll = Start.getInstance().MapKit().getMapCenter();
		RoutePlanActivity.launch(this, 1);
	}

	/**
	 * Hides the simulation panel, switches the provider to mode 1, and opens NewRouteInfoActivity
	 * with request 115. onActivityResult ignores result 105 for that request.
	 */
	public void onRouteInfo() {
		mSimuCtrl.setVisibility(View.GONE);
		mPosProvider.setProviderMode(1);
		mPosProvider.begin();
		setActive(false);
		Intent intent = new Intent(this, NewRouteInfoActivity.class);
		intent.putExtra("noTurnLimit", noTurnLimitMode);
		startActivityForResult(intent, 115);
	}

	public void onSearcharound(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		// In marking mode, unless opened from favorites, result 113 goes back to the caller
		// instead of opening the search.
		if (mIsOnMap && !fromfav_) {
			setResult(113);
			finish();
		} else {
			searchArround();
		}
	}
	
	/**
	 * Saves the center and pauses position posts. A later result of 113 reopens this screen
	 * through onActivityResult.
	 */
	public void searchArround(){
		setActive(false);
		mCenterll = Start.getInstance().MapKit().getMapCenter();
		Intent o = new Intent(this, SearchAroundActivity.class);
		startActivityForResult(o, 579);
	}

	public void onBack(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		finish();
	}

	public void onDaynight(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		// Toggles between day/night state 1 and 0. Any state other than 1 switches to 1.
		if (Start.getInstance().MapKit().mMapDNState == 1)
			Start.getInstance().MapKit().setDNMode(0);
		else
			Start.getInstance().MapKit().setDNMode(1);
		updateMapView();
	}

	public void onPopMaptools(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		mTipInfo.setVisibility(View.GONE);
	}

	public void onCloseMaptools(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
	}

	/**
	 * After each view-mode change, the car is re-anchored so the map redraws around its new screen
	 * point. on2D, on3D and onNorth follow the same pattern.
	 */
	public void onCompass(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		mNavimodectrlView.change();
		Start.getInstance().MapKit().setPosition(mCar.getCarPos(), mCar.getCarLL());
		updateMapView();
	}

	public void on2D(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		mNavimodectrlView.changeNavimode(2);
		Start.getInstance().MapKit().setPosition(mCar.getCarPos(), mCar.getCarLL());
		updateMapView();
	}

	public void on3D(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		mNavimodectrlView.changeNavimode(1);
		Start.getInstance().MapKit().setPosition(mCar.getCarPos(), mCar.getCarLL());
		updateMapView();
	}

	public void onNorth(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		mNavimodectrlView.changeNavimode(0);
		Start.getInstance().MapKit().setPosition(mCar.getCarPos(), mCar.getCarLL());
		updateMapView();
	}

	public void onNaviinfo(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		onRouteInfo();
	}

	/**
	 * Replaces all destinations with a single one at the tip point, selects the car route option,
	 * and clears the start so beginRoute derives one. Marking mode returns 106 to the caller.
	 * Otherwise routing starts through message 602.
	 */
	public void onTipcar(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		if ( mTipll == null ) return;
		if (  !mTipll.IsValid() ) return;
		Start.getInstance().MapKit().setCarRouteOption();
		Start.getInstance().MapKit().mNavDest = new NavFrameSDK.NavDest[1];
		Start.getInstance().MapKit().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();
		Start.getInstance().MapKit().mNavDest[0].pos.lon = mTipll.GetLon();
		Start.getInstance().MapKit().mNavDest[0].pos.lat = mTipll.GetLat();
		Start.getInstance().MapKit().mNavDest[0].name = mTipname;
		Start.getInstance().MapKit().mNavDest[0].eid =0;
		Start.getInstance().MapKit().clearNavStart();
		if ( mIsOnMap ) {
			setResult(106);
			finish();
		} else {
			mHandler.sendEmptyMessage(602);
		}
	}

	/**
	 * Same as onTipcar, except the route option is left as it is.
	 */
	public void onTipman(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		if ( mTipll == null ) return;
		if (  !mTipll.IsValid() ) return;
		Start.getInstance().MapKit().mNavDest = new NavFrameSDK.NavDest[1];
		Start.getInstance().MapKit().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();
		Start.getInstance().MapKit().mNavDest[0].pos.lon = mTipll.GetLon();
		Start.getInstance().MapKit().mNavDest[0].pos.lat = mTipll.GetLat();
		Start.getInstance().MapKit().mNavDest[0].name = mTipname;
		Start.getInstance().MapKit().mNavDest[0].eid =0;
		Start.getInstance().MapKit().clearNavStart();
		if ( mIsOnMap ) {
			setResult(106);
			finish();
		} else {
			mHandler.sendEmptyMessage(602);
		}
	}
	
	/**
	 * Type 1 replaces the start. Type 2 replaces the destination at mFromRouteMgrDestIndex when
	 * that index is 0 or more. Type 3 appends a destination. In every case the screen returns 107
	 * and closes.
	 */
	private void ChangeRouteMgrData() {
		HistoryData historyData = new HistoryData();
		historyData.lon = mTipll.GetLon();
		historyData.lat = mTipll.GetLat();
		historyData.name = mTipname;
		
		if ( 1 == mFromRouteMgrType ) {	//起始点变动
			RoutePlanDataHandle.getInstance().setStart(historyData);
		} else if ( 2 == mFromRouteMgrType ) {	//改目的点，进行修改
			if ( mFromRouteMgrDestIndex >= 0 )
				RoutePlanDataHandle.getInstance().changeDest(historyData, mFromRouteMgrDestIndex);
		}else if ( 3 == mFromRouteMgrType ) { //添加点
			RoutePlanDataHandle.getInstance().addDest(historyData);
		}
		setResult(107);
		finish();
	}
	
	public void onTipname(View view) {
		if ( Utils.isFastDoubleClick() )
			return;
		if ( mFromRouteMgrType != -1 ) {//单击时从路径规划界面返回数据
			ChangeRouteMgrData();
			return;
		}
		
		// Saves the center, keeps position posts running, and refreshes mTipPoiList with the POIs
		// near the tip without opening another screen.
		mCenterll = Start.getInstance().MapKit().getMapCenter();
		setActive(true);
		autoBackNavi = 0;
		ArrayList<NavFrameSDK.POIDescription> tempdst = Start.getInstance().MapKit().getNearPoi(mTipll,false);
		Start.getInstance().MapKit().mTipPoiList = tempdst;
	}

	/**
	 * invalidate only schedules a redraw. The scale text and zoom buttons are refreshed right
	 * away.
	 */
	private void updateMapView() {
		mMapView.invalidate();
		finishUpdatedMapView();
		mZoom.updateState();
	}

	private void finishUpdatedMapView() {
		mScale.setText(Start.getInstance().MapKit().getScaleString());
	}

	/**
	 * Touches are swallowed while routing. In simulation (mode 0), dragging or tapping sets the
	 * car free moving with rotation 0, and the autoBackNavi counter in updateNaviMap later ends
	 * free moving. In the other modes, a down touch switches to moving mode, and a tap that needs
	 * a tip posts 606.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		autoBackNavi = 0;
		if ( mIsRouting ) return true;
		mTipInfo.setVisibility(View.GONE);
		
		if (mPosProvider.getProviderMode() == 0) {
			mMapView.onMouseEvent(event);
			if ( event.getAction() == MotionEvent.ACTION_UP ){
				if ( mMapView.needTip ) {
					autoBackNavi = 0;
					mCar.setFreeMoving(true);
					Start.getInstance().MapKit().setRotation(0.0);
				}
					updateMapView();
			}
			else if ( event.getAction() == MotionEvent.ACTION_MOVE )
			{
				mCar.setFreeMoving(true);
				Start.getInstance().MapKit().setRotation(0.0);
				autoBackNavi = 0;
				updateMapView();
			}
		}
		else
		{
			if ( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				initWnd(MOVING_MODE);
			}
			mMapView.onMouseEvent(event);
			if ( event.getAction() == MotionEvent.ACTION_UP ){
				if ( mMapView.needTip ) {
					mHandler.sendEmptyMessage(606);
				}
					updateMapView();
			}
			else if ( event.getAction() == MotionEvent.ACTION_MOVE )
			{
				updateMapView();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * MOVING_MODE stops an active simulation outside marking mode. It puts the car at the preview
	 * location with provider mode 1, resets rotation and view mode to 0, and in marking mode shows
	 * only the back control. NAVI_MODE fixes the scale at 100000, stops free moving, and pads the
	 * mode control 150 px when a path exists.
	 */
	private void initWnd(int mode) {
		mMapMode = mode;

		if (mode == MOVING_MODE) {
			mSimuCtrl.setVisibility(View.GONE);
			if ( mPosProvider.getProviderMode() == 0 && !mIsOnMap ) {
				double alon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
				double alat= SystemSetFileHandle.getInstance().getSystemSet().previewLat;
				mCarll.SetLonLat(alon, alat);
				
				NavFrameSDK.NavPosition pos = mCar.getCarNavPos();
				pos.pos.lon = alon;
				pos.pos.lat = alat;
				pos.signal = 100;
				mCar.setCarNavPos(pos);
				
				mPosProvider.setProviderMode(1);
				mPosProvider.begin();
			}
			mNaviInfoView.setVisibility(View.GONE);
			mLocal.setVisibility(View.VISIBLE);
			mSearch.setVisibility(View.VISIBLE);
			Start.getInstance().MapKit().setRotation(0.0);
			Start.getInstance().MapKit().setMapViewMode(0);
			mCar.setFreeMoving(true);
			
			FrameLayout framelayout = (FrameLayout)this.findViewById(R.id.onmap_back_ctrl);
			framelayout.setVisibility(View.GONE);
			if(mIsOnMap){//when mark one point on map;
				mLocal.setVisibility(View.GONE);
				mSearch.setVisibility(View.GONE);
				mNaviinfo.setVisibility(View.GONE);
				framelayout.setVisibility(View.VISIBLE);
			}
			
			mNavimodectrlView.setPadding(0, 0, 0, 0);
		}
		else if ( NAVI_MODE == mode ) {
			mCar.setFreeMoving(false);
			mNaviInfoView.setVisibility(View.VISIBLE);
			mLocal.setVisibility(View.GONE);
			mTipInfo.setVisibility(View.GONE);
			Start.getInstance().MapKit().setScale(100000.0);
			mZoom.updateState(0);
			if ( Start.getInstance().isHavePath() ) {
				mNavimodectrlView.setPadding(0, 150, 0, 0);
				mSearch.setVisibility(View.GONE);
			}
			mNavimodectrlView.show();
		}
		updateMapView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Position posts resume on every return, except in marking mode.
		if(!mIsOnMap)setActive(true);
		
		// Result 120 is passed up to this screen's caller, which closes this screen as well.
		if ( resultCode == 120 ) {
			setResult(120);
			finish();
			return;
		}
		
		// Outside marking mode, or when opened from favorites, result 113 reopens search-around.
		// Otherwise the result goes to the caller and the screen finishes.
		if ( resultCode == 113 ) {
			if(!mIsOnMap||fromfav_){
				searchArround();
				return;
			}else{
				setResult(resultCode);
				finish();
			}
		}
		
		// This request code goes straight to the superclass, skipping all handling below.
		if ( requestCode == 888888888 ) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// Every result except 108 restores the saved center at scale 100000. Result 108 keeps the
		// view for simulation.
		if ( resultCode != 108 ) {
			Start.getInstance().MapKit().setMapCenter(mCenterll);
			Start.getInstance().MapKit().setScale(100000);
			updateMapView();
		}
		// Result 105 from route info (115) keeps the current mode. From any request other than
		// 114, it hides the tip and enters moving mode.
		if ( resultCode == 105 ) {
			if (requestCode == 115) 
				return;
			if ( requestCode != 114 ) {
				mTipInfo.setVisibility(View.GONE);
				initWnd(MOVING_MODE);
			}
			return;
		}
		
		// Outside marking mode, result 112 clears the route, start, destinations and path flag,
		// then returns to moving mode with provider mode 1.
		if(resultCode == 112){
			if(mIsOnMap){
				setResult(resultCode);
				finish();
			}else{
				mSimuCtrl.setVisibility(View.GONE);
				mPosProvider.setProviderMode(1);
				mPosProvider.begin();
				Start.getInstance().MapKit().clearRoute();
				Start.getInstance().MapKit().clearNavStart();
				Start.getInstance().MapKit().mNavDest = null;
				Start.getInstance().setHavePath(false);
				initWnd(MOVING_MODE);
			}
			return;
		}
		
		// Result 106 routes to the destinations already placed in MapKit, or passes the result up
		// in marking mode.
		if(resultCode == 106){
				if(mIsOnMap){
					setResult(resultCode);
					finish();
				}else{
					DoNaviToDest();
				}
			return;
		}

		// beginSimu must run before backToNavi so that firstSendPos sees provider mode 0 and takes
		// its fix from mNavStart.
		if(resultCode == 108){
			if(mIsOnMap){
				setResult(resultCode);
				finish();
			}else{
				beginSimu();
				backToNavi();
			}
			return;
		}
		// When a start is set, the preview location is compared with the last destination. A match
		// counts as arrival and clears the route. In every case the start is cleared and navi mode
		// resumes with provider mode 1.
		if ( resultCode == 109 ) {
			if(mIsOnMap){
				setResult(resultCode);
				finish();
			}else{
				if ( Start.getInstance().MapKit().mNavStart.pos.lon != 0.0 ) {
					double alon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
					double alat= SystemSetFileHandle.getInstance().getSystemSet().previewLat;
					mCarll.SetLonLat(alon, alat);
					if ( Start.getInstance().MapKit().mNavDest != null && Start.getInstance().MapKit().mNavDest.length > 0 ) {
						double desLon = Start.getInstance().MapKit().mNavDest[Start.getInstance().MapKit().mNavDest.length - 1].pos.lon ;
						double desLat = Start.getInstance().MapKit().mNavDest[Start.getInstance().MapKit().mNavDest.length - 1].pos.lat;
						if ( mCarll.IsSame(desLon, desLat)) {
							Toast.makeText(this, "已到达目的地结束导航。", Toast.LENGTH_SHORT).show();
							Start.getInstance().MapKit().clearRoute();
							Start.getInstance().MapKit().clearNavStart();
							Start.getInstance().MapKit().mNavDest = null;
							Start.getInstance().setHavePath(false);
						}
					}
				}
				Start.getInstance().MapKit().clearNavStart();
				mSimuCtrl.setVisibility(View.GONE);
				backToNavi();
				mPosProvider.setProviderMode(1);
				mPosProvider.begin();
			}
			return;
		}
		
		// The search result code is the index of the chosen POI in mPOIResult.
		if ( requestCode == FORSEARCHPOI ) {
			if(mIsOnMap){
				setResult(resultCode);
				finish();
			}else{
				showPOIInfo(resultCode);
				updateMapView();
			}
			return;
		}
		// Any other result returns to navi mode when not in marking mode.
		if(!mIsOnMap)backToNavi();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pauses position posts, then starts routing through message 602.
	 */
	private void DoNaviToDest() {
		setActive(false);
		mHandler.sendEmptyMessage(602);
	}

	private void setActive(boolean active) {
		// Deactivating also resets the idle counter, so the automatic return to navi restarts its
		// count.
		if(!active)autoBackNavi = 0;
		_isActive = active;
	}

	/**
	 * Shows a progress dialog that cannot be cancelled, then starts a worker thread that runs
	 * beginRoute, waits 500 ms and posts 601. A timer polls routing progress every 500 ms. Once
	 * onFinishRoute sets mPB to null, the timer cancels itself on its next tick.
	 */
	private void onRoute() {
		mTipInfo.setVisibility(View.GONE);
		mPB = new ProgressDialog(this);
		mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mPB.setMessage(getString(R.string.navi_routing_progress));
		mPB.setCancelable(false);
		mPB.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		setActive(false);
		mPB.setMax(100);
		mPB.setProgress(0);
		mPB.show();
		mIsRouting = true;
		new Thread() {
			@Override
			public void run() {
				beginRoute();
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(601);
			}
		}.start();
		
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				int progress = 0;
				progress = Start.getInstance().MapKit().getRoutingProcess();		
				ProgressDialog pb = mPB;
				if ( pb != null )
					pb.setProgress(progress);
				else
					timer.cancel();
			}
		}, 500, 500);
	}

	/**
	 * Runs on the worker thread. With no destinations, it returns after clearing the route, and
	 * mRouteEcode stays -1, so onFinishRoute reports a failure.
	 */
	private void beginRoute() {
		mRouteEcode = -1;
		Start.getInstance().MapKit().clearRoute();

		if ( Start.getInstance().MapKit().mNavDest == null )return;
		if ( Start.getInstance().MapKit().mNavDest.length < 1 )return;

		mIsRouting = true;
		Start.getInstance().setHavePath(false);
		
		// A start longitude of 0 means no start is set. When the GPS checks fail, the provider's
		// position is reused with the preview location and direction -1.
		if (Start.getInstance().MapKit().mNavStart.pos.lon == 0) {
			NavFrameSDK.NavPosition simuPos = mPosProvider.mNavpos;
			if(mPosProvider.getGPSNumBmpPath()==0||!mPosProvider.getGPSData()){
				simuPos.pos.lon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
				simuPos.pos.lat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
				simuPos.dir = -1;
			}
			Start.getInstance().MapKit().mNavStart.pos = simuPos.pos;
			Start.getInstance().MapKit().mNavStart.pname = 0;
			Start.getInstance().MapKit().mNavStart.name = "";
			Start.getInstance().MapKit().mNavStart.dir = simuPos.dir;
		}
		// Every destination is written to history before routing, so failed routes are recorded
		// too.
		for (int de = 0; de < Start.getInstance().MapKit().mNavDest.length; de++) {
			HistoryData hisdata = new HistoryData();
			hisdata.lon = Start.getInstance().MapKit().mNavDest[de].pos.lon;
			hisdata.lat = Start.getInstance().MapKit().mNavDest[de].pos.lat;
			hisdata.name = Start.getInstance().MapKit().mNavDest[de].name;
			HistoryFileHandle.getInstance().add(hisdata);
		}
		mRouteEcode = Start.getInstance().MapKit().route(
				Start.getInstance().MapKit().mNavStart,
				Start.getInstance().MapKit().mNavDest , null);
		noTurnLimitMode = false;
		// If the first attempt returns 113 under the car option, the route is retried without turn
		// limits. The retry's code replaces mRouteEcode.
		if(mRouteEcode == 113){
			if(Start.getInstance().MapKit().isCarRouteOption()){
				noTurnLimitMode = true;
				Start.getInstance().MapKit().setCarRouteOptionNoLimit();
				mRouteEcode = Start.getInstance().MapKit().route(
						Start.getInstance().MapKit().mNavStart,
						Start.getInstance().MapKit().mNavDest, null);
			}
		}
	}

	/**
	 * On success, sets the path flag, probes the first turn, and opens route info. Exceptions from
	 * the probe are swallowed, so route info still opens. On failure, clears the route and
	 * destinations and adds a specific reason for codes 110 to 112. It then enters navi mode with
	 * no path, shows the full path and posts 603.
	 */
	private void onFinishRoute() {
		mIsRouting = false;
		if (mPB != null) {
			mPB.dismiss();
			mPB = null;
		}
		mIsRouting = false;
		if (mRouteEcode == 0) {
			Start.getInstance().setHavePath(true);

			try {
				if(Start.getInstance().MapKit().prepareTurnAndGuid()){
					NavFrameSDK.TurnInfo tinfo = NavFrameSDK.getInstance().new TurnInfo();
					NavFrameSDK.GuideInfo ginfo = NavFrameSDK.getInstance().new GuideInfo();
					NavFrameSDK.CLonLat CLonLat = NavFrameSDK.getInstance().new CLonLat();
					boolean success = Start.getInstance().MapKit().nextTurnAndGuid(tinfo,ginfo,CLonLat);
					if(success){
						String strInfo1 = Start.getInstance().MapKit().getDistanceString((int)ginfo.remainDistance);
						String strInfo = strInfo1.replace("km",getString(R.string.lenth_km));
						strInfo = strInfo.replace("m",getString(R.string.lenth_m));
					}
					Start.getInstance().MapKit().finishTurnAndGuid();
				}
			} catch (Exception e) {
			}
			
			onRouteInfo();
		} else {
			Start.getInstance().MapKit().clearRoute();
			Start.getInstance().MapKit().mNavDest = null;
			String estr = getString(R.string.path_calculation_fails);
			if ( mRouteEcode == 110 )
				estr += getString(R.string.route_errcode_1);
			else if ( mRouteEcode == 111 )
				estr += getString(R.string.route_errcode_2);
			else if ( mRouteEcode == 112 )
				estr += getString(R.string.route_errcode_3);
			Start.getInstance().setHavePath(false);
			mNaviInfoView.setHavepath(false);
			mMapMode = -1;
			initWnd(NAVI_MODE);
			Toast.makeText(this, estr, Toast.LENGTH_SHORT).show();
			setActive(true);
			Start.getInstance().MapKit().showFullPath();
			mHandler.sendEmptyMessage(603);
		}
	}
	
	public void alert(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * Only changes larger than 10 degrees are accepted. A move from 90 to 95 is ignored and a move
	 * to 101 is taken. A jump from 355 to 5 counts as a 350-degree change. The heading is applied
	 * only while the car's screen point lies strictly inside 0..400 by 0..800.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			float degree = (float) event.values[0];
			if ( Math.abs(mSensorDegree - degree) > 10.0f ) {
				mSensorDegree = degree;
				Point pt = mCar.getCarPos();
				if (pt.x > 0 && pt.x < 400 && pt.y > 0 && pt.y < 800) {
					mCar.setCarHeading(mSensorDegree);
					mMapView.invalidate();
				}
			}
			break;
		case Sensor.TYPE_ACCELEROMETER:
			break;
		}
	}

	/**
	 * Each fix is checked in order: marking mode, simulation with free moving, idle counting in
	 * moving mode, routing or moving mode. Only fixes that pass all four are map-matched and
	 * drawn.
	 */
	private void updateNaviMap(NavFrameSDK.NavPosition pos) {
		if(mIsOnMap)return;
		// A longitude of exactly 0 is treated as no fix and replaced with the SysUtils location.
		if(pos.pos.lon == 0){
			pos.pos.lon= SysUtils.getInstance().getLL().GetLon();
			pos.pos.lat= SysUtils.getInstance().getLL().GetLat();
		}
		// While the user pans during simulation, fixes are dropped. The fourth one in a row ends
		// free moving.
		if ( mPosProvider.getProviderMode() == 0
				&& mCar.isFreeMoving() ) {
			autoBackNavi ++;
			if ( autoBackNavi > 3 )  {
				mCar.setFreeMoving(false);
			}
			return;
		}
		if ( mMapMode == MOVING_MODE && Start.getInstance().isHavePath() ) {
			if ( Start.getInstance().isHavePath() && !mIsRouting )
				autoBackNavi ++;
			else
				autoBackNavi = 0;
			if ( autoBackNavi > 3 )  {
				backToNavi();
				return;
			}
		}
		if ( mIsRouting || mMapMode == MOVING_MODE )  {
			if (mSensorDegree > 0 && mPosProvider.getProviderMode() != 0)
				mCar.setCarHeading(mSensorDegree);
			return;
		}
		int error = pos.signal;
		// Fixes with low signal error and speed above 30 count toward carmodeCount.
		if(error<20&&pos.vel>30)carmodeCount++;
		boolean simuModle = true;
		if ( mPosProvider.getProviderMode() != 0 ) {
			simuModle = false;
			autoBackNavi = 0;
		}
		mScale.setText(Start.getInstance().MapKit().getScaleString());
		mCarll.SetLonLat(pos.pos.lon, pos.pos.lat);
		NavFrameSDK.NavPosition pos1 = NavFrameSDK.getInstance().new NavPosition();
		NavFrameSDK.NavInfo navinfo = NavFrameSDK.getInstance().new NavInfo();
		NavFrameSDK.SDCurPosStates posstate = NavFrameSDK.SDCurPosStates.SDCURPOSSTATE_NONE;
		// For a real position moving slower than 20, the sensor heading replaces the reported
		// direction.
		if (mSensorDegree > 0 && !simuModle && pos.vel < 20)
			pos.dir = mSensorDegree;
		try {
			// UpdatePosition matches pos into pos1 and fills navinfo. A distanceToTurn above
			// 5000000 abandons the update. Sentences longer than 3 characters are spoken. Any
			// exception abandons the update.
			posstate = Start.getInstance().MapKit().UpdatePosition(pos, pos1,
					navinfo);
			if(navinfo.guidInfo.distanceToTurn>5000000)return;
			String sentence = navinfo.sentence;
			// Until 10 qualifying fixes have been counted, pos1 becomes the raw pos object itself,
			// so later writes to pos1 also change pos.
			if(carmodeCount<10){pos1 = pos;}
			int sentenceLen = sentence.length();
			if(sentenceLen > 3){
				TtsSpeaker.getInstance().talk(sentence);
			}
		} catch (Exception e) {
			return;
		}
		if (Start.getInstance().isHavePath()) {
			// In simulation, the provider is told the destination is close when the remaining
			// distance is between 0 and 200, both exclusive.
			if (simuModle) {
				if ( navinfo.guidInfo.remainDistance < 200 && navinfo.guidInfo.remainDistance > 0)
					mPosProvider.setSimuCloseDest(true);
				else
					mPosProvider.setSimuCloseDest(false);
			}
				
			// A deviation on a real position triggers a reroute and skips drawing. In simulation
			// it is treated as no state.
			if (posstate == NavFrameSDK.SDCurPosStates.SDCURPOSSTATE_DEVIATE) {
				if (!simuModle)
				{
					Start.getInstance().MapKit().reroute(false);
					return;
				}
				else
					posstate = NavFrameSDK.SDCurPosStates.SDCURPOSSTATE_NONE;
			}
		}
		if (Start.getInstance().isHavePath()) {
			if (posstate == NavFrameSDK.SDCurPosStates.SDCURPOSSTATE_ARRIVED_DEST) {
				// Arrival in simulation ends it through overSimu. A real arrival clears the route
				// and still draws this fix.
				if (simuModle) {
					overSimu();
					return;
				} else {
					Start.getInstance().MapKit().clearRoute();
					Start.getInstance().MapKit().clearNavStart();
					Start.getInstance().MapKit().mNavDest = null;
					Start.getInstance().setHavePath(false);
				}
			} else if (posstate == NavFrameSDK.SDCurPosStates.SDCURPOSSTATE_ARRIVED_MIDDLE_DEST) {
				// 到达途经点：不做处理
			}
		}

		// Only in the no-state case does the car coordinate follow the matched position.
		if (posstate == NavFrameSDK.SDCurPosStates.SDCURPOSSTATE_NONE) {
			mCarll.SetLonLat(pos1.pos.lon, pos1.pos.lat);
			pos.dir = pos1.dir;
		}
		if (mMapMode == NAVI_MODE) {
			mNaviInfoView.setHavepath(Start.getInstance().isHavePath());
			mNaviInfoView.setNavInfo(navinfo, pos1);
		}
		// For a real position slower than 15, the drawn car uses the sensor heading.
		if (!simuModle && pos.vel < 15 && mSensorDegree > 0)
			pos1.dir = mSensorDegree;
		
		mCar.setCarNavPos(pos1);
		double dir = 0;
		// The map rotates with the heading only when the car's position mode is 0. Otherwise the
		// rotation stays at 0.
		if (mCar.getCarposMode() == 0)
			dir = pos1.dir;
		Start.getInstance().MapKit().setRotation(dir);
		Point temppt = mCar.getCarPos();
		// Pins the car's screen point to mCarll, so the map moves under the car.
		Start.getInstance().MapKit().setPosition(temppt, mCarll);
		updateMapView();
		mNavimodectrlView.setCompass();
	}
	
	@Override
	public void finish() {
		if ( !mIsOnMap ) {
			mSimuCtrl.setVisibility(View.GONE);
			mPosProvider.setProviderMode(1);
		}
		mMapMode = MOVING_MODE;
		
		TtsSpeaker.getInstance().stopCurrentVoice();
	
		super.finish();
	}

	@Override
	public void updatePos(NavFrameSDK.NavPosition pos, boolean available) {
		if (_isActive)
			mHandler.sendEmptyMessage(600);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( KeyEvent.KEYCODE_BACK == event.getKeyCode() && mMapMode == NAVI_MODE ) {
			if ( mPosProvider.getProviderMode() == 0 ) {
				onRouteInfo();
			} else {
				if ( Start.getInstance().isHavePath() ) {
					onOverNavi(null);
				} else {
					mSimuCtrl.setVisibility(View.GONE);
					mPosProvider.setProviderMode(1);
					mPosProvider.begin();
					initWnd(MOVING_MODE);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnTipcar:
			onTipcar(null);
			break;
		case R.id.btnTipman:
			onTipman(null);
			break;
		case R.id.btnTipname:
			onTipname(null);
			break;
		default:break;
		}
		
	}
}
