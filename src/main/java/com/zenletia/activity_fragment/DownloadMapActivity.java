/*
 * Lets the user pick a map area and download its tiles into an SQLite archive for offline use. The
 * area lives in mMeasurelist as WGS-84 points. In fixed mode the overlay's draw refills it on
 * every frame with the corners of a square in the screen centre; in self-draw mode the user adds
 * and removes points at the map centre. The Next button opens the settings screen, and when that
 * screen returns with a database name, downLoad hands the polygon and the configured zoom range to
 * osmdroid's CacheManager. After each frame the overlay posts a message so the handler refreshes
 * the zoom control, and mode 2 first frames a stored track.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.Compass;
import com.dordero.view.TrackShow;
import com.dordero.view.ZoomView;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.model.MapSetInfo;
import com.zenletia.view.MultiMapView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.cachemanager.CacheManager;
import org.osmdroid.tileprovider.modules.SqliteArchiveTileWriter;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polygon;

public class DownloadMapActivity extends Activity implements View.OnClickListener
{
	public static final String INTENT_DOWNLOADMAP_MODE="INTENT_DOWNLOADMAP_MODE";
	public static final int REQUEST_CODE_DOWNLOADMPSET=18;
	/**
	 * Builds the launch intent. onCreate reads the mode back with 0 as the default, and mode 2
	 * makes the screen frame the track held in DBDataCenter.wayTrailEdit.
	 */
	public static Intent createIntent(Context context,int downloadmapmode)
	{
		return new Intent(context,DownloadMapActivity.class)
		.putExtra(INTENT_DOWNLOADMAP_MODE,downloadmapmode); 
	}
	int _mode=0;
	
	/**
	 * Tile source index shown in tv_tile. It starts at 1, and onCreate replaces it with the global
	 * mapsource when that value is below 1000.
	 */
	int _mapsource=1;
	MultiMapView mMultiMapView;
	ZoomView mZoom;	
	TextView mLocal;
	TextView tv_search,tv_tile,tv_next,tv_selfdraw;
	Compass mCompass=new Compass();
	
	/**
	 * Set only in mode 2; when it is non-null the overlay draws this track on every frame.
	 */
	private WayTrail wayTrailEdit=null;

	boolean _isSelfdraw=false;
	/**
	 * Runs on the main thread: the overlay posts 607 after each draw, which refreshes the zoom
	 * control, and 603 re-renders the map.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler()
	{
	    public void handleMessage(android.os.Message msg) {
	        switch (msg.what) {
	        case 607:	//finishUpdated;
	        	finishUpdatedMapView();	        
	        	break;
	        case 603:
	        	updateMapView();
	        	break;
	        default:
	            break;
	        }
	    };
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadmap_activity);
		
		mMultiMapView= (MultiMapView) findViewById(R.id.id_multimap);
		// Global values of 1000 or more are not copied, so in that case the map keeps the default
		// source 1.
		if(SysUtils.getInstance().mapsource<1000)
			_mapsource=SysUtils.getInstance().mapsource;
		mMultiMapView.setMapsource(_mapsource);
	    initMapEngin();	
		mZoom=(ZoomView) findViewById(R.id.id_zoomview);
		tv_next=(TextView) findViewById(R.id.tv_next);
		mLocal=(TextView) findViewById(R.id.btnlocal);
		tv_search=(TextView) findViewById(R.id.tv_search);
		tv_tile=(TextView) findViewById(R.id.tv_tile);
		tv_tile.setText(mMultiMapView.getMapsourceStr(_mapsource));
		tv_selfdraw=(TextView) findViewById(R.id.tv_selfdraw);
		onChangeSelfdraw(_isSelfdraw);

		mZoom.setOnClickListener(this);
		mLocal.setOnClickListener(this);
		tv_selfdraw.setOnClickListener(this);
		findViewById(R.id.btn_measure_addone).setOnClickListener(this);
		findViewById(R.id.btn_measure_closeone).setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		tv_tile.setOnClickListener(this);
				
		// Centre and scale are set first, then in mode 2 setMapByWayTrail overrides the centre and
		// the zoom.
		_mode=getIntent().getIntExtra(INTENT_DOWNLOADMAP_MODE,_mode);
		_centerLL=SysUtils.getInstance().getLL();
		mMultiMapView.setMapOrientation(0);
		mMultiMapView.setScale(50000);
		mMultiMapView.setMapCenter(_centerLL);
		
		if(_mode==2)//选择轨迹navi
		{
			wayTrailEdit=DBDataCenter.getInstance().wayTrailEdit;
			setMapByWayTrail();
		}
	}
	LonLat _centerLL;
	/**
	 * Switching modes always discards the collected points. In fixed mode the overlay refills the
	 * list with the screen square on the next draw; in self-draw mode the list stays empty until
	 * points are added.
	 */
	void onChangeSelfdraw(boolean b){
		mMeasurelist.clear();
		_isSelfdraw=b;
		if(_isSelfdraw)
		{
			tv_selfdraw.setText("自绘\n区域");
			findViewById(R.id.tv_selfctrl).setVisibility(View.VISIBLE);
		}
		else
		{
			tv_selfdraw.setText("固定屏幕区域");
			findViewById(R.id.tv_selfctrl).setVisibility(View.GONE);
		}
		updateMapView();
	}
	 
	/**
	 * Frames the track by taking the lon/lat bounding box of all its points and centring on the
	 * box midpoint. It picks an online zoom from the box diagonal, one level lower for each
	 * doubling of distance. For example, a 3000 m diagonal passes len<4000 and gives zoom 13, 700
	 * m gives 15, and 256 km or more gives 6.
	 */
	void setMapByWayTrail()
	{
		if(wayTrailEdit==null)
			return;
		
		// Points are loaded from the database only when missing and are cached on the track
		// object. An empty track returns early and leaves the centre set in onCreate.
		if(wayTrailEdit.trackPointList==null) {
			wayTrailEdit.trackPointList=DBDataCenter.getInstance().getTrackPointByWayTrail(wayTrailEdit, null);
		}
		if(wayTrailEdit.trackPointList.size()<1)
		{
			return;
		}
		List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		
		// These starting values lie outside any valid longitude or latitude, so the first point
		// always replaces all four.
		double minLon=10000;
		double maxLon=-1000;
		double minLat=10000;
		double maxLat=-1000;		
		for (int i = 0; i < wayTrailEdit.trackPointList.size(); i++) {
			LonLat ll=wayTrailEdit.trackPointList.get(i).getLL();
			if(ll.GetLon()<minLon)
				minLon=ll.GetLon();
			if(ll.GetLat()<minLat)
				minLat=ll.GetLat();
			if(ll.GetLon()>maxLon)
				maxLon=ll.GetLon();
			if(ll.GetLat()>maxLat)
				maxLat=ll.GetLat();
		    geoPoints.add(new GeoPoint(ll.GetLat(),ll.GetLon()));
		} 
		
		_centerLL=new LonLat(((double)(minLon+maxLon)/2),(double)((minLat+maxLat)/2));
		mMultiMapView.setMapOrientation(0);
		mMultiMapView.setMapCenter(_centerLL);
		
		LonLat startll=new LonLat(minLon ,minLat);
		LonLat endll=new LonLat(maxLon ,maxLat);
		// Corner-to-corner distance of the box, in the same unit as the 500 m threshold below.
		double len=Start.getInstance().MapKit().getDistance(startll, endll);
		if(len<500)//500米
		{
			mMultiMapView.mMapViewOnline.getController().setZoom(16);
		}
		else if(len<1000)
		{
			mMultiMapView.mMapViewOnline.getController().setZoom(15);
		}
		else if(len<2000)
		{
			mMultiMapView.mMapViewOnline.getController().setZoom(14);
		}
		else if(len<4000)
		{
			mMultiMapView.mMapViewOnline.getController().setZoom(13);
		}
		else if(len<8000)
		{
			mMultiMapView.mMapViewOnline.getController().setZoom(12);
		}
		else if(len<16000)
		{
			mMultiMapView.mMapViewOnline.getController().setZoom(11);
		}
		else if(len<32000)
		{
			mMultiMapView.mMapViewOnline.getController().setZoom(10);
		}
		else if(len<64000)
		{
			mMultiMapView.mMapViewOnline.getController().setZoom(9);
		}
		else if(len<128000)
		{
			mMultiMapView.mMapViewOnline.getController().setZoom(8);
		}
		else if(len<256000)
		{
			mMultiMapView.mMapViewOnline.getController().setZoom(7);
		}
		else																		
		{
			mMultiMapView.mMapViewOnline.getController().setZoom(6);
		}
	}
	
	private void updateMapView() {
		mMultiMapView.updateMap();
	}	
	/**
	 * Runs after each overlay draw: map source 1000 gets the no-argument updateState, and every
	 * other source gets updateState(0).
	 */
	private void finishUpdatedMapView() {		
		if(mMultiMapView.getMapsource()!=1000)
			mZoom.updateState(0);
		else
			mZoom.updateState(); 
	}	
	
	public void onReturnClick(View view)
	{
		finish();
	}
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
			case R.id.btnzoomout:
				onZoomOut();
				break;
			case R.id.btnzoomin:
				onZoomIn();
				break;
			case R.id.tv_search:
				onSearch();
				break;
			case R.id.btnlocal:
				onLocal();
				break;
			case R.id.tv_selfdraw:
				onChangeSelfdraw(!_isSelfdraw);
				break;
			case R.id.btn_measure_addone:
				measureAddone();
				break;
			case R.id.btn_measure_closeone:
				measureCloseone();
				break;
			case R.id.tv_tile:
				onChangeTile();
				break;
			case R.id.tv_next:
				onNext();
				break;
			default:
				break;
		}
	}
	private static final int REQUEST_TO_SEARCH = 0x20;
	private void onSearch() {
		startActivityForResult(SearchTypeActivity.createIntent(DownloadMapActivity.this, true),  
				REQUEST_TO_SEARCH);
	}

	ArrayList<LonLat> mMeasurelist=new ArrayList<LonLat>();
	/**
	 * Adds the current map centre as the next polygon vertex. Points are stored in WGS-84, so a
	 * GCJ-02 centre is converted first; drawMeasure2 and downLoad convert them back.
	 */
	private void measureAddone() { 
		LonLat ll=mMultiMapView.getMapCenter(); 
		if(mMultiMapView.isgcj02)
			ll=Utils.gcj02towgs84(ll.GetLon(),ll.GetLat());
		mMeasurelist.add(ll);
		updateMapView();
		
	}
	/**
	 * Removes the most recently added vertex and does nothing on an empty list.
	 */
	private void measureCloseone() {
		int size=mMeasurelist.size();
		if(size<1)
			return;
		mMeasurelist.remove(size-1);
		updateMapView();
		
	}
	
	/**
	 * Cycles the sources 0..4, so 4 becomes 0. A start value above 4 taken from the global setting
	 * also wraps to 0 on the next tap. The view is then reset to north-up on _centerLL.
	 */
	void onChangeTile()
	{
		_mapsource++;
		if(_mapsource>4)
			_mapsource=0;
		mMultiMapView.setMapsource(_mapsource);
		tv_tile.setText(mMultiMapView.getMapsourceStr(_mapsource));
		mMultiMapView.setMapOrientation(0);
		mMultiMapView.setMapCenter(_centerLL);
		updateMapView();
	}
	private void onNext() { 
		// Request code 18 equals REQUEST_CODE_DOWNLOADMPSET, so the download branch of
		// onActivityResult handles the result.
		startActivityForResult(DownloadMapSetActivity.createIntent(DownloadMapActivity.this), 18);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// The download runs whenever the settings screen returns with a non-empty
		// downloadmapdbname, whatever the resultCode. The zoom range comes from pZoomMin and
		// pZoomMax in SysUtils.
		if (requestCode == REQUEST_CODE_DOWNLOADMPSET) {		
			if(SysUtils.getInstance().downloadmapdbname.length()<=0)
				return;
			downLoad(SysUtils.getInstance().pZoomMin,SysUtils.getInstance().pZoomMax);
			setResult(RESULT_OK);
		}
		else if(requestCode==REQUEST_TO_SEARCH)
		{ 
			// Only result code 123 together with a non-null makerSeach recentres the map on the
			// found point at scale 100000.
			if(resultCode==123)
			{
				if(DBDataCenter.getInstance().makerSeach!=null)
				{
					WayPoint pp=DBDataCenter.getInstance().makerSeach;
	    			NavFrameSDK.POIDescription destPOI=NavFrameSDK.getInstance().new POIDescription();
	    			destPOI.name=pp.getName();
	    			destPOI.position.lon=pp.getLL().GetLon();
	    			destPOI.position.lat=pp.getLL().GetLat(); 
	    			mMultiMapView.setMapCenter(pp.getLL());
	    			mMultiMapView.setScale(100000);
	    	        updateMapView();
				}
			}
		}
	}
	

	//手动绘制还是固定屏幕
	private void downLoad(int zoomMin,int zoomMax) {
		
		// Covers the polygon in mMeasurelist: the screen square from the last draw in fixed mode,
		// or the user's points in self-draw mode. Points are converted back to GCJ-02 when the map
		// uses it, so the polygon is in the same coordinates the map displays.
		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>(); 
		for(int i=0;i<mMeasurelist.size();i++)
		{
			LonLat ll=mMeasurelist.get(i);
			if(mMultiMapView.isgcj02)
				ll=Utils.wgs84togcj02(ll.GetLon(),ll.GetLat());
		    geoPoints.add(new GeoPoint(ll.GetLat(),ll.GetLon()));
		}
		
		// The target folder is under external storage by default. On 240x320 devices /mnt/sdcard2
		// is tried instead; if that folder does not exist, the path falls back to external storage
		// and the folder is created there.
		String aa="/BHCMapper/offline/";
		String bb=Environment.getExternalStorageDirectory()+aa;
		if(SysUtils.getInstance().is240x320){
			bb="/mnt/sdcard2"+aa;
		}
		File file = new File(bb);
		if(!file.exists()){
			bb=Environment.getExternalStorageDirectory()+aa;
			file = new File(bb);				//在目录1创建文件夹
			file.mkdirs();
			
		}
 
		String downloadmapdbname=bb+SysUtils.getInstance().downloadmapdbname;
		SqliteArchiveTileWriter mtileWriter; 		
		try {
			 // The archive is the folder plus downloadmapdbname plus .sqlite. If the writer cannot
			 // be opened, the error is shown as a toast and nothing is downloaded.
			 mtileWriter = new SqliteArchiveTileWriter(downloadmapdbname+".sqlite");
		} catch (Exception e) {
			 Toast.makeText(DownloadMapActivity.this, e.toString(),Toast.LENGTH_SHORT).show();
			 return;
		}
		 
		CacheManager mcacheManager = new CacheManager(mMultiMapView.mMapViewOnline,mtileWriter);
		mcacheManager.possibleTilesCovered(geoPoints, zoomMin,zoomMax);
		final SqliteArchiveTileWriter archiveWriter = mtileWriter;
		// Runs asynchronously with this activity as context; the end callbacks close the archive.
		mcacheManager.downloadAreaAsync(this, geoPoints, zoomMin,zoomMax, new CacheManager.CacheManagerCallback() {		
					@Override
					public void onTaskFailed(int errors) { 
						archiveWriter.onDetach();
					}
				
					@Override
					public void updateProgress(int progress, int currentZoomLevel, int zoomMin, int zoomMax) {
					}
					
					@Override
					public void setPossibleTilesInArea(int total) {
					}
					
					@Override
					public void onTaskComplete() {
						// Clearing the name means a later return from the settings screen without
						// a new name starts no second download.
						archiveWriter.onDetach();
						SysUtils.getInstance().downloadmapdbname="";
						Toast.makeText(DownloadMapActivity.this, "已下载完成！",Toast.LENGTH_SHORT).show();
					}
					@Override
					public void downloadStarted() {  
					}
				}
			);

	}
	
	
	/**
	 * Variant that downloads the whole bounding box of the points instead of the polygon, always
	 * under external storage.
	 */
	private void downLoad2(int zoomMin,int zoomMax) {
		
		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>(); 
		for(int i=0;i<mMeasurelist.size();i++)
		{
			LonLat ll=mMeasurelist.get(i);
			if(mMultiMapView.isgcj02)
				ll=Utils.wgs84togcj02(ll.GetLon(),ll.GetLat());
		    geoPoints.add(new GeoPoint(ll.GetLat(),ll.GetLon()));
		}
		BoundingBox b2 = BoundingBox.fromGeoPoints(geoPoints); 
		String bb=Environment.getExternalStorageDirectory()+"/BHCMapper/offline/";
		File file = new File(bb);
		 if(!file.exists()){
			 file.mkdirs();
		 }

		String downloadmapdbname=bb+SysUtils.getInstance().downloadmapdbname;
		SqliteArchiveTileWriter mtileWriter;
		try {
			 mtileWriter = new SqliteArchiveTileWriter(downloadmapdbname+".sqlite");
		} catch (Exception e) {
			 Toast.makeText(DownloadMapActivity.this, e.toString(),Toast.LENGTH_SHORT).show();
			 return;
		}
		 
		CacheManager mcacheManager = new CacheManager(mMultiMapView.mMapViewOnline,mtileWriter);
		 
		mcacheManager.possibleTilesInArea(b2, zoomMin,zoomMax);
		mcacheManager.possibleTilesCovered(geoPoints, zoomMin,zoomMax);
		mcacheManager.downloadAreaAsync(this, b2, zoomMin, zoomMax, new CacheManager.CacheManagerCallback() {
					@Override
					public void onTaskFailed(int errors) { 
					}
				
					@Override
					public void updateProgress(int progress, int currentZoomLevel, int zoomMin, int zoomMax) {
					}
					
					@Override
					public void setPossibleTilesInArea(int total) {
					}
					
					@Override
					public void onTaskComplete() {
						SysUtils.getInstance().downloadmapdbname="";
						Toast.makeText(DownloadMapActivity.this, "已下载完成！",Toast.LENGTH_SHORT).show();
					}
					@Override
					public void downloadStarted() {  
					}
				}
			);

	}
	
	/**
	 * Each zoom step goes through MultiMapView and is followed by an explicit updateMap so the
	 * view is redrawn.
	 */
	void onZoomIn()
	{  
		mMultiMapView.zoomIn();
        mMultiMapView.updateMap(); 
	}
	void onZoomOut()
	{  
		mMultiMapView.zoomOut();
        mMultiMapView.updateMap(); 
	}
    
	void onLoadgpx()
	{
		
	}
	void onLocal()
	{
    	// Ignores rapid repeat taps. Otherwise it recentres at scale 100000 on _centerLL, which is
    	// the stored location from onCreate or, in mode 2, the track centre.
    	if(Utils.isFastDoubleClick())
    		return;
        
        mMultiMapView.setMapCenter(_centerLL);
		mMultiMapView.setScale(100000); 
        mMultiMapView.updateMap(); 
	}
	
	  /**
	   * D-pad presses pan the map by 5 units per press and are consumed; every other key goes to
	   * the default handling.
	   */
	  public boolean onKeyDown( int keyCode, KeyEvent event)     {    
		switch (keyCode)     { 
		  case KeyEvent.KEYCODE_DPAD_UP:  
			  mMultiMapView.moveMap(0, -5);
				return true;
		  case KeyEvent.KEYCODE_DPAD_DOWN:  
			  mMultiMapView.moveMap(0, 5);
				return true;
		  case KeyEvent.KEYCODE_DPAD_LEFT:  
			  mMultiMapView.moveMap(-5, 0);
				return true;
		  case KeyEvent.KEYCODE_DPAD_RIGHT:  
			  mMultiMapView.moveMap(5, 0);
				return true;
		  default:
  	            return super.onKeyDown(keyCode, event);
		}
	  }  
	  /**
	   * Volume keys zoom only on 240x320 devices, but on key-up they are consumed in every case.
	   * Back finishes the activity and still passes through to super.onKeyUp.
	   */
	  public boolean onKeyUp( int keyCode, KeyEvent event)     {    
		    switch (keyCode)     {      
		    case KeyEvent.KEYCODE_VOLUME_DOWN:           
		      if(SysUtils.getInstance().is240x320){onZoomOut();}
		      return true;
		    case KeyEvent.KEYCODE_VOLUME_UP:       
		      if(SysUtils.getInstance().is240x320){onZoomIn();}
		      return true;
		    case KeyEvent.KEYCODE_DPAD_UP:  
				break;
		    case KeyEvent.KEYCODE_DPAD_DOWN:  
				break;
		    case KeyEvent.KEYCODE_DPAD_LEFT:  
				break;
		    case KeyEvent.KEYCODE_DPAD_RIGHT:  
				break;
		    case KeyEvent.KEYCODE_BACK:     
		    	finish();
		    	break; 
	      default:
	            return super.onKeyUp(keyCode, event);
	    } 
	    	return super.onKeyUp(keyCode, event);  
	 }     
	  
    /**
     * Map resources are released before the superclass teardown runs.
     */
    public void onDestroy() { 
    	mMultiMapView.destroyMap();
    	super.onDestroy();
    }

    private CustomPointOverlay mGisOverlay = null;
    /**
     * Registers the overlay that draws all annotations and the selection area on the online map
     * view.
     */
    private void initMapEngin() { 
       mGisOverlay = new CustomPointOverlay();
       mMultiMapView.mMapViewOnline.getOverlays().add(mGisOverlay);
	}
    
    
	/**
	 * Scrolls are consumed by returning true, zooms are not, and the tap callbacks only return
	 * early on a null point.
	 */
	MapListener mapListener = new MapListener() {
		@Override
		public boolean onScroll(ScrollEvent arg0) { 
			return true;
		}
		@Override
		public boolean onZoom(ZoomEvent arg0) {  
			return false;
		}
		@Override
		public void touchUp() {   
		}
		@Override
		public void moveMap() { 
		}
		@Override
		public void singleClick(Point arg0) {
			if(arg0==null)
				return;
			
		}
		
		@Override
		public void doubleClick(Point arg0) {
			if(arg0==null)
				return;
		}
		@Override
		public void longPress(Point arg0) {
			if(arg0==null)
				return;
		}
	};
	
	/**
	 * Overlay whose draw is the only place the selection area is rendered, and in fixed mode also
	 * the only place it is recomputed.
	 */
	public class CustomPointOverlay extends org.osmdroid.views.overlay.Overlay {
		
		List<Point> rectlist=new ArrayList<Point>();
		
		@Override
        public void draw(Canvas canvas, org.osmdroid.views.MapView osmv,
                boolean arg2) {  
			// Layers are drawn in this order: map-set info, the compass turned to the map
			// orientation, the edited track, then the fixed square or the self-drawn polygon. The
			// final message refreshes the zoom control after every frame.
			MapSetInfo.getInstance().draw2(getBaseContext(), canvas, osmv);
			mCompass.draw2(getBaseContext(), canvas, (int)osmv.getMapOrientation());   
			if(wayTrailEdit!=null)
				TrackShow.getInstance().drawWayTrail2(getBaseContext(),canvas, osmv, wayTrailEdit,mMultiMapView.isgcj02);

			drawDRect(canvas,osmv,arg2);
			drawMeasure2(canvas,osmv,arg2);
			mHandler.sendEmptyMessage(607);
		}  
		
		

		/**
		 * In fixed mode, fills a square centred on the canvas whose half-side is a quarter of the
		 * canvas width. It then rewrites mMeasurelist with the four corners, so the download area
		 * follows the last drawn viewport. For a 480x800 canvas, w=240, h=400 and len=120, so the
		 * square runs from (120,280) to (360,520).
		 */
		void drawDRect(Canvas canvas, org.osmdroid.views.MapView osmv,boolean arg2){
			
			if(_isSelfdraw)
				return;
			
			int w=canvas.getWidth()/2;
			int h=canvas.getHeight()/2;
			int len=canvas.getWidth()/4;
			
			Paint aa = new Paint();
			aa.reset();
			aa.setStyle(Paint.Style.STROKE);
			aa.setStrokeWidth(1);
			aa.setColor(Color.parseColor("#8800EE00")); 
			aa.setStyle(Paint.Style.FILL);
			aa.setAntiAlias(true);
			
			Path path = new Path();
			int x1=w-len;
			int y1=h-len;
			int x2=w+len;
			int y2=h+len;
			path.moveTo(x1,y1);
			path.lineTo(x2,y1);
			path.lineTo(x2,y2);
			path.lineTo(x1,y2);
			path.close();
			canvas.drawPath(path, aa);
			mMeasurelist.clear();
			mMeasurelist.add(getLLByXY(x1,y1));
			mMeasurelist.add(getLLByXY(x2,y1));
			mMeasurelist.add(getLLByXY(x2,y2));
			mMeasurelist.add(getLLByXY(x1,y2));

			
		}
		
		/**
		 * Converts a screen pixel to a geographic point through the online projection. It returns
		 * WGS-84 like measureAddone does, so the list always holds a single datum.
		 */
		LonLat getLLByXY(int x,int y)
		{
			IGeoPoint dwPoint = mMultiMapView.mMapViewOnline.getProjection().fromPixels(x, y);
			LonLat ll=new LonLat(dwPoint.getLongitude(),dwPoint.getLatitude());
			if(mMultiMapView.isgcj02) {
				ll = Utils.gcj02towgs84(ll.GetLon(),ll.GetLat());
			}
			return ll;
		}
		
		
		/**
		 * In self-draw mode, converts the stored WGS-84 points back to map coordinates and fills
		 * them as a polygon. It then marks each vertex with a red circle of radius 12 dp and its
		 * number; a single point still gets its marker.
		 */
		void drawMeasure2(Canvas canvas, org.osmdroid.views.MapView osmv,boolean arg2){
			
			if(!_isSelfdraw)
				return;
			
			int size=mMeasurelist.size();
			if(size<1)
				return;
			
			List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
			List<Point> xyPointList=new ArrayList<Point>();
			
			for(int i=0;i<size;i++)
			{
				LonLat ll=mMeasurelist.get(i);
				if(mMultiMapView.isgcj02)
					ll=Utils.wgs84togcj02(ll.GetLon(),ll.GetLat());
			    geoPoints.add(new GeoPoint(ll.GetLat(),ll.GetLon()));
			    xyPointList.add(LL2XY(ll));
			}
			
			//画区域。
			Polygon polygon = new Polygon();
			Paint aa = polygon.getOutlinePaint();
			aa.reset();
			aa.setStyle(Paint.Style.STROKE);
			aa.setStrokeWidth(3);
			aa.setAntiAlias(true);
			polygon.setFillColor(Color.parseColor("#8800EE00"));
			polygon.setPoints(geoPoints);	
			polygon.draw(canvas, osmv, arg2);
			
			//画每个点。
			Paint polygonPaint = new Paint();
			String numstr;
			int x;
			int y;
			
			// the index is advanced inside the loop so the label shows the 1-based number
			for(int i2=0;i2<size;)
			{
				x=xyPointList.get(i2).x;
				y=xyPointList.get(i2).y;
				polygonPaint.setStyle(Paint.Style.FILL);
				polygonPaint.setColor(0xAA_FF_00_00);
				canvas.drawCircle(x,y, dip2px(12),polygonPaint);
				i2++;
				numstr=""+(i2);
				float num_xoffset=polygonPaint.measureText(numstr)/2;
				float num_yoffset=polygonPaint.getTextSize()/2;
				polygonPaint.setColor(0xFF_FF_FF_FF);
				polygonPaint.setTextSize(13);
				polygonPaint.setFakeBoldText(true);
				canvas.drawText(numstr,x-num_xoffset,y+num_yoffset-1,polygonPaint);
			}

			
		}
		 /**
		  * Scratch point reused by every LL2XY call, while the returned screen point is a new
		  * object each time.
		  */
		 private final Point mMapCoordsProjected=new Point();
		Point LL2XY(LonLat ll)
		{
			Point coord=new Point();
			// Projects in two steps, from lat/lon to projected pixels and then to screen pixels
			// for the current scroll and zoom. The argument must already be in the map's own
			// datum.
			mMultiMapView.mMapViewOnline.getProjection().toProjectedPixels(ll.GetLat(),ll.GetLon(),mMapCoordsProjected);
			mMultiMapView.mMapViewOnline.getProjection().toPixelsFromProjected(mMapCoordsProjected, coord);
			return coord;
		}
	}
    /**
     * Converts density-independent units to pixels through Utils, truncating the result to int.
     */
    int dip2px(int dip)
    {
    	return (int) Utils.dip2px(this, dip);
    }
}
