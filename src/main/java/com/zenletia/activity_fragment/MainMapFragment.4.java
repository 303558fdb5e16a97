/*
 * Drives the main map screen's measuring, track recording and tap-to-navigate controls, and routes
 * every confirmation dialog back through onDialogButtonClick by request code. Measure modes
 * collect map-centre points into the shared Start.mMeasurelist (always stored as WGS84), show a
 * running distance or area, and save them as a Measure or as a Route of waypoints. Track recording
 * keeps mRecState in step with DBDataCenter.wayTrailThis, so doRec must run after every start,
 * pause or close of that trail. Navigation to the bubble point and reverse-track navigation both
 * clear the existing route state first through closeAllPath, naviLineOver and wayTrailNaviOver.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.hardware.SensorEventListener;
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
import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.dbmodel.MeasurePoint;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.MeasureCenter;
import com.zenletia.database.manager.SystemCenter;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.view.MultiMapView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import org.osmdroid.views.overlay.Polyline;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.EditTextInfoActivity;
import zuo.biao.library.ui.EditTextInfoWindow;
import zuo.biao.library.util.StringUtil;

public class MainMapFragment extends BaseFragment implements PositionProvider.PosCallBack ,View.OnClickListener
        ,SensorEventListener,AlertDialog.OnDialogButtonClickListener {
	
	/**
	 * Set together with _measureLL in measureAddone, so the last added point can be shown in the
	 * same coordinate system it was picked in.
	 */
	boolean _measureisgcj02; //测距点标识以哪种制式打点，从而为展示提供依据
	LonLat _measureLL;
	/**
	 * Recording UI state used by doRec: -1 no current trail, 0 paused, 1 recording.
	 */
	int mRecState;
	boolean _isNaviByRoute;
	Car mCar;
	/**
	 * 0 means no measuring; doPopMenu sets 1 for distance, 2 for area and 3 for drawing a line,
	 * matching the branches in refreshMeasureInfo.
	 */
	int mMeasureMode;
	/**
	 * Screen position of the tapped bubble; non-null means a bubble is shown, which makes zooming
	 * keep it centred.
	 */
	Point _tipPoint;//气泡点击点
	MultiMapView mMultiMapView;
	private TextView overNavibtn;
	
	TipInfoView mTipInfo;
	
	TextView tv_measure_info;
	TextView tv_navitrackreturnback;
	NaviInfoView mNaviInfoView;
	boolean _showtopinfo;	
	@SuppressLint("HandlerLeak")
	private Handler mHandler;
	Polyline _routeline;
	Polyline _routelineH;
	org.mapsforge.map.layer.overlay.Polyline _routelineMapsforge;

	private boolean _havepos;
	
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
	TextView ibt_rec_begin;
	TextView ibt_rec_pause;
	TextView ibt_rec_stop;
	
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

}
