/*
 * Shows a map in one of several modes and draws that mode's overlays on whichever map engine is
 * active. The modes are a named point or the device location, an edited marker, a saved route, or
 * picking the center to append to a route. onCreate reads the intent flags, picks the mode and the
 * visible buttons, and those flags then steer every draw and tap handler. Three renderers share
 * the drawing: drawOverlay for MapViewS callbacks on source 1000, CustomPointOverlay on the
 * osmdroid view for other sources, and MapsforgeLayer on source 1001. Each posts message 607 so
 * the zoom buttons, scale and center readout refresh. Route and marker state is shared through
 * DBDataCenter, which callers must fill before opening route or edit mode.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.Compass;
import com.dordero.view.MapViewS;
import com.dordero.view.TipInfoView;
import com.dordero.view.ZoomView;
import com.bhc.mapper.R;
import com.zenletia.activity_fragment.MarkerPointActivity;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.model.MapSetInfo;
import com.zenletia.view.MultiMapView;

import java.util.ArrayList;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import zuo.biao.library.ui.AlertDialog;

/**
 * Also receives the MapViewS map callbacks, clicks on its own buttons, and the answers to its
 * navigation confirm dialogs.
 */
public class DMapActivity extends Activity implements MapViewS.MapCallBack,
		View.OnClickListener, AlertDialog.OnDialogButtonClickListener {
	MultiMapView mMultiMapView;
	TipInfoView mTipInfo;
	ZoomView mZoom;
	TextView mScale;
	TextView mLocal;
	TextView tv_center_lonlat;
	
	TextView tv_centertolocal_distance;
	Button iv_addpt;
	Button iv_move;
	TextView iv_navi;
	Button iv_addpttoline;
	/**
	 * Reference point in WGS-84 that the pin, the dashed line to the center and the distance
	 * readout use; onCreate or showFromEdit sets it, and onMove replaces it.
	 */
	NavFrameSDK.POIDescription _OriginalPt;
	boolean _fromRoute = false;//从路线显示地图
	boolean _fromEdit = false;//从编辑标志点显示地图
	boolean _fromAdd = false;//从点击 添加按钮 显示地图
	boolean _onlySelect = false;//仅用于用户选择POI，不进行其它任何响应，在使用反选地址进入地图时使用
	/**
	 * Copy of DBDataCenter.makerEdit taken in edit mode; onMove changes its position in memory and
	 * onReturnClick writes it back.
	 */
	WayPoint _makerEdit = null; //当前编辑的标志
	/**
	 * Set from DBDataCenter.routeShow by showFullRoute; both add methods append to its list and
	 * save it.
	 */
	private Route mRouteShow = null; //当前显示的路线

	/*
	 * 反选地址进入地图
	 */
	public static final String INTENT_ONMAP_ONLYSELECT = "INTENT_ONMAP_ONLYSELECT";

	/** 显示特定名称的兴趣点 */
	public static final String INTENT_ONMAP_LONLAT = "INTENT_ONMAP_LONLAT";
	public static final String INTENT_ONMAP_NAME = "INTENT_ONMAP_NAME";


	/**
	 * Opens the map centered on ll with a tip labelled name; a null ll makes onCreate fall back to
	 * the device location, and a null name becomes an empty label.
	 */
	public static Intent createIntent(Context context, String name, LonLat ll) {
		return new Intent(context, DMapActivity.class)
				.putExtra(INTENT_ONMAP_NAME, name)
				.putExtra(INTENT_ONMAP_LONLAT, ll);
	}
	
	public static final String INTENT_ONMAP_FROMEDIT = "INTENT_ONMAP_FROMEDIT";
	/**
	 * Edit mode only takes effect if DBDataCenter.makerEdit is set before start; otherwise
	 * onCreate falls through to the point mode.
	 */
	public static Intent createIntentFromEdit(Context context) {
		return new Intent(context, DMapActivity.class)
				.putExtra(INTENT_ONMAP_FROMEDIT, true);
	}
	
	public static final String INTENT_ONMAP_FOROMROUTE = "INTENT_ONMAP_FOROMROUTE";
	/**
	 * The boolean becomes _fromRoute directly, so false gives the plain point mode; when true,
	 * DBDataCenter.routeShow must hold a route because showFullRoute reads it at once.
	 */
	public static Intent createIntentFromRoute(Context context, boolean isAddfor) {
		return new Intent(context, DMapActivity.class)
				.putExtra(INTENT_ONMAP_FOROMROUTE, isAddfor);
	}
	
	public static final String INTENT_ONMAP_FROMADD = "INTENT_ONMAP_FROMADD";
	/**
	 * Add mode also shows DBDataCenter.routeShow and forces _fromRoute on, so that route must be
	 * set too.
	 */
	public static Intent createIntentFromAdd(Context context) {
		return new Intent(context, DMapActivity.class)
				.putExtra(INTENT_ONMAP_FROMADD, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmap_activity);

		// init map engine
		mMultiMapView = (MultiMapView) findViewById(R.id.id_multimap);
		// The source number set here decides, at every draw, which of the three renderers paints
		// the overlays; the others return early.
		mMultiMapView.setMapsource(SysUtils.getInstance().mapsource);

		initMapEngin();
		mTipInfo = (TipInfoView) findViewById(R.id.id_tipinfoview);

		mZoom= (ZoomView) findViewById(R.id.id_zoomview);
		mScale = (TextView) findViewById(R.id.id_map_scalebar);
		tv_center_lonlat = (TextView) findViewById(R.id.tv_center_lonlat);
		tv_centertolocal_distance = (TextView) findViewById(R.id.tv_centertolocal_distance);

		mLocal = (TextView) findViewById(R.id.btnlocal);
		iv_addpt = (Button) findViewById(R.id.iv_addpt);
		iv_navi = (Button) findViewById(R.id.iv_navi);
		iv_move = (Button) findViewById(R.id.iv_move);
		iv_addpttoline = (Button) findViewById(R.id.iv_addpttoline);

		//iv_add .addpttoline的按钮由分别调用onAddPtToLine， onAddPtToLine2 来保存修改数据库
		iv_navi.setOnClickListener(this);
		// Every action button starts hidden; the mode checks below turn on only the ones that mode
		// uses.
		iv_navi.setVisibility(View.GONE);

		iv_addpt.setOnClickListener(this);
		iv_addpt.setVisibility(View.GONE);

		iv_move.setOnClickListener(this);
		iv_move.setVisibility(View.GONE);

		iv_addpttoline.setOnClickListener(this);
		iv_addpttoline.setVisibility(View.GONE);

		mZoom.setOnClickListener(this);
		mTipInfo.setOnClickListener(this);
		mLocal.setOnClickListener(this);

		// Each flag keeps its field default of false when the extra is absent.
		_fromRoute = getIntent().getBooleanExtra(INTENT_ONMAP_FOROMROUTE, _fromRoute);
		_onlySelect = getIntent().getBooleanExtra(INTENT_ONMAP_ONLYSELECT, _onlySelect);
		_fromEdit = getIntent().getBooleanExtra(INTENT_ONMAP_FROMEDIT, _fromEdit);
		_fromAdd = getIntent().getBooleanExtra(INTENT_ONMAP_FROMADD, _fromAdd);

		findViewById(R.id.iv_addpttoline2).setVisibility(View.GONE);
		findViewById(R.id.iv_addpttoline2).setOnClickListener(this);
		// 是否进入路线编辑模式
		if(_fromRoute==true){
			showFullRoute();
			iv_navi.setVisibility(View.VISIBLE);
			iv_addpttoline.setVisibility(View.VISIBLE);
		}else if (_fromEdit == true && DBDataCenter.getInstance().makerEdit != null) {
			_makerEdit = DBDataCenter.getInstance().makerEdit;
			showFromEdit();
			iv_navi.setVisibility(View.VISIBLE);
			iv_move.setVisibility(View.VISIBLE);
		}else {
			String name = getIntent().getStringExtra(INTENT_ONMAP_NAME);
			LonLat ll = (LonLat) getIntent().getSerializableExtra(
					INTENT_ONMAP_LONLAT);
			// Falls back to the location kept by SysUtils when the intent carries none.
			if (ll==null)
				ll = SysUtils.getInstance().getLL();

			if (name == null)
				name = "";

			// An absent or invalid location leaves _OriginalPt null, so no pin, dashed line or tip
			// is shown.
			if (ll != null && ll.IsValid()) {
				NavFrameSDK.POIDescription pt = NavFrameSDK.getInstance()
						.new POIDescription();
				pt.name = name;
				pt.position.lon = ll.GetLon();
				pt.position.lat = ll.GetLat();

				mMultiMapView.setMapCenter(ll);
				// Same scale as showFromEdit and onLocal, so returning to the point always gives
				// the same view.
				mMultiMapView.setScale(100000);
				_OriginalPt = pt;

				popTipInfo2(pt); // show tip info
			}
		}
		// 是否为选点模式，添加点到路线
		if(_fromAdd==true){
			showFullRoute();
			_fromRoute = true;
			findViewById(R.id.iv_addpttoline2).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_addpttoline2).setFocusable(true);
			mTipInfo.hideBtn();
			mTipInfo.setVisibility(View.GONE);
		}

		// The scale text is shown only for sources 1000 and 1001.
		if (SysUtils.getInstance().mapsource != 1000
				&& SysUtils.getInstance().mapsource != 1001)
			mScale.setVisibility(View.GONE);


		// Edit mode never pops the POI tip, so taps do not cover the marker being moved.
		if(_fromEdit) {
			mMultiMapView.mMapViewS.setNeedPopTipInfo(false);
			mTipInfo.setVisibility(View.GONE);
		}

		// Plain point mode: shows iv_addpt, which opens the marker screen through onTipname, and
		// turns off automatic tip popups.
		if(!_fromEdit&&!_fromRoute&&!_onlySelect&&!_fromAdd){
			iv_addpt.setVisibility(View.VISIBLE);
			mMultiMapView.mMapViewS.setNeedPopTipInfo(false);
			mTipInfo.setVisibility(View.GONE);
		}
	}
	/**
	 * Centers on the edited marker and rebuilds _OriginalPt from its name and position; onLocal
	 * calls it again so the reset point follows any onMove change.
	 */
	private void showFromEdit(){
		// map center also on pt
		LonLat ll = _makerEdit.getLL();

		NavFrameSDK.POIDescription pt = NavFrameSDK.getInstance().new POIDescription();
		pt.name = _makerEdit.getName();
		pt.position.lon = ll.GetLon();
		pt.position.lat = ll.GetLat();
		
		mMultiMapView.setMapCenter(ll);
		mMultiMapView.setScale(100000);	
		updateMapView();
		_OriginalPt = pt;
	}
	/*
	 * 显示整条路线及起末点
	 */
	boolean _isFirst =true;
	/**
	 * Reads the shown route, puts its name in the center label, hides the locate button and tip,
	 * and writes the total leg length to the distance label.
	 */
	private void showFullRoute(){
		mRouteShow = DBDataCenter.getInstance().routeShow;
		tv_center_lonlat.setText(mRouteShow.getName());
		mLocal.setVisibility(View.GONE);

		//隐藏兴趣点展示框
		mTipInfo.setVisibility(View.GONE);

		// A missing list becomes an empty one so the size check and later adds work; such a route
		// shows length 0.
		if (mRouteShow.waypointList == null) {
			mRouteShow.waypointList = new ArrayList<WayPoint>();
		}
		int pSize = mRouteShow.waypointList.size();
		if (mRouteShow != null && pSize >= 1) {
			if(SysUtils.getInstance().mapsource == 1000) {
				if(_isFirst){
					DBDataCenter.getInstance().showFullRoute(mRouteShow.waypointList);
				}
				_isFirst = false;
			}else {
				// Other sources center on the last waypoint, which after an add is the point just
				// added.
				WayPoint endPt = mRouteShow.waypointList.get(pSize - 1);
				LonLat ll = endPt.getLL();
				mMultiMapView.setMapCenter(ll);
			}

			// The total is the sum of straight distances between consecutive points, each
			// truncated to int before adding: legs of 120.7 and 80.9 give 120 + 80 = 200.
			int length = 0;
			for (int i = 1; i < pSize; i++) {
				LonLat ll_1 = mRouteShow.waypointList.get(i - 1).getLL();
				LonLat ll_2 = mRouteShow.waypointList.get(i).getLL();
				int len = (int) Start.getInstance().MapKit().getDistance(ll_1, ll_2);
				length = length + len;
			}
			// Joins the two parts that getDistanceStr returns into one label.
			String lengthStr[] = SysUtils.getInstance().getDistanceStr(length);
			tv_centertolocal_distance.setText(lengthStr[0] + lengthStr[1]);
		}else {
			String lengthStr[] = SysUtils.getInstance().getDistanceStr(0);
			tv_centertolocal_distance.setText(lengthStr[0] + lengthStr[1]);
		}

	}
	private void updateMapView() {
		mMultiMapView.updateMap();
	}

	// change zoom button
	private void finishUpdatedMapView() {
		if (mMultiMapView.getMapsource() != 1000) {
			mZoom.updateState(0);
		}else {
			mZoom.updateState();
		}

		String scaleStr = mMultiMapView.getScaleString();
		mScale.setText(scaleStr);

		// Route and add modes keep the route name and total length in these labels, so nothing
		// below may overwrite them.
		if(_fromRoute ==true)
			return;

		if (_OriginalPt == null)
			return;

		LonLat ll = mMultiMapView.getMapCenter();
		// The view's center is GCJ-02 when isgcj02 is set; it is turned into WGS-84 to match
		// _OriginalPt before measuring.
		if (mMultiMapView.isgcj02) {
			ll = Utils.gcj02towgs84(ll.GetLon(), ll.GetLat());
		}
		LonLat _OriginalPtll = new LonLat(_OriginalPt.position.lon, _OriginalPt.position.lat);
		int distance = (int) Start.getInstance().MapKit().getDistance(ll, _OriginalPtll);
		// Within 2 distance units the center counts as on the point: the label shows the point's
		// own coordinates and a distance of 0, so a small drift after panning back still reads as
		// the point.
		if (distance < 2) {
			tv_center_lonlat.setText(SysUtils.getInstance().getLLStr(_OriginalPtll));
			String distanceStr[] = SysUtils.getInstance().getDistanceStr(0);
			tv_centertolocal_distance.setText(distanceStr[0] + distanceStr[1]);
		} else {
			tv_center_lonlat.setText(SysUtils.getInstance().getLLStr(ll));
			String distanceStr[] = SysUtils.getInstance().getDistanceStr(distance);
			tv_centertolocal_distance.setText(distanceStr[0] + distanceStr[1]);
		}

	}

	/**
	 * Writes the possibly moved marker back before closing so the caller sees onMove's change;
	 * outside edit mode this writes null.
	 */
	public void onReturnClick(View v){
		DBDataCenter.getInstance().makerEdit = _makerEdit;
		finish();
	}

	@Override
	public void onClick(View v) {
		// iv_addpt shares onTipname with the tip's name button; the iv_addpttoline2 case falls
		// into a default that does nothing.
		switch (v.getId()) {
			case R.id.btnzoomin:
				onZoomIn();
				break;
			case R.id.btnzoomout:
				onZoomOut();
				break;
			case R.id.btnlocal:
				onLocal();
				break;
			case R.id.iv_navi:
				onNavi();
				break;
			case R.id.btnTipcar:
				onTipcar();
				break;
			case R.id.btnTipman:
				onTipman();
				break;
			case R.id.btnTipname:
				onTipname();
				break;
			case R.id.iv_addpt:
				onTipname();
				break;
			case R.id.iv_move:
				onMove();
				break;
			case R.id.iv_addpttoline:
				onAddPtToLine();
				break;
			case R.id.iv_addpttoline2:
				onAddPtToLine2();
			default:
				break;
		}
	}

	/*
	 * 将当前地图中心点添加到路线中
	 */
	void onAddPtToLine2(){
		// The limit check is size > 300, so a route holding exactly 300 points still accepts one
		// more and reaches 301.
		if (mRouteShow.waypointList.size() > 300) {
			Toast.makeText(DMapActivity.this, getString(R.string.hxzdkybc) + "300" + getString(R.string.ghd),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The new point is the map center, turned into WGS-84 when the view is GCJ-02; waypoints
		// are kept in WGS-84 and converted back when drawn.
		LonLat _curLL = mMultiMapView.getMapCenter();
		if (mMultiMapView.isgcj02) {
			_curLL = Utils.gcj02towgs84(_curLL.GetLon(), _curLL.GetLat());
		}

		WayPoint wp = DBDataCenter.getInstance().createNewWayPoint(_curLL);
		wp.setId(null);// 先清除id，根据自动生成id是否>0，从而判断是否已保存过这个Marker
		wp.setType(0);
		wp.setRouteid(mRouteShow.getId());

		// The id returned by saveWayPoint goes on the point before it is appended to the route's
		// id string.
		wp.setId(DBDataCenter.getInstance().saveWayPoint(wp));

		// The route keeps its order as ids joined by '-': an empty string plus id 7 gives "7",
		// then adding 9 gives "7-9". The in-memory list is appended as well so both stay in step
		// before saveRoute.
		String s_wp = mRouteShow.getWaypoint();
		if (s_wp.length() < 1) {
			s_wp = s_wp + wp.getId();
		} else {
			s_wp = s_wp + "-" + wp.getId();
		}

		mRouteShow.setWaypoint(s_wp);
		mRouteShow.waypointList.add(wp); // 存放当前路线中存在的waypoint
		DBDataCenter.getInstance().saveRoute(mRouteShow);

		// Result 123 tells the caller the route changed; onAddPtToLine sets no result.
		setResult(123);
		// Recomputes the total length, then keeps the view on the added point and redraws.
		showFullRoute();
		mMultiMapView.setMapCenter(_curLL);
		updateMapView();
	}

	/*
	 * 将当前地图中心点添加到路线中
	 */
	void onAddPtToLine() {
		// Same steps as onAddPtToLine2, used from route mode's own add button, without setting a
		// result code.
		if (mRouteShow.waypointList.size() > 300) {
			Toast.makeText(DMapActivity.this, getString(R.string.hxzdkybc) + "300" + getString(R.string.ghd),
					Toast.LENGTH_SHORT).show();
			return;
		}

		LonLat _curLL = mMultiMapView.getMapCenter();
		if (mMultiMapView.isgcj02) {
			_curLL = Utils.gcj02towgs84(_curLL.GetLon(), _curLL.GetLat());
		}

		WayPoint wp = DBDataCenter.getInstance().createNewWayPoint(_curLL);
		wp.setId(null);// 先清除id，根据自动生成id是否>0，从而判断是否已保存过这个Marker
		wp.setType(0);
		wp.setRouteid(mRouteShow.getId());

		wp.setId(DBDataCenter.getInstance().saveWayPoint(wp));

		String s_wp = mRouteShow.getWaypoint();
		if (s_wp.length() < 1) {
			s_wp = s_wp + wp.getId();
		} else {
			s_wp = s_wp + "-" + wp.getId();
		}

		mRouteShow.setWaypoint(s_wp);
		mRouteShow.waypointList.add(wp); // 存放当前路线中存在的waypoint
		DBDataCenter.getInstance().saveRoute(mRouteShow);

		showFullRoute();
		mMultiMapView.setMapCenter(_curLL);
		updateMapView();
	}

	/**
	 * Moves the edited marker to the map center in memory only; no database write happens here.
	 * The change reaches DBDataCenter.makerEdit only through onReturnClick, and _OriginalPt
	 * follows so the line and distance start from the new spot.
	 */
	void onMove() {
		LonLat ll = mMultiMapView.getMapCenter();
		if (mMultiMapView.isgcj02) {
			ll = Utils.gcj02towgs84(ll.GetLon(), ll.GetLat());
		}
		_makerEdit.setLL(ll);

		NavFrameSDK.POIDescription pt = NavFrameSDK.getInstance()
				.new POIDescription();
		pt.name = _makerEdit.getName();
		pt.position.lon = ll.GetLon();
		pt.position.lat = ll.GetLat();
		
		_OriginalPt = pt;
		updateMapView();
	}

	/*
	 * 开始导航
	 */
	void onNavi() {
		// In route mode every path shows a dialog with code 12, which onDialogButtonClick turns
		// into route navigation; an active route or track navigation only changes the wording to a
		// replace prompt.
		if(_fromRoute) { //如果是从路线显示进入地图，则提示要不要导航全程
			//检查之前是否有路线或标记导航，如有则提示先取消
			if (DBDataCenter.getInstance().routeNavi != null) {
				new AlertDialog(DMapActivity.this, "", "确定终止当前航线导航，然后按新航线导航？", true, 12, DMapActivity.this)
						.show();
				return;
			}else if(DBDataCenter.getInstance().wayTrailNavi!=null){
				new AlertDialog(DMapActivity.this, "", "确定终止当前航迹导航，然后按航线导航？", true, 12, DMapActivity.this)
						.show();
				return;
			}else{
				new AlertDialog(DMapActivity.this, "", getString(R.string.to_naviline), true, 12, DMapActivity.this)
						.show();
			}
		} else {
			// Reads the shared makerEdit, which onTipname may have replaced, not _makerEdit; with
			// none set the button does nothing.
			WayPoint wp = DBDataCenter.getInstance().makerEdit;
			if (wp == null)
				return;

			if (DBDataCenter.getInstance().routeNavi != null) {
				new AlertDialog(DMapActivity.this, "", getString(R.string.qstopdest)
						+ wp.getName() + "？", true, 11, DMapActivity.this)
						.show();
				return;
			}else if(DBDataCenter.getInstance().wayTrailNavi!=null){
				new AlertDialog(DMapActivity.this, "", getString(R.string.qstopdest_line)
						+ wp.getName() + "？", true, 11, DMapActivity.this)
						.show();
				return;
			}

			new AlertDialog(DMapActivity.this, "", getString(R.string.to_navi) + wp.getName()
					+ "？", true, 11, DMapActivity.this).show();
		}
	}

	/**
	 * The redraw makes the active renderer post 607, which refreshes the zoom buttons and scale
	 * for the new level.
	 */
	void onZoomIn() {
		mMultiMapView.zoomIn();
		updateMapView();
	}

	void onZoomOut() {
		mMultiMapView.zoomOut();
		updateMapView();
	}

	/**
	 * Returns to _OriginalPt at scale 100000, ignoring quick repeat taps; in edit mode
	 * showFromEdit first rebuilds _OriginalPt from the marker.
	 */
	void onLocal() {
		if (Utils.isFastDoubleClick()) {
			return;
		}

		if (_fromEdit == true && _makerEdit != null) {
			showFromEdit();
		}

		if (_OriginalPt == null)
			return;

		LonLat ll_local = new LonLat(_OriginalPt.position.lon,
				_OriginalPt.position.lat);

		mMultiMapView.setScale(100000);
		mMultiMapView.setMapCenter(ll_local);
		mMultiMapView.updateMap();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes without writing makerEdit back, unlike onReturnClick. Volume keys zoom only
		// on the 240x320 layout but are consumed on every layout, so they never reach the system
		// here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if(_fromAdd)
				onAddPtToLine2();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (SysUtils.getInstance().is240x320) {
				onZoomIn();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (SysUtils.getInstance().is240x320) {
				onZoomOut();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Arrow keys pan the map 5 units per press, hide the tip and consume the key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			mMultiMapView.moveMap(0, -5);
			mTipInfo.setVisibility(View.GONE);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mMultiMapView.moveMap(0, 5);
			mTipInfo.setVisibility(View.GONE);
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mMultiMapView.moveMap(-5, 0);
			mTipInfo.setVisibility(View.GONE);
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mMultiMapView.moveMap(5, 0);
			mTipInfo.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void onTipcar() {
		if (Utils.isFastDoubleClick()) {
			return;
		}

		NavFrameSDK.POIDescription pt = mTipInfo.getData();
		if (pt == null)
			return;
	}

	/**
	 * Opens MarkerPointActivity for the point in the tip, or does nothing in select-only mode.
	 */
	void onTipname() {
		if (Utils.isFastDoubleClick()) {
			return;
		}

		NavFrameSDK.POIDescription pt = mTipInfo.getData();
		if (pt == null)
			return;

		if (_onlySelect) {
			return;
		}

		// If the tip sits exactly on the edited marker, the existing makerEdit is reused;
		// otherwise a new WayPoint built from the tip replaces DBDataCenter.makerEdit before
		// opening.
		if(_makerEdit !=null && _makerEdit.getLL().IsSame(pt.position.lon,pt.position.lat)) {
			startActivityForResult(MarkerPointActivity.createIntentNoMenu(DMapActivity.this), 0);//不添加右上角三点按钮的跳转
		}else {
			DBDataCenter.getInstance().makerEdit = new WayPoint(pt);
			startActivityForResult(MarkerPointActivity.createIntentNoMenu(DMapActivity.this), 0);//不添加右上角三点按钮的跳转
		}

	}

	void onTipman() {
		if (Utils.isFastDoubleClick()) {
			return;
		}

		NavFrameSDK.POIDescription pt = mTipInfo.getData();
		if (pt == null)
			return;
	}

	@Override
	public void doubleClick(LonLat llgcj) {
	}

	@Override
	public void longPress(LonLat llgcj) {
		// A long press hides the tip.
		mTipInfo.setVisibility(View.GONE);
	}

	@Override
	public void singleClick(LonLat llgcj, Point pt) {

	}

	/**
	 * Tip popups from the map are ignored while a route is shown or points are being added, and
	 * the tip's action buttons stay hidden.
	 */
	@Override
	public void popTipInfo(NavFrameSDK.POIDescription pt) {
		if (!_fromRoute && !_fromAdd) {
			mTipInfo.hideBtn();
			mTipInfo.setData(pt);
		}
	}

	/**
	 * Shows a WGS-84 point in the tip by converting a copy to GCJ-02, leaving the caller's point
	 * unchanged so it can still serve as _OriginalPt.
	 */
	void popTipInfo2(NavFrameSDK.POIDescription pt) {
		if(pt==null) {
			return;
		}

		if(_fromAdd==true){
			return;
		}

		NavFrameSDK.POIDescription _pt = NavFrameSDK.getInstance().new POIDescription();
		_pt.name =pt.name;
		LonLat ll_wgs84 = new LonLat(pt.position.lon,pt.position.lat);
		LonLat ll_gcj =Utils.wgs84togcj02(ll_wgs84.GetLon(),ll_wgs84.GetLat());
		_pt.position.lon=ll_gcj.GetLon();
		_pt.position.lat=ll_gcj.GetLat();

		mTipInfo.hideBtn();
		mTipInfo.setData(_pt);
	}

	@Override
	public void moveMap(boolean start) {
		// Hides the tip as soon as a pan starts.
		if (start)
			mTipInfo.setVisibility(View.GONE);
	}

	@Override
	public void touchUp() {
	}

	/**
	 * Called by MapViewS during its draw and acts only for source 1000; LL2XY results are
	 * multiplied by scale to reach canvas pixels. Map settings and compass are painted first, then
	 * the dashed line and pin outside route mode, then the route or the edited marker on top.
	 */
	@Override
	public void drawOverlay(Canvas canvas, float scale) {
		if (mMultiMapView.getMapsource() != 1000)
			return;

		// draw compass
		MapSetInfo.getInstance().draw(this, canvas, scale, mMultiMapView.mMapViewS);

		mCompass.draw(this, canvas, scale, scale);
		if (_fromRoute != true) {
			// draw line
			drawLineOri2Center(canvas, scale, mMultiMapView.mMapViewS);
			drawOriginalPt(canvas, scale);
		}

		if(_fromRoute == true){
			drawRoute(canvas, scale);
		}else{
			drawMarker(canvas, scale);
		}

		// Label updates are posted to the handler rather than run inside the draw.
		mHandler.sendEmptyMessage(607);
	}
	

	
	/**
	 * Reads DBDataCenter.routeShow, which showFullRoute also copied into mRouteShow. Two passes
	 * make every label box paint over all the segments: first the dashed blue segments, then for
	 * points in view a translucent red box with the white name.
	 */
	private void drawRoute(Canvas canvas,float scale) {
		
		//draw line
		DashPathEffect pathEffect = new DashPathEffect(new float[]{5,5,5,5},1); 
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		paint.setAntiAlias(true);
		paint.setPathEffect(pathEffect);
		
		int size = DBDataCenter.getInstance().routeShow.waypointList.size();
		Point pt_last = null;
		for(int i=0;i<size;i++) {
			WayPoint wp = DBDataCenter.getInstance().routeShow.waypointList.get(i);
			LonLat ll = wp.getLL();
			// Stored points are WGS-84 and are converted to GCJ-02 before projecting, as for all
			// source 1000 drawing.
			ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
			Point pt = Start.getInstance().MapKit().LL2XY(ll);
			// Segment i joins points i-1 and i, so n points give n-1 segments and a single point
			// draws none.
			if(i>0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.parseColor("#AA0000FF"));
				canvas.drawLine(pt_last.x*scale, pt_last.y*scale, pt.x*scale, pt.y*scale, paint);
			}
			pt_last = pt;
		}
		//draw text
		
		for(int i=0;i<size;i++) {
			WayPoint wp = DBDataCenter.getInstance().routeShow.waypointList.get(i);
			LonLat ll = wp.getLL();
			ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
			Point pt = Start.getInstance().MapKit().LL2XY(ll);
			// Only labels are skipped for points out of view; segments are drawn regardless, so a
			// line crossing the view still shows.
			if(!mMultiMapView.mMapViewS.isInMapRegion(ll)) {
				continue;
			}
			
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#AAFF0000"));
			paint.setTextSize(16);
			int b = 16;
			if(SysUtils.getInstance().is240x320) {
				paint.setTextSize(11);
				b = 8;
			}
			String name = wp.getName();
			float len = paint.measureText(name);
			float h = paint.getTextSize();
			// On small screens a short or empty name still gets a box at least 10 wide.
			if(SysUtils.getInstance().is240x320 && len<10) len = 10;
			// The box is len wide centered on the point and 2*b tall: a 40-pixel name at text size
			// 16 spans x-20 to x+20 and y-16 to y+16.
			canvas.drawRect((pt.x)*scale-len/2, (pt.y)*scale-b, (pt.x)*scale+len/2, (pt.y)*scale+b, paint);
			paint.setColor(0xffffffff);
			paint.setFakeBoldText(true);
			canvas.drawText(name,(pt.x)*scale-len/2, (pt.y)*scale+4, paint);
		}
	}

	/**
	 * Draws the edited marker's type icon centered on its position with its name, cut to 13
	 * characters, beside it; nothing is drawn when the marker is out of view.
	 */
	private void drawMarker(Canvas canvas,float scale) {

		if (_makerEdit == null) {
			return;
		}

		WayPoint wp = _makerEdit;
        LonLat ll = wp.getLL();
			ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
			if(!mMultiMapView.mMapViewS.isInMapRegion(ll)) {
				return;
			}
			int icon = wp.getTypeIcon();
			Bitmap bm = ((BitmapDrawable) getResources().getDrawable(icon)).getBitmap();
			Point pt = Start.getInstance().MapKit().LL2XY(ll);
			int p_x = (int) ((pt.x)*scale - bm.getWidth()/2);
			int p_y = (int) ((pt.y)*scale - bm.getHeight()/2);
			canvas.drawBitmap(bm, p_x, p_y ,null);

			Paint p = new Paint();
            p.reset();
            int b = 32;
            p.setTextSize(13);
            if(SysUtils.getInstance().is240x320) {
                p.setTextSize(11);
                b = 16;
            }

            p.setColor(Color.BLUE);
            p.setFakeBoldText(true);
            p.setAntiAlias(true);
            p.setAlpha(220);
            p.setUnderlineText(true);
            String mark = wp.getName();
            if(mark.length()>13) mark = wp.getName().substring(0,13);
            // The label starts 2 pixels inside the icon's right edge, with its baseline b (32, or
            // 16 on 240x320) below the icon's top.
            canvas.drawText(mark, p_x+bm.getWidth()-2, p_y+b, p);
	}
	
	/**
	 * Dashed gray line from _OriginalPt to the map center, skipped unless the lon/lat segment
	 * crosses the visible region. The pixel ends then go to Utils.revisePt with the map size, and
	 * when it returns false the path stays empty and drawPath draws nothing.
	 */
	public void drawLineOri2Center(Canvas canvas,float scale,MapViewS mapView) {
		if(_OriginalPt == null) {
			return;
		}
		
		int width = mapView._mapWidth;
		int height = mapView._mapHeight;

		LonLat ll_ori = new LonLat(_OriginalPt.position.lon, _OriginalPt.position.lat);
		ll_ori = Utils.wgs84togcj02(ll_ori.GetLon(), ll_ori.GetLat());
		// The center here comes from MapKit, while the other two renderers read
		// mMultiMapView.getMapCenter.
		LonLat ll_center = Start.getInstance().MapKit().getMapCenter();
		//check in rect
		double[] rect = mapView.getMapRegion();
		double[] line = new double[4];
		line[0] = ll_ori.GetLon();
		line[1] = ll_ori.GetLat();
		line[2] = ll_center.GetLon();
		line[3] = ll_center.GetLat();
		if(!Utils.isLineIntersectRectangle(rect, line)) {
			return;
		}

		DashPathEffect pathEffect = new DashPathEffect(new float[]{20,10,5,10},0); 
		Paint paint = new Paint();
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        paint.setPathEffect(pathEffect);
        Path path = new Path();
        
        Point pt_t = Start.getInstance().MapKit().LL2XY(ll_ori);
        
		Point p = Start.getInstance().MapKit().LL2XY(ll_center);
		int[] pl = new int[4];
		pl[0] = pt_t.x;
		pl[1] = pt_t.y;
		pl[2] = p.x;
		pl[3] = p.y;
		if(Utils.revisePt(pl, width, height)) {
			path.moveTo(pl[0]*scale, pl[1]*scale);
			path.lineTo(pl[2]*scale, pl[3]*scale);
		}
        
		canvas.drawPath(path, paint);
	}
	
	/**
	 * The pin's bottom center sits on the point (x less half the width, y less the full height),
	 * unlike the marker icon, which is centered.
	 */
	void drawOriginalPt(Canvas canvas,float scale) {
		
		if(_OriginalPt == null) {
			return;
		}
		
		LonLat ll = new LonLat(_OriginalPt.position.lon, _OriginalPt.position.lat);
		ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
		if(!mMultiMapView.mMapViewS.isInMapRegion(ll)) {
			return;
		}
			
		Bitmap bm3d = ((BitmapDrawable) getResources().getDrawable(R.drawable.map_marker2)).getBitmap();
		Point pt = Start.getInstance().MapKit().LL2XY(ll);
		int x = (int) (pt.x*scale-bm3d.getWidth()/2);
		int y = (int) (pt.y*scale-bm3d.getHeight());
		canvas.drawBitmap(bm3d, x, y,null);
	}
	
	/**
	 * A negative answer does nothing. Code 11 makes makerEdit the sole navigation target, clearing
	 * route and track navigation and the current path, and returns 106; with no makerEdit the
	 * screen stays open. Code 12 makes the shown route the target from its first point, starts
	 * route navigation and returns 124.
	 */
	@Override
	public void onDialogButtonClick(int requestCode, boolean isPositive) {
		if (!isPositive) {
			return;
		}
		if (requestCode == 11) {
			//单点规划
			WayPoint wp = DBDataCenter.getInstance().makerEdit;
			if (wp != null) {
				DBDataCenter.getInstance().routeNavi = null;
				DBDataCenter.getInstance().wayTrailNavi = null;
				Start.getInstance().setHavePath(false);
				DBDataCenter.getInstance().makerNavi = wp;
				setResult(106);
				finish();
			}
		} else if(requestCode == 12) {
			//路线导航
			DBDataCenter.getInstance().makerNavi =null;
			DBDataCenter.getInstance().wayTrailNavi =null;
			Start.getInstance().setHavePath(false);
			DBDataCenter.getInstance().routeNavi = DBDataCenter.getInstance().routeShow;
			DBDataCenter.getInstance().routeNaviIndex = 0; //从第一个点开始导航
			SysUtils.getInstance().startRouteNavi();
			setResult(124);
			finish();
		}
	}

	/**
	 * Created with the looper of the constructing thread, so draw code can post 603 to redraw or
	 * 607 to refresh the labels and have the work run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 603:
				updateMapView();
				break;
			case 607:
				finishUpdatedMapView();
				break;
			}
		};
	};

	/**
	 * One compass instance is drawn by all three renderers.
	 */
	Compass mCompass = new Compass();
	/**
	 * Map callbacks for the osmdroid and mapsforge views; only singleClick acts, storing the
	 * tapped pixel in _tipPoint and looking up nearby POIs.
	 */
	MapListener mapListener = new MapListener() {

		@Override
		public void longPress(Point pt) {
			if (pt == null)
				return;			
		}

		@Override
		public void doubleClick(Point pt) {
			if (pt == null)
				return;
		}

		@Override
		public void singleClick(Point pt) {
			if (pt == null)
				return;
			_tipPoint = pt;
			resetTipInfo2(true);
		}

		@Override
		public void moveMap() {

		}

		@Override
		public void touchUp() {
		}

		@Override
		public boolean onScroll(ScrollEvent event) {
			return true;
		}

		@Override
		public boolean onZoom(ZoomEvent event) {
			return false;
		}
	};
	
	/**
	 * Turns _tipPoint into lon/lat with the mapsforge projection for source 1001 or the osmdroid
	 * projection otherwise, derives both WGS-84 and GCJ-02 forms, and when selectPOI is set shows
	 * the first POI found near the GCJ-02 point. Edit, add and route modes return early.
	 */
	void resetTipInfo2(boolean selectPOI) {
		if (_tipPoint == null)
			return;

		if (_fromEdit || _fromAdd ||_fromRoute)
			return;

		LonLat ll = null;

		if (SysUtils.getInstance().mapsource == 1001) {
			LatLong ll2 = mMultiMapView.mapView.getMapViewProjection().fromPixels(_tipPoint.x, _tipPoint.y);
			ll = new LonLat(ll2.getLongitude(), ll2.getLatitude());
		} else {
			IGeoPoint ll2 = mMultiMapView.mMapViewOnline.getProjection().fromPixels(_tipPoint.x, _tipPoint.y);
			ll = new LonLat(ll2.getLongitude(), ll2.getLatitude());
		}

		LonLat llgcj = null;
		// The projected point is in the view's own system, so either way ll ends as WGS-84 and
		// llgcj as GCJ-02.
		if (mMultiMapView.isgcj02) {
			LonLat llwgs = Utils.gcj02towgs84(ll.GetLon(), ll.GetLat());
			llgcj = ll;
			ll = llwgs;
		} else {
			llgcj = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
		}

		// 默认选中回复的第一个兴趣点
		if (selectPOI) {
			// The list is stored on MapKit, replacing any earlier one; an empty list leaves the
			// tip's previous data in place.
			Start.getInstance().MapKit().mTipPoiList = Start.getInstance().MapKit().getNearPoi(llgcj, true);
			if (Start.getInstance().MapKit().mTipPoiList.size() > 0) {
				NavFrameSDK.POIDescription pt = Start.getInstance().MapKit().mTipPoiList.get(0);
				mTipInfo.setData(pt);
			}
		}

		// The tip keeps the WGS-84 position even when a POI was shown.
		mTipInfo.setLL(ll);

		if (mHandler != null)
			mHandler.sendEmptyMessage(2608);

		// Both views are invalidated so whichever is visible redraws its overlay.
		mMultiMapView.mMapViewOnline.invalidate();
		mMultiMapView.mapView.invalidate();
	}

	/**
	 * Pixel of the last single tap in view coordinates; null until the first tap, which makes
	 * resetTipInfo2 return at once.
	 */
	Point _tipPoint = null;

	@Override
	public void onDestroy() {
		// Releases the map views before the activity's own teardown.
		mMultiMapView.destroyMap();
		super.onDestroy();
	}

	private CustomPointOverlay mGisOverlay = null;

	/**
	 * osmdroid overlay that paints for every source except 1000 and 1001. It mirrors drawOverlay
	 * but projects with the online view's projection and checks visibility against the canvas
	 * size; stored points are converted to GCJ-02 only when isgcj02 is set.
	 */
	public class CustomPointOverlay extends Overlay {

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean arg2) {
			if (mMultiMapView.getMapsource() >= 1000
					&& mMultiMapView.getMapsource() <= 1001)
				return;

			// draw compass
			MapSetInfo.getInstance().draw2(DMapActivity.this, canvas, mapView);

			mCompass.draw2(DMapActivity.this, canvas, (int) mapView.getMapOrientation());
			if (_fromRoute != true) {
				// draw line
				drawLineOri2Center2(canvas);
				drawOriginalPt2(canvas);
			}
			if(_fromRoute){
				drawRoute2(canvas);
			}else{
				drawMarker2(canvas);
			}


			mHandler.sendEmptyMessage(607);
		}

		/**
		 * Reused buffer for the projected coordinates, so LL2XY allocates only the returned point.
		 */
		private final Point mMapCoordsProjected = new Point();

		/**
		 * Two-step osmdroid projection: lat/lon to projected pixels, then to screen pixels for the
		 * current view; latitude comes first in the call.
		 */
		Point LL2XY(LonLat ll) {
			Point pt = new Point();
			mMultiMapView.mMapViewOnline.getProjection().toProjectedPixels(ll.GetLat(), ll.GetLon(), mMapCoordsProjected);
			mMultiMapView.mMapViewOnline.getProjection().toPixelsFromProjected(mMapCoordsProjected, pt);

			return pt;
		}

		void drawRoute2(Canvas canvas) {

			if(DBDataCenter.getInstance().routeShow == null ||
					DBDataCenter.getInstance().routeShow.waypointList ==null){
				return;
			}

			//draw line
			DashPathEffect pathEffect = new DashPathEffect(new float[]{5,5,5,5},1);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			if(SysUtils.getInstance().is240x320)
				paint.setStrokeWidth(3);
			else
				paint.setStrokeWidth(8);
			paint.setAntiAlias(true);
			paint.setPathEffect(pathEffect);

			// Same two-pass layout as drawRoute, with a thinner 3-pixel stroke on 240x320.
			int size = DBDataCenter.getInstance().routeShow.waypointList.size();
			Point pt_last = null;
			for(int i=0;i<size;i++) {
				WayPoint wp = DBDataCenter.getInstance().routeShow.waypointList.get(i);
				LonLat ll = wp.getLL();
				if(mMultiMapView.isgcj02)
					ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());

				Point pt = LL2XY(ll);
				if(i>0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.parseColor("#AA0000FF"));
					canvas.drawLine(pt_last.x, pt_last.y, pt.x, pt.y, paint);
				}
				pt_last = pt;
			}

			//draw text
			for(int i=0;i<size;i++) {
				WayPoint wp = DBDataCenter.getInstance().routeShow.waypointList.get(i);
				LonLat ll = wp.getLL();
				if(mMultiMapView.isgcj02)
					ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());

				Point pt = LL2XY(ll);

				// Labels are skipped for points on or beyond the canvas edge; segments are not.
				if(pt.x<=0 || pt.x>=canvas.getWidth() || pt.y<=0 || pt.y>=canvas.getHeight())
					continue;

				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.parseColor("#AAFF0000"));
				int b = 16;
				if (SysUtils.getInstance().is240x320) {
					paint.setTextSize(10);
					b = 8;
				} else {
					paint.setTextSize(16);
				}
				String name = wp.getName();
				float len = paint.measureText(name);
				float h = paint.getTextSize();
				canvas.drawRect((pt.x) - len / 2, (pt.y - b), (pt.x) + len / 2, (pt.y + b), paint);
				paint.setColor(0xffffffff);
				paint.setFakeBoldText(true);
				canvas.drawText(name, (pt.x) - len / 2, (pt.y + 4), paint);
			}
		}

		void drawMarker2(Canvas canvas) {

			if (_makerEdit == null) {
				return;
			}

			WayPoint wp = _makerEdit;
			LonLat ll = wp.getLL();
			if(mMultiMapView.isgcj02)
				ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());

			Point pt = LL2XY(ll);
			if(pt.x<0 || pt.x>canvas.getWidth() || pt.y<0 || pt.y>canvas.getHeight())
				return;

			int icon = wp.getTypeIcon();
			Bitmap bm = ((BitmapDrawable) getResources().getDrawable(icon)).getBitmap();

			int p_x = (pt.x - bm.getWidth()/2);
			int p_y = (pt.y - bm.getHeight()/2);
			canvas.drawBitmap(bm, p_x, p_y ,null);

			Paint p = new Paint();
			p.reset();
			int b = 32;
			p.setTextSize(13);
			if(SysUtils.getInstance().is240x320) {
				p.setTextSize(11);
				b = 16;
			}

			p.setColor(Color.BLUE);
			p.setFakeBoldText(true);
			p.setAntiAlias(true);
			p.setAlpha(220);
			p.setUnderlineText(true);
			String mark = wp.getName();
			if(mark.length()>13) mark = wp.getName().substring(0,13);

			canvas.drawText(mark, p_x+bm.getWidth()-2, p_y+b, p);

		}
		void drawLineOri2Center2(Canvas canvas) {
			if(_OriginalPt == null) {
				return;
			}

			LonLat ll_ori = new LonLat(_OriginalPt.position.lon, _OriginalPt.position.lat);
			if(mMultiMapView.isgcj02)
				ll_ori = Utils.wgs84togcj02(ll_ori.GetLon(), ll_ori.GetLat());

			LonLat ll_center = mMultiMapView.getMapCenter();

			//check in rect
			org.osmdroid.util.BoundingBox rect = mMultiMapView.mMapViewOnline.getBoundingBox();
			// The rectangle is packed east, north, west, south for Utils.isLineIntersectRectangle,
			// the same order the mapsforge layer builds from its bounding box.
			double[] _rect = new double[4];
			_rect[0] = rect.getLonEast();
			_rect[1] = rect.getLatNorth();
			_rect[2] = rect.getLonWest();
			_rect[3] = rect.getLatSouth();
			double[] line = new double[4];
			line[0] = ll_ori.GetLon();
			line[1] = ll_ori.GetLat();
			line[2] = ll_center.GetLon();
			line[3] = ll_center.GetLat();
			if(!Utils.isLineIntersectRectangle(_rect, line)) {
				return;
			}


			DashPathEffect pathEffect = new DashPathEffect(new float[]{20,10,5,10},0);
			Paint paint = new Paint();
			paint.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(Color.GRAY);
			paint.setAntiAlias(true);
			paint.setPathEffect(pathEffect);
			Path path = new Path();

			Point pt_t = LL2XY(ll_ori);
			Point p = LL2XY(ll_center);

			int[] pl = new int[4];
			pl[0] = pt_t.x;
			pl[1] = pt_t.y;
			pl[2] = p.x;
			pl[3] = p.y;
			// The canvas size bounds the line here, where drawLineOri2Center uses the MapViewS map
			// size.
			if (Utils.revisePt(pl, canvas.getWidth(), canvas.getHeight())) {
				path.moveTo(pl[0], pl[1]);
				path.lineTo(pl[2], pl[3]);
			}

			canvas.drawPath(path, paint);
		}

		void drawOriginalPt2(Canvas canvas) {

			if(_OriginalPt == null) {
				return;
			}

			LonLat ll = new LonLat(_OriginalPt.position.lon, _OriginalPt.position.lat);
			if(mMultiMapView.isgcj02)
				ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
			Point pt = LL2XY(ll);

			Bitmap bm3d = ((BitmapDrawable) getResources().getDrawable(R.drawable.map_marker2)).getBitmap();

			// Visibility is tested on the pin's top-left corner, not its anchor point.
			int x = (int) (pt.x-bm3d.getWidth()/2);
			int y = (int) (pt.y-bm3d.getHeight());
			if(x<=0 || x>=canvas.getWidth() || y<=0 || y>=canvas.getHeight()) {
				return;
			}
			canvas.drawBitmap(bm3d, x, y,null);
		}

	}
	
	MapsforgeLayer mapsforgeLayer = new MapsforgeLayer();
	/**
	 * Mapsforge layer that paints the same overlays for source 1001, using stored points as-is
	 * with no GCJ-02 conversion. draw saves the bounding box, zoom level, canvas and top-left
	 * pixel in fields that LL2XY and drawLineOri2Center3 read, so those helpers give correct
	 * results only during a draw.
	 */
	public class MapsforgeLayer extends Layer {

		@Override
		public synchronized void draw(BoundingBox bb, byte b, org.mapsforge.core.graphics.Canvas canvas, org.mapsforge.core.model.Point point) {

			if (mMultiMapView.getMapsource() != 1001)
				return;

			this.bb = bb;
			this.zoomLevel = b;
			this.canvas = canvas;
			this.topLeftPoint = point;

			MapSetInfo.getInstance().draw3(DMapActivity.this, canvas, bb, b, point, displayModel);
			mCompass.draw3(DMapActivity.this, canvas, 0, bb, b, point, displayModel);

			// Unwraps the mapsforge canvas to an android.graphics.Canvas so the Paint-based
			// helpers below can draw on it.
			Canvas cv = AndroidGraphicFactory.getCanvas(canvas);

			if (_fromRoute != true) {
				// draw line
				drawLineOri2Center3(cv);
				drawOriginalPt3(cv);
			}
			if(_fromRoute){
				drawRoute3(cv);
			}else{
				drawMarker3(cv);
			}
			mHandler.sendEmptyMessage(607);
		}

		org.mapsforge.core.graphics.Canvas canvas;
		org.mapsforge.core.model.Point topLeftPoint;
		byte zoomLevel;
		BoundingBox bb;

		/**
		 * Builds the world size in pixels for this zoom and tile size, then subtracts the top-left
		 * pixel from the Mercator pixel X and Y. Example: at zoom 0 with 256-pixel tiles the world
		 * is 256 wide, so longitude 0 and latitude 0 both land on 128 before the offset.
		 */
		Point LL2XY(LonLat ll) {
			long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());
			int p_x = (int) (MercatorProjection.longitudeToPixelX(ll.GetLon(), mapSize) - topLeftPoint.x);
			int p_y = (int) (MercatorProjection.latitudeToPixelY(ll.GetLat(), mapSize) - topLeftPoint.y);

			return new Point(p_x, p_y);
		}

		void drawRoute3(Canvas canvas) {

			//draw line
			if(DBDataCenter.getInstance().routeShow == null ||
					DBDataCenter.getInstance().routeShow.waypointList ==null){
				return;
			}

			DashPathEffect pathEffect = new DashPathEffect(new float[]{5,5,5,5},1);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			if(SysUtils.getInstance().is240x320)
				paint.setStrokeWidth(3);
			else
				paint.setStrokeWidth(8);
			paint.setAntiAlias(true);
			paint.setPathEffect(pathEffect);

			int size = DBDataCenter.getInstance().routeShow.waypointList.size();
			Point pt_last = null;
			for(int i=0;i<size;i++) {
				WayPoint wp = DBDataCenter.getInstance().routeShow.waypointList.get(i);
				LonLat ll = wp.getLL();
				Point pt = LL2XY(ll);
				if(i>0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.parseColor("#AA0000FF"));
					canvas.drawLine(pt_last.x, pt_last.y, pt.x, pt.y, paint);
				}
				pt_last = pt;
			}

			//draw text
			for(int i=0;i<size;i++) {
				WayPoint wp = DBDataCenter.getInstance().routeShow.waypointList.get(i);
				LonLat ll = wp.getLL();
				Point pt = LL2XY(ll);
				if(pt.x<=0 || pt.x>=canvas.getWidth() || pt.y<=0 || pt.y>=canvas.getHeight())
					continue;

				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.parseColor("#AAFF0000"));
				int b = 16;
				if(SysUtils.getInstance().is240x320) {
					paint.setTextSize(10);
					b = 8;
				}
				else
					paint.setTextSize(16);

				String name = wp.getName();
				float len = paint.measureText(name);
				float h = paint.getTextSize();
				canvas.drawRect((pt.x)-len/2, pt.y-b, (pt.x)+len/2, pt.y+b, paint);
				paint.setColor(0xffffffff);
				paint.setFakeBoldText(true);
				canvas.drawText(name,(pt.x)-len/2, (pt.y+4), paint);
			}
		}

		void drawMarker3(Canvas canvas) {

			if (_makerEdit == null) {
				return;
			}

			WayPoint wp = _makerEdit;
			LonLat ll = wp.getLL();

			Point pt = LL2XY(ll);
			if(pt.x<0 || pt.x>canvas.getWidth() || pt.y<0 || pt.y>canvas.getHeight())
				return;

			int icon = wp.getTypeIcon();
			Bitmap bm = ((BitmapDrawable) getResources().getDrawable(icon)).getBitmap();

			int p_x = (pt.x - bm.getWidth()/2);
			int p_y = (pt.y - bm.getHeight()/2);
			canvas.drawBitmap(bm, p_x, p_y ,null);

			Paint p = new Paint();
			p.reset();
			int b = 32;
			p.setTextSize(13);
			if(SysUtils.getInstance().is240x320) {
				p.setTextSize(11);
				b = 16;
			}

			p.setColor(Color.BLUE);
			p.setFakeBoldText(true);
			p.setAntiAlias(true);
			p.setAlpha(220);
			p.setUnderlineText(true);
			String mark = wp.getName();
			if(mark.length()>13) mark = wp.getName().substring(0,13);

			canvas.drawText(mark, p_x+bm.getWidth()-2, p_y+b, p);

		}

		void drawLineOri2Center3(Canvas canvas) {
			if(_OriginalPt == null) {
				return;
			}

			LonLat ll_ori = new LonLat(_OriginalPt.position.lon, _OriginalPt.position.lat);

			LonLat ll_center = mMultiMapView.getMapCenter();

			//check in rect

			double[] _rect = new double[4];
			// The bounding box fields give east, north, west, south in the order the intersection
			// test expects.
			_rect[0] = bb.maxLongitude;
			_rect[1] = bb.maxLatitude;
			_rect[2] = bb.minLongitude;
			_rect[3] = bb.minLatitude;
			double[] line = new double[4];
			line[0] = ll_ori.GetLon();
			line[1] = ll_ori.GetLat();
			line[2] = ll_center.GetLon();
			line[3] = ll_center.GetLat();
			if(!Utils.isLineIntersectRectangle(_rect, line)) {
				return;
			}


			DashPathEffect pathEffect = new DashPathEffect(new float[]{20,10,5,10},0);
			Paint paint = new Paint();
			paint.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(Color.GRAY);
			paint.setAntiAlias(true);
			paint.setPathEffect(pathEffect);
			Path path = new Path();

			Point pt_t = LL2XY(ll_ori);
			Point p = LL2XY(ll_center);

			int[] pl = new int[4];
			pl[0] = pt_t.x;
			pl[1] = pt_t.y;
			pl[2] = p.x;
			pl[3] = p.y;
			if (Utils.revisePt(pl, canvas.getWidth(), canvas.getHeight())) {
				path.moveTo(pl[0], pl[1]);
				path.lineTo(pl[2], pl[3]);
			}

			canvas.drawPath(path, paint);
		}

		void drawOriginalPt3(Canvas canvas) {

			if(_OriginalPt == null) {
				return;
			}

			LonLat ll = new LonLat(_OriginalPt.position.lon, _OriginalPt.position.lat);
			Point pt = LL2XY(ll);

			Bitmap bm3d = ((BitmapDrawable) getResources().getDrawable(R.drawable.map_marker2)).getBitmap();

			int x = (int) (pt.x-bm3d.getWidth()/2);
			int y = (int) (pt.y-bm3d.getHeight());
			if(x<=0 || x>=canvas.getWidth() || y<=0 || y>=canvas.getHeight()) {
				return;
			}
			canvas.drawBitmap(bm3d, x, y,null);
		}
	}
	
	/**
	 * Attaches the osmdroid overlay and the mapsforge layer and registers this activity and
	 * mapListener; each renderer returns early unless its source is active, so both can stay
	 * attached.
	 */
	private void initMapEngin() {
		mGisOverlay = new CustomPointOverlay();
		mMultiMapView.mMapViewOnline.getOverlays().add(mGisOverlay);		
		mMultiMapView.mapView.addLayer(mapsforgeLayer);
		mMultiMapView.setMapCallback(this, mapListener);
	}

}
