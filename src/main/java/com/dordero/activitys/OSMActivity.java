/*
 * Shows a map screen built on two map engines, osmdroid and mapsforge. onCreate first configures
 * the osmdroid MapView: a tile source chosen by _tileMode, compass, scale bar, GPS location,
 * rotation gestures, a grid refresh listener, demo marker, line and area overlays, and a custom
 * circle overlay. It then hides that view and calls intMapsforge, which shows the mapsforge view
 * rendering a local map file, with optional hill shading. The two views share the zoom buttons in
 * onClick. _tileMode and _geopoint carry the current tile choice and its home point between the
 * tile switchers, the recenter button and the demo overlays.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.TileSource.ArcgisMapsTileSource;
import com.dordero.TileSource.GGSRMapsTileSource;
import com.dordero.TileSource.GTSRMapsTileSource;
import com.dordero.TileSource.GaoDRMapsTileSource;
import com.dordero.TileSource.GoogleMapsTileSource;
import com.dordero.TileSource.GoogleSRMapsTileSource;
import com.dordero.TileSource.MicrosoftMapsTileSource;
import com.dordero.TileSource.OCMDGXGaoDRMapsTileSource;
import com.dordero.TileSource.OCMDGXMapsTileSource;
import com.dordero.TileSource.TXRMapsTileSource;
import com.dordero.TileSource.TiandituMapsTileSource;
import com.dordero.util.SomeDataMapManger;
import com.dordero.view.ZoomView;
import com.bhc.mapper.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tag;
import org.mapsforge.core.util.Parameters;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidPreferences;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.datastore.PointOfInterest;
import org.mapsforge.map.layer.GroupLayer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.hills.HillsRenderConfig;
import org.mapsforge.map.layer.hills.MemoryCachingHgtReaderTileSource;
import org.mapsforge.map.layer.hills.SimpleShadingAlgorithm;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.common.PreferencesFacade;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.cachemanager.CacheManager;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.gridlines.LatLonGridlineOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions;
import org.osmdroid.views.overlay.simplefastpoint.SimplePointTheme;

public class OSMActivity extends Activity implements View.OnClickListener{
	// 自定义点图层
	private CustomPointOverlay mGisOverlay = null;
	/**
	 * Index of the current tile choice. It starts at 3, which setTileMode1 treats as the offline
	 * branch. onClick increments it and setTileMode1 wraps anything above 3 to 0, so repeated taps
	 * cycle 3, 0, 1, 2, 3.
	 */
	private int _tileMode=3;
	/**
	 * Home point for recentering and the origin for the demo shapes. Every tile switch overwrites
	 * it. onCreate runs setTileMode1(3) before addMarker, addLine and addArea, so those shapes are
	 * built around the offline branch's point, not this initial value.
	 */
	private GeoPoint _geopoint=new GeoPoint(39.98625, 116.400025);
	/**
	 * 地图控制器
	 */
	private MapController mMapController;
	/**
	 * 地图视图
	 */
	private MapView mMapView;
	/**
	 * 你的位置
	 */
	private MyLocationNewOverlay mLocationOverlay;
	private CompassOverlay mCompassOverlay;
	private ScaleBarOverlay mScaleBarOverlay;
	private RotationGestureOverlay mRotationGestureOverlay;
	// 经纬度网格线图层
	private FolderOverlay activeLatLonGrid;
	private XmlRenderThemeStyleMenu renderThemeStyleMenu;
	
	/**
	 * Builds an explicit Intent that starts this activity from the caller's context.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, OSMActivity.class);
	}
	
	private ZoomView mZoom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载主界面
		setContentView(R.layout.osm_activity);
		// 获取控件
		mMapView = (MapView) findViewById(R.id.mapView);
		mZoom = (ZoomView) findViewById(R.id.id_zoomview);
		// The ZoomView and the two image buttons all report to this activity's onClick, which
		// dispatches on the view id.
		mZoom.setOnClickListener(this);
		findViewById(R.id.ibtn_local).setOnClickListener(this);
		findViewById(R.id.tv_tile).setOnClickListener(this);
		// tv_tile must be assigned before setTileMode1 runs, because every branch there calls
		// setText on it and would fail on a null field.
		tv_tile=(TextView)findViewById(R.id.tv_tile);
		//初始化瓦片地图
		setTileMode1(_tileMode);
		// Scales tiles by screen density so 256-pixel tiles keep a readable size on dense screens.
		mMapView.setTilesScaledToDpi(true);
		//指南针
		this.mCompassOverlay = new CompassOverlay(this,new InternalCompassOrientationProvider(this), this.mMapView);
		this.mMapView.getOverlays().add(this.mCompassOverlay);
		// Starts the orientation provider so the compass overlay receives heading updates.
		this.mCompassOverlay.enableCompass();
		//比例尺
		this.mScaleBarOverlay = new ScaleBarOverlay(mMapView);
		this.mMapView.getOverlays().add(this.mScaleBarOverlay);
		this.mScaleBarOverlay.setAlignBottom(true);
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts one density-independent pixel to real pixels, e.g. density 2.0 gives a 2-pixel
		// line.
		this.mScaleBarOverlay.setLineWidth(1*dm.density);
		this.mScaleBarOverlay.setMaxLength(0.85f);
		//MapView维护了自身的瓦片地图Layers,经由MapController间接地操作地图视图的显示状态
		//(如瓦片地图的显示,平移,缩放)
		mMapController = (MapController) mMapView.getController();
		//地图中心点
		mMapController.setCenter(_geopoint);
		//地图可缩放最大级别
		mMapView.setMaxZoomLevel(20);
		//地图可缩放最小级别
		mMapView.setMinZoomLevel(6);
		//地图缩放级别
		mMapController.setZoom(15);
		// The built-in zoom buttons are off because the ZoomView in the layout provides its own,
		// handled in onClick.
		mMapView.setBuiltInZoomControls(false);
		mMapView.setMultiTouchControls(true);
		mMapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// GPS-driven location overlay. enableMyLocation starts updates and onPause stops them;
		// initWnd decides whether the map follows the fix.
		mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(this),
				this.mMapView);
		this.mMapView.getOverlays().add(this.mLocationOverlay);
		this.mLocationOverlay.enableMyLocation();
		//旋转手势
		RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(this,mMapView);
		mRotationGestureOverlay.setEnabled(true);
		this.mMapView.getOverlays().add(mRotationGestureOverlay);
		//地图滚动和缩放时刷新经纬度网格线
		MapListener mapListener=new MapListener() {
			@Override
			public void singleClick(final Point selectedPoint) {
				if (selectedPoint == null)
					return;
			}
			@Override
			public void moveMap() {
				
			}
			@Override
			public void touchUp() {
			}
			@Override
			public void longPress(final Point selectedPoint) {
				if (selectedPoint == null)
					return;
			}
			@Override
			public void doubleClick(Point selectedPoint) {
				if (selectedPoint == null)
					return;
			}
			@Override
			public boolean onScroll(ScrollEvent event) {
				// A scroll changes the visible area, so the grid is rebuilt for it. Returning
				// false reports the event as not handled.
				updateGridlines();
				return false;
			}
			@Override
			public boolean onZoom(ZoomEvent event) {
				// Zoom changes grid spacing as well as extent, so the grid is rebuilt here too.
				updateGridlines();
				return false;
			}
		};
		this.mMapView.setMapListener(mapListener);
		// These are static fields and so apply to every LatLonGridlineOverlay in the process.
		// updateGridlines overwrites the three colours each time it builds a grid.
		LatLonGridlineOverlay.fontSizeDp = 16;
		LatLonGridlineOverlay.fontColor = Color.argb(255, 0, 255, 0);
		LatLonGridlineOverlay.backgroundColor = Color.BLACK;
		LatLonGridlineOverlay.lineColor = LatLonGridlineOverlay.fontColor;
		// Builds the first grid; it returns at once while _isShowGrid is false.
		updateGridlines();
		//添加maker
		addMarker();
		//添加线
		addLine();
		//添加面
		addArea();
		//自定义图层
		mGisOverlay = new CustomPointOverlay();
        // Added after the marker, line and area, so in osmdroid's list order the circle draws over
        // them.
        mMapView.getOverlays().add(mGisOverlay);
        //隐藏osmdroid 地图
        mMapView.setVisibility(android.view.View.GONE);
        // The osmdroid view was just set to GONE, so its recenter and tile buttons are hidden with
        // it. Only the shared zoom control stays visible.
        findViewById(R.id.ibtn_local).setVisibility(android.view.View.GONE);
        findViewById(R.id.tv_tile).setVisibility(android.view.View.GONE);
        // Must run after the layout is set, since it looks up the mapsforge view by id and makes
        // it visible.
        intMapsforge();
	}
	private TextView tv_tile;//切换瓦片地图
	
	/**
	 * Picks the tile source by index from osmdroid's registered list, wrapping to 0 when the index
	 * passes the end. For example, with 12 sources, mode 12 becomes 0. It labels the button "T"
	 * plus the index and resets to zoom 18 at a fixed point.
	 */
	private void setTileMode2(int mode) {
		if(mode>=TileSourceFactory.getTileSources().size())mode=0;
		_tileMode=mode;
		ITileSource ts=TileSourceFactory.getTileSources().get(mode);
		mMapView.setTileSource(ts);
		Toast.makeText(this, ts.name(), Toast.LENGTH_SHORT).show();
		
		tv_tile.setText("T"+mode);
		_geopoint=new GeoPoint(39.98625, 116.400025);
		mMapView.getController().setZoom(18);
		mMapView.getController().setCenter(_geopoint);
	}
	/**
	 * Four choices, 0 to 3; any mode above 3 wraps to 0. A negative mode is stored as is and falls
	 * to the default branch, so -1 shows MAPNIK while _tileMode stays -1. Each branch sets its own
	 * home point, and the shared tail centers on it.
	 */
	private void setTileMode1(int mode) {
		if(mode>3)mode=0;
		_tileMode=mode;
		{
			// Runs on every switch, including a switch back into mode 3, which calls
			// initmapViewData again afterwards.
			SomeDataMapManger.detach();
		}
		switch (mode) {
			case 1:// GoogleMapsZH
			{
				String Google_Maps_URL_CN = "http://mt0.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2";
				String Google_Maps_URL_CN1 = "http://mt1.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2";
				String Google_Maps_URL_CN2 = "http://mt2.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2";
				String Google_Maps_URL_CN3 = "http://mt3.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2";
				// Arguments are the source name, min zoom 2, max zoom 19, 256-pixel tiles, the
				// file ending, and several equivalent base URLs for the source to spread requests
				// over.
				GoogleMapsTileSource aGoogleMapsTileSource = new GoogleMapsTileSource("GoogleNormal", 2, 19,
						256, ".png", new String[] { Google_Maps_URL_CN, Google_Maps_URL_CN1,
						Google_Maps_URL_CN2, Google_Maps_URL_CN3 });
				mMapView.setTileSource(aGoogleMapsTileSource);
				_geopoint=new GeoPoint(39.98625, 116.400025);
				tv_tile.setText("T1");
				Toast.makeText(this, "GoogleMaps", Toast.LENGTH_SHORT).show();
				break;
			}
			case 2:// GoogleSatZH
			{
				String Google_SAT_URL_CN = "http://mt0.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2";
				String Google_SAT_URL_CN1 = "http://mt1.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2";
				String Google_SAT_URL_CN2 = "http://mt2.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2";
				String Google_SAT_URL_CN3 = "http://mt3.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2";
				GoogleMapsTileSource aGoogleSATTileSource = new GoogleMapsTileSource("Google-Sat", 2, 19, 256,
						".png", new String[] { Google_SAT_URL_CN, Google_SAT_URL_CN1, Google_SAT_URL_CN2,
						Google_SAT_URL_CN3 });
				mMapView.setTileSource(aGoogleSATTileSource);
				_geopoint=new GeoPoint(39.98625, 116.400025);
				tv_tile.setText("T1");
				Toast.makeText(this, "Google-Sat", Toast.LENGTH_SHORT).show();
				break;
			}
			case 3:// 离线地图
			{
				// The offline branch hands the view to SomeDataMapManger instead of calling
				// setTileSource here, then re-enables data connection and the tiles overlay.
				SomeDataMapManger.initmapViewData(mMapView,OSMActivity.this);
				mMapView.setUseDataConnection(true);
				mMapView.getOverlayManager().getTilesOverlay().setEnabled(true);
				// Only this branch uses a different home point; it matches the center used by
				// intMapsforge.
				_geopoint=new GeoPoint(32.060729759, 118.7629586387);
				tv_tile.setText("T2");
				Toast.makeText(this, "OSM·离线地图", Toast.LENGTH_SHORT).show();
				break;
			}
			case 0:// MAPNIK
			default:// 默认
			{
				mMapView.setTileSource(TileSourceFactory.MAPNIK);
				tv_tile.setText("T0");
				_geopoint=new GeoPoint(39.98625, 116.400025);
				Toast.makeText(this, "OpenStreetMap-MAPNIK", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		// Shared tail for all branches. During onCreate this zoom is then replaced by the
		// setZoom(15) that follows.
		mMapView.getController().setZoom(18);
		mMapView.getController().setCenter(_geopoint);
	}
	/**
	 * Eighteen choices, 0 to 17; any mode above 17 wraps to 0. Cases 4, 5, 8, 9 and 17 build a
	 * primary source and attach a second source to it with setMapsTileSource2. The other cases set
	 * one source directly. All cases end at zoom 18 on their home point.
	 */
	private void setTileMode(int mode) {
		if(mode>17)mode=0;
		_tileMode=mode;
		{
			SomeDataMapManger.detach();
		}
		switch (mode) {
		case 1:// Arcgis-Sat
		{
			ArcgisMapsTileSource aArcgisMapsTileSource = new ArcgisMapsTileSource(
					"Arcgis-Sat", 3, 19, 256, ".jpg",
					new String[] { "http://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/" });
			mMapView.setTileSource(aArcgisMapsTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T1");
			Toast.makeText(this, "arcgis卫星", Toast.LENGTH_SHORT).show();
			break;
		}
		case 2:// TIANDITU_SAT_MAP
		{
			String TIANDITU_SAT_MAP_URL0 = "http://t0.tianditu.cn/DataServer?T=img_w";
			String TIANDITU_SAT_MAP_URL1 = "http://t1.tianditu.cn/DataServer?T=img_w";
			String TIANDITU_SAT_MAP_URL2 = "http://t2.tianditu.cn/DataServer?T=img_w";
			String TIANDITU_SAT_MAP_URL3 = "http://t3.tianditu.cn/DataServer?T=img_w";
			String TIANDITU_SAT_MAP_URL4 = "http://t4.tianditu.cn/DataServer?T=img_w";
			TiandituMapsTileSource ts = new TiandituMapsTileSource(
					"Tianditu-Sat", 3, 19, 256, ".png", new String[] {
							TIANDITU_SAT_MAP_URL0, TIANDITU_SAT_MAP_URL1,
							TIANDITU_SAT_MAP_URL2, TIANDITU_SAT_MAP_URL3,
							TIANDITU_SAT_MAP_URL4 });
			mMapView.setTileSource(ts);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T2");
			Toast.makeText(this, "天地图卫星", Toast.LENGTH_SHORT).show();
			break;
		}
		case 3://microsoft
		{
			MicrosoftMapsTileSource aMicrosoftMapsTileSource = new MicrosoftMapsTileSource(
					"Microsoft-Sat", 3, 19, 256, ".png",
					new String[] { "http://t1.tiles.ditu.live.com/tiles/" });
			mMapView.setTileSource(aMicrosoftMapsTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T3");
			Toast.makeText(this, "微软卫星", Toast.LENGTH_SHORT).show();
			break;
		}
		case 4://谷歌+谷歌道路
		{
			GoogleMapsTileSource aGoogleSATTileSource2 = new GoogleMapsTileSource(
					"Google-DGX", 3, 19, 256, ".png",
					new String[] {
							"http://mt0.google.cn/vt/imgtp=png32&lyrs=h@207000000&ahl=zh-CN&gl=CN&src=app",
							"http://mt1.google.cn/vt/imgtp=png32&lyrs=h@207000000&ahl=zh-CN&gl=CN&src=app",
							"http://mt2.google.cn/vt/imgtp=png32&lyrs=h@207000000&ahl=zh-CN&gl=CN&src=app",
							"http://mt3.google.cn/vt/imgtp=png32&lyrs=h@207000000&ahl=zh-CN&gl=CN&src=app" });
			GoogleSRMapsTileSource aGoogleSATTileSource = new GoogleSRMapsTileSource(
					"Google-SR", 3, 19, 256, ".png",
					new String[] { "127.0.0.1:25412/getnotfake.act?" });
			// The second source is attached to the primary one before the primary is handed to the
			// view.
			aGoogleSATTileSource.setMapsTileSource2(aGoogleSATTileSource2);
			mMapView.setTileSource(aGoogleSATTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T4");
			Toast.makeText(this, "谷歌卫星+谷歌道路", Toast.LENGTH_SHORT).show();
			break;
		}
		case 5://谷歌+高德道路
		{
			GoogleMapsTileSource aGoogleSATTileSource2 = new GoogleMapsTileSource(
					"Google-DGX", 3, 19, 256, ".png",
					new String[] { "http://webst01.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8",
							"http://webst02.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8",
							"http://webst03.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8",
							"http://webst04.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8" });
			GGSRMapsTileSource aGoogleSATTileSource = new GGSRMapsTileSource(
					"GG-SR", 3, 19, 256, ".png",
					new String[] { "127.0.0.1:25412/getnotfake.act?" });
			aGoogleSATTileSource.setMapsTileSource2(aGoogleSATTileSource2);
			mMapView.setTileSource(aGoogleSATTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T5");
			Toast.makeText(this, "谷歌卫星+高德道路", Toast.LENGTH_SHORT).show();
			break;
		}
		case 6://谷歌+天地图道路
		{
			// Unlike cases 4 and 5, this source gets only its own URL list and no second source.
			GTSRMapsTileSource aGoogleSATTileSource = new GTSRMapsTileSource(
					"GT-SR", 3, 19, 256, ".png",
					new String[] { "http://t0.tianditu.cn/DataServer?T=cia_w",
							"http://t1.tianditu.cn/DataServer?T=cia_w",
							"http://t2.tianditu.cn/DataServer?T=cia_w",
							"http://t3.tianditu.cn/DataServer?T=cia_w",
							"http://t4.tianditu.cn/DataServer?T=cia_w"
					});
			mMapView.setTileSource(aGoogleSATTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T6");
			Toast.makeText(this, "谷歌卫星+天地图道路", Toast.LENGTH_SHORT).show();
			break;
		}
		case 7://谷歌地图
		{
			String Google_Maps_URL_CN = "http://mt0.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2";
			String Google_Maps_URL_CN1 = "http://mt1.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2";
			String Google_Maps_URL_CN2 = "http://mt2.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2";
			String Google_Maps_URL_CN3 = "http://mt3.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2";
			GoogleMapsTileSource aGoogleMapsTileSource = new GoogleMapsTileSource("GoogleNormal", 2, 19, 256, ".png",
					new String[] { Google_Maps_URL_CN, Google_Maps_URL_CN1,
					Google_Maps_URL_CN2, Google_Maps_URL_CN3 });
			mMapView.setTileSource(aGoogleMapsTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T7");
			Toast.makeText(this, "GoogleMaps", Toast.LENGTH_SHORT).show();
			break;
		}
		case 8://高德道路
		{
			GoogleMapsTileSource aGoogleSATTileSource2 = new GoogleMapsTileSource(
					"Google-DGX", 3, 19, 256, ".png",
					new String[] { "http://wprd01.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",
							"http://wprd02.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",
							"http://wprd03.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",
							"http://wprd04.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7" });
			GaoDRMapsTileSource aGoogleSATTileSource = new GaoDRMapsTileSource(
					"GaoDR", 2, 19, 256, ".png",
					new String[] { "http://127.0.0.1:25412/getnotfake.act?" });
			mMapView.setTileSource(aGoogleSATTileSource);
			aGoogleSATTileSource.setMapsTileSource2(aGoogleSATTileSource2);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T8");
			Toast.makeText(this, "高德道路", Toast.LENGTH_SHORT).show();
			break;
		}
		case 9://腾讯道路
		{
			GoogleMapsTileSource aGoogleSATTileSource2 = new GoogleMapsTileSource(
					"Google-DGX", 3, 19, 256, ".png",
					new String[] { "http://wprd01.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",
							"http://wprd02.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",
							"http://wprd03.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",
							"http://wprd04.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7" });
			TXRMapsTileSource aGoogleSATTileSource = new TXRMapsTileSource(
					"TXR", 2, 19, 256, ".png",
					new String[] { "http://127.0.0.1:25412/getnotfake.act?" });
			aGoogleSATTileSource.setMapsTileSource2(aGoogleSATTileSource2);
			mMapView.setTileSource(aGoogleSATTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T9");
			Toast.makeText(this, "腾讯道路", Toast.LENGTH_SHORT).show();
			break;
		}
		// This case only builds a source and discards it. The view's source and the label stay as
		// they were, but the shared tail still resets zoom and center.
		case 10:// 仅创建图源,不切换地图
		{
			GoogleMapsTileSource aGoogleSATTileSource2 = new GoogleMapsTileSource(
					"Google-DGX", 3, 19, 256, ".png",
					new String[] { "http://wprd01.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",
							"http://wprd02.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",
							"http://wprd03.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",
							"http://wprd04.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7" });
			break;
		}
		case 11://OpenCycleMap
		{
			// This source's zoom range is 8 to 25, unlike the 2 or 3 to 19 used by most other
			// cases.
			OCMDGXMapsTileSource aGoogleSATTileSource=new OCMDGXMapsTileSource("OCM-DGX",8, 25, 256, ".png",
					new String[] { "http://a.tile.opencyclemap.org/cycle/","http://b.tile.opencyclemap.org/cycle/","http://c.tile.opencyclemap.org/cycle/" });
			mMapView.setTileSource(aGoogleSATTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T11");
			Toast.makeText(this, "OCM等高线", Toast.LENGTH_SHORT).show();
			break;
		}
		case 12://OSMSummer
		{
			OCMDGXMapsTileSource aGoogleSATTileSource=new OCMDGXMapsTileSource("OSMSummer-DGX",3, 18, 256, ".png",
					new String[] { "http://s0.outdooractive.com/osm/OSMSummer/","http://s1.outdooractive.com/osm/OSMSummer/","http://s2.outdooractive.com/osm/OSMSummer/",
					"http://s3.outdooractive.com/osm/OSMSummer/" });
			mMapView.setTileSource(aGoogleSATTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T12");
			Toast.makeText(this, "OSMSummer等高线", Toast.LENGTH_SHORT).show();
			break;
		}
		case 13://OSMWinter
		{
			OCMDGXMapsTileSource aGoogleSATTileSource=new OCMDGXMapsTileSource("OSMWinter-DGX",3, 18, 256, ".png",
					new String[] { "http://s0.outdooractive.com/osm/OSMWinter/","http://s1.outdooractive.com/osm/OSMWinter/","http://s2.outdooractive.com/osm/OSMWinter/",
					"http://s3.outdooractive.com/osm/OSMWinter/" });
			mMapView.setTileSource(aGoogleSATTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T13");
			Toast.makeText(this, "OSMWinter等高线", Toast.LENGTH_SHORT).show();
			break;
		}
		case 14://4U
		{
			OCMDGXMapsTileSource aGoogleSATTileSource=new OCMDGXMapsTileSource("4U-DGX",3, 18, 256, ".png",
					new String[] { "http://4umaps.eu/"
					});
			mMapView.setTileSource(aGoogleSATTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T14");
			Toast.makeText(this, "4U等高线", Toast.LENGTH_SHORT).show();
			break;
		}
		case 15://sigma
		{
			OCMDGXMapsTileSource aGoogleSATTileSource=new OCMDGXMapsTileSource("sigma-DGX",3, 18, 256, ".png",
					new String[] { "http://tiles1.sigma-dc-control.com/layer3/","http://tiles1.sigma-dc-control.com/layer7/"
					});
			mMapView.setTileSource(aGoogleSATTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T15");
			Toast.makeText(this, "sigma等高线", Toast.LENGTH_SHORT).show();
			break;
		}
		case 16://谷歌地形
		{
			GoogleMapsTileSource aGoogleSATTileSource = new GoogleMapsTileSource(
					"Google-DGX", 3, 19, 256, ".png", new String[] {
							"http://mt0.google.cn/vt/lyrs=t@128&hl=zh-CN&gl=cn&src=app&s=Galileo",
							"http://mt1.google.cn/vt/lyrs=t@128&hl=zh-CN&gl=cn&src=app&s=Galileo",
							"http://mt2.google.cn/vt/lyrs=t@128&hl=zh-CN&gl=cn&src=app&s=Galileo",
							"http://mt3.google.cn/vt/lyrs=t@128&hl=zh-CN&gl=cn&src=app&s=Galileo" });
			mMapView.setTileSource(aGoogleSATTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T16");
			Toast.makeText(this, "谷歌地形", Toast.LENGTH_SHORT).show();
			break;
		}
		case 17://OCM等高线+道路
		{
			GoogleMapsTileSource gmt=new GoogleMapsTileSource("Google-DGX", 3, 19, 256, ".png",
					new String[] { "http://mt0.google.cn/vt/imgtp=png32&lyrs=h@207000000&ahl=zh-CN&gl=CN&src=app",
							"http://mt1.google.cn/vt/imgtp=png32&lyrs=h@207000000&ahl=zh-CN&gl=CN&src=app",
							"http://mt2.google.cn/vt/imgtp=png32&lyrs=h@207000000&ahl=zh-CN&gl=CN&src=app",
							"http://mt3.google.cn/vt/imgtp=png32&lyrs=h@207000000&ahl=zh-CN&gl=CN&src=app" });
			OCMDGXGaoDRMapsTileSource ogdt = new OCMDGXGaoDRMapsTileSource("OCM-DGX-GaoDR", 3, 19, 256, ".png", new String[] {
						"http://127.0.0.1:25412/getnotfake.act?" });
			// The second source is attached before the composite is set on the view, as in cases
			// 4, 5 and 9.
			ogdt.setMapsTileSource2(gmt);
			mMapView.setTileSource(ogdt);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T17");
			Toast.makeText(this, "OCM等高线+高德道路", Toast.LENGTH_SHORT).show();
			break;
		}
		case 0://谷歌卫星
		default:	
		{
			String Google_SAT_URL_CN = "http://mt0.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2";
			String Google_SAT_URL_CN1 = "http://mt1.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2";
			String Google_SAT_URL_CN2 = "http://mt2.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2";
			String Google_SAT_URL_CN3 = "http://mt3.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2";
			GoogleMapsTileSource aGoogleSATTileSource = new GoogleMapsTileSource("Google-Sat", 3, 19, 256,
					".png", new String[] { Google_SAT_URL_CN, Google_SAT_URL_CN1, Google_SAT_URL_CN2,
					Google_SAT_URL_CN3 });
			mMapView.setTileSource(aGoogleSATTileSource);
			_geopoint=new GeoPoint(39.98625, 116.400025);
			tv_tile.setText("T0");
			Toast.makeText(this, "谷歌卫星", Toast.LENGTH_SHORT).show();
			break;
		}
		}
		// Shared tail: every mode, including case 10, ends at zoom 18 on _geopoint.
		mMapView.getController().setZoom(18);
		mMapView.getController().setCenter(_geopoint);
	}
	
	/**
	 * Builds a fresh grid for the current view instead of reusing the old one. The old overlay is
	 * removed and detached first so only one grid is ever on the map. It does nothing while
	 * _isShowGrid is false.
	 */
	protected void updateGridlines() {
		if(!_isShowGrid)return;
		if (activeLatLonGrid != null) {
			mMapView.getOverlayManager().remove(activeLatLonGrid);
			activeLatLonGrid.onDetach(mMapView);
		}
		LatLonGridlineOverlay.backgroundColor = Color.BLACK;
		LatLonGridlineOverlay.fontColor = Color.WHITE;
		LatLonGridlineOverlay.lineColor = Color.GRAY;
		activeLatLonGrid = LatLonGridlineOverlay.getLatLonGrid(this,
				mMapView);
		mMapView.getOverlays().add(activeLatLonGrid);
	}
	
	/**
	 * Gate for updateGridlines; it starts false.
	 */
	private boolean _isShowGrid=false;
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 605:
				break;
			case 603:
				updateMapView();
				break;
			case 607:
				finishUpdatedMapView();
				break;
			default:
				break;
			}
		}
	}; 
	private void finishUpdatedMapView() {
		// Lets the ZoomView refresh its own state after a map update message.
		mZoom.updateState();
	}
	private void updateMapView() {
	}
	// 切换模式
	public final int MOVING_MODE = 0;
	public final int NAVI_MODE = 1;
	/**
	 * Holds MOVING_MODE or NAVI_MODE once initWnd has run; -1 means neither has been chosen.
	 */
	private int mMapMode = -1;
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnzoomin: // 放大
			mMapView.getController().zoomIn();
			// mapView is assigned at the end of onCreate by intMapsforge, so it is set before any
			// click can arrive.
			mapView.getModel().mapViewPosition.zoomIn();
			break;
		case R.id.btnzoomout:// 缩小
			mMapView.getController().zoomOut();
			mapView.getModel().mapViewPosition.zoomOut();
			break;
		case R.id.ibtn_local:// 回到中心点
			mMapView.getController().setZoom(18);
			mMapView.getController().setCenter(_geopoint);
			break;
		case R.id.tv_tile://切换底图
			_tileMode++;
			setTileMode1(_tileMode);
			break;
		default:
			break;
		}
	}
	/**
	 * MOVING_MODE stops the map following the GPS fix and NAVI_MODE starts it. Any other value is
	 * only stored.
	 */
	private void initWnd( int mode) {
		mMapMode=mode;
		if(mMapMode==MOVING_MODE){
			mLocationOverlay.disableFollowLocation();
		} else if(NAVI_MODE == mMapMode) {
			mLocationOverlay.enableFollowLocation();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(mLocationOverlay!=null)this.mLocationOverlay.enableMyLocation();
		if(mCompassOverlay!=null)this.mCompassOverlay.enableCompass();
	}
	@Override
	protected void onPause() {
		// Stops location updates while the screen is not in front. The null check covers a pause
		// before the overlay was created.
		if(mLocationOverlay!=null)this.mLocationOverlay.disableMyLocation();
		if(mCompassOverlay!=null)this.mCompassOverlay.disableCompass();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Detaches the grid overlay from the view before the activity goes away and drops the
		// reference.
		if (activeLatLonGrid != null && mMapView != null)
			activeLatLonGrid.onDetach(mMapView);
		activeLatLonGrid = null;
		if (mapView != null)
			mapView.destroyAll();
		destroyMap();
		super.onDestroy();
	}
	
	/**
	 * @Description: 添加标点
	 */
	private void addMarker() {
		// The icon is anchored at its center, so the image's middle sits on _geopoint rather than
		// its bottom edge.
		Marker nodeMarker = new Marker(mMapView);
		nodeMarker.setIcon(getResources().getDrawable(R.drawable.point01));
		nodeMarker.setPosition(_geopoint);
		nodeMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
		nodeMarker.setTitle("Titile");
        nodeMarker.setSubDescription("SubDescription");
		mMapView.getOverlays().add(nodeMarker);
	}
	/**
	 * @Description: 划线
	 */
	private void addLine() {
		// Twenty random points, each up to half a degree north and east of _geopoint, e.g. a
		// latitude of 32.06 yields values from 32.06 up to but not including 32.56. Point i gets
		// the label "Point #i".
		List<GeoPoint> points=new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			double lat = _geopoint.getLatitude() + Math.random() * 0.5;
			double lon = _geopoint.getLongitude() + Math.random() * 0.5;
			points.add(new LabelledGeoPoint(lat, lon, "Point #" + i));
		}
		// 添加新轨迹
		if (points.size() > 2) {// 形成一个line至少需要两个点
			Polyline line = new Polyline();
			line.setWidth(2);
			line.setColor(0xFF1B7BCD);
			line.setPoints(points);
			mMapView.getOverlays().add(line);
		}
		new BoundingBox(39.0, 116.0, 40.0, 117.0);
		// Runs once the view has its size, when zooming has an effect.
		mMapView.addOnFirstLayoutListener(new MapView.OnFirstLayoutListener() {
			@Override
			public void onFirstLayout(
					View v, int left, int top, int right, int bottom) {
				if (mMapView != null && mMapView.getController() != null)
					mMapView.getController().zoomTo(15);
			}
		});
	}
	/**
	 * @Description: 划面
	 */
	private void addArea() {
		// Same random spread as addLine, but the points become the ring of a filled polygon.
		List<GeoPoint> points=new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			double lat = _geopoint.getLatitude() + Math.random() * 0.5;
			double lon = _geopoint.getLongitude() + Math.random() * 0.5;
			points.add(new LabelledGeoPoint(lat, lon, "Point #" + i));
		}
		// 添加新区域
		if (points.size() > 2) {
			Polygon area = new Polygon();
			//1.setStrokeColor 轮廓线的颜色
			//2.setFillColor 填充颜色,含Alpha值
			//3.setStrokeWidth 轮廓线的宽度
			area.setStrokeWidth(1.0f);
			// The alpha byte 0x80 is 128 of 255, so the fill is about half transparent and the
			// tiles show through.
			area.setFillColor(0x8032B5EB);
			area.setStrokeColor(0xff0000ff);
			area.setPoints(points);
			mMapView.getOverlays().add(area);
		}
		new BoundingBox(37.0, -8.0, 42.0, -3.0);
		mMapView.addOnFirstLayoutListener(new MapView.OnFirstLayoutListener() {
			@Override
			public void onFirstLayout(
					View v, int left, int top, int right, int bottom) {
				if (mMapView != null && mMapView.getController() != null)
					mMapView.getController().zoomTo(13);
			}
		});
	}
	/**
	 * Makes sure the folder exists and holds a .nomedia file, so media scanners skip its contents.
	 * An existing folder only gets the marker file if it lacks one; a new folder is created first.
	 */
	private void setSelfSaveDir() {
		File sampleDir = new File(Environment.getExternalStorageDirectory(), "AAA");
		if (sampleDir.exists()) {
			File nomedia = new File(sampleDir.getAbsoluteFile() + "/.nomedia");
			if (!nomedia.exists()) {
				try {
	                nomedia.createNewFile();
                } catch (IOException e) {
	                e.printStackTrace();
                }
			}
		} else {
			sampleDir.mkdirs();
			File file = sampleDir.getAbsoluteFile();
			try {
				File noMediaFile = new File(file + "/.nomedia");
				noMediaFile.createNewFile();
			} catch (Exception ex) {
				Log.e("OsmDroid", "unable to create a nomedia file. downloaded tiles may be visible to the gallery.",
						ex);
			}
		}
	}
	/**
	 * Starts a background download of every tile for zoom levels 8 to 16 inside the area currently
	 * on screen. The callbacks are empty, so progress, failure and completion produce no visible
	 * effect.
	 */
	private void downLoad() {
		CacheManager cacheManager = new CacheManager(mMapView);
		BoundingBox bb = mMapView.getBoundingBox();
		// Counts the tiles the area needs at those levels; the count is not used here.
		cacheManager.possibleTilesInArea(bb, 8, 16);
		// 异步下载当前范围8~16级的切片
		cacheManager.downloadAreaAsync(this, bb, 8, 16, new CacheManager.CacheManagerCallback() {
			@Override
			public void updateProgress(int progress, int currentZoomLevel, int zoomMin,
					int zoomMax) {
			}
			@Override
			public void downloadStarted() {
			}
			@Override
			public void setPossibleTilesInArea(int total) {
			}
			@Override
			public void onTaskFailed(int errors) {
			}
			@Override
			public void onTaskComplete() {
			}
		});
	}
	/**
	 * Fifty labelled points near a fixed spot, drawn by SimpleFastPointOverlay, which merges
	 * nearby points in 15-pixel cells. Tapping a point shows its label.
	 */
	private void addOverlays() {
		List<IGeoPoint> points = new ArrayList<IGeoPoint>();
		for (int i = 0; i < 50; i++) {
			double lat = 39.986 + Math.random() * 0.05;
			double lon = 116.4 + Math.random() * 0.05;
			points.add(new LabelledGeoPoint(lat, lon, "Point #" + i));
		}
		//theme带标签,每个点的标签会绘制出来
		SimplePointTheme pt = new SimplePointTheme(points, true);
		//自定义文字大小
		Paint textStyle = new Paint();
		textStyle.setStyle(Paint.Style.FILL);
		textStyle.setColor(Color.parseColor("#0000ff"));
		textStyle.setTextAlign(Paint.Align.CENTER);
		textStyle.setTextSize(24);
		//定义的样式,并将最大的渲染算法，允许点点击
		SimpleFastPointOverlayOptions opt = SimpleFastPointOverlayOptions
				.getDefaultStyle().setAlgorithm(SimpleFastPointOverlayOptions.RenderingAlgorithm.MAXIMUM_OPTIMIZATION)
				.setRadius(7).setIsClickable(true).setCellSize(15).setTextStyle(textStyle);
		//最后我们创建一个覆盖
		final SimpleFastPointOverlay sfpo = new SimpleFastPointOverlay(pt, opt);
		//提供了一种监听方法
		sfpo.setOnClickListener(
				new SimpleFastPointOverlay.OnClickListener() {
				@Override
				public void onClick(SimpleFastPointOverlay.PointAdapter points, Integer point) {
					// The cast holds because every point placed in the theme above is a
					// LabelledGeoPoint.
					Toast.makeText(mMapView.getContext(), "You clicked " + ((LabelledGeoPoint) points.get(point)).getLabel(),
							Toast.LENGTH_SHORT).show();
				}
		});
		// adding the overlay to the Map object.
		mMapView.getOverlays().add(sfpo);
      
		mMapView.addOnFirstLayoutListener(new MapView.OnFirstLayoutListener() {
			@Override
			public void onFirstLayout(
					View v, int left, int top, int right, int bottom) {
				// After layout, zooms to 15 and then fits the view to the points' bounding box,
				// with animation.
				if (mMapView != null && mMapView.getController() != null) {
					mMapView.getController().zoomTo(15);
					mMapView.zoomToBoundingBox(sfpo.getBoundingBox(), true);
				}
			}
		});
	}
	
	//=======================MAPSFORGE
	private org.mapsforge.map.android.view.MapView mapView = null;
	private void intMapsforge() {
		// Everything below needs this view, so intMapsforge has to run after setContentView.
		mapView = (org.mapsforge.map.android.view.MapView) findViewById(R.id.id_mapViewM);
		mapView.setVisibility(android.view.View.VISIBLE);
		
		preferencesFacade = new AndroidPreferences(getSharedPreferences(getPersistableId(), Context.MODE_PRIVATE));
		
		// The mapsforge view uses its own built-in zoom controls, limited to the levels returned
		// by getZoomLevelMin and getZoomLevelMax.
		mapView.getMapScaleBar().setVisible(true);
		mapView.setBuiltInZoomControls(true);
		mapView.getMapZoomControls().setAutoHide(true);
		mapView.getMapZoomControls().setZoomLevelMin(getZoomLevelMin());
		mapView.getMapZoomControls().setZoomLevelMax(getZoomLevelMax());
		// A static mapsforge setting, so it applies to every mapsforge view in the process, not
		// only this one.
		Parameters.FRAME_BUFFER_HA2 = true;
		
		mapView.getModel().init(preferencesFacade);
		// 设置是否响应点触事件
		mapView.setClickable(true); 
		
		// Set after the model is initialised from preferences, so this center and zoom always
		// replace any saved position.
		this.mapView.getModel().mapViewPosition.setCenter(new LatLong(32.060729759,118.7629586387));
		// mapsforge zoom levels are bytes; 16 lies inside the 0 to 24 range given to the zoom
		// controls.
		byte zoomLevel = 16;
		this.mapView.getModel().mapViewPosition.setZoomLevel(zoomLevel);
		
		//添加内置渲染样式
		tileCaches.add(AndroidUtil.createTileCache(this, getPersistableId(),
				mapView.getModel().displayModel.getTileSize(), this.getScreenRatio(),
				mapView.getModel().frameBufferModel.getOverdrawFactor(), true));
		// 添加瓦片图层
		TileRendererLayer tileRendererLayer = AndroidUtil.createTileRendererLayer(tileCaches.get(0), mapView.getModel().mapViewPosition,
				getMapFile(), getRenderTheme(), false, true, false, getHillsRenderConfig());
		// The layer renders getMapFile with the default theme, using the first tile cache, and
		// adds hill shading only when getHillsRenderConfig found elevation data.
		mapView.getLayerManager().getLayers().add(tileRendererLayer);
	}
	/**
	 * Only index 0 is used; destroyMap empties the list.
	 */
	private ArrayList<TileCache> tileCaches = new ArrayList<TileCache>();
	/**
	 * Shared by intMapsforge, which initialises the model from it, and save, which writes the
	 * model back into it.
	 */
	private PreferencesFacade preferencesFacade;
	/**
	 * Reuses one GroupLayer. An existing one is taken off the map and re-added at the end; layers
	 * already inside it are kept, so each call adds one more marker to it.
	 */
	private void addOverLays() {
		if(this.groupLayer!=null) {
			mapView.getLayerManager().getLayers().remove(this.groupLayer);
		} else {
			this.groupLayer = new GroupLayer();
		}
		//-------------------------添加UI
		Bitmap markerBitmap = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(R.drawable.center_marker));
		LatLong latLong = new LatLong(32.060729759, 118.7629586387);
		//----------------------添加数据源对应的POI
		Tag tag = new Tag("name", "家乐福");
		List<Tag> tags = new ArrayList<Tag>();
		tags.add(tag);
		// The POI carries one name tag; MarkerImpl.onTap shows the first tag's value.
		PointOfInterest pointOfInterest = new PointOfInterest((byte) 5, tags, latLong);
		MarkerImpl markerImpl = new MarkerImpl(latLong, markerBitmap,
				0, -markerBitmap.getHeight() / 2, pointOfInterest);
		this.groupLayer.layers.add(markerImpl);
		this.mapView.getLayerManager().getLayers().add(this.groupLayer);
		//update the view
		mapView.getLayerManager().redrawLayers();
	}
	/**
	 * Draws a blue filled circle of radius 10 pixels at a fixed coordinate on every frame. The two
	 * Point fields are reused across draws so drawing allocates nothing.
	 */
	public class CustomPointOverlay extends Overlay {
		protected Paint mCirclePaint;// 圆点画笔
		private final Point mMapCoordsProjected = new Point();
		private final Point mMapCoordsTranslated = new Point();
		public CustomPointOverlay() {
			this.mCirclePaint = new Paint();
		}
		@Override
		public void draw(Canvas canvas, MapView mapview, boolean shadow) {
			{
				// Projects the coordinate first to world pixels, then to screen pixels for the
				// current scroll and zoom; the second step places the circle on the visible
				// canvas.
				mapview.getProjection().toProjectedPixels(39.98625, 116.400025, mMapCoordsProjected);
				mapview.getProjection().toPixelsFromProjected(mMapCoordsProjected, mMapCoordsTranslated);
			}
			mCirclePaint.setColor(Color.BLUE);
			mCirclePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(mMapCoordsTranslated.x, mMapCoordsTranslated.y,10, mCirclePaint);
		}
	}
	/**
	 * Passed to the tile cache sizing in intMapsforge; 1.0 means the cache is sized for the full
	 * screen.
	 */
	private float getScreenRatio() {
		return 1.0f;
	}
	/**
	 * Names both the shared-preferences file and the tile cache, so the saved state and cached
	 * tiles belong to this id.
	 */
	private String getPersistableId() {
		return "OSMActivity2";
	}
	/**
	 * Expects the map file at a fixed path under external storage.
	 */
	private MapDataStore getMapFile() {
		String mapsforgeDir = Environment.getExternalStorageDirectory() + "/BHCMapper/mapsforge";
		File mapFile = new File(mapsforgeDir, "china.map");
		return new MapFile(mapFile);
	}
	private XmlRenderTheme getRenderTheme() {
		InternalRenderTheme internalRenderTheme = InternalRenderTheme.DEFAULT;
		return internalRenderTheme;
	}
	private HillsRenderConfig hillsConfig = null;
	private GroupLayer groupLayer = null;
	/**
	 * Returns a hill shading config only when the elevation folder exists, is a readable directory
	 * and contains at least one file; otherwise it returns null, so the renderer draws no shading.
	 * The result is also kept in hillsConfig.
	 */
	private HillsRenderConfig getHillsRenderConfig() {
		File demFolder = new File(Environment.getExternalStorageDirectory() + "/BHCMapper/", "dem");
		if (demFolder.exists() && demFolder.isDirectory() && demFolder.canRead()
				&& demFolder.listFiles().length > 0) {
			MemoryCachingHgtReaderTileSource tileSource = new MemoryCachingHgtReaderTileSource(demFolder, new SimpleShadingAlgorithm(), AndroidGraphicFactory.INSTANCE);
			tileSource.setEnableInterpolationOverlap(false);
			hillsConfig = new HillsRenderConfig(tileSource);
			// Starts indexing the elevation files on a background thread so onCreate is not held
			// up.
			hillsConfig.indexOnThread();
		} else {
			hillsConfig = null;
		}
		return hillsConfig;
	}
	/**
	 * Lowest and highest levels the mapsforge zoom controls allow: 0 and 24.
	 */
	private byte getZoomLevelMin() {
		return 0;
	}
	private byte getZoomLevelMax() {
		return 24;
	}
	private void destroyMap() {
		// Releases mapsforge's shared bitmap resource cache and forgets the tile caches created by
		// intMapsforge.
		AndroidGraphicFactory.clearResourceMemoryCache();
		this.tileCaches.clear();
	}
	private void updateMap() {
		// Asks every mapsforge layer to redraw, e.g. after layers were added or changed.
		mapView.getLayerManager().redrawLayers();
	}
	private void save() {
		// save the current position scale and map file
		mapView.getModel().save(this.preferencesFacade);
		this.preferencesFacade.save();
	}
	/**
	 * A Marker holding an underlying PointOfInterest; tapping it shows the value of its first tag.
	 */
	private class MarkerImpl extends org.mapsforge.map.layer.overlay.Marker {
		private final PointOfInterest pointOfInterest;
		private MarkerImpl(LatLong latLong, Bitmap bitmap, int horizontalOffset,
				int verticalOffset, PointOfInterest pointOfInterest) {
			super(latLong, bitmap, horizontalOffset, verticalOffset);
			this.pointOfInterest = pointOfInterest;
		}
		@Override
		public boolean onTap(LatLong tapLatLong, org.mapsforge.core.model.Point layerXY,
				org.mapsforge.core.model.Point tapXY) {
			// Converts the marker's position to screen pixels and asks Marker.contains whether the
			// tap falls inside the bitmap. A hit shows the first tag's value and consumes the tap;
			// a miss passes it on.
			org.mapsforge.core.model.Point TLY = mapView.getMapViewProjection().toPixels(getPosition());
			if (contains(TLY, tapXY)) {
				String toast = this.pointOfInterest.tags.get(0).value;
				Toast.makeText(OSMActivity.this, toast, Toast.LENGTH_SHORT).show();
				return true;
			}
			return false;
		}
	}
}
