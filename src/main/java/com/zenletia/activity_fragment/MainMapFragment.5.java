/*
 * Drives the main map screen: it turns motion sensors into a car heading, logs air pressure and
 * temperature, handles results from other screens, and runs route calculation. onRoute either
 * calls beginRoute directly or shows a progress dialog while a worker thread calls it and a timer
 * polls progress; both paths then post message 601 to mHandler. beginRoute leaves its outcome in
 * mRouteEcode, which onFinishRoute reads to either clear the route or fill trip data and guidance.
 * Multi-stop navigation keeps its place in DBDataCenter.routeNaviIndex, and naviLineNext and
 * naviToNavipt fill a single entry in mNavDest and post message 602.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.activitys.GPSProvider;
import com.dordero.activitys.PositionProvider;
import com.dordero.model.HistoryData2;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.Car;
import com.dordero.view.NaviInfoView;
import com.dordero.view.TipInfoView;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.QiyaInfo;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.database.manager.SystemCenter;
import com.zenletia.model.MapSetInfo;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.view.MultiMapView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

public class MainMapFragment extends BaseFragment implements PositionProvider.PosCallBack, View.OnClickListener, SensorEventListener, AlertDialog.OnDialogButtonClickListener
{

	@SuppressLint("HandlerLeak")
	private  Handler mHandler;
	

	
	/**
	 * Latest three-axis accelerometer and magnetometer readings; getRotationMatrix needs both, so
	 * each sensor event refreshes one of them and then recomputes from the pair.
	 */
	private float[] mGData;
	private float[] mMData;
	/**
	 * Rotation matrix and the azimuth/pitch/roll array (radians) produced from it.
	 */
	private float[] mR;
	private float[] mOrientation;

	/**
	 * Non-null only while a threaded route calculation is running; the polling timer cancels
	 * itself once onFinishRoute sets this back to null.
	 */
	private ProgressDialog mPB;

	/**
	 * Guards against a second calculation: set in onRoute and beginRoute, cleared in
	 * onFinishRoute.
	 */
	private boolean mIsRouting;
	/**
	 * -1 when no destination was given, 0 when navi_mode1 is 0 (no engine call), -600 when route
	 * threw, otherwise the engine's return code.
	 */
	private int mRouteEcode;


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
		new Timer().schedule(new TimerTask()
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
				}
			}

		}, 500, 500);
	}

	/**
	 * True when the last calculation had to be retried with car options that lift turn limits.
	 */
	private boolean noTurnLimitMode;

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
	 * Counts sensor events between azimuth recomputations.
	 */
	private int mCount;
	
	private double mWendu;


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
	 * Last heading applied to the car; starts at 0.
	 */
	private float mSensorDegree;

	/**
	 * 0 lets the compass always turn the car; onFinishRoute sets -1 after a failed calculation.
	 */
	public int mMapMode;

	
	/**
	 * Set when request code 66 returns.
	 */
	boolean isAddmark;
	
	TipInfoView mTipInfo;

	MultiMapView mMultiMapView;
	NaviInfoView mNaviInfoView;

	Car mCar;

	TextView tv_navilineclose;
	boolean _isNaviByRoute;

	// 导航路径
	TextView tv_navitrackclose;

	/**
	 * Screen point of the shown tip; null when no tip is shown.
	 */
	Point _tipPoint;

}
