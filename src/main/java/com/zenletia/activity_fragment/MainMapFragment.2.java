/*
 * Drives the main map screen: it places the map and car marker from the stored location, wires
 * every button to one click listener, and restores a saved destination so a route can be planned.
 * initWnd switches between free browsing (mode 0) and following the car (mode 1). setMeasureMode
 * sets the measuring panels and is always reset to free mode first. Position updates arrive
 * through updatePos, which records the fix, speaks when the signal is lost or regained, and posts
 * message 600 to mHandler. matchvoidWayTrail compares the car with a recorded track and raises
 * spoken or sound alarms.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.dordero.view.ZoomView;
import com.bhc.mapper.R;
import com.iflytek.tts.TtsService.TtsSpeaker;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.database.manager.SystemCenter;
import com.zenletia.model.NaviTrackSetInfo;
import com.zenletia.model.PoiCollectInfo;
import com.zenletia.view.CompassView;
import com.zenletia.view.MultiMapView;
import java.util.ArrayList;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.JSON;

public class MainMapFragment extends BaseFragment
		implements PositionProvider.PosCallBack,
		View.OnClickListener
		,SensorEventListener
		, AlertDialog.OnDialogButtonClickListener {

	ZoomView mZoom;
	MultiMapView mMultiMapView;
	TextView mLocal;
	private TextView overNavibtn;
	TextView mScale;
	ImageView iv_center;
	TextView tv_center_lonlat;
	TextView tv_centertolocal_distance;
	TextView tv_navilineclose;
	TextView tv_navitrackclose;
	TextView tv_navitrackreturnback;
	TextView tv_measure_info;
	TextView tv_topinfo_dir;
	TextView ibt_addmark;
	TextView ibt_rec_begin;
	TextView ibt_rec_pause;
	TextView ibt_rec_stop;
	TextView btn_realtimearea_pause;
	TipInfoView mTipInfo;

	CompassView mCompass;
	NaviInfoView mNaviInfoView;

	Button bt_menuitem_5;

	Car mCar;

	Handler mFHandler;

	boolean _showtopinfo;

	public int mMapMode;// 0自由，1锁定

	@SuppressLint("HandlerLeak")
	private Handler mHandler;
	private boolean mRegisteredSensor;
	private SensorManager mSensorManager;

	/**
	 * Holds 1 after a fix has been received and 0 after a null position, so updatePos speaks only
	 * when the state changes.
	 */
	int _lastGpsstate;

	/**
	 * Counts calls to animRec so that the begin-record view is hidden and shown in turn while
	 * mRecState is 1.
	 */
	int mRecNum;

	/**
	 * Counts consecutive track matches beyond the threshold; -1 means the last match was within
	 * it.
	 */
	int alarmWayTrail;
	int matchWayTrailIndex;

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
	int mMeasureMode;// 0,正常模式,1.测距离,2,测面积,3,航线距离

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

	Point _tipPoint;// 中心点位置的临时变量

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

	private boolean _havepos;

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

	int mRecState;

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
					int tm = (int) (lastTp.getDatetime() - tp.getDatetime()) / 1000;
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
		// The field starts at 0, so a first miss before any good match is not spoken.
		if (s > alarmmax) {
			alarmWayTrail++;
			if (alarmWayTrail == 0) {
				TtsSpeaker.getInstance().talk(getString(R.string.nyplhjlx));

			} else if (alarmWayTrail % 6 == 0) {
				if (context != null) {
					MediaPlayer.create(context, R.raw.notify).start();
				}
			}
		} else {
			alarmWayTrail = -1;
		}

	}// end

}
