/*
 * Hosts the main map screen: it binds the map, tip, zoom, compass and recording views, and turns
 * touch and draw callbacks from the map renderers into integer message codes handled on mHandler.
 * Two callback sets feed it: mCallback for the MapViewS renderer and mapListener for the mapsforge
 * and osmdroid views. Shared fields such as mMapMode, mMeasureMode and _tipPoint decide how a tap,
 * long press or pan is read. onCreateView must run first, since it inflates the layout and then
 * calls initView, initData and initEvent in that order; initView ends by calling initMapEngin.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.NavFrameSDK;
import com.dordero.activitys.AppContext;
import com.dordero.activitys.GPSProvider;
import com.dordero.activitys.PositionProvider;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.Car;
import com.dordero.view.MapViewS;
import com.dordero.view.NaviInfoView;
import com.dordero.view.TipInfoView;
import com.dordero.view.TrackShow;
import com.dordero.view.ZoomView;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.MeasureCenter;
import com.zenletia.model.MapSetInfo;
import com.zenletia.model.PaomaoInfo;
import com.zenletia.view.CompassView;
import com.zenletia.view.MultiMapView;
import org.mapsforge.core.model.LatLong;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.views.overlay.Polyline;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;

public class MainMapFragment extends BaseFragment implements PositionProvider.PosCallBack, View.OnClickListener,
SensorEventListener, AlertDialog.OnDialogButtonClickListener
		{
	private final String TAG = "MainMapFragment";

	MultiMapView mMultiMapView;
	NaviInfoView mNaviInfoView;
	TipInfoView mTipInfo;
	private TextView overNavibtn;

	private TextView tv_tile;//切换图层
	ZoomView mZoom;//放大/缩小
	TextView mScale;//比例尺
	TextView mLocal;//定位当前位置
	ImageView iv_center;//地图中心点图标
	TextView ibt_addmark;//加标注点
	TextView tv_navitrackreturnback;
	TextView ibt_rec_begin;
	TextView ibt_rec_pause;
	TextView ibt_rec_stop;
	TextView tv_navitrackclose;
	TextView tv_navilineclose;
	TextView tv_center_lonlat;//中心点的经纬度
	TextView tv_centertolocal_distance;//中心点到当前位置的距离
	TextView tv_topinfo_dir;//当前位置到中心点的方向
	TextView tv_measure_info;//测量的面积，距离
	Button bt_menuitem_5;
	TextView btn_realtimearea_pause;//实时面积测算的暂停按钮
	CompassView mCompass;
	private SensorManager mSensorManager;
	private Sensor mPressure;
	private Sensor mTemperature;
	private boolean mRegisteredSensor;

	Handler mFHandler = null;
	/**
	 * When this is null, double clicks are never forwarded; otherwise both map callbacks send code
	 * 899 to it, but only when mMeasureMode is 0.
	 */
	public void setFatherHandler(Handler Fhandler)
	{
		mFHandler = Fhandler;
	}
	boolean _showtopinfo = true;
	public final int MOVING_MODE = 0;//移动中心模式
	public final int NAVI_MODE = 1;//导航模式
	/**
	 * Starts at -1, which matches neither constant, so a pan still posts 2609 (the check is != 0)
	 * and a single tap does not call initWnd (the check is == 1).
	 */
	public int mMapMode = -1;
	private double mWendu = 0.0;
	private int mCount;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 606:
			{
			    break;
			}
			case 610:
			{
			    onNextNaviLine();
			    break;
			}
            case 600:
            {
                matchPos();//匹配轨迹
                break;
            }
			case 601:
			{//完成路径
				onFinishRoute();
				break;
			}
			case 602:
			{//路径
				onRoute();
				break;
			}
			case 603:
			{//刷新地图
				updateMapView();
				break;
			}
			case 607:
			{
				finishUpdatedMapView();
				break;
			}
			case 611:
			{
				//定位到当前位置
				onLocal();
				break;
			}
			case 2016:
			{
				//放大
				onZoomIn();
				break;
			}
			case 2017:
			{
				//缩小
				onZoomOut();
				break;
			}
			case 2607:
			{
				//点击标记，进入编辑
				onADDMARKERW();
				break;
			}
			// With no tapped point, this shows the car position and GPS altitude; otherwise it
			// shows the tip location, its distance to the car and the direction to it.
			case 2608:
			{
			    //中心点显示popTipInfo ,所有 下方中间的数据
				if(_tipPoint == null){
					tv_center_lonlat.setText(SysUtils.getInstance().getLLStr(mCar.getCarLL()));
					// The cast truncates toward zero, so 12.9 m becomes 12 and -3.7 m becomes -3
					// before formatting.
					int altitude_int= (int) GPSProvider.getInstance().getAltitude();
					String aa[] = SysUtils.getInstance().getAltitudeStr(altitude_int);
					// The formatter returns a value and a unit in two slots, and they are joined
					// with no separator.
					tv_centertolocal_distance.setText(aa[0]+aa[1]);			
					tv_topinfo_dir.setText("");

					return;
				}
				
				LonLat centerLL  = mTipInfo.getLL();
				if(centerLL != null)
				{
				    //字符串数据在这里组装
					LonLat LLCar = mCar.getCarLL();

					tv_center_lonlat.setText(SysUtils.getInstance().getLLStr(centerLL));
					// The distance is truncated to an int before formatting, so 1234.7 is shown as
					// 1234.
					int distence1 = (int) Start.getInstance().MapKit().getDistance(centerLL, LLCar);
					String aa[] = SysUtils.getInstance().getDistanceStr(distence1);
					tv_centertolocal_distance.setText(aa[0]+aa[1]);
					// The argument order gives the direction from the car to the tip point;
					// swapping the arguments reverses it.
					tv_topinfo_dir.setText(Start.getInstance().MapKit().getDirection(LLCar, centerLL));
				}

				break;
			}
			case 2609:
			{
				//地图有移动
				initWnd(0);

				break;
			}
			case 2610:
			{//加标注点
				addMark();
				break;
			}
			case 2611:
			{
				onNaviW();
				break;
			}
			case 2019:
			{
				// Codes 2019 to 2022 pan the map by 5 units: up (0,-5), down (0,5), left (-5,0)
				// and right (5,0).
				moveMap(0, -5);
				break;
			}
			case 2020:
			{
				moveMap(0, 5);
				break;
			}
			case 2021:
			{
				moveMap(-5, 0);
				break;
			}
			case 2022:
			{
				moveMap(5, 0);
				break;
			}
			default:
				break;
			}

		}
	};
	int _auto2navimodeTime = 0;
	int _lastGpsstate = -1;
	int mRecNum = 0;
	int alarmWayTrail = -1;
	int matchWayTrailIndex= -1;

	LonLat _measureLL = null;
	boolean _measureisgcj02 = false;
	int mRecState = -2;
	/**
	 * Each request code has a different value (0x20 is 32, 0x22 is 34), and they must stay
	 * distinct for results to be told apart.
	 */
	private final int REQUEST_TO_SEARCH = 0x20;
	private final int REQUEST_TO_EDIT_TEXT_INFO = 0x17;// 定义请求码常量
	private final int REQUEST_TO_EDIT_TEXT_INFO2 = 0x18;
	private final int REQUEST_TO_EDIT_TEXT_INFO3 = 0x22;
	private final int REQUEST_TO_EDIT_TEXT_INFO4 = 0x23;
	private final int REQUEST_TO_MEASUREINFO = 20001;// 定义请求码常量
	private final int REQUEST_TO_MARKER = 0x42;
	private final int REQUEST_TO_MAPSET = 8888;// 地图设置页面
	boolean isAddmark = false;
	private int mRouteEcode = -1;
	private boolean mIsRouting = false;
	private boolean noTurnLimitMode = false;
	private ProgressDialog mPB = null;
	private float mSensorDegree = -1.0f;
	/** rot_sensor get gravity data */
	private float[] mGData = new float[3];
	/** rot_sensor get mgnetic data */
	private float[] mMData = new float[3];
	/** rot_sensor mR[16] */
	private float[] mR = new float[16];
	/** rot_sensor mOrientation[3] */
	private float[] mOrientation = new float[3];
	boolean _isNaviByRoute = false;
	/**
	 * It is created with the fragment, so code 2608 and drawOverlay can call getCarLL and draw
	 * before any position arrives.
	 */
	Car mCar = new Car();
	int mMeasureMode = 0;
	/**
	 * Null means no tapped point; singleClick sets it, and code 2608 branches on it.
	 */
	Point _tipPoint = null;

	MapViewS.MapCallBack mCallback = new MapViewS.MapCallBack()
	{
		@Override
		public void drawOverlay(Canvas canvas, float f) {
			//只在离线地图上绘制
			if (mMultiMapView.getMapsource() != 1000) {
				return;
			}
			MapViewS mapViewS = mMultiMapView.mMapViewS;
			MapSetInfo.getInstance().draw(getContext(), canvas, f, mapViewS);
			// The line from the car to the tip point is drawn only in mode 0; the later overlays
			// are drawn in every mode.
			if (mMapMode == 0) {
				drawLineCar2Tip(canvas, f);
			}
			drawLineCar2dest(canvas, f);
			drawNavDest(canvas, f);
			drawMeasure(canvas, f);
			drawMarker(canvas, f);
			if (_isNaviByRoute) {
				drawRoute(canvas, f);
			}
			PaomaoInfo.getInstance().draw(getContext(), canvas, f, mapViewS);
			TrackShow.getInstance().drawWayTrailAll(getContext(), canvas, f, mapViewS, null);
			if (SysUtils.getInstance()._realtimeArea != -1) {
				MeasureCenter.getInstance().drawmeasureRT(getContext(), canvas, f, mapViewS);
			}
			// The car is drawn after all other overlays, so it paints on top of them, and it is
			// sized to the current map first.
			mCar.setMapsize(mapViewS._mapWidth, mapViewS._mapHeight);
			mCar.draw(getContext(), canvas, f, f);
			if (mHandler != null) {
				// This is posted after every frame drawn by this source, so code 607 runs once per
				// redraw.
				mHandler.sendEmptyMessage(607);
			}
		}

		@Override
		public void popTipInfo(NavFrameSDK.POIDescription description) {
			// While measuring, taps never open a tip or a waypoint editor.
			if (mMeasureMode > 0) {
				return;
			}
			LonLat mapCenter = mMultiMapView.getMapCenter();
			// When isgcj02 is set, the center is converted to WGS-84 before both the waypoint
			// lookup and setLL.
			if (mMultiMapView.isgcj02) {
				mapCenter = Utils.gcj02towgs84(mapCenter.GetLon(), mapCenter.GetLat());
			}
			//中心点附近有标注点时，进入编辑
			WayPoint nearWaypt = DBDataCenter.getInstance().getNearWaypt(mapCenter);
			// A nearby waypoint takes priority over the tip: it is stored in the shared makerEdit,
			// and code 2607 opens it for editing.
			if (nearWaypt != null) {
				DBDataCenter.getInstance().makerEdit = nearWaypt;
				if (mHandler != null) {
					mHandler.sendEmptyMessage(2607);
				}
				return;
			}
			mTipInfo.showBtn();
			mTipInfo.setData(description);
			// Code 2608 reads this location back through getLL, so it must be set before the
			// message is posted.
			mTipInfo.setLL(mapCenter);
			if (mHandler != null) {
				mHandler.sendEmptyMessage(2608);
			}
		}

		@Override
		public void moveMap(boolean z) {
			// In moving mode a pan only resets the tip; in the other modes code 2609 calls
			// initWnd(0).
			if (mMapMode == 0) {
				resetTipInfo();
				return;
			}
			if (mHandler != null) {
				mHandler.sendEmptyMessage(2609);
			}
		}

		@Override
		public void longPress(LonLat lat) {
			if (mMeasureMode > 0) {
				return;
			}
			if (lat != null) {
				removeTip();
				// This path always converts from GCJ-02, whatever the value of isgcj02.
				LonLat wgsLL = Utils.gcj02towgs84(lat.GetLon(), lat.GetLat());
				addMarkByLL(wgsLL, null);
			}
		}

		@Override
		public void doubleClick(LonLat lat) {
			if (mFHandler != null && mMeasureMode == 0) {
				mFHandler.sendEmptyMessage(899);
			}
		}

		@Override
		public void singleClick(LonLat lat, Point point) {
			if (mMeasureMode > 0) {
				return;
			}
			// In navigation mode a single tap first switches the windows back through initWnd(0),
			// then records the point.
			if (mMapMode == 1) {
				initWnd(0);
			}
			_tipPoint = point;
			resetTipInfo();
		}

		@Override
		public void touchUp() {
		}
	};
	private boolean _havepos = false;

	/**
	 * Handles the other renderers; the pixel-to-coordinate step depends on which view is active.
	 */
	MapListener mapListener = new MapListener()
	{
		boolean _isLongPress = false;

		@Override
		public void longPress(Point point) {
			if (point == null) {
				return;
			}
			if (mMeasureMode > 0) {
				return;
			}
			removeTip();
			_isLongPress = true;
			// The branch uses SysUtils' mapsource, not mMultiMapView.getMapsource(): 1001 uses the
			// mapsforge projection and any other value uses the osmdroid online view.
			if (SysUtils.getInstance().mapsource == 1001) {
				LatLong ll = mMultiMapView.mapView.getMapViewProjection().fromPixels(point.x, point.y);
				if (ll != null) {
					LonLat lat = new LonLat(ll.getLongitude(), ll.getLatitude());
					addMarkByLL(lat, null);
				}
			} else {
				IGeoPoint geoPoint = mMultiMapView.mMapViewOnline.getProjection().fromPixels(point.x, point.y);
				LonLat lat = new LonLat(geoPoint.getLongitude(), geoPoint.getLatitude());
				// Only this branch applies the GCJ-02 to WGS-84 conversion, and only when isgcj02
				// is set.
				if (mMultiMapView.isgcj02) {
					lat = Utils.gcj02towgs84(lat.GetLon(), lat.GetLat());
				}
				if (lat != null) {
					addMarkByLL(lat, null);
				}
			}
		}

		@Override
		public void doubleClick(Point point) {
			if (mFHandler != null && mMeasureMode == 0) {
				mFHandler.sendEmptyMessage(899);
			}
		}

		@Override
		public void singleClick(Point point) {
			if (point == null) {
				return;
			}
			// Unlike mCallback.singleClick, a tap here is ignored in navigation mode instead of
			// switching modes.
			if (mMeasureMode <= 0 && mMapMode != 1) {
				_tipPoint = point;
				resetTipInfo2(true);
			}
		}

		@Override
		public void moveMap() {
			// This follows mCallback.moveMap but calls resetTipInfo2(true) in moving mode.
			if (mMapMode != 0) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(2609);
				}
			} else {
				resetTipInfo2(true);
			}
		}

		@Override
		public boolean onScroll(ScrollEvent event) {
			return true;
		}

		@Override
		public boolean onZoom(ZoomEvent event) {
			return false;
		}

		@Override
		public void touchUp() {
		}
	};
	Polyline _routeline = null;
	Polyline _routelineH = null;
	private CustomPointOverlay mGisOverlay = null;
	MapsforgeLayer mapsforgeLayer = new MapsforgeLayer();
	org.mapsforge.map.layer.overlay.Polyline _routelineMapsforge = null;
	
	public static MainMapFragment createInstance() {
		MainMapFragment fragment = new MainMapFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		setContentView(R.layout.mainmap_fragment);
		initView();
		initData();
		initEvent();
		return view;
	}
	@Override
	public void initView() {
		// Each cast assumes the layout declares the view with that type; a mismatch throws
		// ClassCastException here.
		mMultiMapView = (MultiMapView) findViewById(R.id.id_multimap);
		mNaviInfoView = (NaviInfoView) findViewById(R.id.id_naviinfo);
		mTipInfo = (TipInfoView) findViewById(R.id.id_tipinfoview);
		overNavibtn = (TextView) findViewById(R.id.btnnaviover);
		// The icon font is applied to these buttons so their text shows as glyphs;
		// tv_navilineclose and tv_navitrackclose get their fonticon strings after the typeface.
		overNavibtn.setTypeface(AppContext.getInstances().getIconfont());
		mMultiMapView.mMapViewS.setNeedPopTipInfo(false);
		tv_tile = (TextView) findViewById(R.id.tv_tile);
		tv_tile.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onChangeTile();
			}});
		mZoom = (ZoomView) findViewById(R.id.id_zoomview);
		mScale = (TextView) findViewById(R.id.id_map_scalebar);
		mLocal = (TextView) findViewById(R.id.btnlocal);
		iv_center = (ImageView) findViewById(R.id.iv_center);
		ibt_addmark = (TextView) findViewById(R.id.ibt_addmark);
		tv_navitrackreturnback = (TextView) findViewById(R.id.tv_navitrackreturnback);
		ibt_rec_begin = (TextView) findViewById(R.id.ibt_rec_begin);
		ibt_rec_pause = (TextView) findViewById(R.id.ibt_rec_pause);
		ibt_rec_stop = (TextView) findViewById(R.id.ibt_rec_stop);

		tv_center_lonlat = (TextView) findViewById(R.id.tv_center_lonlat);
		tv_centertolocal_distance = (TextView) findViewById(R.id.tv_centertolocal_distance);
		tv_topinfo_dir = (TextView) findViewById(R.id.tv_topinfo_dir);
		tv_measure_info = (TextView) findViewById(R.id.tv_measure_info);
		bt_menuitem_5 = (Button) findViewById(R.id.bt_menuitem_5);
		btn_realtimearea_pause = (TextView) findViewById(R.id.btn_realtimearea_pause);
		
		mCompass = (CompassView) findViewById(R.id.compass_pointer);
		
		tv_navilineclose = (TextView) findViewById(R.id.tv_navilineclose);
		tv_navilineclose.setTypeface(AppContext.getInstances().getIconfont());
		tv_navilineclose.setText(R.string.fonticon_more_naviline);
		tv_navitrackclose = (TextView) findViewById(R.id.tv_navitrackclose);
		tv_navitrackclose.setTypeface(AppContext.getInstances().getIconfont());
		tv_navitrackclose.setText(R.string.fonticon_more_navitrack);

		// This is called last, after every view field is bound, so the engine setup finds the
		// views non-null.
		initMapEngin();
	}
}
