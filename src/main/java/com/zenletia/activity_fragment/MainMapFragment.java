/*
 * Hosts the main map screen: it binds the map, tip, zoom, compass and recording views, and turns
 * touch and draw callbacks from the map renderers into integer message codes handled on mHandler.
 * Two callback sets feed it: mCallback for the MapViewS renderer and mapListener for the mapsforge
 * and osmdroid views. Shared fields such as mMapMode, mMeasureMode and _tipPoint decide how a tap,
 * long press or pan is read. onCreateView must run first, since it inflates the layout and then
 * calls initView, initData and initEvent in that order; initView ends by calling initMapEngin.
 *
 * Drives the main map screen: it places the map and car marker from the stored location, wires
 * every button to one click listener, and restores a saved destination so a route can be planned.
 * initWnd switches between free browsing (mode 0) and following the car (mode 1). setMeasureMode
 * sets the measuring panels and is always reset to free mode first. Position updates arrive
 * through updatePos, which records the fix, speaks when the signal is lost or regained, and posts
 * message 600 to mHandler. matchvoidWayTrail compares the car with a recorded track and raises
 * spoken or sound alarms.
 *
 * Drives the main map screen: matchPos takes the car's latest fix, converts it from WGS-84 to
 * GCJ-02, passes it to the map kit's UpdatePosition, and then updates route guidance, trip data,
 * the guidance panel and the map centre and heading. onResume registers the sensor listeners and
 * this fragment as the PositionProvider callback, recentres the map and rebuilds any pending
 * navigation from shared singletons (Start, DBDataCenter, SysUtils, MeasureCenter); onPause
 * detaches the callback again. onClick routes every button to its menu, zoom, recording,
 * navigation or measurement action. Real-time area measurement is held in SysUtils._realtimeArea
 * (-1 off, 0 paused, 1 running) and MeasureCenter.measureRT. It ends by asking for a name and then
 * saving the points, length, perimeter and area on a worker thread.
 *
 * Drives the main map screen's measuring, track recording and tap-to-navigate controls, and routes
 * every confirmation dialog back through onDialogButtonClick by request code. Measure modes
 * collect map-centre points into the shared Start.mMeasurelist (always stored as WGS84), show a
 * running distance or area, and save them as a Measure or as a Route of waypoints. Track recording
 * keeps mRecState in step with DBDataCenter.wayTrailThis, so doRec must run after every start,
 * pause or close of that trail. Navigation to the bubble point and reverse-track navigation both
 * clear the existing route state first through closeAllPath, naviLineOver and wayTrailNaviOver.
 *
 * Drives the main map screen: it turns motion sensors into a car heading, logs air pressure and
 * temperature, handles results from other screens, and runs route calculation. onRoute either
 * calls beginRoute directly or shows a progress dialog while a worker thread calls it and a timer
 * polls progress; both paths then post message 601 to mHandler. beginRoute leaves its outcome in
 * mRouteEcode, which onFinishRoute reads to either clear the route or fill trip data and guidance.
 * Multi-stop navigation keeps its place in DBDataCenter.routeNaviIndex, and naviLineNext and
 * naviToNavipt fill a single entry in mNavDest and post message 602.
 *
 * Draws overlays on a multi-source map and turns taps into waypoints. Each draw helper takes a
 * Canvas and a scale factor. It projects lon/lat to map pixels through the shared Start MapKit and
 * multiplies the result by scale. Stored positions are WGS84 and are converted to GCJ02 before
 * projection. The tap point _tipPoint, the measure and map modes, and singletons such as
 * DBDataCenter, SysUtils and Start make up the shared state. resetTipInfo2 turns _tipPoint into a
 * location plus a nearby waypoint or POI, and addMark then saves or stages a waypoint for it,
 * telling the handler through message codes.
 *
 * Draws the navigation overlays on the main map: route polylines built from the navigation
 * engine's path, and an inner Mapsforge layer that paints markers, lines and measurements on each
 * frame. Route points come in GCJ-02 and are converted with Utils.gcj02towgs84 before they reach
 * the map, except the raw copy kept in _routelineH. On each draw the layer first stores the
 * viewport (bounding box, zoom, top-left pixel, canvas size), and every helper reads those fields
 * through LL2XY, so the helpers only work inside draw. Fields such as mMeasureMode, _tipPoint,
 * _measureLL and _isNaviByRoute are set elsewhere and decide which overlays appear.
 *
 * Draws the app's own layers over an osmdroid map through one overlay whose draw pass paints, in
 * order, the route polyline, map-setting graphics, guide lines, navigation destinations,
 * measurement points, saved waypoints, the waypoint route, bubbles, tracks, the realtime measure
 * area and finally the car. Later layers paint over earlier ones. Car, measurement and waypoint
 * positions are converted from WGS84 to GCJ-02 when the map reports isgcj02. Navigation
 * destinations go the other way, to WGS84, when it does not. The overlay reads fragment fields
 * such as the tip point, measure mode and live measure point on every frame, and it signals the
 * fragment's handler after each pass.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.activitys.AppContext;
import com.dordero.activitys.GPSProvider;
import com.dordero.activitys.PositionProvider;
import com.dordero.model.HistoryData2;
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
import com.iflytek.tts.TtsService.TtsSpeaker;
import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.dbmodel.MeasurePoint;
import com.zenletia.database.dbmodel.QiyaInfo;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.MeasureCenter;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.database.manager.SystemCenter;
import com.zenletia.model.MapSetInfo;
import com.zenletia.model.NaviTrackSetInfo;
import com.zenletia.model.PaomaoInfo;
import com.zenletia.model.PoiCollectInfo;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.view.CompassView;
import com.zenletia.view.MultiMapView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.EditTextInfoActivity;
import zuo.biao.library.ui.EditTextInfoWindow;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**
 * 地图页面
 * The fields below are shared with the inner overlay, which reads them on every draw.
 */
public class MainMapFragment extends BaseFragment implements PositionProvider.PosCallBack, View.OnClickListener,
SensorEventListener, AlertDialog.OnDialogButtonClickListener
		{
	private final String TAG = "MainMapFragment";

	//控件
	/**
	 * onResume sets the map source of this view, and matchPos sets its centre and orientation.
	 * The layer draws only while getMapsource() returns 1001, and addRoute2MapMapsforge puts the
	 * route layer into this view's mapView.
	 * Supplies the online MapView whose projection and bounding box every helper uses, the
	 * isgcj02 flag that picks the coordinate system, and the map source.
	 */
	MultiMapView mMultiMapView;
	NaviInfoView mNaviInfoView;
	TipInfoView mTipInfo;
	/** 结束导航按钮 */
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
	// 导航路径
	TextView tv_navitrackclose;	//导航到该轨迹时 右上角X
	TextView tv_navilineclose;
	TextView tv_center_lonlat;//中心点的经纬度
	TextView tv_centertolocal_distance;//中心点到当前位置的距离
	TextView tv_topinfo_dir;//当前位置到中心点的方向
	TextView tv_measure_info;//测量的面积，距离
	Button bt_menuitem_5;
	TextView btn_realtimearea_pause;//实时面积测算的暂停按钮
	CompassView mCompass;
	//------------------------------传感器----------------------------------------------------
	private SensorManager mSensorManager;
	/** 气压 */
	private Sensor mPressure;    //气压传感器
	/** 温度 */
	private Sensor mTemperature;   //温度
	/**
	 * onPause unregisters the listeners only while this flag is set.
	 */
	private boolean mRegisteredSensor; //是否注册监听器
	//------------------------------传感器----------------------------------------------------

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
	//地图模式
	/**
	 * Starts at -1, which matches neither constant, so a pan still posts 2609 (the check is != 0)
	 * and a single tap does not call initWnd (the check is == 1).
	 * In mode 0, matchPos redraws the map but skips the guidance panel, heading and centring. In
	 * mode 1 the no-route branch also shows the altitude.
	 * 0 lets the compass always turn the car; onFinishRoute sets -1 after a failed calculation.
	 * When this is 1, addMarkByLL fills in the altitude even if a tap point exists.
	 * Only value 0 lets the layer draw the dashed line from the car to the tip point.
	 */
	public int mMapMode = -1;// 0自由，1锁定
	private double mWendu = 0.0;
	/**
	 * Counts sensor events between azimuth recomputations.
	 */
	private int mCount;
	/**
	 * Receives message 2607 after a waypoint is staged for editing and 2608 after the tip info
	 * changes; every sender checks for null first, so those messages are simply dropped while it
	 * is unset.
	 * After every layer frame it receives message 607, and it receives 2608 when no tip point is
	 * set; when it is null, neither message is sent.
	 * Receives message 607 after every completed draw and 2608 when the tip point is missing.
	 * Every send is null-checked, so drawing still works before the handler is set.
	 */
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
	/**
	 * matchPos resets this to 0 whenever mMeasureMode is above 0.
	 */
	int _auto2navimodeTime = 0;
	/**
	 * Holds 1 after a fix has been received and 0 after a null position, so updatePos speaks only
	 * when the state changes.
	 */
	int _lastGpsstate = -1;

	/**
	 * Counts calls to animRec so that the begin-record view is hidden and shown in turn while
	 * mRecState is 1.
	 */
	int mRecNum = 0;

	/**
	 * Counts consecutive track matches beyond the threshold; -1 means the last match was within
	 * it.
	 */
	int alarmWayTrail = -1;
	int matchWayTrailIndex= -1;

	/**
	 * When _measureisgcj02 is true, this replaces the last measure point's label position as-is,
	 * without the WGS84-to-GCJ02 conversion.
	 * When _measureisgcj02 is false and this is non-null, it replaces the last measure point in
	 * both the segment loop and the label loop of drawMeasure3.
	 * Live position for the last measurement vertex. It is used only when _measureisgcj02
	 * matches the map's isgcj02 flag, and it is not converted because it is already in that
	 * system.
	 */
	LonLat _measureLL = null;
	/**
	 * Set together with _measureLL in measureAddone, so the last added point can be shown in the
	 * same coordinate system it was picked in.
	 */
	boolean _measureisgcj02 = false; //测距点标识以哪种制式打点，从而为展示提供依据
	/**
	 * Recording UI state used by doRec: -1 no current trail, 0 paused, 1 recording.
	 */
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
	/**
	 * 标注点 正在添加
	 * Set when request code 66 returns.
	 */
	boolean isAddmark = false;
	/**
	 * -1 when no destination was given, 0 when navi_mode1 is 0 (no engine call), -600 when route
	 * threw, otherwise the engine's return code.
	 */
	private int mRouteEcode = -1;
	/**
	 * Guards against a second calculation: set in onRoute and beginRoute, cleared in
	 * onFinishRoute.
	 */
	private boolean mIsRouting = false;
	/**
	 * True when the last calculation had to be retried with car options that lift turn limits.
	 */
	private boolean noTurnLimitMode = false;
	/**
	 * Non-null only while a threaded route calculation is running; the polling timer cancels
	 * itself once onFinishRoute sets this back to null.
	 */
	private ProgressDialog mPB = null;
	/**
	 * Last heading applied to the car; starts at -1.
	 */
	private float mSensorDegree = -1.0f;    //传感器角度
	/**
	 * Latest three-axis accelerometer and magnetometer readings; getRotationMatrix needs both, so
	 * each sensor event refreshes one of them and then recomputes from the pair.
	 */
	/** rot_sensor get gravity data */
	private float[] mGData = new float[3];
	/** rot_sensor get mgnetic data */
	private float[] mMData = new float[3];
	/**
	 * Rotation matrix and the azimuth/pitch/roll array (radians) produced from it.
	 */
	/** rot_sensor mR[16] */
	private float[] mR = new float[16];
	/** rot_sensor mOrientation[3] */
	private float[] mOrientation = new float[3];
	/**
	 * 是否按路线导航
	 * When true, each frame also draws the waypoints of DBDataCenter's routeNavi.
	 * Turns on drawRoute2, which draws the stored waypoint route.
	 */
	boolean _isNaviByRoute = false;
	/**
	 * It is created with the fragment, so code 2608 and drawOverlay can call getCarLL and draw
	 * before any position arrives.
	 * navpos_ holds the raw fix that matchPos reads, and onResume seeds it from the stored
	 * location. Car position mode 0 lets matchPos turn the car and the map to the heading.
	 */
	Car mCar = new Car();//车位置覆盖物
	/**
	 * Any value above 0 makes matchPos clear _auto2navimodeTime.
	 * 0 means no measuring; doPopMenu sets 1 for distance, 2 for area and 3 for drawing a line,
	 * matching the branches in refreshMeasureInfo.
	 * Only 0 lets the car-to-center and car-to-tip lines draw; 2 makes drawMeasure close and fill
	 * the measured polygon.
	 * Any nonzero value suppresses the car-to-tip line, and value 2 makes drawMeasure3 close and
	 * fill the measure path.
	 * Only 0 lets the tip-to-car line be drawn, and 2 closes the measurement path into a
	 * filled polygon.
	 */
	int mMeasureMode = 0;// 测量模式: 0,正常模式,1.测距离,2,测面积,3,航线距离
	//地图中心点划线
	/**
	 * Null means no tapped point; singleClick sets it, and code 2608 branches on it.
	 * When non-null, onResume centres the map on the tip view's coordinates instead of on the car.
	 * Screen position of the tapped bubble; non-null means a bubble is shown, which makes zooming
	 * keep it centred.
	 * Screen point of the shown tip; null when no tip is shown.
	 * Screen pixel position of the current tap; null means no tap, which makes drawLineCar2Tip
	 * skip drawing and makes new waypoints take the device altitude.
	 * Held in map-view pixels and scaled to canvas pixels before drawing; when it is null, drawing
	 * is skipped and message 2608 is sent.
	 */
	Point _tipPoint = null;// 中心点位置的临时变量，提示标记位置，气泡点击点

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
	/** 是否已定位 */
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
	/**
	 * _routelineH is drawn on GCJ-02 maps and _routeline otherwise, but only _routeline is
	 * null-checked, so both must be set together.
	 */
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

	@Override
	public void initEvent() {
		LonLat ll0 = SysUtils.getInstance().getLL();
		mCar.navpos_.pos.lon = ll0.GetLon();
		mCar.navpos_.pos.lat = ll0.GetLat();
		mMultiMapView.setMapCenter(ll0);
		// 初始化比例尺
		try {
			// Any exception while setting the first scale ends the whole process, so the screen
			// never runs without a working map kit.
			Start.getInstance().MapKit().setScale(100000);
		} catch (Exception e) {
			System.exit(0);
			return;
		}
		// 初始化比例尺光标位置
		mCar.setCQY(0.5f);

		mZoom.setOnClickListener(this);

		mLocal.setOnClickListener(this);
		overNavibtn.setOnClickListener(this);
		ibt_addmark.setOnClickListener(this);
		tv_navitrackreturnback.setOnClickListener(this);
		ibt_rec_begin.setOnClickListener(this);
		ibt_rec_pause.setOnClickListener(this);
		ibt_rec_stop.setOnClickListener(this);

		mNaviInfoView.setOnClickListener(this);
		btn_realtimearea_pause.setOnClickListener(this);
		tv_navilineclose.setOnClickListener(this);
		tv_navitrackclose.setOnClickListener(this);

		mTipInfo.setOnClickListener(this);

		findViewById(R.id.bt_topinfo_menu).setOnClickListener(this);
		findViewById(R.id.bt_menuitem_0).setOnClickListener(this);
		findViewById(R.id.bt_menuitem_1).setOnClickListener(this);
		findViewById(R.id.bt_menuitem_2).setOnClickListener(this);
		findViewById(R.id.bt_menuitem_3).setOnClickListener(this);
		findViewById(R.id.bt_menuitem_4).setOnClickListener(this);
		findViewById(R.id.bt_menuitem_5).setOnClickListener(this);
		findViewById(R.id.bt_menuitem_6).setOnClickListener(this);
		findViewById(R.id.bt_menuitem_7).setOnClickListener(this);
		findViewById(R.id.ll_mainmap_popmenu).setOnClickListener(this);

		findViewById(R.id.btn_measure_close).setOnClickListener(this);
		findViewById(R.id.btn_measure_addone).setOnClickListener(this);
		findViewById(R.id.btn_measure_closeone).setOnClickListener(this);
		findViewById(R.id.btn_measure_save).setOnClickListener(this);
		findViewById(R.id.btn_realtimearea_close).setOnClickListener(this);

		mRegisteredSensor = false;
		mSensorManager = (SensorManager) getContext().getSystemService(
				Context.SENSOR_SERVICE);

		_showtopinfo = SysUtils.getInstance().getIsShowtopinfo();
		showTopCtrl();

		initWnd(0);


		// Restores a destination saved as JSON under the key "HistoryData2". The waypoint gets
		// coordinates converted by gcj02towgs84, while mNavDest keeps the unconverted ones. The
		// start is cleared before message 602 is posted.
		SystemAllInfo sai=SystemCenter.getInstance().getSysInfo("HistoryData2");
		if(sai!=null){
			HistoryData2 hd2=JSON.parseObject(sai.getContent(),HistoryData2.class);
			if(hd2!=null&&hd2.getLl().IsValid()){
				WayPoint wp=new WayPoint();
				DBDataCenter.getInstance().makerNavi=wp;
				LonLat ll=hd2.getLl();
				LonLat llHexie = Utils.gcj02towgs84( ll.GetLon(),ll.GetLat());
				wp.setLL(llHexie.GetLon(),llHexie.GetLat());
				wp.setName(hd2.getName());
				Start.getInstance().MapKit().mNavDest = new NavFrameSDK.NavDest[1];
				Start.getInstance().MapKit().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();

				Start.getInstance().MapKit().mNavDest[0].pos.lon = ll.GetLon();
				Start.getInstance().MapKit().mNavDest[0].pos.lat = ll.GetLat();
				Start.getInstance().MapKit().mNavDest[0].name = hd2.getName();
				Start.getInstance().MapKit().mNavDest[0].eid = 0;
				Start.getInstance().MapKit().clearNavStart();

				mHandler.sendEmptyMessage(602);
			}
		}

	}

	/**
	 * Mode 0 resets map rotation: through the map kit when mapsource is 1000, otherwise through
	 * the view. Mode 1 centres on the car and shows the info bar only when a path exists.
	 */
	private void initWnd(int mode) {
		mMapMode = mode;

		removeTip();

		if (mMapMode == 0) {
			mNaviInfoView.setVisibility(View.GONE);
			mTipInfo.setVisibility(View.GONE);
			mTipInfo.setData(null);

			if (SysUtils.getInstance().mapsource == 1000) {
				Start.getInstance().MapKit().setRotation(0.0);// 地图旋转为0
				Start.getInstance().MapKit().setMapViewMode(0);
			} else {
				mMultiMapView.setMapOrientation(0);
			}

			mCar.setFreeMoving(true);

			mLocal.setSelected(false);
		} else if (1 == mMapMode) {
			// 定位显示 车箭头跟着中心
			iv_center.setVisibility(View.GONE);

			mLocal.setSelected(true);

			mCar.setFreeMoving(false);

			if (Start.getInstance().isHavePath()) {// 路径
				mNaviInfoView.setVisibility(View.VISIBLE);// 信息条
			}

			mTipInfo.setVisibility(View.GONE);
			mTipInfo.setData(null);

			mMultiMapView.setMapCenter(mCar.getCarLL());
			// The map turns with the car's heading only when the car position mode is 0.
			if (mCar.getCarposMode() == 0) {
				mMultiMapView.setMapOrientation((float) mCar.navpos_.dir);
			}
		}

		updateMapView();
	}

	private void showRecCtrl() {

		findViewById(R.id.ll_rec)
				.setVisibility(View.VISIBLE);

	}
	private void showTopCtrl() {
		if (_showtopinfo) {
			findViewById(R.id.ll_mainmap_topinfo).setVisibility(
					View.VISIBLE);
			bt_menuitem_5.setText(R.string.gbsjq);
		} else {
			findViewById(R.id.ll_mainmap_topinfo).setVisibility(
					View.GONE);
			bt_menuitem_5.setText(R.string.xssjq);
		}
	}

	/**
	 * Always drops back to free mode and clears Start's measure list before applying the new mode.
	 * Modes 1, 2 and 3 show the same panels and hide recording and the top info; they differ only
	 * in the label text. Every mode posts 897 to mFHandler, and any other value posts 898. Each
	 * post is skipped when mFHandler is null.
	 */
	private void setMeasureMode(int mode) {
		initWnd(0);

		mMeasureMode = mode;

		findViewById(R.id.ll_measure).setVisibility(View.GONE);
		findViewById(R.id.ll_measure_bottom)
				.setVisibility(View.GONE);

		showTopCtrl();
		showRecCtrl();
		removeTip();
		mTipInfo.setVisibility(View.GONE);
		mTipInfo.setData(null);

		ibt_addmark.setVisibility(View.VISIBLE);

		Start.getInstance().mMeasurelist.clear();
		iv_center.setVisibility(View.GONE);
		switch (mMeasureMode) {
			case 1: {
				findViewById(R.id.ll_measure)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_measure_bottom)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_rec)
						.setVisibility(View.GONE);
				findViewById(R.id.ll_mainmap_topinfo).setVisibility(
						View.GONE);

				ibt_addmark.setVisibility(View.GONE);
				tv_measure_info.setText(R.string.juli_t);
				findViewById(R.id.btn_measure_save)
						.setVisibility(View.VISIBLE);
				iv_center.setVisibility(View.VISIBLE);

				if (mFHandler != null) {
					mFHandler.sendEmptyMessage(897);
				}
				break;
			}
			case 2: {
				findViewById(R.id.ll_measure)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_measure_bottom)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_rec)
						.setVisibility(View.GONE);
				findViewById(R.id.ll_mainmap_topinfo).setVisibility(
						View.GONE);

				ibt_addmark.setVisibility(View.GONE);
				findViewById(R.id.btn_measure_save)
						.setVisibility(View.VISIBLE);
				tv_measure_info.setText(R.string.mianji_t);
				if (mFHandler != null) {
					mFHandler.sendEmptyMessage(897);
				}

				iv_center.setVisibility(View.VISIBLE);
				break;
			}
			case 3: {
				findViewById(R.id.ll_measure)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_measure_bottom)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_rec)
						.setVisibility(View.GONE);
				findViewById(R.id.ll_mainmap_topinfo).setVisibility(
						View.GONE);

				ibt_addmark.setVisibility(View.GONE);

				findViewById(R.id.btn_measure_save)
						.setVisibility(View.VISIBLE);
				tv_measure_info.setText(R.string.hxjl_t);
				if (mFHandler != null) {
					mFHandler.sendEmptyMessage(897);
				}

				iv_center.setVisibility(View.VISIBLE);
				break;
			}
			default: {
				if (mFHandler != null) {
					mFHandler.sendEmptyMessage(898);
				}
				break;
			}
		}// end switch
	}

	/**
	 * With no selected point the marker goes straight to the current location. Otherwise a dialog
	 * with request code 1111 asks which position to use, and its answer comes back through the
	 * dialog button callback.
	 */
	private void onADDMARKERW() {
		if (_tipPoint == null) {
			addMarkerByLocaton();
		} else {
			new AlertDialog(this.context, "创建航点",
					"使用当前位置／选中位置。", "选中位置", "当前位置", 1111, this).show();
		}
	}

	/**
	 * While measuring, this button adds a measure point instead of navigating. Outside measuring,
	 * it needs a selected point before asking, under code 2222, to make it the destination.
	 */
	private void onNaviW() {
		if (mMeasureMode != 0) {
			measureAddone();
			return;
		}
		tv_center_lonlat.setFocusable(true);

		if (_tipPoint == null) {
			return;
		}
		new AlertDialog(this.context, "导航提示",
				"将选中的位置设为目的地。", "是", "否", 2222, this).show();

	}

	private void addMarkerByLocaton() {

		LonLat ll = SysUtils.getInstance().getLL();

		WayPoint other = DBDataCenter.getInstance().createNewWayPoint(ll);
		other.setAltitude(GPSProvider.getInstance().getAltitude());

		// The pressure altitude replaces the GPS altitude only when the two differ by less than
		// 100 after truncation, or when GPS gave 0. For example, k=520.7 and v=480.2 truncate to
		// 40, so 520.7 is used.
		if (NaviTrackSetInfo.getInstance().isUseqiyagd()) {
			if (QiyaCenter.getInstance()._thisQiyaInfo != null) {
				double k = QiyaCenter.getInstance()._thisQiyaInfo
						.getAltitude();
				double v = other.getAltitude();

				if (Math.abs((int) (k - v)) < 100 || v == 0) {
					other.setAltitude(k);
				}

			}
		}

		// Save mode 0 stores the waypoint at once. Any other mode hands it to the editing screen
		// through makerEdit, with request code 2221.
		if (PoiCollectInfo.getInstance().getSavemode() == 0) {
			DBDataCenter.getInstance().saveWayPoint(other);
			showShortToast(getString(R.string.tsavenpt));
		} else {
			DBDataCenter.getInstance().makerEdit = other;
			toActivity(MarkerPointActivity.createIntent(this.context),
					2221);
		}

		if (mHandler != null) {
			mHandler.sendEmptyMessage(603);
		}
	}

	/**
	 * 创建标记点
	 *
	 * @param remark
	 *            是否编辑
	 */
	private void doAddMarker(boolean remark) {

		if (remark) {
			toActivity(MarkerPointActivity.createIntent(getContext()), 66);

		} else {
			addMarkerByLocaton();

		}

	}

	/**
	 * 移动地图
	 */
	private void moveMap(int dx, int dy) {

		// Cursor movement works only on the 240x320 layout.
		if (!SysUtils.getInstance().is240x320) {
			return;
		}

		if (mMeasureMode != 0) {// 测量
			mMultiMapView.moveMap(dx, dy);
			return;
		}

		// In follow mode the first move only switches to free mode; the cursor starts moving on
		// the next call.
		if (mMapMode == 1) {
			initWnd(0);

			return;

		} else {
			if (_tipPoint == null) {
				_tipPoint = new Point();
				LonLat ll = mMultiMapView.getMapCenter();
				_tipPoint = mMultiMapView.LL2XY(ll);
			}
		}

		// The cursor stays inside a screen box: x 10 to 220 and y 30 to 250, or 90 to 270 and 90
		// to 280 when the map source is 1001. When a step would leave the box, the cursor is
		// clamped to the edge and the map pans by the same step. For example, x=215 and dx=10 give
		// 225, so x becomes 220 and the map moves by (10, dy).
		int xleft = 10;
		int ytop = 30;
		int xright = 220;
		int ybottom = 250;

		if (mMultiMapView.getMapsource() == 1001) {
			xleft = 90;
			ytop = 90;
			xright = 270;
			ybottom = 280;
		}

		_tipPoint.x += dx;
		_tipPoint.y += dy;

		if (_tipPoint.x < xleft) {
			_tipPoint.x = xleft;
			mMultiMapView.moveMap(dx, dy);
		}
		if (_tipPoint.x > xright) {
			_tipPoint.x = xright;
			mMultiMapView.moveMap(dx, dy);
		}
		if (_tipPoint.y < ytop) {
			_tipPoint.y = ytop;
			mMultiMapView.moveMap(dx, dy);
		}
		if (_tipPoint.y > ybottom) {
			_tipPoint.y = ybottom;
			mMultiMapView.moveMap(dx, dy);
		}

		// Map source 1000 uses resetTipInfo, and every other source uses resetTipInfo2.
		if (mMultiMapView.getMapsource() == 1000) {
			resetTipInfo();
		} else {
			resetTipInfo2(true);
		}
	}

	public Handler getHandler() {
		return mHandler;
	}

	private void updateMapView() {
		// 比例尺只在 1000/1001 地图源下显示
		if (SysUtils.getInstance().mapsource != 1000
				&& SysUtils.getInstance().mapsource != 1001) {
			mScale.setVisibility(View.GONE);
		} else {
			mScale.setVisibility(View.VISIBLE);
		}
		mMultiMapView.updateMap();
	}

	/**
	 * The zoom state is updated without an argument only for map source 1000. In follow mode the
	 * text fields show the car's coordinates and altitude; otherwise the compass is reset to 0.
	 */
	private void finishUpdatedMapView() {
		if (mMultiMapView.getMapsource() != 1000) {
			mZoom.updateState(0);
		} else {
			mZoom.updateState();
		}
		mScale.setText(mMultiMapView.getScaleString());

		if (1 == mMapMode) {
			tv_center_lonlat.setText(SysUtils.getInstance().getLLStr(
					mCar.getCarLL()));
			int alt = (int) GPSProvider.getInstance().getAltitude();
			String[] altStr = SysUtils.getInstance().getAltitudeStr(alt);
			tv_centertolocal_distance.setText(altStr[0] + altStr[1]);
			tv_topinfo_dir.setText("");
			if (mCar.getCarposMode() == 0) {
				// 罗盘方向与车头方向相反，归一到 0~360
				float dir = ((float) mCar.navpos_.dir * -1.0f + 720.0f) % 360.0f;
				mCompass.updateDirection((int) dir);
			}
		} else {
			mCompass.updateDirection(0.0f);
		}
	}

	@Override
	public void updatePos(NavFrameSDK.NavPosition navpos, boolean isPlayData) {
		// _havepos is reset on every call and set true only when a position is supplied.
		_havepos = false;

		if (navpos != null) {
			this.mCar.navpos_ = navpos;
			_havepos = true;

			// The "signal found" prompt is not spoken for played-back data, but the state still
			// becomes 1.
			if (_lastGpsstate == 0 && !isPlayData) {
				TtsSpeaker.getInstance().talk(getString(R.string.wxjszc));
			}

			_lastGpsstate = 1;
		} else {
			// With no position, the old navpos_ is kept and only its signal field is set to 100.
			mCar.navpos_.signal = 100;

			if (_lastGpsstate == 1) {
				TtsSpeaker.getInstance().talk(getString(R.string.sqwxxh));
			}
			_lastGpsstate = 0;
		}
		mHandler.sendEmptyMessage(600);
	}

	void animRec() {
		mRecNum++;

		// While recording, the begin view alternates each call. Starting from 0, the first call
		// makes 1 and hides it; the next makes 2, resets to 0 and shows it.
		if (mRecState == 1) {
			if (mRecNum > 1) {
				mRecNum = 0;

				ibt_rec_begin.setVisibility(View.VISIBLE);
			} else {
				ibt_rec_begin.setVisibility(View.GONE);
			}
		} else {
			ibt_rec_begin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 匹配录制的轨迹，计算偏荷值
	 */
	void matchvoidWayTrail() {
		// Runs only in follow mode, and only with a loaded track and a valid car position.
		if (mMapMode == 0)
			return;

		if (DBDataCenter.getInstance().wayTrailNavi == null
				|| DBDataCenter.getInstance().wayTrailNavi.trackPointList == null) {
			return;
		}

		LonLat ll = mCar.getCarLL();

		if (ll.IsInvalid()) {
			return;
		}

		matchWayTrailIndex = -1;
		// The threshold is compared with the getDistance result in s. The value 9999999 makes the
		// first nearby point always win.
		int alarmmax = (int) NaviTrackSetInfo.getInstance().getPhfz();
		double s = (double) 9999999;

		ArrayList<TrackPoint> list = DBDataCenter.getInstance().wayTrailNavi.trackPointList;
		TrackPoint lastTp = null;
		for (int i = 0; i < list.size();) {
			TrackPoint tp = list.get(i);

			// The smaller of the longitude and latitude differences decides whether a point is
			// near.
			double _t = Math.min(Math.abs(tp.getLongitude() - ll.GetLon()),
					Math.abs(tp.getLatitude() - ll.GetLat()));

			// Far points skip ahead: 30 steps per whole 0.01 of difference, divided by the
			// datetime gap between the previous point and this one, divided by 1000. For example,
			// _t=0.035 gives 90; with a gap of 5, steps is 18, so the loop advances 19. A gap of 0
			// counts as 1.
			if (_t > 0.01) {
				// 距离较远时按时间间隔跳过若干点
				int steps = 30 * (int) (_t / 0.01);

				if (lastTp != null) {
					int tm = (int) ((lastTp.getDatetime() - tp.getDatetime()) / 1000);
					if (tm == 0)
						tm = 1;

					steps /= Math.abs(tm);
				}

				i += steps;
			} else {
				double tmp = Start.getInstance().MapKit()
						.getDistance(tp.getLL(), ll);

				if (tmp < s) {
					s = tmp;
					matchWayTrailIndex = i;
				}
			}
			i++;

			lastTp = tp;
		}// end for

		// alarmWayTrail reaches 0 only from -1, so the spoken warning comes on the first miss
		// after a good match. Every sixth consecutive miss (6, 12, …) then plays the notify sound.
		// The field starts at -1, so a first miss before any good match is spoken as well.
		if (s > alarmmax) {
			alarmWayTrail++;
			if (alarmWayTrail == 0) {
				TtsSpeaker.getInstance().talk(getString(R.string.nyplhjlx));

			} else if (alarmWayTrail % 6 == 0) {
				if (context != null) {
					MediaPlayer player = MediaPlayer.create(context, R.raw.notify);
					if (player != null) {
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						player.start();
					}
				}
			}
		} else {
			alarmWayTrail = -1;
		}

	}// end

	void matchPos() {
		if(mMeasureMode>0) {
			//主要是防止导航下 点添加测量点 又自动导航
			_auto2navimodeTime = 0;
		}
		// This button toggle runs before the _havepos check, so it updates even without a fix.
		if (Start.getInstance().isHavePath()) {
			overNavibtn.setVisibility(View.VISIBLE);
		} else {
			overNavibtn.setVisibility(View.GONE);
		}
		// Both alarm checks run on every call, whether or not there is a fix.
		PaomaoInfo.getInstance().alarm(context);
		DBDataCenter.getInstance().alarmWarning(context);

		if (!_havepos) //没有定位 不匹配位置
		{
			updateMapView();
			return;
		}
		else { //有定位点
			matchvoidWayTrail();
		}
		// Builds a copy of the fix from the car's raw position, velocity, signal and direction,
		// converting the coordinates to GCJ-02 before they reach UpdatePosition.
		LonLat ll;
		NavFrameSDK.NavPosition pos_curr = NavFrameSDK.getInstance().new NavPosition();
		ll = new LonLat(mCar.navpos_.pos.lon, mCar.navpos_.pos.lat);
		pos_curr.vel = mCar.navpos_.vel;
		pos_curr.signal = mCar.navpos_.signal;
		pos_curr.dir = mCar.navpos_.dir;

		LonLat gcjLl = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
		pos_curr.pos.lon = gcjLl.GetLon();
		pos_curr.pos.lat = gcjLl.GetLat();

		NavFrameSDK.NavPosition pos_new = NavFrameSDK.getInstance().new NavPosition();
		NavFrameSDK.NavInfo navinfo = NavFrameSDK.getInstance().new NavInfo();
		NavFrameSDK.SDCurPosStates curPosState = NavFrameSDK.SDCurPosStates.SDCURPOSSTATE_NONE;
		// If the map kit throws, the whole update is dropped, including the map redraw.
		try {
			curPosState = Start.getInstance().MapKit().UpdatePosition(pos_curr, pos_new, navinfo);
		} catch (Exception e) {
			return;
		}

		// dir stays 0 unless car position mode is 0, so in the other mode the map orientation is
		// set to 0.
		double dir = 0;	//地图使用
		if (Start.getInstance().isHavePath()) {//带路径
			//点到直线的距离
			LonLat car = new LonLat(pos_curr.pos.lon, pos_curr.pos.lat); //当前点
			// Returns before mNavDest[0] is read. No redraw happens on this path.
			if(Start.getInstance().MapKit().mNavDest==null)
				return; //已经没有路径
			LonLat start = new LonLat(Start.getInstance().MapKit().mNavStart.pos.lon, Start.getInstance().MapKit().mNavStart.pos.lat); //出发地
			LonLat end = new LonLat(Start.getInstance().MapKit().mNavDest[0].pos.lon, Start.getInstance().MapKit().mNavDest[0].pos.lat); //目的地
			double toend = Start.getInstance().MapKit().getDistance(end, car); //到目的地的距离

			// Rerouting only happens when navi_mode1 is 1, but the method returns in both modes,
			// so the panel and map are not updated for this fix.
			if (curPosState == NavFrameSDK.SDCurPosStates.SDCURPOSSTATE_DEVIATE) {	//偏离路线 重新规划路线
				if(SysUtils.getInstance().navi_mode1==1) {
					Start.getInstance().MapKit().reroute(false);
				}
				return;
			}

			if (curPosState == NavFrameSDK.SDCurPosStates.SDCURPOSSTATE_ARRIVED_DEST) { //到达终点 清除路线
				Start.getInstance().MapKit().clearRoute();
				Start.getInstance().MapKit().clearNavStart();
			}
			// In navi_mode1 1 the trip data gets the next road name and the distance to the turn.
			// Otherwise it gets the straight distance to the destination.
			if(SysUtils.getInstance().navi_mode1==1) {
				TripDataFileHandle.getInstance().mTripDatainfo.setDqmb(navinfo.turnInfo.toRoadName);
				TripDataFileHandle.getInstance().mTripDatainfo.setDqjl(navinfo.guidInfo.distanceToTurn);
			}
			else {
				TripDataFileHandle.getInstance().mTripDatainfo.setDqjl(toend);   //离终点距离 米
			}
			// navi_mode3 indexes this table: navi_mode3 = 2 ends navigation once toend is below
			// 10. A value past the end is reset to 0, which means a 3 m threshold.
			Integer dis[] = {3, 5, 10, 15, 20};
			if(SysUtils.getInstance().navi_mode3>dis.length-1) {
				Log.e("MainMapFragment","invalid SysUtils.getInstance().navi_mode3 = "+SysUtils.getInstance().navi_mode3);
				Log.e("MainMapFragment","set SysUtils.getInstance().navi_mode3 = 0 to avoid crash");
				SysUtils.getInstance().navi_mode3 = 0;	//avoid crash
			}
			// Clearing the destination and the path flag here also stops the speech below, because
			// that block checks isHavePath.
			if (toend < dis[SysUtils.getInstance().navi_mode3]) {	//离终点小于设定距离 就取消导航
				Start.getInstance().MapKit().mNavDest = null;
				Start.getInstance().setHavePath(false);
				TtsSpeaker.getInstance().talk(getString(R.string.nyddmddfj)); //到达目的地附近
				showShortToast(getString(R.string.nyddmddfj)); //到达目的地附近
				if(_isNaviByRoute) {
					mHandler.sendEmptyMessage(610);	//异步执行
				}
				else {
					closeAllPath();
				}
			}
			{
				// Sentences of three characters or fewer are not spoken.
				String tts = navinfo.sentence;			//播放导航语音   只有规划了路线才播
				if(Start.getInstance().isHavePath() && tts.length()>3)  {
					TtsSpeaker.getInstance().talk(tts);
				}
			}

			//路线偏离
			double dist0 = Utils.pointToLineLL(start, end, car);
			TripDataFileHandle.getInstance().mTripDatainfo.setPianhz(dist0);
			double fhhx;
			// For example, a car 80 m off that line gets the bearing from the car to the
			// destination; at 30 m off, the bearing is 0.
			if(dist0 > 50.0) //偏离 50 米就算偏离
				fhhx = Start.getInstance().MapKit().getDirection3(car, end);	//当前点到终点的方向
			else {
				//沿路线走
				fhhx = 0;
			}
			TripDataFileHandle.getInstance().mTripDatainfo.setFhhx(fhhx);

			// In track navigation, the remaining distance is replaced by the straight distance to
			// the track's end.
			if (DBDataCenter.getInstance().wayTrailNavi != null) {
				navinfo.guidInfo.remainDistance = toend;   //离终点距离 米
				TripDataFileHandle.getInstance().mTripDatainfo.setRemainDistance(toend);
			}

			// In navi_mode1 1 the panel shows the straight distance both as the distance to turn
			// and as the remaining distance, with the end-of-route turn type. This overwrites the
			// value from the map kit.
			if (SysUtils.getInstance().navi_mode1 == 1) {
				navinfo.guidInfo.distanceToTurn = toend;   //离终点距离 米
				navinfo.guidInfo.remainDistance = toend;   //离终点距离 米
				TripDataFileHandle.getInstance().mTripDatainfo.setRemainDistance(toend);
				if(Start.getInstance().MapKit().mNavDest != null) {
					navinfo.turnInfo.toRoadName = Start.getInstance().MapKit().mNavDest[0].name;   //目的地名称
				}
				navinfo.turnInfo.dirType = NavFrameSDK.TurnDirection.TURN_END;        //到达目的地
			}
		} else //不带路线
		{
			// With no path in map mode 1, the top line shows altitude and the trip-data guidance
			// fields are reset to empty values.
			if (1 == mMapMode) {
				int Altitude = (int)GPSProvider.getInstance().getAltitude();
				String []altiutdestr = SysUtils.getInstance().getAltitudeStr(Altitude);	//海拔
				tv_centertolocal_distance.setText(altiutdestr[0]+altiutdestr[1]);
				tv_topinfo_dir.setText("");
				TripDataFileHandle.getInstance().mTripDatainfo.setPianhz(0);
				TripDataFileHandle.getInstance().mTripDatainfo.setFhhx(0);
				TripDataFileHandle.getInstance().mTripDatainfo.setRemainDistance(0);
				TripDataFileHandle.getInstance().mTripDatainfo.setDqmb(null);
				TripDataFileHandle.getInstance().mTripDatainfo.setDqjl(-1);
			}
		} //不带导航的界面
		if (mMapMode == 0) {
			updateMapView();
			return;
		}

		// The panel is told a path exists only in navi_mode1 1.
		if(SysUtils.getInstance().navi_mode1==1) {
			mNaviInfoView.setHavepath(Start.getInstance().isHavePath());
		}
		else {
			mNaviInfoView.setHavepath(false);
		}
		mNaviInfoView.setNavInfo(navinfo, pos_curr);

		//更新【地图界面】
		if (pos_curr.vel < 2.0 && mSensorDegree > 0) {//慢速下 用传感器角度
			pos_curr.dir = mSensorDegree;
		}
		// In car position mode 1, dir stays 0, so the car heading is not updated and the map
		// orientation is 0.
		if (mCar.getCarposMode() == 0) {
			dir = pos_curr.dir;
			mCar.setCarHeading((float) dir);
		}

		mMultiMapView.setMapCenter(mCar.getCarLL());
		mMultiMapView.setMapOrientation((float) dir);

		updateMapView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Accelerometer and magnetic sensors are registered at game rate. Pressure and temperature
		// are registered only if the device has them.
		Sensor sensor1 = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor sensor2 = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mSensorManager.registerListener(this, sensor1, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(this, sensor2, SensorManager.SENSOR_DELAY_GAME);
		mRegisteredSensor = true;
		mPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		if (mPressure != null) {
			mSensorManager.registerListener(this, mPressure,SensorManager.SENSOR_DELAY_NORMAL);
		}
		mTemperature = mSensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
		if (mTemperature != null) {
			mSensorManager.registerListener(this, mTemperature,SensorManager.SENSOR_DELAY_NORMAL);
		}


		PositionProvider.getInstance().mCallback = this; //收到定位后 回调 “必须放在onresume中”
		// Seeds the car from the stored location so it has coordinates before a new fix is
		// matched.
		mCar.navpos_.pos.lon = SysUtils.getInstance().getLL().GetLon();
		mCar.navpos_.pos.lat = SysUtils.getInstance().getLL().GetLat();
		// After adding a mark, the flag is cleared and the rest is skipped: no recentring, no
		// navigation rebuild, no map source change.
		if (isAddmark) {
			isAddmark = false;
			return;
		} //创建标记点时 不用跳到原来的地方

		// If setting the map centre fails, the process exits.
		try {
			Start.getInstance().MapKit().setMapCenter(SysUtils.getInstance().getLL());
		}  catch (Exception e) {
			//地图加载错误 ， 直接关闭系统
			System.exit(0);
			return;
		}
		//当前的地图资源
		mMultiMapView.setMapsource(SysUtils.getInstance().mapsource);

		//① 导航到点
		naviToNavipt();
		//② 导航到线
		naviByRoute();
		//③ 导航到该轨迹
		naviByNavitrack();
		//④ 连续记录轨迹
		onInitRec();

		// Map direction mode 0 gives car position mode 1, in which matchPos does not rotate the
		// car or the map.
		if (MapSetInfo.getInstance().getMapdirmode() == 0)
			mCar.setCarposMode(1);
		else
			mCar.setCarposMode(0);

		// The map source change is centred on the tip marker if there is one, otherwise on the
		// car.
		LonLat mll = mCar.getCarLL(); //默认车的坐标
		if (_tipPoint != null) {
			mll = mTipInfo.getLL();
		}
		onChangeMapsource(mll);  //切换地图源
		// A real-time measure that survived is shown as running again, even if it was paused
		// before.
		if (MeasureCenter.getInstance().measureRT != null) {
			findViewById(R.id.ll_realtimearea).setVisibility(View.VISIBLE);
			btn_realtimearea_pause.setText(R.string.pause);
			SysUtils.getInstance()._realtimeArea = 1;
		}

		if (mHandler != null)
			mHandler.sendEmptyMessage(2608);
	}

	/**
	 * Turns the chosen track into a single-destination path. The last point is the destination and
	 * the first is the start, swapped when isReverse is set, and both are converted to GCJ-02.
	 * Tracks with fewer than two points leave the current path unchanged. The destination takes
	 * the name of the first nearby POI if there is one, and setHavePath(true) makes matchPos treat
	 * the track as a route.
	 */
	private void naviByNavitrack() {
		//③ 导航到该轨迹
		if (DBDataCenter.getInstance().wayTrailNavi == null) {
			tv_navitrackclose.setVisibility(View.GONE);
		} else {
			if (DBDataCenter.getInstance().wayTrailNavi.trackPointList != null) {
				int size = DBDataCenter.getInstance().wayTrailNavi.trackPointList.size();
				if (size > 1) {
					//世界坐标
					LonLat ng = DBDataCenter.getInstance().wayTrailNavi.trackPointList.get(size - 1).getLL(); //路线终点 世界坐标
					LonLat nged = DBDataCenter.getInstance().wayTrailNavi.trackPointList.get(0).getLL();       //起点
					//是否倒序
					if (DBDataCenter.getInstance().wayTrailNavi.isReverse) {
						ng = DBDataCenter.getInstance().wayTrailNavi.trackPointList.get(0).getLL(); //路线终点 世界坐标
						nged = DBDataCenter.getInstance().wayTrailNavi.trackPointList.get(size - 1).getLL(); //起点
					}
					LonLat gcg = Utils.wgs84togcj02(ng.GetLon(), ng.GetLat());

					Start.getInstance().MapKit().mNavDest = new NavFrameSDK.NavDest[1];
					Start.getInstance().MapKit().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();
					Start.getInstance().MapKit().mNavDest[0].pos.lon = gcg.GetLon();
					Start.getInstance().MapKit().mNavDest[0].pos.lat = gcg.GetLat();

					ArrayList<NavFrameSDK.POIDescription> poi_arr = Start.getInstance().MapKit().getNearPoi(gcg, false);
					if (poi_arr.size() > 0) {
						NavFrameSDK.POIDescription poi = poi_arr.get(0);
						Start.getInstance().MapKit().mNavDest[0].name = poi.name;
					}
					Start.getInstance().MapKit().mNavDest[0].eid = 0;
					//起点
					gcg = Utils.wgs84togcj02(nged.GetLon(), nged.GetLat());
					Start.getInstance().MapKit().mNavStart.pos.lon = gcg.GetLon();
					Start.getInstance().MapKit().mNavStart.pos.lat = gcg.GetLat();
					Start.getInstance().setHavePath(true);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Without this, position callbacks would keep reaching the fragment after it leaves the
		// screen.
		PositionProvider.getInstance().mCallback = null; //切换页面时 不用收定位 回调 “必须放在onPause中”
		if (mRegisteredSensor) {
			mSensorManager.unregisterListener(this);
			mRegisteredSensor = false;
		}
	}

	@Override
	public void onClick(View view) {
		// Ids not listed here are ignored.
		switch (view.getId()) {
		case R.id.bt_menuitem_0:
			doPopMenu(0);
			break;
		case R.id.bt_menuitem_1:
			// Starts a fresh real-time measure only when none exists or the state is -1, so a
			// paused or running measure is kept.
			if (SysUtils.getInstance()._realtimeArea == -1 || MeasureCenter.getInstance().measureRT == null) {
				findViewById(R.id.ll_realtimearea).setVisibility(View.VISIBLE);
				btn_realtimearea_pause.setText(R.string.pause);
				SysUtils.getInstance()._realtimeArea = 1;
				MeasureCenter.getInstance().measureRT = new Measure("realtimeArea");
			}
			doPopMenu(-1);
			break;
		case R.id.bt_menuitem_2:
			doPopMenu(2);
			break;
		case R.id.bt_menuitem_3:
			doPopMenu(3);
			break;
		case R.id.bt_menuitem_4:
			doPopMenu(4);
			break;
		case R.id.bt_menuitem_5:
			doPopMenu(5);
			break;
		case R.id.bt_menuitem_6:
			doPopMenu(6);
			break;
		case R.id.bt_menuitem_7:
			doPopMenu(-1);
			break;
		case R.id.btnzoomin: //放大
			onZoomIn();
			break;
		case R.id.btnzoomout: //缩小
			onZoomOut();
			break;
		case R.id.btnlocal: //定位
			onLocal();
			break;
		case R.id.tv_navitrackreturnback:
			onThisNavitrackreturnback();	//返回该导航
			break;
		case R.id.tv_navitrackclose:
			onCloseNavitrack();
			break;
		case R.id.tv_navilineclose:
			onCloseNaviline();
			break;
		case R.id.bt_topinfo_menu://弹出菜单
			onPopMenu();
			break;
		case R.id.ll_mainmap_popmenu:   //关闭弹出菜单
			doPopMenu(-1);
			break;
		case R.id.btnTipman:
			onTipman();
			break;
		case R.id.btnTipname:
			onTipname();
			break;
		case R.id.btnTipcar:
			onTipcar();
			break;
		case R.id.btn_realtimearea_pause:
			doRealtimeareaPause();/*暂停*/
			break;
		case R.id.btn_realtimearea_close:
			doRealtimeareaSave();/*结束*/
			break;
		case R.id.ibt_addmark:
			addMark();
			break;
		case R.id.ibt_rec_begin:
			onStartRec();
			break;
		case R.id.ibt_rec_pause:
			onPauseRec();
			break;
		case R.id.ibt_rec_stop:
			onCloseRec();
			break;
		case R.id.btn_measure_close:
				 	// Closing the measure panel only resets the measure mode to 0.
				 	setMeasureMode(0);
			break;
		case R.id.btnnaviover:
			overNavi();
			break;
		case R.id.btn_measure_save:
			saveMeasureMenu();
			break;
		case R.id.btn_measure_addone:
			measureAddone();
			break;
		case R.id.btn_measure_closeone:
			measureCloseone();
			break;
		}

	}

	/**
	 暂停 或 开始实时测量
	 * */
	private void doRealtimeareaPause() {
		// Toggles between 0 and 1. In state -1 neither the state nor the label changes.
		if (SysUtils.getInstance()._realtimeArea == 0) {
			SysUtils.getInstance()._realtimeArea = 1;
		} else if (SysUtils.getInstance()._realtimeArea == 1) {
			SysUtils.getInstance()._realtimeArea = 0;
		}
		if (SysUtils.getInstance()._realtimeArea == 0) {
			btn_realtimearea_pause.setText(R.string.jixu);
		} else if (SysUtils.getInstance()._realtimeArea == 1) {
			btn_realtimearea_pause.setText(R.string.pause);
		}
	}

	/**
	 保存实时测量
	 * */
	private void doRealtimeareaSave() {
		// The panel is hidden and the state set to -1 before validation, so measuring ends even
		// when there is nothing to save. Fewer than two points are dropped with a toast.
		findViewById(R.id.ll_realtimearea).setVisibility(View.GONE);
		SysUtils.getInstance()._realtimeArea = -1;
		//保存 结束实时测量
		Measure measure = MeasureCenter.getInstance().measureRT;
		if (measure == null || measure.measurePtList == null || measure.measurePtList.size() < 2) {
			showShortToast(getString(R.string.celiang_toast_0));
			MeasureCenter.getInstance().measureRT = null;
			return;
		}
		// Opens the name editor with request code 24, prefilled with the current time as the
		// default name.
		intent = EditTextInfoActivity.createIntent(context, 200,
				getString(R.string.sscl_name), SysUtils.getInstance().getTimeStr(System.currentTimeMillis()));
		toActivity(intent, 24, false);	//编辑测量名字
	}
	private void onCloseNaviline() {
		// Dialog ids 98 and 99 tell the two close confirmations apart when this fragment's dialog
		// button callback fires.
		new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdgbhxdh), true, 98, this).show();
	}

	private void onCloseNavitrack() {
		new AlertDialog(context, getString(R.string.wxts), getString(R.string.qdgbhjdh), true, 99, this).show();
	}

	/**
	 保存测量
	 * */
	private void measureSaveRt(String name) {
		// On too few points this returns without clearing measureRT.
		findViewById(R.id.ll_realtimearea).setVisibility(View.GONE);
		SysUtils.getInstance()._realtimeArea = -1;
		Measure measure = MeasureCenter.getInstance().measureRT;
		if (measure == null || measure.measurePtList == null || measure.measurePtList.size() < 2) {
			showShortToast(getString(R.string.celiang_toast_0));
			return;
		}
		//确保保存的measure有name
		if (name != null && name.length() > 1) {
			measure.setName(name);
		}
		// The measure is saved first to get the id that each point is then linked to.
		final Long senderid = MeasureCenter.getInstance().saveMeasure(measure); //保存测量

		showProgressDialog(R.string.saving);
		runThread("MainMapFragmentinitData", new Runnable() {   //开启线程
			@Override
			public void run() {
				// The worker thread re-reads the measure by id and saves each point under that id
				// while collecting coordinates.
				Measure measure = MeasureCenter.getInstance().getMeasureById(senderid);
				ArrayList<LonLat> pt4arr = new ArrayList<LonLat>();
				MeasurePoint point;
				//完成保存点 计算面积
				int size = measure.measurePtList.size();
				for (int i = 0; i < size; i++) {
					point = measure.measurePtList.get(i);
					//更新测量id
					point.setMeasure_id(senderid);
					MeasureCenter.getInstance().saveMeasurePoint(point);
					pt4arr.add(point.getLL());
				}
				// A type 0 measure gets only a length. Other types also get a closed perimeter and
				// area, plus a width-buffered area when the area type is 1.
				measure.num = size;
				measure.setLength(Utils.calculateLen(pt4arr));                //长度
				if (measure.getType() != 0) {
					measure.setPerimeter(Utils.calculatePerimeter(pt4arr));    //闭合周长
					measure.setArea(Utils.calculateArea(pt4arr));            //闭合面积
					if (measure.getAreatype() == 1) {                        //是否宽度缓冲
						measure.setAreade(Utils.calculateAreaByWidth(pt4arr, measure.getWidth()));
					}
				}
				// A second save stores the computed values.
				MeasureCenter.getInstance().saveMeasure(measure);

				// Back on the UI thread: measureRT is cleared only after the save succeeds, and
				// the detail screen opens for the saved id.
				runUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();

						showShortToast(getString(R.string.ssclsjybc));
						findViewById(R.id.ll_realtimearea).setVisibility(View.GONE);
						SysUtils.getInstance()._realtimeArea = -1;
						{
							// 进入测量详情
							toActivity(MeasureInfoActivity.createIntent(context, senderid));
						}
						MeasureCenter.getInstance().measureRT = null;
					}
				});
			}
		});
	}

	/**
	 * Needs at least two points. The Measure row is created first so each MeasurePoint can carry
	 * its id, and the totals are written afterwards. Length is always stored, while perimeter and
	 * area are stored only for area mode (type 1).
	 */
	private void measureSave(String name) {//保存测距
		int num=Start.getInstance().mMeasurelist.size();
		if (num<2) {
			showShortToast(getString(R.string.celiang_toast_0));
			return;
		}
		int type=0;
		if (mMeasureMode==2) {//测面积
			type=1;
		}
		Long measureid=MeasureCenter.getInstance().addNewMeasure();
		Measure measure=MeasureCenter.getInstance().getMeasureById(measureid);
		// A one-character name is ignored and the new Measure keeps the name given by
		// addNewMeasure.
		if (name!=null&&name.length()>1) {
			measure.setName(name);
		}
		for (int i = 0; i < num; i++) {
			LonLat lonlat=Start.getInstance().mMeasurelist.get(i);
			MeasurePoint point=new MeasurePoint(lonlat, measureid);
			MeasureCenter.getInstance().saveMeasurePoint(point);
		}
		measure.num=num;
		measure.setLength(Utils.calculateLen(Start.getInstance().mMeasurelist));
		if (type==1) {
			measure.setPerimeter(Utils.calculatePerimeter(Start.getInstance().mMeasurelist));
			measure.setArea(Utils.calculateArea(Start.getInstance().mMeasurelist));
		}
		measure.setType(type);
		MeasureCenter.getInstance().saveMeasure(measure);
		showShortToast(getString(R.string.ssclsjybc));
		// Request 20001 opens the detail screen for the id just saved.
		toActivity(MeasureInfoActivity.createIntent(context, measureid), 20001);
	}
	
	/**
	 * With fewer than two points, nothing can be saved, so measuring is simply switched off.
	 * Distance and area ask with request 60, and drawn lines ask with request 6; both answers
	 * arrive in onDialogButtonClick.
	 */
	private void saveMeasureMenu() {
		if (Start.getInstance().mMeasurelist.size()<2) {
			setMeasureMode(0);
			return;
		}
		if(mMeasureMode==1
				||mMeasureMode==2){
			AlertDialog dialog = new AlertDialog(context, getString(R.string.wxts), getString(R.string.qsavemesure), true, 60, this);
			dialog.show();
		}else if (mMeasureMode==3) {
			AlertDialog dialog = new AlertDialog(context, getString(R.string.wxts), getString(R.string.qsaveline), true, 6, this);
			dialog.show();
		}
	}
	
	/**
	 * The current map centre is the new point. _measureLL keeps its raw coordinates, but the list
	 * receives a WGS84 copy when the map shows GCJ-02. This keeps every stored point in one system
	 * for length, area and saving.
	 */
	private void measureAddone() {//测距加点
		LonLat ucLL=mMultiMapView.getMapCenter();//最后一个
		_measureLL=new LonLat(ucLL.GetLon(), ucLL.GetLat());
		_measureisgcj02=mMultiMapView.isgcj02;
		
		LonLat wgs84=ucLL;
		if (mMultiMapView.isgcj02) {
			wgs84=Utils.gcj02towgs84(ucLL.GetLon(), ucLL.GetLat());
		}
		Start.getInstance().mMeasurelist.add(wgs84);	
		
		refreshMeasureInfo();
		
		updateMapView();
	}
	//刷新测距信息
		private void refreshMeasureInfo() {
			if (mMeasureMode == 1) {
				double dd=Utils.calculateLen(Start.getInstance().mMeasurelist);
				String[] distance=SysUtils.getInstance().getDistanceStr((int)dd);
				tv_measure_info.setText(getString(R.string.juli_t)+distance[0]+distance[1]);
			}else if (mMeasureMode == 2) {
				double dd=Utils.calculateArea(Start.getInstance().mMeasurelist);
				String[] area=SysUtils.getInstance().getAreaStr(dd);
				tv_measure_info.setText(getString(R.string.mianji_t)+area[0]+area[1]);
			}else if (mMeasureMode == 3) {
				double dd=Utils.calculateLen(Start.getInstance().mMeasurelist);
				String[] distance=SysUtils.getInstance().getDistanceStr((int)dd);
				tv_measure_info.setText(getString(R.string.hxjl_t)+distance[0]+distance[1]);
			}
		}
		/**
		 * Removes only the newest point and does nothing when the list is empty. Clearing
		 * _measureLL drops the marker for the point just removed.
		 */
		private void measureCloseone() {//测距减点
			_measureLL=null;
			int num=Start.getInstance().mMeasurelist.size();
			if (num<1) {
				return;
			}
			Start.getInstance().mMeasurelist.remove(num-1);
			refreshMeasureInfo();
			updateMapView();
		}
	
		/**
		 * Menu items 0 to 6 map to distance, area, line drawing, settings, clearing the track, top
		 * info and map download. Any other code, such as -1, only hides the menu, which is hidden
		 * in every case.
		 */
		public void doPopMenu(int requestCode) {//弹出菜单回调
			switch (requestCode) {
			case 0:
				setMeasureMode(1);
				break;
			case 1:
				setMeasureMode(2);
				break;
			case 2:
				setMeasureMode(3);
				break;
			case 3:
				onMapSetting();
				break;
			case 4:
				clearWayTrail();
				break;
			case 5:
				onTopinfoShow();
				break;
			case 6:
				onDownloadMap();
				break;
			default:
				break;
			}
			findViewById(R.id.ll_mainmap_popmenu).setVisibility(View.GONE);
		}
		
		private void onDownloadMap() {
			toActivity(DownloadMapActivity.createIntent(context, 0), 333);
		}
		private void onMapSetting() {
			// Passing -1 reaches the default branch, so this call only closes the menu before
			// opening settings.
			doPopMenu(-1);
			toActivity(MapSettingActivity.createIntent(context), 8888);
		}
	
		/**
		 * Empties the trail in memory and deletes its stored track points by id, but keeps the
		 * trail itself. The toast appears even when no trail exists.
		 */
		private void clearWayTrail() {// 清除当前正在记录的路迹
			if (DBDataCenter.getInstance().wayTrailThis!=null) {
				DBDataCenter.getInstance().wayTrailThis.reset();
				DBDataCenter.getInstance().doDeleteWayTrailTP(DBDataCenter.getInstance().wayTrailThis.getId());
			}
			showShortToast("当前航迹已清空。");
		}
		
		public void onPopMenu() {//展开菜单
			findViewById(R.id.ll_mainmap_popmenu).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_menuitem_0).requestFocus();
		}
		public boolean isShownPopMenu() {//菜单是否展开
			return findViewById(R.id.ll_mainmap_popmenu).isShown();
		}
		
		
		/**
		 * The new flag is persisted before hiding the top panel, so showTopCtrl can decide from it
		 * whether to show the panel again.
		 */
		private void onTopinfoShow() {//置顶信息
			_showtopinfo=!_showtopinfo;
			SysUtils.getInstance().setIsShowtopinfo(_showtopinfo);
			findViewById(R.id.ll_mainmap_topinfo).setVisibility(View.GONE);
			showTopCtrl();
		}
	
	/**
	 * Outside measure mode, the window is reset because the map may have been dragged. If a path
	 * exists, the car is given a synthetic fix at its own position, with signal 6 and speed 2.0
	 * when GPS is fixed or 2000.0 otherwise, and message 600 is posted. Inside measure mode, only
	 * the map is recentred.
	 */
	void onLocal() {//定位
		if (Utils.isFastDoubleClick()) return;
		
		LonLat wgs84=mCar.getCarLL();//全部是wgs84
		if (mHandler!=null) {
			mHandler.sendEmptyMessage(2608);
		}
		
		if (mMeasureMode==0) {//所有UI的当前操作均没有
			initWnd(1);//因为地图可能被拖动了
			if (Start.getInstance().isHavePath()) {//已有路线，开始导航
				{//定位
					mCar.navpos_.pos.lon=wgs84.GetLon();
					mCar.navpos_.pos.lat=wgs84.GetLat();
					mCar.navpos_.signal=6;
					if (GPSProvider.getInstance().isFixed()) {
						mCar.navpos_.vel=2.0;
					}else {//APS速度给值
						mCar.navpos_.vel=2000.0;
					}
					_havepos=true;
					
					mHandler.sendEmptyMessage(600);
				}
			}
		}else {	////有UI的当前操作，将地图定为中心即可
			mMultiMapView.setMapCenter(wgs84);
			updateMapView();
		}
	}
	
	/**
	 * When a bubble is open, the map first recentres on the bubble's coordinates and _tipPoint is
	 * recomputed from the new centre, so the bubble stays in the middle after the zoom.
	 */
	void onZoomIn() {
		if (_tipPoint!=null) {
			LonLat wgs84=mTipInfo.getLL();//全部是wgs84
			mMultiMapView.setMapCenter(wgs84);
			LonLat center=mMultiMapView.getMapCenter();
			_tipPoint =mMultiMapView.LL2XY(center);//气泡点做为中心点
		}
		mMultiMapView.zoomIn();
	}
	
	void onZoomOut() {
		if (_tipPoint!=null) {
			LonLat wgs84=mTipInfo.getLL();//全部是wgs84
			mMultiMapView.setMapCenter(wgs84);
			LonLat center=mMultiMapView.getMapCenter();
			_tipPoint =mMultiMapView.LL2XY(center);//气泡点做为中心点
		}
		mMultiMapView.zoomOut();
	}
	
	/**
	 * Creates a waypoint at the bubble's coordinates as the marker being edited, then opens the
	 * type picker with request 32.
	 */
	void onTipcar() {
		if (Utils.isFastDoubleClick()) return;
		
		NavFrameSDK.POIDescription data = mTipInfo.getData();
		if (data == null) return;
		
		DBDataCenter.getInstance().makerEdit =DBDataCenter.getInstance().createNewWayPoint(mTipInfo.getLL());
		toActivity(SearchTypeActivity.createIntent(getContext(), true),32);
	}

	/**
	 * Without a marker under edit, a tap on the bubble name is treated as a request to navigate
	 * there.
	 */
	void onTipname() {//被点了气泡
		if (Utils.isFastDoubleClick()) return;
		
		if (DBDataCenter.getInstance().makerEdit==null) {//编辑的点不存在
			onTipman();//导航到这里
			return;
		}
		
		toActivity(MarkerPointActivity.createIntent(getContext()),66);
	}
	
	/**
	 * All three dialogs use request 11. The wording asks to replace the current target when route
	 * navigation or track navigation is already running, and otherwise offers the point as a new
	 * destination.
	 */
	void onTipman() {//点了小人的tip处理，就近点击亦来这
		if (Utils.isFastDoubleClick()) return;
		
		NavFrameSDK.POIDescription data = mTipInfo.getData();
		if (data == null) return;
		
		if(_isNaviByRoute){
			AlertDialog dialog =new AlertDialog(context, "" ,getString(R.string.qstopdest)+data.name+"]？", true, 11, this);
			dialog.show();
		}else if (DBDataCenter.getInstance().wayTrailNavi!=null) {
			AlertDialog dialog =new AlertDialog(context, "" ,getString(R.string.qstopdest)+data.name+"]？", true, 11, this);
			dialog.show();
		}else {
			AlertDialog dialog =new AlertDialog(context, getString(R.string.navdest) ,data.name, true, 11, this);
			dialog.show();
		}
	}
	
	/**
	 * Request 10 ends navigation via closeAllPath and returns the window to state 0.
	 */
	public void overNavi() {(new AlertDialog(context, getString(R.string.wxts), getString(R.string.qovernavi), true, 10, this)).show();}
	
	//-----------------开始记录
	private void onStartRec() {
		if (mRecState==1) {
			return;
		}
		WayTrail wayTrailThis=DBDataCenter.getInstance().wayTrailThis;
		if(wayTrailThis!=null){
			AlertDialog dialog;
			dialog=new AlertDialog(context, getString(R.string.wxts), getString(R.string.qcontinuetrack), true, 2, this);
			dialog.show();
			return;
		}
		AlertDialog dialog;
		dialog=new AlertDialog(context, getString(R.string.wxts), getString(R.string.qnewtrack), true, 0, this);
		dialog.show();
	}
	
	/**
	 * Reverse navigation needs a current trail with at least three points. Both dialog texts use
	 * request 33, so the answer is handled the same way whether or not a path already exists.
	 */
	private void onThisNavitrackreturnback(){
		if (DBDataCenter.getInstance().wayTrailThis==null
			|| DBDataCenter.getInstance().wayTrailThis.trackPointList==null) {
			showShortToast(getString(R.string.tnotrack));
			return;
		}else if (DBDataCenter.getInstance().wayTrailThis.trackPointList.size()<3) {
			showShortToast(getString(R.string.navitrackmap_navi));
			return;
		}
		if (Start.getInstance().isHavePath()) {
			AlertDialog dialog =new AlertDialog(context, getString(R.string.wxts) ,getString(R.string.qsavetrack_return_havepath) , true, 33, this);
			dialog.show();				
		}else {
			AlertDialog dialog =new AlertDialog(context, getString(R.string.wxts) ,getString(R.string.qsavetrack_return) , true, 33, this);
			dialog.show();				
		}
		
	}
	
	//暂停记录
		private void onPauseRec() {
			if (DBDataCenter.getInstance().wayTrailThis==null) {//无
				showShortToast(getString(R.string.nothistrack));
				return;
			}
			AlertDialog dialog =new AlertDialog(context, getString(R.string.wxts) ,getString(R.string.qpausetrack) , true, 1, this);
			dialog.show();
		}
		//关闭记录
		private void onCloseRec() {
			if (DBDataCenter.getInstance().wayTrailThis==null) {//无
				showShortToast(getString(R.string.tnotrack));
				return;
			}
			AlertDialog dialog =new AlertDialog(context, getString(R.string.wxts) ,getString(R.string.qsavetrack) , true, 3, this);
			dialog.show();
		}
	
	/**
	 * Rebuilds mRecState from the stored trail, for example after the screen is recreated: paused
	 * gives 0, running gives 1, and no trail gives -1.
	 */
	private void onInitRec(){
		if (DBDataCenter.getInstance().wayTrailThis!=null) {//有
			if (DBDataCenter.getInstance().wayTrailThis.getIsPause()) {//暂停
				doRec(0);
			}else {
				doRec(1);
			}
		}else {
			doRec(-1);
		}
	}
	
	/**
	 * Repeated or fast clicks with the same state are ignored. Each state sets a fixed button
	 * layout: -1 shows only start, 0 shows start and stop, and 1 shows pause and stop. The
	 * return-along-track button is shown whenever a trail exists.
	 */
	private void doRec(int recstate){
		if (Utils.isFastDoubleClick()) return;
		if (mRecState==recstate) return;
		//释放开始按钮
		ibt_rec_begin.setBackgroundResource(R.drawable.btn_rec11);
		
		mRecState = recstate;
		switch (mRecState) {
			case -1:
				DBDataCenter.getInstance().wayTrailThis=null;
				ibt_rec_begin.setVisibility(View.VISIBLE);
				ibt_rec_pause.setVisibility(View.GONE);
				ibt_rec_stop.setVisibility(View.GONE);
				tv_navitrackreturnback.setVisibility(View.GONE);
				// Storing 0 marks that there is no trail to resume.
				SysUtils.getInstance().saveWaytrailID(0L);//0意思是不能开始记录
				break;
			case 0:
				ibt_rec_begin.setVisibility(View.VISIBLE);
				ibt_rec_pause.setVisibility(View.GONE);
				ibt_rec_stop.setVisibility(View.VISIBLE);
				tv_navitrackreturnback.setVisibility(View.VISIBLE);
				break;
			case 1:
				ibt_rec_begin.setVisibility(View.GONE);
				ibt_rec_pause.setVisibility(View.VISIBLE);
				ibt_rec_stop.setVisibility(View.VISIBLE);
				tv_navitrackreturnback.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
	
	//关闭所有路线及导航
	void closeAllPath() {
		Start.getInstance().MapKit().clearRoute();
		Start.getInstance().MapKit().clearNavStart();
		Start.getInstance().MapKit().mNavDest=null;
		Start.getInstance().setHavePath(false);
		DBDataCenter.getInstance().makerNavi=null;
		mNaviInfoView.setHavepath(Start.getInstance().isHavePath());
		overNavibtn.setVisibility(View.GONE);
		naviLineOver();
		wayTrailNaviOver();
		_routeline=null;
		_routeline=null;
		_routelineH=null;
		if (_routelineMapsforge!=null) {
			mMultiMapView.mapView.getLayerManager().getLayers().remove(_routelineMapsforge);
			_routelineMapsforge.getLatLongs().clear();
		}
		// Each trip value goes back to its idle value: 0.0 for offset and remaining distance, -1.0
		// for heading and current distance, and null for the target.
		TripDataFileHandle.getInstance().mTripDatainfo.setPianhz(0.0);
		TripDataFileHandle.getInstance().mTripDatainfo.setFhhx(-1.0);
		TripDataFileHandle.getInstance().mTripDatainfo.setRemainDistance(0.0);
		TripDataFileHandle.getInstance().mTripDatainfo.setDqmb(null);
		TripDataFileHandle.getInstance().mTripDatainfo.setDqjl(-1.0);
		SystemAllInfo sysInfo=SystemCenter.getInstance().getSysInfo("HistoryData2");
		if (sysInfo!=null) {
			sysInfo.setContent("");
			SystemCenter.getInstance().saveSysInfo(sysInfo);
		}
	}
	
	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		if (requestCode==1111) {//添加标记点
			doAddMarker(isPositive);
			return;
		}
		
		if (!isPositive) {
			return;
		}
		if (requestCode==0) {//开始记录
			DBDataCenter.getInstance().startThisWayTrail();
			doRec(1);
		}else if (requestCode==1) {//暂停记录
			DBDataCenter.getInstance().pauseThisWayTrail(true);
			doRec(0);
		}else if (requestCode==2) {//继续记录
			DBDataCenter.getInstance().pauseThisWayTrail(false);
			doRec(1);
		}else if (requestCode==3) {//关闭记录,保存航迹
			// A trail with fewer than five points is closed without a name and recording resets to
			// -1. Longer trails go to naming, and that result comes back as request 34.
			ArrayList<TrackPoint> pointlist=DBDataCenter.getInstance().wayTrailThis.trackPointList;
			if (pointlist==null||pointlist.size()<5) {
				showShortToast(getString(R.string.tsavetrack));
				//关闭一下
				DBDataCenter.getInstance().closeThisWayTrail();
				doRec(-1);
				return;
			}else {//输入航迹名字
				editName(true, false);
			}
		}else if (requestCode==6) {//画线是否保存
			editName(true, true);
		}else if (requestCode==10) {//结束以及关闭路线导航
			closeAllPath();
			initWnd(0);
		}else if (requestCode==11) {//开始导航。以前的路线都删除
			naviLineOver();
			wayTrailNaviOver();
			
			NavFrameSDK.POIDescription data = mTipInfo.getData();
			if (data == null) return;

			// The bubble's WGS84 coordinates are converted with wgs84togcj02 before being written
			// to the destination.
			LonLat wgs84=Utils.wgs84togcj02(mTipInfo.getLL().GetLon(),mTipInfo.getLL().GetLat());
			// Navigation always has exactly one destination, with eid 0. The start is cleared
			// before message 602 is posted to plan the route.
			Start.getInstance().MapKit().mNavDest=new NavFrameSDK.NavDest[1];
			Start.getInstance().MapKit().mNavDest[0]=NavFrameSDK.getInstance().new NavDest();
			Start.getInstance().MapKit().mNavDest[0].pos.lon=wgs84.GetLon();
			Start.getInstance().MapKit().mNavDest[0].pos.lat=wgs84.GetLat();
			Start.getInstance().MapKit().mNavDest[0].name=data.name;
			Start.getInstance().MapKit().mNavDest[0].eid=0;
			Start.getInstance().MapKit().clearNavStart();
			this.mHandler.sendEmptyMessage(602);
		}else if (requestCode==60) {//测距保存
			if (Start.getInstance().mMeasurelist.size()<2) {
				showShortToast(getString(R.string.savemesureerr));
				return;
			}
			// The suggested measure name is the current time, and the edited name comes back as
			// request 23.
			intent = EditTextInfoActivity.createIntent(context,200 ,getString(R.string.mesurename),SysUtils.getInstance().getTimeStr(System.currentTimeMillis()));
			toActivity(intent, 23, false);
		}else if (requestCode==30) {//下段 
			naviLineNext();
		}
		else if (requestCode==98) {//删除导航线
			overNavi();
			naviLineOver();
		}else if (requestCode==99) {//删除航迹导航
			wayTrailNaviOver();
		}else if (requestCode==33) {//航迹按逆转导航
			// Reverse-track navigation: the current trail is copied to wayTrailEdit and closed on
			// a worker thread. On the UI thread, a reversed, visible navigation trail is built
			// from it. A fresh recording trail is then started, so the journey back is recorded as
			// well.
			ArrayList<TrackPoint> pointlist=DBDataCenter.getInstance().wayTrailThis.trackPointList;
			if (pointlist==null||pointlist.size()<3) {
				showShortToast(getString(R.string.tsavetrack));
				//关闭一下
				DBDataCenter.getInstance().closeThisWayTrail();
				doRec(-1);
				return;
			}
			// Route navigation is cleared first, so the track is the only navigation running.
			closeAllPath();
			showProgressDialog(R.string.loading);
			runThread("MainMapFragmentinitData",new Runnable() {				
				@Override
				public void run() {
					DBDataCenter.getInstance().wayTrailEdit=DBDataCenter.getInstance().wayTrailThis; 
					DBDataCenter.getInstance().closeThisWayTrail();
					runUiThread(new Runnable() {	
						@Override
						public void run() {
							dismissProgressDialog();
							WayTrail waytrail=DBDataCenter.getInstance().wayTrailEdit;
							DBDataCenter.getInstance().wayTrailNavi=new WayTrail();
							DBDataCenter.getInstance().wayTrailNavi.clone(DBDataCenter.getInstance().reUpdateWayTrail(waytrail));
							DBDataCenter.getInstance().wayTrailNavi.isReverse=true;
							DBDataCenter.getInstance().wayTrailNavi.setIsshow(true);
							naviByNavitrack();//导航状态				
							DBDataCenter.getInstance().startThisWayTrail();
							doRec(1);
							updateMapView();
						}
					});
				}
			});			
		}else if (requestCode==2222) {//导航到气泡点
			onTipman();
		}
	}
	
		//保存画线为路线
		private void saveNaviLine(String name) {
			long routeid= DBDataCenter.getInstance().addNewRoute();//分配数据库
			
			Route route=DBDataCenter.getInstance().getRouteById(routeid);
			if (routeid>0) {
				int number=1;
				String ids="";
				for (LonLat lonlat : Start.getInstance().mMeasurelist) {
					String markername=name+"-"+number;
					WayPoint wayPoint=new WayPoint(markername, lonlat);
					wayPoint.setRouteid(routeid);
					long wayid=DBDataCenter.getInstance().saveWayPoint(wayPoint);//保存后返回ID，这样新建数据id
					wayPoint.setId(wayid);
					if (ids.length()<1) {
						ids=wayid+"";
					}else {
						ids=ids+"-"+wayid;
					}
					number++;
				}
				route.setWaypoint(ids);
				route.setName(name);
				DBDataCenter.getInstance().saveRoute(route);
				
				showShortToast(getString(R.string.drawlineok));
			}
			
			setMeasureMode(0);//停止计算
		}
		
		//保存航迹线
		private void saveThisWayTrail(final String name) {
			DBDataCenter.getInstance().wayTrailThis.setName(name);
			
			showProgressDialog(R.string.loading);
			runThread("MainMapFragmentinitData",new Runnable() {				
				@Override
				public void run() {
					final boolean saveOk = DBDataCenter.getInstance().closeThisWayTrail();
					runUiThread(new Runnable() {	
						@Override
						public void run() {	
							dismissProgressDialog();
							if (saveOk) {
								showShortToast(getString(R.string.hjybc));
							}
							doRec(-1);
						}
					});
				}
			});	
		}
		
		/**
		 * A drawn line is named with the route count as two digits, so 3 existing routes give "…
		 * 03". A track keeps its name, or the current time if it is blank. win picks the window or
		 * the activity editor. Lines return as request 35 and tracks as request 34.
		 */
		private void editName(boolean win,boolean bline) {//起名字
			String name;
			if (bline) {//画线
				int linesnum=DBDataCenter.getInstance().getRouteList().size();
				DecimalFormat decimalFormat=new DecimalFormat("00");//格式化设置
				name=getString(R.string.drawline)+" "+decimalFormat.format(linesnum);
			}else {//航迹
				name=DBDataCenter.getInstance().wayTrailThis.getName();
				if (name.trim().length()<1) {
					name=SysUtils.getInstance().getTimeStr(System.currentTimeMillis());
				}
			}
			if (win) {
				intent = EditTextInfoWindow.createIntent(context, 200, getString(R.string.hjmc), StringUtil.getTrimedString(name), context.getPackageName());
			}else {
				intent = EditTextInfoActivity.createIntent(context, 200, getString(R.string.hjmc), StringUtil.getTrimedString(name));
			}
			if (bline) {
				toActivity(intent, 35, !win);
			}else {
				toActivity(intent, 34, !win);
			}		
		}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// If MapKit().mGIS is 0, the process exits before any result is handled.
		if (Start.getInstance().MapKit().mGIS == 0)
		{
			System.exit(0);
		}

		// Code 8888 only re-reads the coordinate flag and then continues to the RESULT_OK check;
		// the switch has no case for it.
		if (requestCode == 8888)
		{
			mMultiMapView.isgcj02 = MapSetInfo.getInstance().isgcj02();
		}
		else if(requestCode == 66)
		{
			isAddmark = true;
			return;
		}
		else if(requestCode == 20001)
		{
			// 回到本地，防止返回主页时切换窗口改变测距状态
			setMeasureMode(0);
			return;
		}
		else if(requestCode == 32 && resultCode == 123)
		{
			if (DBDataCenter.getInstance().makerSeach != null)
			{
				WayPoint mk = DBDataCenter.getInstance().makerSeach;
				NavFrameSDK.POIDescription poi = NavFrameSDK.getInstance().new POIDescription();
				poi.name = mk.getName();
				poi.position.lon = mk.getLL().GetLon();
				poi.position.lat = mk.getLL().GetLat();

				mMultiMapView.setMapCenter(mk.getLL());
				mMultiMapView.setScale(100000.0);
				mTipInfo.setData(poi);

				// Clearing makerSeach stops the same marker from being shown again on a later
				// return.
				DBDataCenter.getInstance().makerSeach = null;

				LonLat pt = mMultiMapView.getMapCenter();
				// The tip is anchored at the new centre's screen point so resetTipInfo can turn it
				// back into a position.
				_tipPoint = mMultiMapView.LL2XY(pt);
				updateMapView();
			}
			return;
		}
		// Every code from here on needs RESULT_OK; codes 23, 24, 34 and 35 then pass the trimmed
		// RESULT_VALUE extra to their save method.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}

		switch (requestCode)
		{
			case 23:
				if (data != null)
				{
					String retstr = StringUtil.getTrimedString(data.getStringExtra("RESULT_VALUE"));
					measureSave(retstr);
				}
				break;
			case 24:
				if (data != null)
				{
					String retstr = StringUtil.getTrimedString(data.getStringExtra("RESULT_VALUE"));
					measureSaveRt(retstr);
				}
				break;
			case 32:
				// For this code the result code itself is used as the index into the POI result
				// list.
				int idx = resultCode;
				showPOIInfo(idx);
				updateMapView();
				break;
			case 34:
				if (data != null)
				{
					String retstr = StringUtil.getTrimedString(data.getStringExtra("RESULT_VALUE"));
					saveThisWayTrail(retstr);
				}
				break;
			case 35:
				if (data != null)
				{
					String retstr = StringUtil.getTrimedString(data.getStringExtra("RESULT_VALUE"));
					saveNaviLine(retstr);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Ignores indexes outside mPOIResult; in names longer than one character, every '*' becomes a
	 * space.
	 */
	private void showPOIInfo(int idx)
	{
		if (idx < 0 || idx >= Start.getInstance().MapKit().mPOIResult.size())
		{
			return;
		}
		String name = Start.getInstance().MapKit().mPOIResult.get(idx).name;
		if (name.length() > 1)
		{
			name = name.replace("*", " ");
		}
		mTipInfo.setText(name);	
	}
	

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float[] data = null;
		int viewsize = 400;
		float degree = -1;
		int type = event.sensor.getType();
		if (type == Sensor.TYPE_ACCELEROMETER)
		{
			data = mGData;
		}
		else if (type == Sensor.TYPE_MAGNETIC_FIELD)
		{
			data = mMData;
		}
		else if (type == Sensor.TYPE_PRESSURE)
		{
			// Pressure is stored as read and also times 100 in trip data; TYPE_PRESSURE reports
			// hectopascals, so the trip value is in pascals.
			float qiya = event.values[0];
			QiyaInfo qi = new QiyaInfo(qiya);
			QiyaCenter.getInstance().saveQiyaInfo(qi);
			TripDataFileHandle.getInstance().mTripDatainfo.setQiya(qiya * 100);
		}
		else if (type == Sensor.TYPE_TEMPERATURE)
		{
			mWendu = event.values[0];
			TripDataFileHandle.getInstance().mTripDatainfo.setWendu(mWendu);
		}
		// Only accelerometer and magnetometer events reach here; pressure and temperature leave
		// data null.
		if (data != null)
		{
			for (int i = 0; i < 3; i++)
				data[i] = event.values[i];
			// When no matrix can be built from the current pair, the event is dropped.
			if (!SensorManager.getRotationMatrix(mR, null, mGData, mMData))
			{
				return;
			}
			SensorManager.getOrientation(mR, mOrientation);
			// 每隔50次传感器事件才重新计算一次方位角
			if (mCount++ > 50)
			{
				mCount = 0;
				// Radians to degrees, then shifted into 0..360: an azimuth of -0.5 rad gives
				// -28.65 + 360 = 331.35.
				degree = (mOrientation[0] * 57.29578F + 360.0F) % 360.0F;
			}
			// degree stays -1 on non-recompute events, so they never pass; a new heading must
			// differ by more than 10 degrees, e.g. 100 to 108 is ignored.
			if (degree > 0 && Math.abs(mSensorDegree - degree) > 10)
			{
				mSensorDegree = degree;
				Point pt = mCar.getCarPos();
				// Heading is applied only while the car marker lies inside the 0..400 by 0..800
				// screen box.
				if (pt.x > 0 && pt.x < viewsize && pt.y > 0 && pt.y < 800)
				{
					// In mode 0 the heading always follows the compass; in other modes only when
					// speed times 3.6 is below 1 and no path exists.
					if (mMapMode == 0)
					{
						mCar.setCarHeading(mSensorDegree);
						mHandler.sendEmptyMessage(603);
					}
					else
					{
						double speed = GPSProvider.getInstance().getSpeed() * 3.6;
						if (speed < 1 && !Start.getInstance().isHavePath())
						{
							mCar.setCarHeading(mSensorDegree);
							// With car position mode 0 the map is also rotated to the car's
							// navpos_ direction.
							if(mCar.getCarposMode() == 0){
								mMultiMapView.setMapOrientation((float)mCar.navpos_.dir);
							}
							mHandler.sendEmptyMessage(603);
						}
					}
				}
			}
		}
	}

	
	/**
	 * The tip is cleared even if a calculation is already running; navi_mode1 0 routes
	 * synchronously, and without maps the call stops with a toast.
	 */
	private void onRoute()
	{
		removeTip();
		mTipInfo.setVisibility(View.GONE);
		mTipInfo.setData(null);
		if (mIsRouting)
		{
			return;
		}
		mNaviInfoView.setHavepath(false);
		if(SysUtils.getInstance().navi_mode1 == 0){
			beginRoute();
			mHandler.sendEmptyMessage(601);
			return;
		}
		if(!Start.getInstance().haveMaps){
			showShortToast(getString(R.string.dhsbqjzzgdt));
			return;
		}

		mPB = new ProgressDialog(getContext());
		mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mPB.setMessage(getString(R.string.navi_routing_progress));
		mPB.setCancelable(false);
		mPB.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{

			}
		});
		mPB.setMax(100);
		mPB.setProgress(0);
		mPB.show();
		// Set before the thread starts so a repeated tap returns early at the mIsRouting check.
		mIsRouting = true;
		Thread routeThread = new Thread()
		{
			@Override
			public void run()
			{
				beginRoute();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mHandler.sendEmptyMessage(601);
			}
		};
		routeThread.start();
		// Polls engine progress every 500 ms after a 500 ms delay, feeding the dialog until mPB is
		// nulled.
		final Timer progressTimer = new Timer();
		progressTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				int v = Start.getInstance().MapKit().getRoutingProcess();
				if (mPB != null)
				{
					mPB.setProgress(v);
				}
				else
				{
					cancel();
					progressTimer.cancel();
				}
			}

		}, 500, 500);
	}

	/**
	 * Clears any old route first, so a missing or empty mNavDest leaves no route and mRouteEcode
	 * at -1.
	 */
	private void beginRoute()
	{
		mRouteEcode = -1;
		Start.getInstance().MapKit().clearRoute();
		if (Start.getInstance().MapKit().mNavDest == null||Start.getInstance().MapKit().mNavDest.length < 1)
		{
			return;
		}
		
		mIsRouting = true;
		Start.getInstance().setHavePath(false);
		
		//目的地没有名称时，用经纬度作为名称
		if(Start.getInstance().MapKit().mNavDest[0].name.trim().length() < 1){
			String name = Utils.getLLStr(new LonLat(Start.getInstance().MapKit().mNavDest[0].pos.lon,Start.getInstance().MapKit().mNavDest[0].pos.lat), 2);
			Start.getInstance().MapKit().mNavDest[0].name = name;				
		}
		
		// A start longitude of 0 means no start was set; the current fix is converted from WGS-84
		// to GCJ-02 because route works in GCJ-02.
		if(Start.getInstance().MapKit().mNavStart.pos.lon == 0){//起点经纬度为0，则默认算路起点为当前定位点
			LonLat start = SysUtils.getInstance().getLL();
			LonLat gcj02 = Utils.wgs84togcj02(start.GetLon(), start.GetLat());
			Start.getInstance().MapKit().mNavStart.pos.lon = gcj02.GetLon();
			Start.getInstance().MapKit().mNavStart.pos.lat = gcj02.GetLat();
			Start.getInstance().MapKit().mNavStart.pname = 0;
			Start.getInstance().MapKit().mNavStart.name = "";
			Start.getInstance().MapKit().mNavStart.dir = -1;
		}

		// Only the latest destination is kept: it is serialised to JSON and overwrites the single
		// "HistoryData2" system entry.
		if(Start.getInstance().MapKit().mNavDest.length > 0){
			HistoryData2 hd = new HistoryData2();
			hd.llo = Start.getInstance().MapKit().mNavDest[0].pos.lon;
			hd.lla = Start.getInstance().MapKit().mNavDest[0].pos.lat;
			hd.name = Start.getInstance().MapKit().mNavDest[0].name;
			String cont = JSON.toJSONString(hd);
			SystemAllInfo sysInfo = SystemCenter.getInstance().getSysInfo("HistoryData2");
			if(sysInfo == null){
				sysInfo = new SystemAllInfo(null, "HistoryData2", cont);
			}else{
				sysInfo.setContent(cont);
			}
			SystemCenter.getInstance().saveSysInfo(sysInfo);
		}
		// navi_mode1 0 skips the engine and reports success; navi_mode2 picks car (0) or walking
		// options.
		if(SysUtils.getInstance().navi_mode1 == 0){
			mRouteEcode = 0;
			return;
		}
		if(SysUtils.getInstance().navi_mode2 == 0){
			Start.getInstance().MapKit().setCarRouteOption();
		}else{
			Start.getInstance().MapKit().setWalkRouteOption();
		}		
		try
		{
			mRouteEcode = Start.getInstance().MapKit().route(Start.getInstance().MapKit().mNavStart, Start.getInstance().MapKit().mNavDest, null);//gcj02
			noTurnLimitMode = false;
			// 驾车算路返回113时，取消转向限制后重新算路
			if(mRouteEcode == 113 && SysUtils.getInstance().navi_mode2 == 0 && Start.getInstance().MapKit().isCarRouteOption()){
				noTurnLimitMode = true;
				Start.getInstance().MapKit().setCarRouteOptionNoLimit();
				mRouteEcode = Start.getInstance().MapKit().route(Start.getInstance().MapKit().mNavStart, Start.getInstance().MapKit().mNavDest, null);
			}
			
		} catch (Exception e)
		{
			// Any exception becomes -600, which onFinishRoute treats as a failure.
			mRouteEcode = -600;
		}

	}

	/**
	 * Codes 0, 110 and 111 count as success; anything else clears the route and destination,
	 * resets mMapMode to -1 and shows a toast.
	 */
	private void onFinishRoute()
	{
		mIsRouting = false;
		if (mPB != null)
		{
			mPB.dismiss();
			mPB = null;
		}

		mIsRouting = false;
		if (mRouteEcode != 0 && mRouteEcode != 110 && mRouteEcode != 111)
		{

			Start.getInstance().MapKit().clearRoute();
			Start.getInstance().MapKit().mNavDest = null;
			String msg = getString(R.string.path_calculation_fails);
			switch (mRouteEcode)
			{
				case 110:
					msg += getString(R.string.route_errcode_1);
					break;
				case 111:
					msg += getString(R.string.route_errcode_2);
					break;
				case 112:
					msg += getString(R.string.route_errcode_3);
					break;
				default:
					break;
			}

			Start.getInstance().setHavePath(false);
			mNaviInfoView.setHavepath(false);
			mMapMode = -1;
			initWnd(1);
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			// During multi-stop navigation a failure posts 610 and returns, skipping the full-path
			// display and onLocal.
			if (_isNaviByRoute){
				mHandler.sendEmptyMessage(610);
				return;
			}
		}else{
			Start.getInstance().setHavePath(true);		
			try {
				LonLat st = new LonLat(Start.getInstance().MapKit().mNavStart.pos.lon,Start.getInstance().MapKit().mNavStart.pos.lat);
				LonLat dd = new LonLat(Start.getInstance().MapKit().mNavDest[0].pos.lon,Start.getInstance().MapKit().mNavDest[0].pos.lat);
				LonLat now = SysUtils.getInstance().getLL();
				LonLat gcj02 = Utils.wgs84togcj02(now.GetLon(), now.GetLat());
				double del = Start.getInstance().MapKit().getDistance(dd, gcj02);
				// Distance from the current position to the start–destination line; beyond 50 the
				// heading to the destination is stored, otherwise 0.
				double pll = Utils.pointToLineLL(st, dd, gcj02);
				TripDataFileHandle.getInstance().mTripDatainfo.setPianhz(pll);
				if(pll > 50){
					double direction = Start.getInstance().MapKit().getDirection3(gcj02, dd);
					TripDataFileHandle.getInstance().mTripDatainfo.setFhhx(direction);
				}else{
					TripDataFileHandle.getInstance().mTripDatainfo.setFhhx(0.0);
				}
				TripDataFileHandle.getInstance().mTripDatainfo.setRemainDistance(del);
				
				// Only code 0 reads the first turn: prepare, one nextTurnAndGuid, then finish,
				// which runs whether or not a turn was found.
				if(mRouteEcode == 0){
					boolean f = Start.getInstance().MapKit().prepareTurnAndGuid();
					if(f){
						NavFrameSDK.TurnInfo ti = NavFrameSDK.getInstance().new TurnInfo(); //转向信息
						NavFrameSDK.GuideInfo gi = NavFrameSDK.getInstance().new GuideInfo(); //引导信息
						NavFrameSDK.CLonLat mark = NavFrameSDK.getInstance().new CLonLat();
						f = Start.getInstance().MapKit().nextTurnAndGuid(ti, gi, mark);
						if(f)
						{
							TripDataFileHandle.getInstance().mTripDatainfo.setRemainDistance(gi.remainDistance);
						}
						Start.getInstance().MapKit().finishTurnAndGuid();

						NavFrameSDK.NavInfo ni = NavFrameSDK.getInstance().new NavInfo();
						ni.guidInfo = gi;
						ni.turnInfo = ti;
						mNaviInfoView.setHavepath(true);
						NavFrameSDK.NavPosition pos = NavFrameSDK.getInstance().new NavPosition();
						pos.pos.lon = SysUtils.getInstance().getLL().GetLon();
						pos.pos.lat = SysUtils.getInstance().getLL().GetLat();
						mNaviInfoView.setNavInfo(ni, pos);
						// The current target road and distance to turn are stored only when
						// navi_mode1 is 1.
						if(SysUtils.getInstance().navi_mode1 == 1){
							TripDataFileHandle.getInstance().mTripDatainfo.setDqmb(ni.turnInfo.toRoadName);
							TripDataFileHandle.getInstance().mTripDatainfo.setDqjl(ni.guidInfo.distanceToTurn);
						}
					}
				}
			}catch (Exception e){

			}
		}

		// Reached on success and on failures outside multi-stop navigation.
		Start.getInstance().MapKit().showFullPath();
		addRoute2MapMapsforge();
		addRoute2Map();

		

		onLocal();
	}

	/**
	 * An empty waypoint list also drops routeNavi; a new leg starts only when no path exists,
	 * either the next waypoint or the end of the list.
	 */
	public void naviByRoute(){
		tv_navilineclose.setVisibility(View.GONE);
		if(DBDataCenter.getInstance().routeNavi == null || DBDataCenter.getInstance().routeNavi.waypointList == null){
			_isNaviByRoute = false;
			return;
		}
		int len = DBDataCenter.getInstance().routeNavi.waypointList.size();
		if(len < 1){
			_isNaviByRoute = false;
			DBDataCenter.getInstance().routeNavi = null;
			return;
		}else{
			_isNaviByRoute = true;
		}
		int idx = DBDataCenter.getInstance().routeNaviIndex;
		if(!Start.getInstance().isHavePath()){
			// Example: with 3 waypoints, index 2 routes the last leg and index 3 ends navigation.
			if(idx <= len - 1){
				naviLineNext();
			}else{
				naviLineOver();
			}
			
		}

	}
	
	/**
	 * Resets the index to 0 so the next route starts from its first waypoint.
	 */
	public void naviLineOver(){
		DBDataCenter.getInstance().routeNavi = null;
		DBDataCenter.getInstance().routeNaviIndex = 0;
		_isNaviByRoute = false;
		tv_navilineclose.setVisibility(View.GONE);
		updateMapView();
	}

	public void wayTrailNaviOver(){
		DBDataCenter.getInstance().wayTrailNavi = null;
		tv_navitrackclose.setVisibility(View.GONE);
		updateMapView();
	}

	/**
	 * The index is not bounds-checked here; naviByRoute and onNextNaviLine check it before
	 * calling.
	 */
	public void naviLineNext(){
		if(DBDataCenter.getInstance().routeNavi == null || DBDataCenter.getInstance().routeNavi.waypointList == null || DBDataCenter.getInstance().routeNavi.waypointList.size() < 1){
			_isNaviByRoute = false;
			return;
		}
		int idx = DBDataCenter.getInstance().routeNaviIndex;
		int size = DBDataCenter.getInstance().routeNavi.waypointList.size();
		Start.getInstance().MapKit().mNavDest = new NavFrameSDK.NavDest[1];
		WayPoint wp = DBDataCenter.getInstance().routeNavi.waypointList.get(idx);
		// Waypoints are stored in WGS-84 and converted to GCJ-02 for the engine; the start is
		// cleared so each leg is routed from scratch.
		LonLat ll = Utils.wgs84togcj02(wp.getLL().GetLon(), wp.getLL().GetLat());
		Start.getInstance().MapKit().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();
		Start.getInstance().MapKit().mNavDest[0].pos.lon = ll.GetLon();
		Start.getInstance().MapKit().mNavDest[0].pos.lat = ll.GetLat();
		Start.getInstance().MapKit().mNavDest[0].name = wp.getName();
		Start.getInstance().MapKit().mNavDest[0].eid = 0;
		Start.getInstance().MapKit().clearNavStart();
		mHandler.sendEmptyMessage(602);
	}
	
	/**
	 * Advances one leg: at the last waypoint all paths close with a toast, otherwise the index
	 * grows and the toast names the reached and next points.
	 */
	public void onNextNaviLine(){
		if(DBDataCenter.getInstance().routeNavi == null || DBDataCenter.getInstance().routeNavi.waypointList == null){
			_isNaviByRoute = false;
			return;
		}
		int idx = DBDataCenter.getInstance().routeNaviIndex;
		WayPoint cwp = DBDataCenter.getInstance().routeNavi.waypointList.get(idx);
		
		int next = idx + 1;
		if(next >= DBDataCenter.getInstance().routeNavi.waypointList.size()){
			closeAllPath();
			showShortToast(getString(R.string.navidest));
			return;
		}
		DBDataCenter.getInstance().routeNaviIndex++;
		WayPoint nwp = DBDataCenter.getInstance().routeNavi.waypointList.get(next);
		showShortToast(getString(R.string.tlinedest0) + cwp.getName()+"\n"+ getString(R.string.tlinedest1) + nwp.getName());

		naviLineNext();
	}
	/**
	 * makerNavi is consumed (set to null) so one marker starts navigation once.
	 */
	public void naviToNavipt(){//导航
		if(DBDataCenter.getInstance().makerNavi == null){
			return;
		}
		LonLat ll = DBDataCenter.getInstance().makerNavi.getLL();
		ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
		String name = DBDataCenter.getInstance().makerNavi.getName();
		DBDataCenter.getInstance().makerNavi = null;
		Start.getInstance().MapKit().mNavDest = new NavFrameSDK.NavDest[1];
		Start.getInstance().MapKit().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();
		Start.getInstance().MapKit().mNavDest[0].pos.lon = ll.GetLon();
		Start.getInstance().MapKit().mNavDest[0].pos.lat = ll.GetLat();
		Start.getInstance().MapKit().mNavDest[0].name = name;
		Start.getInstance().MapKit().mNavDest[0].eid = 0;
		Start.getInstance().MapKit().clearNavStart();
		mHandler.sendEmptyMessage(602);
	}
	
	void removeTip()
	{

		_tipPoint = null;
		mTipInfo.setVisibility(View.GONE);
		mTipInfo.setData(null);
	}
	
	/**
	 * Does nothing without a tip; the tip point is divided by mMapViewS._ws before XY2LL turns it
	 * into a position.
	 */
	void resetTipInfo()
	{
		if (_tipPoint == null)
		{
			return;
		}
		Point pt = new Point();
		pt.set((int)(_tipPoint.x / mMultiMapView.mMapViewS._ws), (int)(_tipPoint.y / mMultiMapView.mMapViewS._ws));
		LonLat ll = Start.getInstance().MapKit().XY2LL(pt);
		if (ll == null)
		{
			return;
		}
		LonLat wgs = Utils.gcj02towgs84(ll.GetLon(), ll.GetLat());
		// A nearby waypoint wins and is stored as makerEdit (null when none); otherwise the first
		// of the nearby POIs is shown.
		WayPoint mk = DBDataCenter.getInstance().getNearWaypt(wgs);
		DBDataCenter.getInstance().makerEdit = mk;
		if (mk == null)
		{
			Start.getInstance().MapKit().mTipPoiList = Start.getInstance().MapKit().getNearPoi(ll, true);
			if (Start.getInstance().MapKit().mTipPoiList.size() > 0)
			{
				NavFrameSDK.POIDescription poi = Start.getInstance().MapKit().mTipPoiList.get(0);
				mTipInfo.showBtn();
				mTipInfo.setData(poi);
			}
			
		}
		else
		{
			mTipInfo.setText(mk.getName());
		}

		mTipInfo.setLL(wgs);
		
		if(mHandler != null){

			mHandler.sendEmptyMessage(2608);
		}
		
		mMultiMapView.updateMap();
	}
	
	/**
	 * Cycles map sources 0..4, then 1000, 1001 and 1002, skipping 1001 or 1002 when their files
	 * are missing and wrapping to 0; e.g. 4 goes to 1000, and 1000 with neither file present goes
	 * to 0.
	 */
	void onChangeTile()
	{
		LonLat pt = mMultiMapView.getMapCenter();
		// The centre is passed on in WGS-84, converted first when the map is in GCJ-02.
		if(mMultiMapView.isgcj02){
			pt = Utils.gcj02towgs84(pt.GetLon(), pt.GetLat());
		}
		SysUtils.getInstance().mapsource++;
		if(SysUtils.getInstance().mapsource == 5){
			SysUtils.getInstance().mapsource = 1000;
		}else if(SysUtils.getInstance().mapsource == 1001){
			if(!SysUtils.getInstance().mapsforgeFile.exists()){
				SysUtils.getInstance().mapsource++;
			}
		}
		if(SysUtils.getInstance().mapsource == 1002){
			File file = new File(SysUtils.getInstance().mapfilepath2);
			if(!file.exists()){
				SysUtils.getInstance().mapsource++;
			}
		}
		if(SysUtils.getInstance().mapsource > 1002){
			SysUtils.getInstance().mapsource = 0;
		}
		SysUtils.getInstance().saveMapSource();
		onChangeMapsource(pt);
		
	}
	
	/**
	 * Reads the source from SysUtils rather than from the argument, so SysUtils.mapsource must
	 * already hold the new value. A non-null center also resets the rotation to 0 before
	 * recentering, and the map is redrawn in every case.
	 */
	public void onChangeMapsource(LonLat newCenter) {
		mMultiMapView.setMapsource(SysUtils.getInstance().mapsource);
		tv_tile.setText(mMultiMapView.getMapsourceStr(SysUtils.getInstance().mapsource));
		if (newCenter != null) {
			mMultiMapView.setMapOrientation(0);
			mMultiMapView.setMapCenter(newCenter);
		}
		mMultiMapView.updateMap();
	}

	/**
	 * Needs mMultiMapView, mapsforgeLayer, mCallback and mapListener to be assigned first, because
	 * they are added or registered directly. It starts centered on the SysUtils position at scale
	 * 100000.
	 */
	private void initMapEngin() {
		// on-line map 在线地图
		mGisOverlay = new CustomPointOverlay();
		mMultiMapView.mMapViewOnline.getOverlays().add(mGisOverlay);

		// off-line map 离线地图
		mMultiMapView.mapView.addLayer(mapsforgeLayer);

		mMultiMapView.setMapCallback(mCallback, mapListener);

		mMultiMapView.setMapCenter(SysUtils.getInstance().getLL());
		mMultiMapView.setScale(100000);
	}
	
	/**
	 * Starts from the car position. If the tip info holds a POI, it uses the tip's location and
	 * name instead.
	 */
	private void addMark()
	{
		LonLat ll = mCar.getCarLL();
		NavFrameSDK.POIDescription poi = mTipInfo.getData();
		String marktxt = null;
		if (poi != null)
		{
			ll = mTipInfo.getLL();
			marktxt = poi.name;
			mMultiMapView.LL2XY(ll);
			// On source 1000, the tap pixel is divided by _ws to reach MapKit coordinates. That
			// point is converted back to WGS84 and compared with the tip location.
			if (_tipPoint != null && mMultiMapView.getMapsource()==1000)
			{
				Point pt = new Point();
				pt.set((int)(_tipPoint.x/mMultiMapView.mMapViewS._ws), (int)(_tipPoint.y/mMultiMapView.mMapViewS._ws));
				LonLat ll2test = Start.getInstance().MapKit().XY2LL(pt);
				LonLat ll1 = Utils.gcj02towgs84(ll2test.GetLon(), ll2test.GetLat());
				// If the two positions differ by more than 5 by getDistance, the tapped point
				// wins. Its name is cleared and then refilled from the nearest POI, if any.
				if (Start.getInstance().MapKit().getDistance(ll, ll1)>5)
				{
					marktxt = "";
					ll = ll1;
					Start.getInstance().MapKit().mTipPoiList = Start.getInstance().MapKit().getNearPoi(ll2test, true); 
					if (Start.getInstance().MapKit().mTipPoiList.size()>0)
					{
						NavFrameSDK.POIDescription poi2 = Start.getInstance().MapKit().mTipPoiList.get(0);
						marktxt = poi2.name;
						mTipInfo.setData(poi2);
					}
				}
			}
		}

		addMarkByLL(ll, marktxt);
	}

	/**
	 * A null location saves nothing. The name is kept only if it has more than 2 characters after
	 * trimming, so a 2-character name leaves the waypoint's default name.
	 */
	private void addMarkByLL(LonLat ll, String name) {
		if (ll == null)
			return;
		if (name != null) 
			name = name.trim();

		// Save mode 0 writes the waypoint to the database at once and redraws. Any other mode only
		// stores it in makerEdit and hands off through message 2607, without saving.
		if (PoiCollectInfo.getInstance().getSavemode() == 0)
		{
			WayPoint newwaypt = DBDataCenter.getInstance().createNewWayPoint(ll);

			if (name != null && name.length() > 2)
				newwaypt.setName(name);
			// 海拔取GPS高度，气压高度相近或GPS高度为0时改用气压高度
			if (mMapMode == 1 || _tipPoint == null)
			{
				newwaypt.setAltitude(GPSProvider.getInstance().getAltitude());
				if (QiyaCenter.getInstance()._thisQiyaInfo != null)
				{
					double zgps = QiyaCenter.getInstance()._thisQiyaInfo.getAltitude();
					double zgps2 = newwaypt.getAltitude();
					// The difference is truncated to int before abs. Example: GPS 1200 and
					// barometric 1250 give 50, under 100, so 1250 is stored; barometric 1400 gives
					// 200, so 1200 stays. A GPS reading of 0 always takes the barometric value.
					if (Math.abs((int)(zgps - zgps2))<100 || zgps2 == 0)
					{
						newwaypt.setAltitude(zgps);
					}
				}
			}
			// 数据项保存				
			DBDataCenter.getInstance().saveWayPoint(newwaypt);

			Toast.makeText(this.getContext(), this.getContext().getString(R.string.savenaviptok), Toast.LENGTH_SHORT).show();
			mMultiMapView.updateMap();
		}else
		{
			WayPoint newwaypt = DBDataCenter.getInstance().createNewWayPoint(ll);

			if (name != null && name.length() > 2)
				newwaypt.setName(name);
			DBDataCenter.getInstance().makerEdit = newwaypt;
			// 海拔取GPS高度，气压高度相近或GPS高度为0时改用气压高度
			if (mMapMode == 1 || _tipPoint == null)
			{
				DBDataCenter.getInstance().makerEdit.setAltitude(GPSProvider.getInstance().getAltitude());
				if (QiyaCenter.getInstance()._thisQiyaInfo != null)
				{
					double zgps = QiyaCenter.getInstance()._thisQiyaInfo.getAltitude();
					double zgps2 = DBDataCenter.getInstance().makerEdit.getAltitude();
					if (Math.abs((int)(zgps - zgps2))<100 || zgps2 == 0)
					{
						DBDataCenter.getInstance().makerEdit.setAltitude(zgps);
					}
				}
			}
			if (mHandler!= null)
			{
				mHandler.sendEmptyMessage(2607);
			}
		}

	}
	
	/**
	 * The map center and the car are clipped by revisePt in unscaled map pixels, and scale is
	 * applied only when the path is built.
	 */
	private void drawLineCar2Center(Canvas canvas, float scale) {
		if (mMeasureMode != 0)
			return;

		int picw = mMultiMapView.mMapViewS._mapWidth;
		int pich = mMultiMapView.mMapViewS._mapHeight;

		Point mapCenterPt = Start.getInstance().MapKit().LL2XY(Start.getInstance().MapKit().getMapCenter());
		LonLat carLL = mCar.getCarLL();
		LonLat carLLgcj02 = Utils.wgs84togcj02(carLL.GetLon(), carLL.GetLat());

		Point carpoint = Start.getInstance().MapKit().LL2XY(carLLgcj02);
		// Holds the start x,y and end x,y that revisePt adjusts in place.
		int[] pointxy = new int[] { mapCenterPt.x, mapCenterPt.y, carpoint.x,
				carpoint.y };

		Utils.revisePt(pointxy, picw, pich);
		// 路径为虚线
		DashPathEffect effects = new DashPathEffect(new float[] { 20, 10, 5, 10 }, 0);
		// 创建绘制虚线的画笔
		Paint paint = new Paint();
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		// 绘制宽度
		paint.setStrokeWidth(4);
		// 绘制颜色
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		paint.setPathEffect(effects);
		// 绘制线段
		Path path = new Path();
		path.moveTo(pointxy[0] * scale, pointxy[1] * scale);
		path.lineTo(pointxy[2] * scale, pointxy[3] * scale);

		canvas.drawPath(path, paint);
	}
	
	private void drawLineCar2Tip(Canvas canvas, float scale) {
		if (mMeasureMode != 0)
			return;

		int ww = mMultiMapView.mMapViewS._mapWidth;
		int wh = mMultiMapView.mMapViewS._mapHeight;

		// With no tap, nothing is drawn, but the handler is still sent 2608 on every draw call.
		if (_tipPoint == null)
		{
			if (mHandler!= null)
			{
				mHandler.sendEmptyMessage(2608);
			}
			return;
		}
			
		Point center = _tipPoint;
		LonLat carLL = mCar.getCarLL();
		LonLat carLLgcj02 = Utils.wgs84togcj02(carLL.GetLon(), carLL.GetLat());

		Point carpoint = Start.getInstance().MapKit().LL2XY(carLLgcj02);
		// The tap point is already in canvas pixels, so only the car point is multiplied by scale.
		// The clip bounds are scaled to match.
		int[] pointxy = new int[] { center.x, center.y, (int)(carpoint.x *scale), (int)(carpoint.y *scale) };

		Utils.revisePt(pointxy, (int)(ww*scale), (int)(wh*scale));
		// 路径为虚线
		DashPathEffect effects = new DashPathEffect(new float[] { 20, 10, 5, 10 }, 0);
		// 创建绘制虚线的画笔
		Paint paint = new Paint();
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		// 绘制宽度
		paint.setStrokeWidth(4);
		// 绘制颜色
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setPathEffect(effects);
		// 绘制线段
		Path path = new Path();
		path.moveTo(pointxy[0], pointxy[1]);
		path.lineTo(pointxy[2], pointxy[3]);

		canvas.drawPath(path, paint);
		
		Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.center_marker)).getBitmap();
		// Offsets by the full bitmap width and height, so the marker's bottom-right corner sits on
		// the tap point.
		canvas.drawBitmap(bitmap, pointxy[0] - bitmap.getWidth(), pointxy[1]
				- bitmap.getHeight(), null);
	}

	/**
	 * Connects the car to the last entry of mNavDest, the final destination. It needs a planned
	 * path and a car.
	 */
	private void drawLineCar2dest(Canvas canvas, float scale) {
		
		if (!Start.getInstance().isHavePath())
			return;
		
		if (Start.getInstance().MapKit().mNavDest == null || mCar == null)
			return;
		int count = Start.getInstance().MapKit().mNavDest.length;
		if (count < 1)
			return;
		count--;

		// Four floats form exactly one segment for drawLines, in the order destination x,y then
		// car x,y.
		float[] pointxy = new float[4];
		// 终点
		LonLat ll = new LonLat(Start.getInstance().MapKit().mNavDest[count].pos.lon,
				Start.getInstance().MapKit().mNavDest[count].pos.lat);

		Point pt = Start.getInstance().MapKit().LL2XY(ll);
		pointxy[0] = pt.x * scale;
		pointxy[1] = pt.y * scale;

		LonLat carLL = mCar.getCarLL();
		// WGS84 坐标转 GCJ02
		LonLat carLLgcj02 = Utils.wgs84togcj02(carLL.GetLon(), carLL.GetLat());

		Point carpoint = Start.getInstance().MapKit().LL2XY(carLLgcj02);

		pointxy[2] = carpoint.x * scale;
		pointxy[3] = carpoint.y * scale;
		// 绘制连接直线
		{
			Paint paint0 = new Paint();
			paint0.setAntiAlias(true);
			paint0.setColor(Color.RED);
			paint0.setStrokeWidth(3);

			canvas.drawLines(pointxy, paint0);		
		}
		
	}
	
	/**
	 * Every destination inside the visible region gets an icon, and the last one gets the
	 * destination icon.
	 */
	private void drawNavDest(Canvas canvas, float scale) {

		if (!Start.getInstance().isHavePath())
			return;

		if (Start.getInstance().MapKit().mNavDest == null || Start.getInstance().MapKit().mNavDest.length <= 0)
			return;
		int iMcount = Start.getInstance().MapKit().mNavDest.length;
		for (int i = 0; i < iMcount; i++) {
			LonLat ll = new LonLat(Start.getInstance().MapKit().mNavDest[i].pos.lon,
					Start.getInstance().MapKit().mNavDest[i].pos.lat);
			if (!mMultiMapView.mMapViewS.isInMapRegion(ll))
				continue;
			Point pt = Start.getInstance().MapKit().LL2XY(ll);
			int resid = R.drawable.marker15;
			int mh = 1;
			// mh sets the vertical anchor. With 1 the icon is lifted by its full height, so its
			// bottom touches the point; with 2 it is centered on the point. Horizontally it is
			// always centered.
			if (i == iMcount - 1) {
				// 终点图标
				resid = R.drawable.destination;
				mh = 2;
			} else {
				// 按序号取途经点图标资源，超出范围时用默认图标
				int seqid = R.drawable.marker01 + i;
				// seqid grows by one per via point. Indices 0 to 14 stay within the bound, and
				// from index 15 on the marker15 default is kept.
				if (seqid <= R.drawable.marker15) {
					resid = seqid;
				}
			}
			Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(resid)).getBitmap();
			canvas.drawBitmap(bitmap, (int)(pt.x*scale-bitmap.getWidth()/2), (int)(pt.y*scale-bitmap.getHeight()/mh), null);
		}
	}
	
	/**
	 * Stored measure points are WGS84. The segments are stroked and numbered labels are drawn even
	 * when only one point exists, in which case the line part is skipped.
	 */
	private void drawMeasure(Canvas canvas, float scale) {
		int iMcount = Start.getInstance().mMeasurelist.size();
		if (iMcount < 1)
			return;

		int ww = mMultiMapView.mMapViewS._mapWidth;
		int wh = mMultiMapView.mMapViewS._mapHeight;
		
		Paint paint0 = new Paint();
		paint0.reset();
		paint0.setStyle(Paint.Style.STROKE);
		paint0.setStrokeWidth(4);
		paint0.setColor(Color.parseColor("#AA0000FF"));
		paint0.setAntiAlias(true);
		paint0.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));// 路径为虚线
		// 绘制线段
		Path path = new Path();
		if (iMcount >= 2)
		{
			Point lastXY = null;
			for (int i = 1; i < iMcount; i++) {
				LonLat ll0 = Start.getInstance().mMeasurelist.get(i - 1);
				LonLat ll1 = Start.getInstance().mMeasurelist.get(i);
				LonLat ll0gcj = Utils.wgs84togcj02(ll0.GetLon(), ll0.GetLat());
				LonLat ll1gcj = Utils.wgs84togcj02(ll1.GetLon(), ll1.GetLat());
				double[] lineptr = new double[] {
						ll0gcj.GetLon(),
						ll0gcj.GetLat(),
						ll1gcj.GetLon(),
						ll1gcj.GetLat()};
				// 地图内可寻址
				if (Utils.isLineIntersectRectangle(mMultiMapView.mMapViewS.getMapRegion(), lineptr))
				{
					if (lastXY == null || -1 != i-1)
						lastXY = Start.getInstance().MapKit().LL2XY(ll0gcj);
					Point xy1 = Start.getInstance().MapKit().LL2XY(ll1gcj);
					int[] pointxy = new int[] { lastXY.x, lastXY.y, xy1.x, xy1.y };
					if (Utils.revisePt(pointxy, ww, wh))
					{
						path.moveTo(pointxy[0] * scale, pointxy[1] * scale);
						path.lineTo(pointxy[2] * scale, pointxy[3] * scale);
					}
					lastXY = xy1;
				}				
			}
			// In area mode the path is closed, stroked light gray, and then filled translucent red
			// in a second pass.
			if (mMeasureMode == 2)
			{
				path.close();
				paint0.setColor(Color.LTGRAY);
			}
			canvas.drawPath(path, paint0);
			
			if (mMeasureMode == 2)
			{
				paint0.setColor(Color.parseColor("#AAFF0000"));
				paint0.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, paint0);
			}
		}
		// 绘制标注
		paint0.setStyle(Paint.Style.FILL);
		paint0.setTextSize(13);
		paint0.setFakeBoldText(true);
		
		for (int i = 0; i < iMcount; i++) {
			LonLat ll0 = Start.getInstance().mMeasurelist.get(i);
			LonLat llgcj = Utils.wgs84togcj02(ll0.GetLon(), ll0.GetLat());
			// The label position for the last point can be replaced by _measureLL.
			if (i==iMcount-1 && _measureisgcj02 && _measureLL!=null)
				llgcj = _measureLL;
			// 地图内可寻址
			if (mMultiMapView.mMapViewS.isInMapRegion(llgcj))
			{
				paint0.setColor(Color.parseColor("#AAFF0000"));
				Point pt = Start.getInstance().MapKit().LL2XY(llgcj);
				canvas.drawCircle(pt.x*scale, pt.y*scale, dip2px(12), paint0);
				
				// Labels are numbered from 1. Shifting left by half the text width and down by
				// half the text size centers the digits in the 12dp circle.
				String edit = "" + (i + 1);
				float fstart = paint0.measureText(edit)/2;
				float fTextSize = paint0.getTextSize()/2;
				paint0.setColor(Color.WHITE);
				canvas.drawText(edit, pt.x*scale-fstart, pt.y*scale+fTextSize-1, paint0);
			}
		}
	}
	
	/**
	 * Works like the measure drawing, but on the waypoints of DBDataCenter.routeNavi, which must
	 * not be null.
	 */
	private void drawRoute(Canvas canvas, float scale) {

		int ww = mMultiMapView.mMapViewS._mapWidth;
		int wh = mMultiMapView.mMapViewS._mapHeight;

		//规划路径为虚线
		DashPathEffect effect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		// 创建绘制虚线的画笔
		Paint paint0 = new Paint();
		paint0.setStyle(Paint.Style.STROKE);
		paint0.setColor(Color.parseColor("#AA0000FF"));
		paint0.setStrokeWidth(4);
		paint0.setAntiAlias(true);
		paint0.setPathEffect(effect);

		Path path = new Path();
		// 当前航线长度：测点数目
		int pcount = DBDataCenter.getInstance().routeNavi.waypointList.size();
		// 计算路线
		Point lastXY = null;
		// lastii holds the index of the last segment that was drawn. When the next segment follows
		// right after it, the earlier end point is reused as the start instead of being projected
		// again.
		int lastii = -1;
		for (int i = 1; i < pcount; i++) {
			//起始点
			LonLat ll0 = DBDataCenter.getInstance().routeNavi.waypointList.get(i - 1).getLL();
			LonLat ll1 = DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();
			//地理坐标系统转换
			LonLat ll0gcj = Utils.wgs84togcj02(ll0.GetLon(), ll0.GetLat());
			LonLat ll1gcj = Utils.wgs84togcj02(ll1.GetLon(), ll1.GetLat());
			
			double[] lineptr = new double[] {
					ll0gcj.GetLon(),
					ll0gcj.GetLat(),
					ll1gcj.GetLon(),
					ll1gcj.GetLat()};
			// 地图内可寻址,检索当前测绘任务中路径节点是否落在可显示地图区域
			if (Utils.isLineIntersectRectangle(mMultiMapView.mMapViewS.getMapRegion(), lineptr))
			{
				// The start is projected again after any gap, so an off-screen segment never joins
				// two separate visible runs.
				if (lastXY == null || lastii != i-1)
					lastXY = Start.getInstance().MapKit().LL2XY(ll0gcj);
				Point xy1 = Start.getInstance().MapKit().LL2XY(ll1gcj);
				int[] pointxy = new int[] { lastXY.x, lastXY.y, xy1.x, xy1.y };
				if (Utils.revisePt(pointxy, ww, wh))
				{
					path.moveTo(pointxy[0] * scale, pointxy[1] * scale);
					path.lineTo(pointxy[2] * scale, pointxy[3] * scale);
				}
				lastXY = xy1;
				lastii = i;
			}
		}
		
		// 绘制连接直线
		canvas.drawPath(path, paint0);

		paint0.setStyle(Paint.Style.FILL);
		paint0.setTextSize(13);
		paint0.setFakeBoldText(true);
		// 绘制标注
		for (int i = 0; i < pcount; i++) {
			
			LonLat ll = DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();
			// 地理坐标系统转换
			LonLat llgcj = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
			if (! mMultiMapView.mMapViewS.isInMapRegion(llgcj))
				continue;
			
			Point pt = Start.getInstance().MapKit().LL2XY(llgcj);

			paint0.setColor(Color.parseColor("#AAAF0000"));
			canvas.drawCircle(pt.x*scale, pt.y*scale, dip2px(12), paint0);
			
			String edit = "" + (i + 1);
			// 放在中间
			float fstart = paint0.measureText(edit)/2;
			float fTextSize = paint0.getTextSize()/2;
			paint0.setColor(Color.WHITE);
			canvas.drawText(edit, pt.x*scale-fstart, pt.y*scale+fTextSize-1, paint0);
		}
	}
	
	/**
	 * Draws an icon for each waypoint in the open project that falls inside the visible region,
	 * centered on its GCJ02 projection.
	 */
	private void drawMarker(Canvas canvas, float scale) {

		//当前打开的数据库工程中的测试点
		ArrayList<WayPoint> alllist = DBDataCenter.getInstance().getWaypointList();
		int pcount = alllist.size();

		// 绘制标注
		for (int i = 0; i < pcount; i++) {
			
			WayPoint wpt = alllist.get(i);
			// 地图内可寻址
			LonLat ll = wpt.getLL();
			// 地理坐标系统转换
			LonLat llgcj = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
			if (! mMultiMapView.mMapViewS.isInMapRegion(llgcj))
				continue;			
			
			int resouce = wpt.getTypeIcon();
			
			Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(resouce)).getBitmap();

			Point pt = Start.getInstance().MapKit().LL2XY(llgcj);

			// 同比例变动
			int px_offset= (int) (pt.x * scale - bitmap.getWidth()/2);
			int py_offset = (int) (pt.y * scale - bitmap.getHeight()/2);

			canvas.drawBitmap(bitmap, px_offset, py_offset, null);
			
			// 制定显示文字内容
			if (Start.getInstance().MapKit().getScale() > 10000) {
				Paint paint2 = new Paint();
				paint2.reset();
				// 红蓝显示
				if (wpt.getType() == 1)
					paint2.setColor(Color.RED);
				else
					paint2.setColor(Color.BLUE);
				int offset = 32;
				paint2.setTextSize(13);
				//本地240x320屏兼容设置
				if (SysUtils.getInstance().is240x320)
				{
					paint2.setTextSize(11);
					offset = 16;
				}
				paint2.setFakeBoldText(true);
				paint2.setAntiAlias(true);
				paint2.setAlpha(220); // 设置透明度
				paint2.setUnderlineText(true); // 加下划线

				//图标显示PIN 文字动态
				String partTxt = wpt.getName();
				if (partTxt.length() > 13) {
					partTxt = wpt.getName().substring(0, 13);
				}

				canvas.drawText(partTxt, px_offset + bitmap.getWidth()-2, py_offset + offset, paint2);
			}
		}
	}

	/**
	 * Turns _tipPoint into a location using the projection of whichever view is active. A null
	 * _tipPoint, or a null result on source 1001, leaves everything unchanged.
	 */
	void resetTipInfo2(boolean searchPoi) {
		if (_tipPoint == null)
			return;

		LonLat ll;
		if (SysUtils.getInstance().mapsource == 1001)
		{
			// 离线地图
			LatLong latLong = mMultiMapView.mapView.getMapViewProjection().fromPixels(_tipPoint.x, _tipPoint.y);
			if (latLong == null)
				return;
			ll = new LonLat(latLong.getLongitude(), latLong.getLatitude());
		}else
		{
			// 在线地图
			IGeoPoint geoPt = mMultiMapView.mMapViewOnline.getProjection().fromPixels(_tipPoint.x, _tipPoint.y);
			ll = new LonLat(geoPt.getLongitude(), geoPt.getLatitude());
		}

		// ll 为 GCJ02 坐标，llwgs 为 WGS84 坐标
		LonLat llwgs;
		// After this, ll is GCJ02 for the POI search and llwgs is WGS84 for the waypoint search
		// and the tip info, whichever datum the active view uses.
		if (mMultiMapView.isgcj02)
		{
			llwgs = Utils.gcj02towgs84(ll.GetLon(), ll.GetLat());
		}else
		{
			LonLat llgcj = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
			llwgs = ll;
			ll = llgcj;
		}

		// It also resets the shared MapKit scale to 100000 as a side effect of every tip refresh.
		Start.getInstance().MapKit().setScale(100000);
		WayPoint nearwpt = DBDataCenter.getInstance().getNearWaypt(llwgs);
		// makerEdit gets the nearest waypoint before the 50 limit is applied, so it can hold a
		// waypoint that the tip then does not show.
		DBDataCenter.getInstance().makerEdit = nearwpt;
		// 超过50米不算附近的航点
		if (nearwpt != null && nearwpt.getDistance() > 50)
			nearwpt = null;

		if (nearwpt == null)
		{
			// POIs are searched only when no waypoint is close enough and searchPoi is true, and
			// only the first result is shown.
			if (searchPoi)
			{
				Start.getInstance().MapKit().mTipPoiList = Start.getInstance().MapKit().getNearPoi(ll, true);
				if (Start.getInstance().MapKit().mTipPoiList.size()>0)
				{
					NavFrameSDK.POIDescription poi = Start.getInstance().MapKit().mTipPoiList.get(0);
					mTipInfo.showBtn();
					mTipInfo.setData(poi);
				}
			}
		}else
		{
			mTipInfo.setText(nearwpt.getName());
		}
		// The tip location is always set to WGS84, and both map views are invalidated so the new
		// overlays appear.
		mTipInfo.setLL(llwgs);

		if (mHandler!= null)
		{
			mHandler.sendEmptyMessage(2608);
		}
		mMultiMapView.mMapViewOnline.invalidate();
		mMultiMapView.mapView.invalidate();
	}
	
	@Override
	public void initData() {

	}
	
	/**
	 * Builds two osmdroid polylines from the engine path: _routelineH keeps the coordinates as
	 * returned, and _routeline holds them converted to WGS84. Both are cleared only when there is
	 * no path; a null point array leaves the previous polylines in place.
	 */
	public void addRoute2Map(){
		if (!Start.getInstance().isHavePath()) {
			_routeline=null;_routelineH=null;return;
		}
		NavFrameSDK.CLonLat pEs[] = Start.getInstance().MapKit().getPathPts();
		if (pEs == null) {
			return;
		}
		List<GeoPoint> points = new ArrayList<>();List<GeoPoint> pointsH = new ArrayList<>();
		for (int ii = 0; ii < pEs.length; ii++) {
			LonLat ll1 = new LonLat(pEs[ii].lon, pEs[ii].lat);
			// LabelledGeoPoint takes latitude first, so the lon/lat order is swapped here.
			pointsH.add(new LabelledGeoPoint(ll1.GetLat(), ll1.GetLon(), ""));
			LonLat ll = Utils.gcj02towgs84(pEs[ii].lon, pEs[ii].lat);
			points.add(new LabelledGeoPoint(ll.GetLat(), ll.GetLon(), ""));
		}
		// Stroke is 13 px, or 7 px on 240x320 screens.
		float pl = 13;if(SysUtils.getInstance().is240x320)pl=7;
		// With one or two points no new polylines are made, and any earlier ones stay as they
		// were.
		if (points.size() > 2) {
			_routeline = new Polyline();_routeline.setWidth(pl);
			_routeline.setColor(0xff1B7BCD);
			_routeline.setPoints(points);
			_routelineH = new Polyline();_routelineH.setWidth(pl);
			_routelineH.setColor(0xff1B7BCD);
			_routelineH.setPoints(pointsH);
		}
	}
	/**
	 * Shared by the Mapsforge drawing code to build a stroke or fill paint in one call.
	 */
	static org.mapsforge.core.graphics.Paint createPaint(int color, int strokeWidth,
	                                                                             org.mapsforge.core.graphics.Style style) {
		org.mapsforge.core.graphics.Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		return paint;
	}
	/**
	 * 用Mapsforge工具画路线。注意坐标是WGS84 而不是 gcj02, 所以要转 
	 * gcj02towgs84
	 */
	public void addRoute2MapMapsforge() {
		// With no path the layer is removed and its points are cleared, but the object is kept for
		// reuse.
		if (!Start.getInstance().isHavePath()) {
			if (_routelineMapsforge != null) {
				mMultiMapView.mapView.getLayerManager().getLayers().remove(_routelineMapsforge);	
				_routelineMapsforge.getLatLongs().clear();
			}
			return;
		}
		// The existing layer is removed before it is refilled so it is never in the layer list
		// twice. The first call creates it with an opaque blue stroke 13 px wide, or 6 px on small
		// screens.
		if(_routelineMapsforge != null) {
			mMultiMapView.mapView.getLayerManager().getLayers().remove(_routelineMapsforge);	
			_routelineMapsforge.getLatLongs().clear();
		} else {
			int pl1 = 13;
			if (SysUtils.getInstance().is240x320) pl1 = 6;
			org.mapsforge.core.graphics.Paint paintStroke = createPaint(AndroidGraphicFactory.INSTANCE.createColor(255, 27, 123, 205), pl1, org.mapsforge.core.graphics.Style.STROKE);
			_routelineMapsforge = new org.mapsforge.map.layer.overlay.Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);
		}

		if (!Start.getInstance().isHavePath()) return;
		NavFrameSDK.CLonLat pEs[] = Start.getInstance().MapKit().getPathPts();
		if (pEs == null) {
			return;
		}
		// Points are added in path order as WGS84 LatLong values, latitude first.
		for (int ii = 0; ii < pEs.length; ii++) {
			LonLat ll = new LonLat(pEs[ii].lon, pEs[ii].lat);
			LonLat llTrans = Utils.gcj02towgs84(ll.GetLon(), ll.GetLat());
			_routelineMapsforge.getLatLongs().add(new LatLong(llTrans.GetLat(), llTrans.GetLon()));
		}
		// The layer goes back on the map only with at least three points; otherwise it stays
		// detached but keeps its points.
		if (_routelineMapsforge.getLatLongs().size() > 2) {
			mMultiMapView.mapView.getLayerManager().getLayers().add(_routelineMapsforge);
		}
	}

	/**
	 * Converts dp to pixels with the fragment's context; the numbered circles use a radius of 12
	 * dp from this.
	 */
	int dip2px(int dip)
	{
		return Utils.dip2px(getContext(), dip);
	}

	/**
	 * Custom Mapsforge layer. draw caches the viewport in these fields before any helper runs,
	 * because LL2XY and the bounding-box tests read them.
	 */
	public class MapsforgeLayer extends Layer {
		byte zoomLevel;
		BoundingBox bb;
		/**
		 * 画布的宽高
		 */
		int w,h;
		/**
		 * 地图左上角的像素坐标
		 */
		org.mapsforge.core.model.Point topLeftPoint;
		org.mapsforge.core.graphics.Canvas canvas;
		/**
		 * The overlays paint in call order, so later ones cover earlier ones and the car is always
		 * on top. The method is synchronized, so two draw calls on this layer cannot interleave
		 * their caching and drawing.
		 */
		@Override
		public synchronized void draw(BoundingBox bb, byte zoomLevel,
				org.mapsforge.core.graphics.Canvas canvas, org.mapsforge.core.model.Point topLeftPoint) {
			if(mMultiMapView.getMapsource()!= 1001)return;
			Canvas cs = AndroidGraphicFactory.getCanvas(canvas);
			this.bb=bb;
			this.zoomLevel=zoomLevel;
			this.canvas=canvas;
			this.topLeftPoint=topLeftPoint;
			w = canvas.getWidth();
			h = canvas.getHeight();
			double[] DLonLat = {bb.maxLongitude, bb.maxLatitude, bb.minLongitude, bb.minLatitude};
			MapSetInfo.getInstance().draw3(getContext(), canvas, bb, zoomLevel, topLeftPoint, displayModel);
			if(mMapMode==0)drawLineCar2Tip3(cs);
			drawLineCar2dest3();
			drawNavDest3();
			drawMeasure3();
			drawMarker3();
			if(_isNaviByRoute)drawRoute3();
			PaomaoInfo.getInstance().draw3(getContext(), canvas, bb, zoomLevel, topLeftPoint, displayModel);
			TrackShow.getInstance().drawWayTrail3(getContext(), cs, bb, zoomLevel, topLeftPoint, displayModel,null);
			if(SysUtils.getInstance()._realtimeArea!=-1)MeasureCenter.getInstance().drawmeasureRT3(getContext(), cs, bb, zoomLevel, topLeftPoint, displayModel);
			mCar.setMapsize(w, h);
			mCar.draw3(getContext(), canvas, bb, zoomLevel, topLeftPoint, displayModel);
			if(mHandler!=null)mHandler.sendEmptyMessage(607);
		}

		/**
		 * Projects lon/lat to world pixels at the cached zoom (map size = tile size × 2^zoom),
		 * then subtracts topLeftPoint to get canvas pixels. Example: zoom 0 with 256 px tiles
		 * gives a map size of 256, so longitude 0 maps to x = 128 and a top-left x of 0 leaves
		 * 128. Points outside the view give coordinates off the canvas.
		 */
		Point LL2XY(LonLat lonLat) {
			long mapSize = MercatorProjection.getMapSize(this.zoomLevel, this.displayModel.getTileSize());
			int x = (int) (MercatorProjection.longitudeToPixelX(lonLat.GetLon(), mapSize) - topLeftPoint.x);
			int y = (int) (MercatorProjection.latitudeToPixelY(lonLat.GetLat(), mapSize) - topLeftPoint.y);
			return new Point(x, y);
		}
		/**
		 * Draws a red dashed line from the tip point to the car, with the center marker placed so
		 * its bottom-right corner sits at the tip end.
		 */
		public void drawLineCar2Tip3( Canvas canvas) {
			if(mMeasureMode!=0)return;
			if(_tipPoint==null){
				if(mHandler!=null)mHandler.sendEmptyMessage(2608);return;
			}
			Point p1=_tipPoint;
			//画定位点、准星点
			Point p0 = LL2XY(mCar.getCarLL());
			Point pC = LL2XY(mMultiMapView.getMapCenter());
			int chuangkouWidth = canvas.getWidth();
			int chuangkouHeight = canvas.getHeight();
			int dpW = mMultiMapView.mapView.getWidth();
			int dpH = mMultiMapView.mapView.getHeight();
			int x1,y1,x2,y2;
			// Scales the view pixel to canvas pixels: a tip x of 100 in a 480 px wide view on a
			// 960 px canvas gives x1 = 200. If the view width is 0, the double division gives
			// infinity and the int cast gives Integer.MAX_VALUE.
			x1=(int)(p1.x*w*1.0/dpW);
			y1=(int)(p1.y*h*1.0/dpH);
			x2=p0.x;y2=p0.y;
			int[] pts=new int[]{x1,y1,x2, y2};
			// The line and marker use pts as Utils.revisePt leaves them, whatever it returns.
			boolean jl = Utils.revisePt(pts, w, h);
			
			DashPathEffect pe = new DashPathEffect(new float[] { 20, 10, 5, 10 }, 0);
			Paint paint = new Paint();
			paint.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(Color.RED);
			paint.setAntiAlias(true);
			paint.setPathEffect(pe);
			
			Path pt=new Path();
			pt.moveTo(pts[0], pts[1]);pt.lineTo(pts[2], pts[3]);
			canvas.drawPath(pt, paint);
			Drawable drawable1 = getResources().getDrawable(R.drawable.center_marker);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable1;
			Bitmap bitmap1 = bitmapDrawable.getBitmap();
			canvas.drawBitmap(bitmap1, pts[0] - bitmap1.getWidth(), pts[1] - bitmap1.getHeight(), null);

		}
		//画位置点到目的地直线
		public void drawLineCar2dest3() {
			if (!Start.getInstance().isHavePath()) return;
			if(Start.getInstance().MapKit().mNavDest!=null && mCar!=null){
				int len = Start.getInstance().MapKit().mNavDest.length;
				if(len<1)return;
				int x1,y1,x2,y2;
				// Turns the count into the index of the last destination.
				len--;
				int[] pts = new int[4];
				LonLat ll=new LonLat(Start.getInstance().MapKit().mNavDest[len].pos.lon,Start.getInstance().MapKit().mNavDest[len].pos.lat);
				LonLat LL = Utils.gcj02towgs84(ll.GetLon(),ll.GetLat());
				Point p0=LL2XY(LL);
				pts[0]=p0.x;pts[1]=p0.y;
				//画定位点
				Point p1 = LL2XY(mCar.getCarLL());pts[2]=p1.x;pts[3]=p1.y;
				
				org.mapsforge.core.graphics.Paint cd = AndroidGraphicFactory.INSTANCE.createPaint();
				cd.setStyle(org.mapsforge.core.graphics.Style.STROKE);
				cd.setColor(Color.RED);
				cd.setStrokeWidth(3);
				canvas.drawLine(pts[0], pts[1], pts[2], pts[3],cd);
			}
			
		}

		/**
		 * Draws every navigation destination inside the viewport. The final one gets the
		 * destination icon centered on the point, because base 2 subtracts half the height; the
		 * others use numbered icons whose bottom edge sits on the point.
		 */
		private void drawNavDest3() {
			if (!Start.getInstance().isHavePath()) return;
			double[] DLonLat = {bb.maxLongitude, bb.maxLatitude, bb.minLongitude, bb.minLatitude};

			Paint paint = new Paint();
			if (Start.getInstance().MapKit().mNavDest!=null && Start.getInstance().MapKit().mNavDest.length>0) {
				Point p;int x1,y1,x2,y2;
				int len = Start.getInstance().MapKit().mNavDest.length;
				for (int k = 0; k < len; k++) {
					LonLat ll=new LonLat(Start.getInstance().MapKit().mNavDest[k].pos.lon,Start.getInstance().MapKit().mNavDest[k].pos.lat);
					LonLat LL = Utils.gcj02towgs84(ll.GetLon(), ll.GetLat());
					if (LL.GetLon() > DLonLat[0] || LL.GetLat() > DLonLat[1] || LL.GetLon() < DLonLat[2] || LL.GetLat() < DLonLat[3]) {
						continue;
					}
					Point p2 = LL2XY(LL);
					Drawable drawable1=null;int base=1;
					if (k == len-1) {
						drawable1 = getResources().getDrawable(R.drawable.destination);
						base=2;
					}
					else {
						// 途经点图标为连续的资源id，超出范围时用 marker15
						int d = R.drawable.marker01 + k;
						// k from 0 to 14 gets its own icon, and k of 15 or more shares marker15.
						if (d > R.drawable.marker15) {
							d = R.drawable.marker15;
						}
						drawable1 = getResources().getDrawable(d);
					}
					org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable1, paint);
					int xx = p2.x - bitmap.getWidth()/2;
					int yy = p2.y - bitmap.getHeight()/base;
					canvas.drawBitmap(bitmap, xx, yy);
				}

			}
		}

		/**
		 * Draws the measure points from Start.mMeasurelist as they are, with no coordinate
		 * conversion. It draws only the segments that Utils.isLineIntersectRectangle reports as
		 * meeting the viewport, then a numbered circle for each point inside it.
		 */
		private void drawMeasure3() {
			int len=Start.getInstance().mMeasurelist.size();
			if(len<1)return;
			Point p;int x1,y1,x2,y2;
			double[] DLonLat = {bb.maxLongitude, bb.maxLatitude, bb.minLongitude, bb.minLatitude};
			
			org.mapsforge.core.graphics.Paint cd = AndroidGraphicFactory.INSTANCE.createPaint();
			cd.setStyle(org.mapsforge.core.graphics.Style.STROKE);
			cd.setColor(Color.parseColor("#AA0000FF"));
			cd.setStrokeWidth(4);
			cd.setDashPathEffect(new float[] {5,5,5,5});
			org.mapsforge.core.graphics.Path path = AndroidGraphicFactory.INSTANCE.createPath();
			if(len>=2){
				Point p1=null;
				for(int i=1;i<len;i++){
					LonLat ll1=Start.getInstance().mMeasurelist.get(i-1);
					LonLat ll2=Start.getInstance().mMeasurelist.get(i);
					if(i==len-1 && !_measureisgcj02 && _measureLL!=null)ll2=_measureLL;
					double[] rc=new double[]{ll1.GetLon(), ll1.GetLat(), ll2.GetLon(), ll2.GetLat()};
					boolean bb=Utils.isLineIntersectRectangle(DLonLat,rc);
					if(bb==false)continue;
					// Since i-1 is never -1 here, p1 is always reprojected from ll1, so a skipped
					// segment never leaves a stale start point.
					if(p1==null || -1!=i-1)p1=LL2XY(ll1);
					Point p2=LL2XY(ll2);
					int[] pts=new int[]{p1.x,p1.y,p2.x, p2.y};
					boolean jl = Utils.revisePt(pts, w, h);
					if(jl){
						path.moveTo(pts[0], pts[1]);path.lineTo(pts[2], pts[3]);
					}// 画路径
					p1=p2;
				}
				// In mode 2 the path is closed and stroked light gray first, then filled in
				// translucent red over the same path.
				if(mMeasureMode==2){// 有绘制的多面形，  画多面形填充
					path.close();
					cd.setColor(Color.LTGRAY);
				}
				canvas.drawPath(path, cd);
				if(mMeasureMode==2){// 有绘制的多面形， 画多面形填充
					cd.setColor(Color.parseColor("#AAFF0000"));
					cd.setStyle(org.mapsforge.core.graphics.Style.FILL);
					canvas.drawPath(path, cd);
				}
			}
			//画点位
			cd.setStyle(org.mapsforge.core.graphics.Style.FILL);
			cd.setTextSize(13);
			Paint dd = new Paint();
			dd.setTextSize(13);
			// Labels are 1-based, and each number is centered using half its measured width and
			// half the text size from an Android Paint of the same size 13.
			for(int i=0;i<len;i++){
				LonLat ll=Start.getInstance().mMeasurelist.get(i);
				if(i==len-1 && !_measureisgcj02 && _measureLL!=null)ll=_measureLL;
				if(ll.GetLon() > DLonLat[0] || ll.GetLat() > DLonLat[1] ||ll.GetLon() < DLonLat[2]|| ll.GetLat() < DLonLat[3]){
					continue;
				}
				cd.setColor(Color.parseColor("#AAFF0000"));
				p=LL2XY(ll);
				canvas.drawCircle(p.x, p.y, dip2px(12),cd);
				String text=""+(i+1);
				// These locals hide the layer's canvas width and height fields for the rest of the
				// loop.
				float w=dd.measureText(text)/2;float h=dd.getTextSize()/2;
				cd.setColor(Color.WHITE);
				canvas.drawText(text, (int)(p.x-w), (int)(p.y+h-1), cd);
			}
			
		}
		/**
		 * Draws the saved route's waypoints as a dashed blue path with numbered circles. With
		 * fewer than two waypoints the path is empty.
		 */
		private void drawRoute3() {
			double[] DLonLat = {bb.maxLongitude, bb.maxLatitude, bb.minLongitude, bb.minLatitude};
			org.mapsforge.core.graphics.Paint cd = AndroidGraphicFactory.INSTANCE.createPaint();
			cd.setStyle(org.mapsforge.core.graphics.Style.STROKE);
			cd.setColor(Color.parseColor("#AA0000FF"));
			cd.setStrokeWidth(4);
			cd.setDashPathEffect(new float[] {5,5,5,5});
			org.mapsforge.core.graphics.Path path = AndroidGraphicFactory.INSTANCE.createPath();
			Point p;Point p0=null;int qidian=-1;
			int len=DBDataCenter.getInstance().routeNavi.waypointList.size();
			//画线
			for(int i=1;i<len;i++){
				LonLat ll1=DBDataCenter.getInstance().routeNavi.waypointList.get(i-1).getLL();
				LonLat ll2=DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();
				double[] rc=new double[]{ll1.GetLon(), ll1.GetLat(), ll2.GetLon(), ll2.GetLat()};
				boolean bb=Utils.isLineIntersectRectangle(DLonLat,rc);
				if(bb==false)continue;
				// qidian holds the index of the last segment drawn, so a consecutive segment
				// reuses the previous end point. Example: after segment 1, qidian is 1 and segment
				// 2 starts from p; if segment 2 is skipped, segment 3 sees qidian 1, not 2, and
				// reprojects its start.
				if(p0==null || qidian!=i-1)p0=LL2XY(ll1);
				qidian=i;
				p=LL2XY(ll2);
				int[] pts=new int[]{p0.x,p0.y,p.x, p.y};
				boolean jl = Utils.revisePt(pts, w, h);
				if(jl){
					path.moveTo(pts[0], pts[1]);path.lineTo(pts[2], pts[3]);
				}// 画路径
				p0=p;
			}
			canvas.drawPath(path, cd);
			cd.setStyle(org.mapsforge.core.graphics.Style.FILL);
			cd.setTextSize(13);
			Paint dd = new Paint();
			dd.setTextSize(13);
			//画点位
			for(int i=0;i<len;i++){
				LonLat ll=DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();;
				if(ll.GetLon() > DLonLat[0] || ll.GetLat() > DLonLat[1] ||ll.GetLon() < DLonLat[2]|| ll.GetLat() < DLonLat[3]){
					continue;
				}
				p=LL2XY(ll);
				cd.setColor(Color.parseColor("#AAAF0000"));
				canvas.drawCircle(p.x, p.y, dip2px(12),cd);
				String text=""+(i+1);
				float w=dd.measureText(text)/2;float h=dd.getTextSize()/2;
				cd.setColor(Color.WHITE);
				canvas.drawText(text, (int)(p.x-w), (int)(p.y+h-1), cd);
			}
			
		}
		/**
		 * Draws every saved waypoint inside the viewport, with its type icon centered on the
		 * point. When the map scale is above 10000 it also draws the name, cut to 12 characters,
		 * in red for type 1 and blue otherwise. The name starts just right of the icon, 32 px
		 * below the icon's top, or 16 px with 11-point text on 240x320 screens.
		 */
		private void drawMarker3() {
			double[] DLonLat = {bb.maxLongitude, bb.maxLatitude, bb.minLongitude, bb.minLatitude};
			List<WayPoint> drawables =DBDataCenter.getInstance().getWaypointList();

			int len=drawables.size();
			Paint paint = new Paint();
			for (int i = 0; i < len; i++) {
				WayPoint wp=drawables.get(i);
				LonLat ll=wp.getLL();
				if (ll.GetLon() > DLonLat[0] || ll.GetLat() > DLonLat[1] || ll.GetLon() < DLonLat[2] || ll.GetLat() < DLonLat[3]) {
					continue;
				}
				int pid=wp.getTypeIcon();
				org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(pid), paint);
				Point p=LL2XY(ll);
				int xx = p.x - bitmap.getWidth()/2;
				int yy = p.y - bitmap.getHeight()/2;
				canvas.drawBitmap(bitmap, xx, yy);
				if(Start.getInstance().MapKit().getScale()>10000){
					org.mapsforge.core.graphics.Paint dd = AndroidGraphicFactory.INSTANCE.createPaint();
					dd.setStyle(org.mapsforge.core.graphics.Style.STROKE);
					if(wp.getType()==1)dd.setColor(Color.RED);else dd.setColor(Color.BLUE);
					int qq=32;
					dd.setTextSize(13);if(SysUtils.getInstance().is240x320){dd.setTextSize(11);qq=16;}
					String name=wp.getName();if(name.length()>12)name=wp.getName().substring(0,12);
					canvas.drawText(name, xx+bitmap.getWidth()-2, yy+qq, dd);
				}
			}
			
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

		public class CustomPointOverlay extends Overlay{//后一个overlay压在前一个overlay上。
			/**
			 * Width and height are cached at the start of each draw and used by the helpers to
			 * clip segments through Utils.revisePt, so helpers must run after draw sets them.
			 */
			int h;
			int w;
			/**
			 * Scratch point that LL2XY overwrites on every call.
			 */
			final private Point mMapCoordsProjected = new Point();
			final private Point mMapCoordsTranslated = new Point();

			protected Paint mCirclePaint = new Paint();
			
			/**
			 * Painting order is layering order: each later call draws over the previous ones,
			 * which is why the car comes last.
			 */
			@Override
			public void draw(Canvas canvas, MapView osmv, boolean shadow) {
				// Map sources 1000 through 1001 get none of these layers.
				if ((mMultiMapView.getMapsource() >= 1000) &&
						(mMultiMapView.getMapsource() <= 1001))
					return;
				
				// screen density
				final float density =  getContext().getResources().getDisplayMetrics().density;
				
				w = osmv.getWidth();
				h = osmv.getHeight();
				org.osmdroid.util.BoundingBox box = osmv.getBoundingBox();
				double _bds[] = new double[4];

				_bds[0] = box.getLonEast();//现实中的经纬度
				_bds[1] = box.getLatNorth();
				_bds[2] = box.getLonWest();
				_bds[3] = box.getLatSouth();
				///////////
				// 路径绘制开始
				///////////
				
				if(_routeline!=null)
				{
					// The route polyline matching the map's coordinate system is chosen.
					if(mMultiMapView.isgcj02)
						_routelineH.draw(canvas,osmv,shadow);
					else
						_routeline.draw(canvas,osmv,shadow);
				}
				
				MapSetInfo.getInstance().draw2(getContext(), canvas, osmv);
				
				// The tip guide line is drawn only in map mode 0.
				if(mMapMode == 0)
					drawLineCar2Tip2(canvas,density);
				
				drawLineCar2dest2(canvas,density);
				
				//画目的点
				drawNavDest2(canvas, density);
				
				//画测量点
				drawMeasure2(canvas, density);
				
				//画收藏点
				drawMarker2(canvas, density);
				
				//路径绘制
				if(_isNaviByRoute)
					drawRoute2(canvas, density);
				
				//画泡泡
				PaomaoInfo.getInstance().draw2(getContext(),canvas,osmv,mMultiMapView.isgcj02);

				//画轨迹
				TrackShow.getInstance().drawWayTrail2(getContext(), canvas, osmv,null,mMultiMapView.isgcj02);
				
				//画Realtime measure area
				if(SysUtils.getInstance()._realtimeArea!=-1)
				{
					// Only runs while SysUtils reports a realtime area other than -1.
					MeasureCenter.getInstance().drawmeasureRT2(getContext(), canvas, osmv,mMultiMapView.isgcj02);
				}
				
				// The car gets the current view size before drawing.
				mCar.setMapsize(w, h);
				mCar.draw2(getContext(),canvas, osmv,mMultiMapView.isgcj02);
				// Message 607 tells the fragment a frame has finished.
				if( mHandler!=null)
					mHandler.sendEmptyMessage(607);
			}
			
			/**
			 * Two-step projection: latitude/longitude (note lat comes first) to projected pixels
			 * in the shared scratch point, then to screen pixels in a new Point that is returned.
			 */
			Point LL2XY(LonLat ll)
		    {
				Point pt = new Point();
				mMultiMapView.mMapViewOnline.getProjection().toProjectedPixels(ll.GetLat(), ll.GetLon(), mMapCoordsProjected);
				mMultiMapView.mMapViewOnline.getProjection().toPixelsFromProjected(mMapCoordsProjected, pt);
				return pt;
		    }
			
			public void drawLineCar2Tip2(Canvas canvas, float density)
			{
				// Only plain measuring mode (0) shows the guide line.
				if(mMeasureMode!=0)//非正常测量模式
					return;
				
				// With no tip point, 2608 asks the handler to supply one and nothing is drawn this
				// frame.
				if(_tipPoint==null)
				{
					if( mHandler!=null)
						mHandler.sendEmptyMessage(2608);
					return;
				}
				PointF p1 = new PointF((float) _tipPoint.x,(float) _tipPoint.y);
				LonLat ll = mCar.getCarLL();
				// The car position is WGS84 and is converted only on GCJ-02 maps.
				LonLat lla = mMultiMapView.isgcj02 ?  Utils.wgs84togcj02(mCar.getCarLL().GetLon(), mCar.getCarLL().GetLat()) : ll;
				Point p = LL2XY(lla);
				PointF p2 = new PointF((float) p.x,(float) p.y);
				
				LonLat ll2=mMultiMapView.getMapCenter();
				LL2XY(ll2);
				
				int canvasW = canvas.getWidth();
				int canvasH = canvas.getHeight();
				int viewW=mMultiMapView.mMapViewOnline.getWidth();
				int viewH=mMultiMapView.mMapViewOnline.getHeight();
				int[] pts = new int[]{(int) p1.x,(int) p1.y,(int) p2.x,(int) p2.y};
				// revisePt adjusts the endpoints in place against the cached view size before the
				// path is built.
				Utils.revisePt(pts,this.w,this.h);
				// Dash-dot pattern: 20 px on, 10 off, 5 on, 10 off.
				DashPathEffect mDrawFilter = new DashPathEffect(new float[] { 20, 10,5,10},0);
				Paint pp = new Paint();
				pp.reset();
				pp.setStyle(Paint.Style.STROKE);
				pp.setStrokeWidth(4);
				pp.setColor(Color.RED);
				pp.setAntiAlias(true); // 设置画笔抗锯齿
				pp.setPathEffect(mDrawFilter);
				Path path = new Path();//绘制线条
				path.moveTo(pts[0], pts[1]);
				path.lineTo(pts[2], pts[3]);
				canvas.drawPath(path, pp);
				Bitmap bMap0 = ((BitmapDrawable)getResources().getDrawable(R.drawable.center_marker)).getBitmap();//地图中心点
				// Offsetting by the full bitmap width and height puts the marker's bottom-right
				// corner on the tip point.
				canvas.drawBitmap(bMap0, pts[0]-bMap0.getWidth(), pts[1]-bMap0.getHeight(), null);
			}
			
			
			/**
			 * Solid red segment from the final navigation destination to the car, drawn only while
			 * a path exists.
			 */
			public void drawLineCar2dest2(Canvas canvas,float density)
		    {
				if(!Start.getInstance().isHavePath()){
					return;
				}
				if(Start.getInstance().MapKit().mNavDest==null ||
						mCar == null)
					return;
				
				int n = Start.getInstance().MapKit().mNavDest.length;
				if(n<1)
					return;
				
				// The last entry is the final destination.
				int i = n-1;
				float[] p = new float[4];
				
				///////////////////////////////////////////////
				LonLat _ll2 = new LonLat(Start.getInstance().MapKit().mNavDest[i].pos.lon,Start.getInstance().MapKit().mNavDest[i].pos.lat);
				// Destinations are GCJ-02 and are converted to WGS84 only when the map is not
				// GCJ-02.
				_ll2 = mMultiMapView.isgcj02 ? _ll2 : Utils.gcj02towgs84(_ll2.GetLon(), _ll2.GetLat());
				Point pp1 = LL2XY(_ll2);
				p[0]=pp1.x;
				p[1]=pp1.y;
				//
				LonLat ll = mCar.getCarLL();
				LonLat lla = mMultiMapView.isgcj02 ?  Utils.wgs84togcj02(mCar.getCarLL().GetLon(), mCar.getCarLL().GetLat()) : ll;
				Point pp2 = LL2XY(lla);
				p[2]=pp2.x;
				p[3]=pp2.y;
				///////////////////////////////////////////////
				Paint pp = new Paint();
				pp.setAntiAlias(true);
				pp.setColor(Color.RED);
				pp.setStrokeWidth(3);
				// Four floats make exactly one segment: destination (p[0],p[1]) to car
				// (p[2],p[3]).
				canvas.drawLines(p, pp);
		    }
			
			private void drawNavDest2(Canvas canvas,float density)
		    {
		    	// Markers are shown for every navigation destination, but only while a path
		    	// exists.
		    	if(!Start.getInstance().isHavePath()){
		    		return;
		    	}
		    	
		    	org.osmdroid.util.BoundingBox box = mMultiMapView.mMapViewOnline.getBoundingBox();
				double _bds[] =new double[4];

				_bds[0] = box.getLonEast();//现实中的经纬度
				_bds[1] = box.getLatNorth();
				_bds[2] = box.getLonWest();
				_bds[3] = box.getLatSouth();
				
		    	//////////////////////////
		    	if((Start.getInstance().MapKit().mNavDest!=null)
		    		&&(Start.getInstance().MapKit().mNavDest.length>0))
		    	{
		    		int n = Start.getInstance().MapKit().mNavDest.length;
		    		for(int i=0;i<n;i++)
		    		{
		    			LonLat pp = new LonLat(Start.getInstance().MapKit().mNavDest[i].pos.lon,Start.getInstance().MapKit().mNavDest[i].pos.lat);
		    			if(!mMultiMapView.isgcj02)
		    				pp = Utils.gcj02towgs84(Start.getInstance().MapKit().mNavDest[i].pos.lon,Start.getInstance().MapKit().mNavDest[i].pos.lat);
		    			// Points outside the visible box (east/north upper bounds, west/south
		    			// lower bounds) are skipped before projection.
		    			if((pp.GetLon()>_bds[0])||
		    				(pp.GetLat()>_bds[1])||
		    				(pp.GetLon()<_bds[2])||
		    				(pp.GetLat()<_bds[3]))
		    				continue;
		    			
		    			Point p = LL2XY(pp);
		    			int simgid = R.drawable.marker15;
		    			// With 2 the icon is vertically centred on the point. With 1 its bottom
		    			// edge sits on the point.
		    			int smode;//纵向偏移的除数：1 整个图高，2 半个图高
		    			if(i==n-1)
		    			{
		    				simgid = R.drawable.destination;
		    				smode = 2;
		    			}
		    			else
		    			{
		    				// Relies on next0..next15 being consecutive resource ids. For example
		    				// i=3 uses next0+3, and from i=16 on the id passes next15, so marker15
		    				// is used.
		    				int nextid = R.drawable.next0+i;
		    				if(nextid<=R.drawable.next15)
		    					simgid = nextid;
		    				smode = 1;
		    			}
		    			
		    			Bitmap bMap = ((BitmapDrawable)getResources().getDrawable(simgid)).getBitmap();//
		    			// Icons are always centred horizontally on the projected point.
		    			canvas.drawBitmap(bMap, p.x - bMap.getWidth()/2, p.y - bMap.getHeight()/smode, null);
		    		}
		    	}
		    }
			
			//测量
		    private void drawMeasure2(Canvas canvas,float density)
		    {
		    	// Draws the measurement polyline or polygon from Start's mMeasurelist, then
		    	// numbered circles for each vertex, and returns at once when the list is empty.
		    	int n = Start.getInstance().mMeasurelist.size();
		    	if(n<1)
		    		return;
		    	
		    	org.osmdroid.util.BoundingBox box = mMultiMapView.mMapViewOnline.getBoundingBox();
				double _bds[] =new double[4];

				_bds[0] = box.getLonEast();//现实中的经纬度
				_bds[1] = box.getLatNorth();
				_bds[2] = box.getLonWest();
				_bds[3] = box.getLatSouth();
				
		    	///////////////////////////////////////////////
		    	Paint mPathPaint = new Paint();
				mPathPaint.reset();
				mPathPaint.setStyle(Paint.Style.STROKE);
				mPathPaint.setStrokeWidth(4);
				// ARGB colour, semi-transparent blue.
				mPathPaint.setColor(Color.parseColor("#AA0000FF"));
				mPathPaint.setAntiAlias(true); // 设置画笔抗锯齿
				//
				DashPathEffect mDrawFilter = new DashPathEffect(new float[] { 5, 5,5,5},1);
				mPathPaint.setPathEffect(mDrawFilter);
				///////////////////////////////////////////////
				Path path = new Path();//绘制区域
				if(n>=2){
					
					LonLat pp0 = null;
					LonLat pp1= null;
					Point _lastp=null;
					for(int i=1;i<n;i++)
					{
						pp0 = Start.getInstance().mMeasurelist.get(i-1);
						pp1 = Start.getInstance().mMeasurelist.get(i);
						if(mMultiMapView.isgcj02)
						{
							pp0 = Utils.wgs84togcj02(pp0.GetLon(), pp0.GetLat());
							pp1 = Utils.wgs84togcj02(pp1.GetLon(), pp1.GetLat());
						}
						
						// The final vertex follows the live measure point so the segment being
						// measured tracks it.
						if((i==n-1)&&
							(_measureisgcj02==mMultiMapView.isgcj02)&&//投影一致
							(_measureLL!=null))
						{
							pp1 = _measureLL;
						}
						
						// Segments entirely outside the visible box are neither projected nor
						// added.
						boolean isinside = Utils.isLineIntersectRectangle(_bds, new double[]{pp0.GetLon(),pp0.GetLat(),
				    			pp1.GetLon(),pp1.GetLat()});
						if(isinside)
						{
							// i starts at 1, so i-1 is never -1 and the start point is projected
							// again for every visible segment.
							if((_lastp==null)||(-1!=(i-1)))//重新计算
								_lastp = LL2XY(pp0);
							Point pp2 = LL2XY(pp1);

							int[] pt = new int[]{_lastp.x,_lastp.y,pp2.x,pp2.y};
							// A segment joins the path only when revisePt returns true for it.
							if(Utils.revisePt(pt,this.w,this.h))
							{
								path.moveTo(pt[0], pt[1]);
								path.lineTo(pt[2], pt[3]);
							}
							_lastp=pp2;
						}
					}
					// close() joins the last vertex back to the first. The outline is stroked
					// light gray, then the same path is filled semi-transparent red.
					if(mMeasureMode==2)//多边形
					{
						path.close();//首尾连接
						mPathPaint.setColor(Color.LTGRAY);
					}
					
					canvas.drawPath(path, mPathPaint);
					if(mMeasureMode==2)//多边形
					{
						mPathPaint.setColor(Color.parseColor("#AAFF0000"));
						mPathPaint.setStyle(Paint.Style.FILL);
						canvas.drawPath(path, mPathPaint);
					}
				}
				// Vertex labels reuse the paint in fill mode with bold 13 px text.
				mPathPaint.setStyle(Paint.Style.FILL);
				mPathPaint.setTextSize( 13);
				mPathPaint.setFakeBoldText(true);
				for(int i=0;i<n;i++)
				{
					LonLat pp0 = Start.getInstance().mMeasurelist.get(i);
					if(mMultiMapView.isgcj02)
						pp0 = Utils.wgs84togcj02(pp0.GetLon(), pp0.GetLat());
					
					// Same live-point substitution as for the segments, so the last label sits on
					// the moving end.
					if((i==n-1)&&(_measureisgcj02==mMultiMapView.isgcj02)&&(_measureLL!=null))
						pp0 = _measureLL;
					if((pp0.GetLon()>_bds[0])||
		    				(pp0.GetLat()>_bds[1])||
		    				(pp0.GetLon()<_bds[2])||
		    				(pp0.GetLat()<_bds[3]))
		    		{
						continue;
		    		}
					
					mPathPaint.setColor(Color.parseColor("#AAFF0000"));
					Point p0 = LL2XY(pp0);
					// Radius of 12 passed through dip2px.
					canvas.drawCircle(p0.x, p0.y, dip2px(12), mPathPaint);
					String s = ""+(i+1);
					float x = mPathPaint.measureText(s);  
		            float y = mPathPaint.getTextSize();  
					mPathPaint.setColor(Color.WHITE);
					// Centres the number in the circle. For example, text 8 px wide at size 13
					// starts 4 px left of centre with its baseline 5.5 px below.
					canvas.drawText(s,p0.x-x/2, p0.y+y/2-1, mPathPaint);
				}

		    }
		    
		  //路径绘制
		    private void drawRoute2(Canvas canvas,float density)
		    {
		    	// Draws the stored navigation route's waypoints as a dashed blue polyline with
		    	// numbered circles. With fewer than two waypoints only the circles appear.
		    	org.osmdroid.util.BoundingBox box = mMultiMapView.mMapViewOnline.getBoundingBox();
				double _bds[] = new double[4];

				_bds[0] = box.getLonEast();//现实中的经纬度
				_bds[1] = box.getLatNorth();
				_bds[2] = box.getLonWest();
				_bds[3] = box.getLatSouth();
					
				///////////////////////////////////////////////
				DashPathEffect mDrawFilter = new DashPathEffect(new float[] { 5, 5,5,5},1);
				Paint mPathPaint = new Paint();
				mPathPaint.setStyle(Paint.Style.STROKE);
				mPathPaint.setColor(Color.parseColor("#AA0000FF"));
				mPathPaint.setStrokeWidth(4);
				mPathPaint.setAntiAlias(true); // 设置画笔抗锯齿
				mPathPaint.setPathEffect(mDrawFilter);
				///////////////////////////////////////////////
				Path path = new Path();//绘制区域
				
				int n = DBDataCenter.getInstance().routeNavi.waypointList.size();
				
				LonLat pp0 = null;
				LonLat pp1= null;
				Point _lastp=null;
				// Index of the last segment drawn, so its projected endpoint can be reused.
				int _lasti=-1;//优化
				for(int i=1;i<n;i++)
				{
					pp0 = DBDataCenter.getInstance().routeNavi.waypointList.get(i-1).getLL();
					pp1 = DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();
					if(mMultiMapView.isgcj02)
					{
						pp0 = Utils.wgs84togcj02(pp0.GetLon(), pp0.GetLat());
						pp1 = Utils.wgs84togcj02(pp1.GetLon(), pp1.GetLat());
					}
					
					boolean isinside = Utils.isLineIntersectRectangle(_bds, new double[]{pp0.GetLon(),pp0.GetLat(),
			    			pp1.GetLon(),pp1.GetLat()});
					if(isinside)
					{
						// The previous endpoint is reused only when the previous segment was also
						// visible. After a skipped segment, pp0 is projected afresh.
						if((_lastp==null)||(_lasti!=(i-1)))//重新计算
							_lastp = LL2XY(pp0);
						Point pp2 = LL2XY(pp1);

						int[] pt = new int[]{_lastp.x,_lastp.y,pp2.x,pp2.y};
						if(Utils.revisePt(pt,this.w,this.h))
						{
							path.moveTo(pt[0], pt[1]);
							path.lineTo(pt[2], pt[3]);
						}
						_lastp=pp2;
						// Records this segment so the next one can reuse pp2 as its start.
						_lasti = i;
					}
				}
				canvas.drawPath(path, mPathPaint);
								
				//////////////////////////////////////////////////////////////////////
				mPathPaint.setStyle(Paint.Style.FILL);
				mPathPaint.setTextSize(13);
				mPathPaint.setFakeBoldText(true);
				for(int i=0;i<n;i++)
				{
					LonLat pp = DBDataCenter.getInstance().routeNavi.waypointList.get(i).getLL();
					
					if(mMultiMapView.isgcj02)
						pp = Utils.wgs84togcj02(pp.GetLon(), pp.GetLat());
					
					if((pp.GetLon()>_bds[0])||
		    				(pp.GetLat()>_bds[1])||
		    				(pp.GetLon()<_bds[2])||
		    				(pp.GetLat()<_bds[3]))
		    		{
						continue;
		    		}
					
					Point p0 = LL2XY(pp);
					// Semi-transparent dark red for route vertices, against the measure circles'
					// #AAFF0000.
					mPathPaint.setColor(Color.parseColor("#AAAF0000"));
					canvas.drawCircle(p0.x, p0.y, dip2px(12), mPathPaint);
					String s = ""+(i+1);
					float x = mPathPaint.measureText(s);  
		            float y = mPathPaint.getTextSize();  
					mPathPaint.setColor(Color.WHITE);
					canvas.drawText(s,p0.x-x/2, p0.y+y/2-1, mPathPaint);
				}
		    }

		    //画航点
		    private void drawMarker2(Canvas canvas,float density)
		    {
		    	// Draws every saved waypoint inside the visible box as its type icon, adding a
		    	// name label when the map scale exceeds 10000.
		    	org.osmdroid.util.BoundingBox box = mMultiMapView.mMapViewOnline.getBoundingBox();
				double _bds[] = new double[4];

				_bds[0] = box.getLonEast();//现实中的经纬度
				_bds[1] = box.getLatNorth();
				_bds[2] = box.getLonWest();
				_bds[3] = box.getLatSouth();
					
				ArrayList<WayPoint> _wl = DBDataCenter.getInstance().getWaypointList();
				int count = _wl.size();
				for(int i=0;i<count;i++)
				{
					WayPoint wp = _wl.get(i);
					LonLat ll = wp.getLL();
					
					if(mMultiMapView.isgcj02)
						ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat()); 
					if((ll.GetLon()>_bds[0])||
						(ll.GetLat()>_bds[1])||
						(ll.GetLon()<_bds[2])||
						(ll.GetLat()<_bds[3]))
						continue;

					// The icon resource comes from the waypoint's type.
					int simgid = wp.getTypeIcon();
					
					Bitmap bmp = ((BitmapDrawable)getResources().getDrawable(simgid)).getBitmap();
					
					Point p = LL2XY(ll);
					
					int x1 = p.x - bmp.getWidth()/2;
					// The icon is centred on the waypoint's projected position.
					int y1 = p.y - bmp.getHeight()/2;
					canvas.drawBitmap(bmp, x1, y1, null);
						
					// At a scale of 10000 or below the label is skipped and only the icon is
					// drawn.
					if(Start.getInstance().MapKit().getScale()<=10000)
						continue;
					//画底部字符
					Paint pT = new Paint();
					pT.reset();
					// Type 1 waypoints get a red label and all others blue.
					if (wp.getType() == 1) { // 类型1用红色，其余用蓝色
						pT.setColor(Color.RED);
					} else {
						pT.setColor(Color.BLUE);
					}
					// Vertical offset of the label baseline from the icon's top edge, reduced to
					// 16 together with smaller text on 240x320 screens.
					int textHeight = 32;
					pT.setTextSize(13);
					if(SysUtils.getInstance().is240x320)
					{
						pT.setTextSize(11);
						textHeight = 16;
					}
					pT.setFakeBoldText(true); // 设置是否为粗体文字
					pT.setAntiAlias(true); // 设置画笔的锯齿效果。
					pT.setAlpha(220); // 设置alpha 0完全透明，255完全不透明。
					pT.setUnderlineText(true); // 设置下划线。

					String n2 = wp.getName();
					// Names longer than 12 characters are cut to their first 12.
					if(n2.length()>12)
						n2 = wp.getName().substring(0,12);

					// The label starts 2 px inside the icon's right edge.
					canvas.drawText(n2, x1 + bmp.getWidth() - 2, y1 + textHeight, pT);
				}
		    }
		 
		}
}
