/*
 * Stacks three map widgets and sends every map operation to whichever one the current source code
 * selects: a MapViewS driven through Start's MapKit, a mapsforge MapView that renders a local .map
 * file with optional hill shading, and an osmdroid MapView for network tile sources and offline
 * data. The field _mapsource picks the widget: 1000 uses MapViewS, 1001 uses the mapsforge view,
 * and any other value uses the osmdroid view. Calling setMapsource switches the visible widget,
 * and onChangeMapViewOnlineMapsource then rebuilds the osmdroid tile provider, rechecks the
 * mapsforge layer, installs the tile source and redraws. The constructors inflate the layout and
 * set up the osmdroid view and then the mapsforge view, so all three exist before any public
 * method runs. Positions given to setMapCenter are WGS84 and are shifted to GCJ-02 whenever
 * isgcj02 is set.
 */
package com.zenletia.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dordero.TileSource.BaiDRMapsTileSource;
import com.dordero.TileSource.GoogleMapsTileSource;
import com.dordero.TileSource.OCMDGXMapsTileSource;
import com.dordero.TileSource.TiandituMapsTileSource;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SomeDataMapManger;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.MapViewS;
import com.bhc.mapper.R;
import com.zenletia.model.MapSetInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.util.Parameters;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rotation.RotateView;
import org.mapsforge.map.android.util.AndroidPreferences;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.hills.HillsRenderConfig;
import org.mapsforge.map.layer.hills.MemoryCachingHgtReaderTileSource;
import org.mapsforge.map.layer.hills.SimpleShadingAlgorithm;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.common.PreferencesFacade;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.scalebar.MapScaleBar;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ScaleBarOverlay;

public class MultiMapView extends FrameLayout {
	//显示类型 OSM在线 和离线并存
	private int _mapsource=1000;	//初始为离线
	/**
	 * Tells setMapCenter whether to convert WGS84 input to GCJ-02. setMapsource resets it for each
	 * source code, and cases 1002 to 1004 take it from MapSetInfo.
	 */
	public boolean isgcj02=true;
	/**
	 * Starting center for the osmdroid view. setMapCenter overwrites it on the osmdroid branch.
	 */
	private GeoPoint _geopoint=new GeoPoint(39.98625, 116.400025);
	public MapView mMapViewOnline;
	public org.mapsforge.map.android.view.MapView mapView=null;
	public MapViewS mMapViewS;
	/**
	 * Wraps the mapsforge view so that setMapOrientation can turn it. It is looked up together
	 * with mapView on the first intMapsforge call.
	 */
	private RotateView rotateViewMapsforge=null;;
	
	public MultiMapView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public MultiMapView(Context context) {
		super(context);
		init();
	}
	/**
	 * The order matters: initOSM must assign mMapViewOnline, and intMapsforge must assign mapView,
	 * before setMapsource or any other public method dereferences them.
	 */
	private void init() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.multimap_view, this, true);
		findViews();
		initOSM();
		intMapsforge(); 
	}
	private void findViews() {
		mMapViewS=(MapViewS)findViewById(R.id.id_mapview);
	}

	/**
	 * All three widgets are hidden first, then only the selected one is shown. For example, a=2
	 * shows the osmdroid view and keeps isgcj02 true, while a=1001 shows mapView and clears
	 * isgcj02.
	 */
	public void setMapsource(int a){
		_mapsource=a;
		isgcj02=true;
		mMapViewS.setVisibility(View.GONE); 
		mapView.setVisibility(View.GONE);
		mMapViewOnline.setVisibility(View.GONE); 
		AndroidGraphicFactory.clearResourceMemoryCache();
		if(_mapsource==1000){
			mMapViewS.setVisibility(View.VISIBLE); 
		}
		else if(_mapsource==1001){
			isgcj02=false;
			mapView.setVisibility(View.VISIBLE);
		}
		else{
			mMapViewOnline.setVisibility(View.VISIBLE);
			// Sources 0 and 1, and codes 1002 and above, take coordinates without the GCJ-02
			// shift. Codes 2, 3, 4, 22 and 31 keep it.
			if(_mapsource==0||_mapsource==1||_mapsource>=1002){
				isgcj02=false;
			}
		}
		// intMapsforge, which this call reaches, sets mapView and its rotate view visible again
		// whenever the mapsforge file exists, after the visibility choices made above.
		onChangeMapViewOnlineMapsource();
	}
	public int getMapsource(){
		return _mapsource;
	}
	
	/**
	 * Detaches SomeDataMapManger and installs a fresh MapTileProviderBasic before the switch, so
	 * the tile source chosen below is set on a clean provider. It also reruns intMapsforge so that
	 * the mapsforge layer follows any change of the selected file.
	 */
	public void onChangeMapViewOnlineMapsource() {
		SomeDataMapManger.detach();
    	MapTileProviderBasic _mTileProvider = new MapTileProviderBasic(getContext());
    	mMapViewOnline.setTileProvider(_mTileProvider);
    	intMapsforge(); 

    	// The maximum zoom is reset to 20 on every call, because the offline cases below lower it
    	// to 18.
    	mMapViewOnline.setMaxZoomLevel(20);
		switch (_mapsource) {
		case 1:
			OCMDGXMapsTileSource openCycleMapTileSource = new OCMDGXMapsTileSource(
                    "OSMWinter-DGX",
					3, 18, 256, ".png", new String[] {
                    "http://s0.outdooractive.com/osm/OSMWinter/",
					"http://s1.outdooractive.com/osm/OSMWinter/",
					"http://s2.outdooractive.com/osm/OSMWinter/",
					"http://s3.outdooractive.com/osm/OSMWinter/"});
        	mMapViewOnline.setTileSource(openCycleMapTileSource);
			break;
		case 31:
			//DGX	//Galileo
	    	GoogleMapsTileSource googleMapsTileSourceDgx = new GoogleMapsTileSource(
					"Google-DGX",3, 19, 256, ".png", new String[] {
							"http://mt0.google.cn/vt/lyrs=t@128&hl=zh-CN&gl=cn&src=app&s=Galileo",
							"http://mt1.google.cn/vt/lyrs=t@128&hl=zh-CN&gl=cn&src=app&s=Galileo",
							"http://mt2.google.cn/vt/lyrs=t@128&hl=zh-CN&gl=cn&src=app&s=Galileo",
							"http://mt3.google.cn/vt/lyrs=t@128&hl=zh-CN&gl=cn&src=app&s=Galileo"});
        	mMapViewOnline.setTileSource(googleMapsTileSourceDgx);
			break;
		case 2:
			GoogleMapsTileSource gaodeMapsTileSource = new GoogleMapsTileSource(
					"Gaode",3, 19, 256, ".png", new String[] {
							"http://wprd01.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",	//road
							"http://wprd02.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",
							"http://wprd03.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7",
							"http://wprd04.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=7"});
			mMapViewOnline.setTileSource(gaodeMapsTileSource);
			break;
		case 22:
			BaiDRMapsTileSource baiDMapTileSource = new BaiDRMapsTileSource(
					"Baidu",3, 18, 256, ".png", new String[] {
							"http://online0.map.bdimg.com/onlinelabel/?qt=tile&styles=pl&udt=20151021&scaler=1&p=1",	//road
							"http://online1.map.bdimg.com/onlinelabel/?qt=tile&styles=pl&udt=20151021&scaler=1&p=1",
							"http://online2.map.bdimg.com/onlinelabel/?qt=tile&styles=pl&udt=20151021&scaler=1&p=1",
							"http://online3.map.bdimg.com/onlinelabel/?qt=tile&styles=pl&udt=20151021&scaler=1&p=1",
							"http://online4.map.bdimg.com/onlinelabel/?qt=tile&styles=pl&udt=20151021&scaler=1&p=1"});
			mMapViewOnline.setTileSource(baiDMapTileSource);
			break;
		case 3://Google Map Satellite
	    	GoogleMapsTileSource googleMapsTileSourceSat = new GoogleMapsTileSource(
					"Google-Sat",3, 19, 256, ".png", new String[] {
							"http://mt0.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2",	//sat
							"http://mt1.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2",
							"http://mt2.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2",
							"http://mt3.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2"});
        	mMapViewOnline.setTileSource(googleMapsTileSourceSat);
			break;
		case 4://googlenormal
	    	GoogleMapsTileSource googleMapsTileSource = new GoogleMapsTileSource(
					"GoogleNormal",2, 19, 256, ".png", new String[] {
							"http://mt0.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2",	//road
				"http://mt1.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2",
				"http://mt2.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2",
				"http://mt3.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2"});
        	mMapViewOnline.setTileSource(googleMapsTileSource);
			break;
		case 0://tianditu 
			String urli0="http://t0.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&tk="+"YOUR_TIANDITU_KEY";			// img曾用名 影像 elec曾用名	矢量 ter曾用名地形 cia曾用名全球境界
			String urli1="http://t1.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&tk="+"YOUR_TIANDITU_KEY";
			String urli2="http://t2.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&tk="+"YOUR_TIANDITU_KEY";
			String urli3="http://t3.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&tk="+"YOUR_TIANDITU_KEY";

			TiandituMapsTileSource tiandituMapTileSource=new TiandituMapsTileSource("tianditu",3, 19, 256, ".png",
					new String[] {
						urli0,
				urli1,
				urli2,
				urli3});
			mMapViewOnline.setTileSource(tiandituMapTileSource);
		break;
		// The offline cases 1002 to 1004 differ only in which SysUtils map file path they load.
		// Each one caps zoom at 18 and reads the GCJ-02 choice from MapSetInfo.
		case 1002://离线地图
				isgcj02=MapSetInfo.getInstance().isgcj02();
				mMapViewOnline.setMaxZoomLevel(18);
				SomeDataMapManger.initmapViewData3(mMapViewOnline, getContext(), SysUtils.getInstance().mapfilepath2);
				mMapViewOnline.setUseDataConnection(true);
			break;
		case 1003://离线地图
			isgcj02=MapSetInfo.getInstance().isgcj02();
			mMapViewOnline.setMaxZoomLevel(18);
			SomeDataMapManger.initmapViewData3(mMapViewOnline, getContext(), SysUtils.getInstance().mapfilepath3);
			mMapViewOnline.setUseDataConnection(true);
			break;
		case 1004://离线地图
			isgcj02=MapSetInfo.getInstance().isgcj02();
			mMapViewOnline.setMaxZoomLevel(18);
			SomeDataMapManger.initmapViewData3(mMapViewOnline, getContext(), SysUtils.getInstance().mapfilepath4);
			mMapViewOnline.setUseDataConnection(true);
			break;
		// Codes 1000, 1001 and any unlisted code leave the osmdroid view with the provider's tile
		// source. Only the redraw follows.
		default:
			break;
		}
		updateMap();
	}
	
	
	/**
	 * Each source needs its own refresh: MapViewS redraws itself, mapsforge redraws its layers,
	 * and osmdroid is invalidated.
	 */
	public void updateMap(){
		if(_mapsource==1000)
			mMapViewS.updateMap();
		else if(_mapsource==1001)
			mapView.getLayerManager().redrawLayers(); 
		else
			mMapViewOnline.invalidate();
	}
	/**
	 * 设置地图的比例尺
	 * @param scale
	 */
	public void setScale(double scale) {
		// Scales map to only two zoom levels on the mapsforge and osmdroid views. For example,
		// scale 50000 gives zoom 14 and scale 100000 gives zoom 16. Any exception is swallowed, so
		// a failed call leaves the map unchanged.
		try {
			if(_mapsource==1000){
				Start.getInstance().MapKit().setScale(scale);
			}
			else if(_mapsource==1001){
				if(scale<=50000)
					mapView.getModel().mapViewPosition.setZoomLevel((byte)(14));  
				else
					mapView.getModel().mapViewPosition.setZoomLevel((byte)(16));  
			}
			else {
				if(scale<=50000)
					mMapViewOnline.getController().setZoom(14);
				else
					mMapViewOnline.getController().setZoom(16);
			}
 
		} catch (Exception e) {
 		}
	}
	/**
	 * The source is read from SysUtils.mapsource, not from _mapsource. On the mapsforge branch
	 * each zoom level maps to a fixed label, so level 14 gives "0.4km". A level above 20, or an
	 * osmdroid source, gives an empty string.
	 */
	public String getScaleString() {
		String scaleStr = "";
		if(SysUtils.getInstance().mapsource == 1000) {
			scaleStr = Start.getInstance().MapKit().getScaleString();
		} else if(SysUtils.getInstance().mapsource == 1001) {
			int level=mapView.getModel().mapViewPosition.getZoomLevel();
			switch (level) {
			case 0:scaleStr = "6400km";break;
			case 1:scaleStr = "3200km";break;
			case 2:scaleStr = "1600km";break;
			case 3:scaleStr = "800km";break;
			case 4:scaleStr = "400km";break;
			case 5:scaleStr = "200km";break;
			case 6:scaleStr = "100km"; break;
			case 7:scaleStr = "50km";break;
			case 8:scaleStr = "25km";break;
			case 9:scaleStr = "13km";break;
			case 10:scaleStr = "6km";break;
			case 11:scaleStr = "3.2km";break;
			case 12:scaleStr = "1.6km";break;
			case 13:scaleStr = "0.8km";break;
			case 14:scaleStr = "0.4km";break;
			case 15:scaleStr = "0.2km";break;
			case 16:scaleStr = "100m";break;
			case 17:scaleStr = "50m";break;
			case 18:scaleStr = "25m";break;
			case 19:scaleStr = "10m";break;
			case 20:scaleStr = "5m";break;
			default:break;
			}
		}
		return scaleStr;
	}
	//经纬度转屏幕像素坐标
	public Point LL2XY(LonLat ll) {
		// On MapViewS, the MapKit pixel is scaled by mMapViewS._ws, so with _ws 2 the point
		// (100,50) becomes (200,100). On osmdroid, the point is first projected and then converted
		// to screen pixels.
		Point p = new Point();
		if(_mapsource == 1000)	{
        	p = Start.getInstance().MapKit().LL2XY(ll);
        	p.set((int) (p.x * mMapViewS._ws), (int) (p.y * mMapViewS._ws));
		} else if(_mapsource == 1001) {
			org.mapsforge.core.model.Point mapxy;
			mapxy = mapView.getMapViewProjection().toPixels(new LatLong(ll.GetLat(), ll.GetLon()) );
			p.set((int) (mapxy.x), (int) (mapxy.y));
		} else { 
			Point pixels = new Point();  
			mMapViewOnline.getProjection().toProjectedPixels(ll.GetLat(), ll.GetLon(), pixels);
			mMapViewOnline.getProjection().toPixelsFromProjected(pixels, p);  
        }
		return p;
	}
	//屏幕像素坐标转经纬度
	public LonLat XY2LL(Point p) {
		// This reverses LL2XY. On MapViewS, the screen point is divided by _ws before MapKit
		// converts it. If mapsforge cannot resolve the pixel, the result stays the default LonLat.
		Point p1 = new Point();
		LonLat ll = new LonLat();	//保存最终结果
		if(_mapsource == 1000)	{
			p1.set((int) (p.x / mMapViewS._ws), (int) (p.y / mMapViewS._ws));
			ll = Start.getInstance().MapKit().XY2LL(p1);	
		} else if(_mapsource == 1001) {
			LatLong mapll = mapView.getMapViewProjection().fromPixels(p.x, p.y);
			if( mapll != null )
				ll = new LonLat(mapll.getLongitude(), mapll.getLatitude());
		} else { 
			IGeoPoint geo=mMapViewOnline.getProjection().fromPixels(p.x, p.y);
			ll = new LonLat(geo.getLongitude(), geo.getLatitude());
        }
		return ll;
	}
	
	/**
	 * 设置地图的旋转角度
	 * @param orientation		
	 */
	public void setMapOrientation(float orientation) {
		// osmdroid receives the negated angle, while MapKit and the mapsforge RotateView take it
		// unchanged. This keeps the three views turning the same way for a given heading.
		if(_mapsource == 1000)	
			Start.getInstance().MapKit().setRotation(orientation);
		else if(_mapsource == 1001){
			rotateViewMapsforge.setHeading(orientation); 
			rotateViewMapsforge.postInvalidate();
		} else {
			mMapViewOnline.setMapOrientation(-orientation);
			mMapViewOnline.invalidate();
		}
	}
	/**
	 * 地图界面移动到指定位置
	 * @param mapll		WGS84经纬度
	 */
	public void setMapCenter(LonLat mapll) {
		// A null position is ignored. The GCJ-02 conversion runs before the branch, so every
		// widget receives the shifted point when isgcj02 is set. Exceptions are swallowed.
		if(mapll==null)
			return;
		try {
			if(isgcj02)
				mapll = Utils.wgs84togcj02(mapll.GetLon(), mapll.GetLat());
			if(_mapsource==1000)	{
				Start.getInstance().MapKit().setMapCenter(mapll);
			}
			else if(_mapsource==1001){
				mapView.setCenter(new LatLong(mapll.GetLat(), mapll.GetLon())) ; 
			}
			else {
				_geopoint=new GeoPoint(mapll.GetLat(), mapll.GetLon());
				mMapViewOnline.getController().setCenter(_geopoint);
			}
		} catch (Exception e) {
 		}
	}

	/**
	 * 获取屏幕的中心位置坐标
	 * 
	 */
	public LonLat getMapCenter() {
		// MapKit's center is always fetched first and its LonLat object is reused. The mapsforge
		// and osmdroid branches overwrite its coordinates, so MapKit must be usable even when
		// another source is shown. The result comes straight from the widget and is not converted
		// back from GCJ-02.
		LonLat mapll = Start.getInstance().MapKit().getMapCenter();
		if(_mapsource==1001) {
			MapPosition mapPosition=mapView.getModel().mapViewPosition.getMapPosition();
			mapll.SetLonLat(mapPosition.latLong.longitude, mapPosition.latLong.latitude );
		}
		else if(_mapsource!=1000){
			GeoPoint geop=(GeoPoint) mMapViewOnline.getMapCenter();
			mapll.SetLonLat(geop.getLongitude(), geop.getLatitude());
		}
		return mapll;
	}
	
	/**
	 * 设置地图放大
	 */
	public void zoomIn() {
		// The mapsforge and osmdroid branches stop at zoom level 20. MapKit applies its own limit.
		if(_mapsource==1000) {
			Start.getInstance().MapKit().onZoomIn();
		}
		else if(_mapsource==1001){
			if(mapView.getModel().mapViewPosition.getZoomLevel()>=20)
				return; 
			mapView.getModel().mapViewPosition.zoomIn();
		} else {
			if(mMapViewOnline.getZoomLevel(false)>=20)
				return;
			mMapViewOnline.getController().zoomIn();
		}
	}

	/**
	 * 设置地图缩小
	 */
	public void zoomOut() {
		// Unlike zoomIn, there is no lower bound here. osmdroid uses the minimum zoom of 6 set in
		// initOSM.
		if(_mapsource==1000) {
			Start.getInstance().MapKit().onZoomOut();
		}
		else if(_mapsource==1001){
			mapView.getModel().mapViewPosition.zoomOut();
		} else {
			mMapViewOnline.getController().zoomOut();
			mapView.setVisibility(View.GONE); 
		}
	}

	/**
	 * 移动地图
	 * 
	 * @param x
	 * @param y
	 */
	public void moveMap(int x,int y) {  
		// MapKit and mapsforge move the center opposite to the given offset, while osmdroid
		// scrolls by it directly. The final updateMap redraws whichever widget is current.
		if(_mapsource==1000) {
			Start.getInstance().MapKit().moveMap(-x, -y);
		} else if(_mapsource==1001){
			mapView.getModel().mapViewPosition.moveCenter(-x, -y); 
		} else {
			mMapViewOnline.getController().scrollBy(x, y);
		}
		updateMap();
	}
	/**
	 * Listeners go to all three widgets, so the caller hears of gestures whichever source is shown
	 * later.
	 */
	public void setMapCallback(com.dordero.view.MapViewS.MapCallBack callback2,MapListener mapListener) {
		mMapViewS.mCallback=callback2;	// view call back to Activity 必须要监听屏幕滑动、缩放
		mMapViewOnline.setMapListener(mapListener);
		mapView.getTouchGestureHandler().setMapListener(mapListener);
	}

	/**
	 * Sets the osmdroid view's start state: a scale bar at the bottom right, center _geopoint,
	 * zoom 15 within 6 to 20, multitouch on and built-in buttons off. Software rendering is forced
	 * through the layer type.
	 */
	void initOSM() { 
		mMapViewOnline=(MapView)findViewById(R.id.id_mapView_online);
		mMapViewOnline.setTilesScaledToDpi(true);
		mScaleBarOverlay = new ScaleBarOverlay(mMapViewOnline);	//比例尺
		mMapViewOnline.getOverlays().add(this.mScaleBarOverlay);
		mScaleBarOverlay.setAlignBottom(true);
		mScaleBarOverlay.setAlignRight(true);
		mScaleBarOverlay.setLineWidth(1*getResources().getDisplayMetrics().density);// 主要用于放大界面
		mScaleBarOverlay.setMaxLength(0.85f);
  		mMapController = (MapController) mMapViewOnline.getController();
		mMapController.setCenter(_geopoint);
		mMapViewOnline.setMaxZoomLevel(20);
		mMapViewOnline.setMinZoomLevel(6);
		mMapController.setZoom(15);
    	mMapViewOnline.setBuiltInZoomControls(false);
		mMapViewOnline.setMultiTouchControls(true);
		mMapViewOnline.setLayerType(View.LAYER_TYPE_SOFTWARE ,null);
	}
	private ScaleBarOverlay mScaleBarOverlay;
	private MapController mMapController;
	
    TileRendererLayer mTileRendererLayer;
    String _mapdir="";
    String _mapsforgedir="";  
    private List<TileCache> tileCaches = new ArrayList<>();//好像一个源对应一个cache，有时需要创建多个cache
    MultiMapDataStore multiMapDataStore; 
    private PreferencesFacade preferencesFacade;
	private HillsRenderConfig hillsConfig=null; 
	/**
	 * Records the file path and its parent folder in _mapdir and _mapsforgedir. If the file is
	 * missing it returns null.
	 */
	private MapDataStore getMapFile() {
		if (SysUtils.getInstance().mapsforgeFile.exists()) {
			_mapdir=SysUtils.getInstance().mapsforgeFile.getAbsolutePath();
			_mapsforgedir=SysUtils.getInstance().mapsforgeFile.getParent();
			return new MapFile(SysUtils.getInstance().mapsforgeFile);
		}
		return null;
	}
	
	private XmlRenderTheme getRenderTheme() { 
		return InternalRenderTheme.DEFAULT; 
	}
	//优先使用外部存储中的 dem 目录，否则尝试第二张存储卡
    private HillsRenderConfig getHillsRenderConfig() { 
        // A folder counts as usable only if it exists, is a readable directory and lists at least
        // one file. Otherwise the second card path is tried under the same test. If neither
        // passes, hill shading is disabled by returning null.
        File demFolder=new File(Environment.getExternalStorageDirectory()+"/BHCMapper/", "dem");
		if (!demFolder.exists() || !demFolder.isDirectory() || !demFolder.canRead() || !(demFolder.listFiles().length > 0)) { 
			demFolder=new File("/mnt/sdcard2/BHCMapper/", "dem");
		}
		if (demFolder.exists() && demFolder.isDirectory() && demFolder.canRead() && (demFolder.listFiles().length > 0)) {  
			MemoryCachingHgtReaderTileSource hillsSrc =
					new MemoryCachingHgtReaderTileSource(
							demFolder,
							new SimpleShadingAlgorithm(),
							AndroidGraphicFactory.INSTANCE);
			hillsSrc.setEnableInterpolationOverlap(false);
			hillsConfig = new HillsRenderConfig(hillsSrc);
			// Builds the elevation index on a background thread, so creating the layer does not
			// wait for the scan.
			hillsConfig.indexOnThread(); 
		} else { 
			hillsConfig=null;
		}  
		return hillsConfig;
	}
	private ArrayList<String> filenamelist = new ArrayList<String>();
	/**
	 * The first call finds the views, and _isinit stays marked until the preferences exist.
	 * Without the file, both views are hidden and nothing else happens. After the first run, the
	 * layer is rebuilt only when the selected file path differs, ignoring case, from _mapdir.
	 */
	private void intMapsforge() {  
		boolean _isinit=(preferencesFacade==null);
		if(mapView==null) {
			mapView = (org.mapsforge.map.android.view.MapView) findViewById(R.id.id_mapViewM);
			rotateViewMapsforge=(RotateView)findViewById(R.id.rotateView);
			_isinit=true;
		}

		if (!SysUtils.getInstance().mapsforgeFile.exists()) {
			mapView.setVisibility(View.GONE);
			rotateViewMapsforge.setVisibility(View.GONE);
			return;
		}
		mapView.setVisibility(View.VISIBLE);
		rotateViewMapsforge.setVisibility(View.VISIBLE); 
		if(_isinit) {
			// Preferences and model initialization run only on the first pass that finds the file.
			// The zoom is fixed at 16 and the center at the same point as the osmdroid default.
			preferencesFacade = new AndroidPreferences(getContext().getSharedPreferences(getPersistableId(), Context.MODE_PRIVATE));
			Parameters.FRAME_BUFFER_HA2 = true;
			mapView.getModel().init(preferencesFacade);
			mapView.setClickable(true); 	//可能无作用  
			mapView.getMapScaleBar().setVisible(true);
			mapView.setBuiltInZoomControls(false);
			mapView.getMapScaleBar().setScaleBarPosition(MapScaleBar.ScaleBarPosition.BOTTOM_RIGHT);  
			mapView.getModel().mapViewPosition.setZoomLevel((byte)(16));   
			mapView.setCenter(new LatLong(39.98625, 116.400025)); 
		}
		else if(_mapdir.compareToIgnoreCase(SysUtils.getInstance().mapsforgeFile.getAbsolutePath())==0)
			return;
		// Removes the old renderer layer so that two tile layers never stack.
		if (this.mTileRendererLayer !=null) {
			 mapView.getLayerManager().getLayers().remove(this.mTileRendererLayer);
			 this.mTileRendererLayer.onDestroy();
		}
		// Only one tile cache is ever created and kept, at index 0. destroyMap empties the list,
		// so the next call creates the cache again.
		if (tileCaches.size() < 1) { 
			mapView.getModel().mapViewPosition.setZoomLevel((byte)(16));  
	        this.tileCaches.add(AndroidUtil.createTileCache(getContext(), getPersistableId(),
	            	mapView.getModel().displayModel.getTileSize(), this.getScreenRatio(),
	            	mapView.getModel().frameBufferModel.getOverdrawFactor(), true));
		}
		// RETURN_ALL merges data from every store added, and the store is filled with one MapFile
		// for each name seachFile collected in the selected file's folder.
		multiMapDataStore =new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
		if (SysUtils.getInstance().mapsforgeFile.exists()) {
			_mapdir=SysUtils.getInstance().mapsforgeFile.getAbsolutePath();
			_mapsforgedir=SysUtils.getInstance().mapsforgeFile.getParent();
			seachFile(_mapsforgedir);
			for (int i = 0; i < this.filenamelist.size(); i++) {
				MapFile mapDataStore = new MapFile(new File(_mapsforgedir, this.filenamelist.get(i)));	//目录中的.map
				multiMapDataStore.addMapDataStore(mapDataStore,false, false);
			}
			mTileRendererLayer = AndroidUtil.createTileRendererLayer(this.tileCaches.get(0),
					mapView.getModel().mapViewPosition, 
					multiMapDataStore,
					this.getRenderTheme(), false, true, false, getHillsRenderConfig());
    		 // Inserted at index 0 so the base map stays beneath any overlay layers.
    		 mapView.getLayerManager().getLayers().add(0,mTileRendererLayer);  
			mapView.getModel().mapViewPosition.setZoomLevel((byte)(16));
		}
	}
	//收集目录下的 .map 文件名
	private void seachFile(String filePath) { 
		// Only names of plain files containing ".map" are kept, with duplicates skipped. For
		// example, "a.map" and "a.map.bak" are collected, while a subfolder named "x.map" is not.
		// An unreadable folder leaves the list empty.
		filenamelist.clear();
		File[] files = new File(filePath).listFiles();
		if(files == null)
	    	return;
		for(int i = 0; i < files.length; i++) {
	    	 String filename = files[i].getName();
	    	 if(!filenamelist.contains(filename) && !files[i].isDirectory()) { 
	    		 if(filename.contains(".map"))
	    			 filenamelist.add(filename);
	    	 }
	     }
	}
	/**
	 * Writes the mapsforge model state into preferencesFacade and then saves it. preferencesFacade
	 * must already have been created by intMapsforge.
	 */
	private void save() {
		mapView.getModel().save(this.preferencesFacade);
		this.preferencesFacade.save();
	}
	//在主控Activity的onDestroy中添加这个语句 
		public void destroyMap() {
			// Clearing tileCaches after destroyAll lets a later intMapsforge call build a new
			// cache rather than reuse the released one.
			mapView.destroyAll();
			AndroidGraphicFactory.clearResourceMemoryCache();
	        tileCaches.clear();	
		}
		/**
		 * Used both as the SharedPreferences name and as the tile cache id, so these two share one
		 * identifier.
		 */
		private String getPersistableId() {
		    return "OSMActivity";
		 }
		private float getScreenRatio() {
		    return 1.0f;
		}
		private byte getZoomLevelMax() {
		    return 24;
		}
		private byte getZoomLevelMin() {
		    return 0;
		}
		/**
		 * Labels contain a line break for two-line display. Codes 22, 31, 1003 and 1004 get an
		 * empty string.
		 */
		public String getMapsourceStr(int mapsource){
			String maptype="";
			switch (mapsource) {
			case 0:maptype="天地\n图";break;
			case 1:maptype="OSM\n等高线";break;
			case 2:maptype="高德\n地图";break;
			case 3:maptype="谷歌\n卫星";break;
			case 4:maptype="谷歌";break;
			case 1000:maptype="中国地图";break;
			case 1001:maptype="离线\n等高线";break;
			case 1002:maptype="离线\n栅格图";break;
			default:break;
			}
			return maptype;
		}
}
