/*
 * Drives the main map screen: matchPos takes the car's latest fix, converts it from WGS-84 to
 * GCJ-02, passes it to the map kit's UpdatePosition, and then updates route guidance, trip data,
 * the guidance panel and the map centre and heading. onResume registers the sensor listeners and
 * this fragment as the PositionProvider callback, recentres the map and rebuilds any pending
 * navigation from shared singletons (Start, DBDataCenter, SysUtils, MeasureCenter); onPause
 * detaches the callback again. onClick routes every button to its menu, zoom, recording,
 * navigation or measurement action. Real-time area measurement is held in SysUtils._realtimeArea
 * (-1 off, 0 paused, 1 running) and MeasureCenter.measureRT. It ends by asking for a name and then
 * saving the points, length, perimeter and area on a worker thread.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dordero.NavFrameSDK;
import com.dordero.activitys.GPSProvider;
import com.dordero.activitys.PositionProvider;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.Car;
import com.dordero.view.NaviInfoView;
import com.dordero.view.TipInfoView;
import com.bhc.mapper.R;
import com.iflytek.tts.TtsService.TtsSpeaker;
import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.dbmodel.MeasurePoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.MeasureCenter;
import com.zenletia.model.MapSetInfo;
import com.zenletia.model.PaomaoInfo;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.view.MultiMapView;
import java.util.ArrayList;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.EditTextInfoActivity;
import zuo.biao.library.util.Log;

/**地图页面 */
public class MainMapFragment extends BaseFragment implements View.OnClickListener, SensorEventListener, PositionProvider.PosCallBack, AlertDialog.OnDialogButtonClickListener {

	/**
	 * onResume sets the map source of this view, and matchPos sets its centre and orientation.
	 */
	MultiMapView mMultiMapView;


	/**
	 * matchPos resets this to 0 whenever mMeasureMode is above 0.
	 */
	int _auto2navimodeTime;

	/** 标注点 正在添加*/
	boolean isAddmark;
	/**
	 * In mode 0, matchPos redraws the map but skips the guidance panel, heading and centring. In
	 * mode 1 the no-route branch also shows the altitude.
	 */
	public int mMapMode; //地图模式

	/** 是否已定位 */
	private boolean _havepos;

	//控件
	NaviInfoView mNaviInfoView;
	TipInfoView mTipInfo;
	TextView tv_topinfo_dir;
	TextView tv_centertolocal_distance;
	/** 实时测量 暂停按钮 */
	TextView btn_realtimearea_pause;
	TextView tv_navitrackclose;	//导航到该轨迹时 右上角X
	/** 结束导航按钮 */
	private TextView overNavibtn;

	/**
	 * navpos_ holds the raw fix that matchPos reads, and onResume seeds it from the stored
	 * location. Car position mode 0 lets matchPos turn the car and the map to the heading.
	 */
	Car mCar;
	/**
	 * Any value above 0 makes matchPos clear _auto2navimodeTime.
	 */
	int mMeasureMode=0;	//测量模式
	/**
	 * When non-null, onResume centres the map on the tip view's coordinates instead of on the car.
	 */
	Point _tipPoint;	//提示标记位置
	/** 是否按路线导航 */
	boolean _isNaviByRoute;

	@SuppressLint("HandlerLeak")
	private Handler mHandler;

	//------------------------------传感器----------------------------------------------------
	private float mSensorDegree;    //传感器角度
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
}
