/*
 * Lets the user build a measurement from an ordered list of lon/lat points, which are added one at
 * a time from the current map centre and removed from the end. It shows the running length (mode
 * 0) or the perimeter and area (mode 1), and saves the points and results through MeasureCenter.
 * mMeasurelist is the shared state: every calculation and all three drawing paths read it. Map
 * source 1000 draws through the drawOverlay callback, 1001 through MapsforgeLayer, and other
 * sources through CustomPointOverlay. Each drawing pass posts message 607 so the zoom control and
 * scale text are refreshed after the frame.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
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
import com.dordero.view.Car;
import com.dordero.view.Compass;
import com.dordero.view.MapViewS;
import com.dordero.view.ZoomView;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.dbmodel.MeasurePoint;
import com.zenletia.database.manager.MeasureCenter;
import com.zenletia.model.MapSetInfo;
import com.zenletia.view.MultiMapView;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

/**
 * Receives MapViewS callbacks, which only source 1000 uses for drawing, and handles clicks for
 * every button registered in onCreate.
 */
public class MeasureMapActivity extends Activity implements MapViewS.MapCallBack, View.OnClickListener {

	/**
	 * Extra key for the measure mode of a new measurement; onCreate reads it with the current
	 * _mode as the default.
	 */
	public static final String INTENT_MMAP_MODE = "INTENT_MMAP_MODE";
	/**
	 * Extra key for the id of a stored measure; onCreate treats any value above 0 as an edit of
	 * that measure.
	 */
	public static final String INTENT_MMAP_MID = "INTENT_MMAP_MID";
	/**
	 * Starts a new, unsaved measurement in the given mode, so _measureId stays 0 and the car
	 * marker is drawn.
	 */
	public static Intent createIntent(Context context,int mode){
		return new Intent(context, MeasureMapActivity.class).putExtra(INTENT_MMAP_MODE, mode);
	}
	/**
	 * Opens a stored measure; onCreate then replaces the mode with the type stored on the measure,
	 * not the intent mode.
	 */
	public static Intent createIntentById(Context context,Long id){
		return new Intent(context, MeasureMapActivity.class).putExtra(INTENT_MMAP_MID, id);
	}
	
	int _mode = 0;	//0:length, 1:area
	/**
	 * 0 while the measurement has not been stored; measureSave assigns a new id when the value is
	 * below 1, and the draw paths show the car marker only while it is 0.
	 */
	Long _measureId = 0L;
	
	Car mCar = new Car();
	/**
	 * Vertices in the order they were added; that order sets the polygon edges and the 1-based
	 * number drawn on each point. measureAddone stores them in WGS-84 whenever the map shows
	 * GCJ-02.
	 */
	ArrayList<LonLat> mMeasurelist = new ArrayList<LonLat>();
	
	/**
	 * The draw callbacks post here, so text and zoom updates run later on the handler's looper
	 * rather than inside the drawing pass.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 603:
				updateMapView();
				break;
			case 607:
				finishUpdatedMapView();
				break;
			}
		}
	};
	
	
	//UI
	MultiMapView mMultiMapView;
	ZoomView mZoom;
	Compass mCompass = new Compass();;
	TextView mScale;
	TextView mLocal;
	TextView tv_measure_info,tv_measure_num,tv_areatype;
	
	
	/**
	 * Created only for sources other than 1000 and 1001; it stays null otherwise.
	 */
	private CustomPointOverlay mGisOverlay = null;
	/**
	 * Always constructed, but initMapEngin attaches it to the map only for source 1001.
	 */
	MapsforgeLayer mapsforgeLayer = new MapsforgeLayer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measuremap_activity);
		
		mMultiMapView = (MultiMapView) findViewById(R.id.id_multimap);
		mMultiMapView.setMapsource(SysUtils.getInstance().mapsource);
		// Must run after setMapsource, because initMapEngin chooses the drawing hook from the
		// source.
		initMapEngin();
		mMultiMapView.mMapViewS.setNeedPopTipInfo(false);
		
		//UI
		mZoom = (ZoomView) findViewById(R.id.id_zoomview);
		mScale = (TextView) findViewById(R.id.id_map_scalebar);
		
		if((SysUtils.getInstance().mapsource!=1000)
				&& (SysUtils.getInstance().mapsource!=1001)
				){
			mScale.setVisibility(View.GONE);
		}
		
		tv_measure_info = (TextView)findViewById(R.id.tv_measure_info);
		tv_measure_num = (TextView)findViewById(R.id.tv_measure_num);
		tv_areatype = (TextView)findViewById(R.id.tv_areatype);
		tv_areatype.setText("");
		
		mLocal = (TextView) findViewById(R.id.btnlocal);
		mZoom.setOnClickListener(this);
		mLocal.setOnClickListener(this);
		
		findViewById(R.id.btn_measure_save).setOnClickListener(this);
		findViewById(R.id.btn_measure_addone).setOnClickListener(this);
		findViewById(R.id.btn_measure_closeone).setOnClickListener(this);
		findViewById(R.id.tv_setting).setOnClickListener(this);
		
		
		// Intent values are read with the field defaults, so a missing extra leaves mode 0 and id
		// 0.
		_mode = getIntent().getIntExtra(INTENT_MMAP_MODE, _mode);
		_measureId = getIntent().getLongExtra(INTENT_MMAP_MID, _measureId);
		// The default centre is the current position; when a stored measure has points, its first
		// vertex replaces it.
		LonLat ll = SysUtils.getInstance().getLL();
		
		mMeasurelist.clear();
		mCar.setFreeMoving(true);
		findViewById(R.id.tv_setting).setVisibility(View.GONE);
		if(_measureId>0){
			// measureEdit is shared with refreshMeasureInfo and the settings screen. If the lookup
			// returns null, the list stays empty and measureEdit becomes null.
			Measure lm = MeasureCenter.getInstance().getMeasureById(_measureId);
			MeasureCenter.getInstance().measureEdit = lm;
			if(lm!=null){
				// Points are loaded from storage only when the measure object has none in memory.
				if(lm.measurePtList==null || lm.measurePtList.size()<1){
					lm.measurePtList = MeasureCenter.getInstance().getMeasurePointListByMeasureId(_measureId);
				}
				
				for (int i = 0, len = lm.measurePtList.size(); i < len; i++) {
					mMeasurelist.add(lm.measurePtList.get(i).getLL());
					if(i==0){
						ll = lm.measurePtList.get(i).getLL();
					}
				}
				// The stored type wins over the intent mode, so an opened area measure always
				// shows area figures.
				_mode = lm.getType();
				
				// Only the edit path refreshes the text here; a new measurement keeps the layout's
				// initial text until the first point is added.
				refreshMeasureInfo();
			}
		}
		
		
		// The car is placed at ll, which for an edited measure is its first vertex rather than the
		// device position.
		mCar.navpos_.pos.lon = ll.GetLon();
		mCar.navpos_.pos.lat = ll.GetLat();
		mMultiMapView.setMapOrientation(0.0f);
		mMultiMapView.setScale(50000);
		mMultiMapView.setMapCenter(ll);
	}
	/**
	 * Handler message 603 also routes here.
	 */
	private void updateMapView() {
		mMultiMapView.updateMap();
	}
	/**
	 * Runs on message 607, posted after every drawing pass. Source 1000 uses the no-argument
	 * updateState and all other sources pass 0; the scale text is then taken from the view.
	 */
	private void finishUpdatedMapView() {
		if(mMultiMapView.getMapsource()!=1000){
			mZoom.updateState(0);
		}else{
			mZoom.updateState();
		}
		mScale.setText(mMultiMapView.getScaleString());
	}
	public void onReturnClick(View view) {
		finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			if(SysUtils.getInstance().is240x320){
				onZoomIn();
			}
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(SysUtils.getInstance().is240x320){
				onZoomOut();
			}
			return true;

        default:
            return super.onKeyUp(keyCode, event);
		}
        return super.onKeyUp(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnzoomin:
			onZoomIn();
			break;
		case R.id.btnzoomout:
			onZoomOut();
			break;
		case R.id.btnlocal:
			onLocal();
			break;
		case R.id.btnTipcar:
			onTipcar();
			break;
		case R.id.btnTipname:
			onTipname();
			break;
		case R.id.btnTipman:
			onTipman();
			break;
		case R.id.btn_measure_addone:
			measureAddone();
			break;
		case R.id.btn_measure_closeone:
			measureCloseone();
			break;
		case R.id.btn_measure_save:
			measureSave();
			break;
		case R.id.tv_setting:
			measureSetting();
			break;
		}
	}
	
	/**
	 * Reloads the measure from storage by id before opening settings, so the settings screen edits
	 * the stored copy and not an in-memory one.
	 */
	private void measureSetting() {
		MeasureCenter.getInstance().measureEdit = MeasureCenter.getInstance().getMeasureById(_measureId);
		startActivityForResult(MeasureSettingActivity.createIntent(this), REQUEST_CODE_MPSETTING);
	}
	
	/**
	 * Request code that links measureSetting to its handling in onActivityResult.
	 */
	public static final int REQUEST_CODE_MPSETTING = 18;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_MPSETTING:
			MeasureCenter.getInstance().measureEdit.setLength(Utils.calculateLen(mMeasurelist));
			if(MeasureCenter.getInstance().measureEdit.getAreatype()==1){
				double a = Utils.calculateAreaByWidth(mMeasurelist, MeasureCenter.getInstance().measureEdit.getWidth());
				MeasureCenter.getInstance().measureEdit.setAreade(a);
			}
			MeasureCenter.getInstance().saveMeasure(MeasureCenter.getInstance().measureEdit);
			refreshMeasureInfo();
			this.setResult(Activity.RESULT_OK);
			break;
		}
	}
	/**
	 * Fewer than two points shows a toast and closes without saving or setting a result. For
	 * example, a single point added then Save leaves nothing stored.
	 */
	private void measureSave(){
		int size = mMeasurelist.size();
		if(size < 2){
			Toast.makeText(this,R.string.cldsylgdbbcccl, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// A new measure row is created only on the first save; later saves reuse the same id.
		if(_measureId < 1){
			_measureId = MeasureCenter.getInstance().addNewMeasure();
		}
		Measure lm = MeasureCenter.getInstance().getMeasureById(_measureId);
		// Every stored point for this id is deleted and the whole list is rewritten in order, so
		// points removed with measureCloseone do not remain in storage.
		MeasureCenter.getInstance().removeMeasurePoints(""+_measureId);
		lm.measurePtList.clear();
		for (int i = 0; i < size; i++) {
			LonLat ll = mMeasurelist.get(i);
			MeasureCenter.getInstance().saveMeasurePoint(new MeasurePoint(ll, _measureId));
		}
	
		// Length is always stored. Perimeter and area are stored for any non-zero mode; in mode 0
		// the existing values on the measure are left as they are.
		lm.setLength(Utils.calculateLen(mMeasurelist));
		if(_mode!=0){
			lm.setPerimeter(Utils.calculatePerimeter(mMeasurelist));
			lm.setArea(Utils.calculateArea(mMeasurelist));
		}
		lm.setType(_mode);
		// The width comes from MeasureCenter.measureEdit, not from lm, so it reflects whatever
		// measure was last put there.
		if(lm.getAreatype()==1){
			lm.setAreade(Utils.calculateAreaByWidth(mMeasurelist, MeasureCenter.getInstance().measureEdit.getWidth()));
		}
		MeasureCenter.getInstance().saveMeasure(lm);
		
		this.setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * The new vertex is the current map centre. A GCJ-02 centre is converted to WGS-84 so all
	 * stored points share one datum, and the draw paths convert back when needed.
	 */
	private void measureAddone() {
		LonLat ll = mMultiMapView.getMapCenter();
		if(mMultiMapView.isgcj02){
			ll = Utils.gcj02towgs84(ll.GetLon(),ll.GetLat());
		}
		mMeasurelist.add(ll);
		refreshMeasureInfo();
		updateMapView();
	}
	/**
	 * Removes only the most recent vertex; on an empty list it does nothing and does not redraw.
	 */
	private void measureCloseone() {
		int size = mMeasurelist.size();
		if(size < 1 )return;
		
		mMeasurelist.remove(size-1);
		refreshMeasureInfo();
		updateMapView();
		
	}
	
	/**
	 * Recomputes the figures shown in the text from the whole list each time, so it must be called
	 * after every change to the list or to measureEdit.
	 */
	private void refreshMeasureInfo() {
		Measure lm = _measureId>0 ? MeasureCenter.getInstance().measureEdit : null;
		tv_areatype.setText("");
		if(_mode==0){
			double len = Utils.calculateLen(mMeasurelist);
			// The length is truncated to an int before formatting, e.g. 123.9 becomes 123. The
			// returned array holds two parts that are joined as [0] then [1].
			String[] lenStr = SysUtils.getInstance().getDistanceStr((int) len);
			tv_measure_info.setText(getString(R.string.juli_t) + lenStr[0] + lenStr[1]);
		}else if(_mode==1){
			double perimeter = Utils.calculatePerimeter(mMeasurelist);
			double area = Utils.calculateArea(mMeasurelist);
			double len = Utils.calculateLen(mMeasurelist);
			String typeText = "";
			// When measureEdit is null, the area stays the plain calculateArea value and no type
			// label is shown.
			if(lm!=null){
				switch(lm.getAreatype()){
				case 1:
					typeText = "[" + getString(R.string.dkmjcl) + "]";
					// Area is derived from the path and the measure's width. The length is also
					// written onto the in-memory measure but is not saved here.
					area = Utils.calculateAreaByWidth(mMeasurelist, lm.getWidth());
					lm.setLength(len);
					break;
				case 2:
					typeText = "[" + getString(R.string.pmcl) + "]";
					area = Utils.calculateArea(mMeasurelist);
					// project the area onto the slope
					double cos = Math.cos(Math.toRadians(lm.getSlopeangle()));
					if(cos!=0){
						area /= cos;
					}
					// A negative area, from the vertex order or from a negative cosine, is flipped
					// so the displayed value is never negative.
					if(area<0){
						area = -area;
					}
					break;
				default:
					area = Utils.calculateArea(mMeasurelist);
					break;
				}
			}
			tv_areatype.setText(typeText);
			String[] areaStr = SysUtils.getInstance().getAreaStr(area);
			String[] perimeterStr = SysUtils.getInstance().getDistanceStr((int) perimeter);
			String[] lenStr = SysUtils.getInstance().getDistanceStr((int) len);
			// For areatype 1, a length line is shown in place of the perimeter line.
			if(lm!=null && lm.getAreatype()==1){
				tv_measure_info.setText("\u957f\u5ea6\uff1a" + lenStr[0] + lenStr[1] + "\n"
						+ getString(R.string.mianji_t) + areaStr[0] + areaStr[1]);
			}else{
				tv_measure_info.setText(getString(R.string.zhouchang_t) + perimeterStr[0] + perimeterStr[1] + "\n"
						+ getString(R.string.mianji_t) + areaStr[0] + areaStr[1]);
			}
		}
		tv_measure_num.setText(mMeasurelist.size() + " \u4e2a");
		// Clears polygons held by the shared map kit; the measurement itself is redrawn from
		// mMeasurelist on each canvas pass.
		Start.getInstance().MapKit().clearPoly();
	}
	
	/** adds the measure polygon to the map kit in chunks of at most 200 points */
	void addArea2TME2(){
		int size = mMeasurelist.size();
		if(size > 2){
			int color = Color.rgb(0, 0, 222);
			int count = 200;
			if(size < 200){
				count = size;
			}
			NavFrameSDK.CLonLat[] lls = new NavFrameSDK.CLonLat[count];
			int n = 0;
			for (int i = 0; i < size; i++) {
				LonLat ll = mMeasurelist.get(i);
				lls[n] = NavFrameSDK.getInstance().new CLonLat();
				lls[n].lon = ll.GetLon();
				lls[n].lat = ll.GetLat();
				n++;
				if(n == count){
					Start.getInstance().MapKit().addPoly(lls, 0, color, 4, _mode);
					count = size - i - 1;
					if(count < 3){
						break;
					}
					lls = new NavFrameSDK.CLonLat[count];
					n = 0;
				}
			}
		}
		// moveMap(0, 0) is issued whatever the size, including when no polygon was added.
		Start.getInstance().MapKit().moveMap(0, 0);
	}
	
	/**
	 * Sends all vertices to the map kit in one polygon, but only for source 1000 and only with at
	 * least three points.
	 */
	void addArea2TME(){
		int size = mMeasurelist.size();
		if(size <= 2){
			return;
		}
		if(SysUtils.getInstance().mapsource == 1000){
			NavFrameSDK.CLonLat[] lls = new NavFrameSDK.CLonLat[size];
			for (int i = 0; i < size; i++) {
				LonLat ll = mMeasurelist.get(i);
				lls[i] = NavFrameSDK.getInstance().new CLonLat();
				lls[i].lon = ll.GetLon();
				lls[i].lat = ll.GetLat();
			}
			int color = Color.parseColor("#AA0000FF");
			Start.getInstance().MapKit().addPoly(lls, 0, color, 4, _mode);
			Start.getInstance().MapKit().moveMap(0, 0);
		}
	}
	
	/**
	 * updateMap right after the zoom redraws at once instead of waiting for the next callback.
	 */
	void onZoomIn(){
		mMultiMapView.zoomIn();
		mMultiMapView.updateMap();
	}
	void onZoomOut(){
		mMultiMapView.zoomOut();
		mMultiMapView.updateMap();
	}

	
	/**
	 * Debounced with isFastDoubleClick. It moves the car back to the current position and centres
	 * there at scale 100000, which is wider than the 50000 used in onCreate.
	 */
	void onLocal(){
		if(Utils.isFastDoubleClick()){
			return;
		}
		
		LonLat ll = SysUtils.getInstance().getLL();
		mCar.navpos_.pos.lon = ll.GetLon();
		mCar.navpos_.pos.lat = ll.GetLat();
		mMultiMapView.setMapCenter(mCar.getCarLL());
		mMultiMapView.setScale(100000);
		
		mMultiMapView.updateMap();
	}
		
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The d-pad pans the map by 5 along each axis and consumes the key.
		case KeyEvent.KEYCODE_DPAD_UP:
			mMultiMapView.moveMap(0,-5);
			return true;
			
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mMultiMapView.moveMap(0, 5);
			return true;
			
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mMultiMapView.moveMap(-5,0);
			return true;
			
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mMultiMapView.moveMap(5, 0);
			return true;
			
        default:
            return super.onKeyDown(keyCode, event);
        }
	}
			
			
	
	void onTipcar(){
		if(Utils.isFastDoubleClick()){
			return;
		}
		
	}
	
	void onTipname(){
		if(Utils.isFastDoubleClick()){
			return;
		}
		
	}
	
	void onTipman(){
		if(Utils.isFastDoubleClick()){
			return;
		}
		
	}
	
	
	@Override
	public void singleClick(LonLat ll, Point pt) {
		if(pt==null)return;
		
	}

	@Override
	public void doubleClick(LonLat ll) {
		if(ll==null) return;
		
	}

	@Override
	public void longPress(LonLat ll) {
		if(ll==null) return;
		
	}

	@Override
	public void touchUp() {
	}

	@Override
	public void moveMap(boolean isTouchMove) {
	}

	@Override
	public void popTipInfo(NavFrameSDK.POIDescription aPOIDesc) {
	}
	
	
	@Override
	public void drawOverlay(Canvas canvas,float sc) {
		if(mMultiMapView.getMapsource()!=1000){
			return;
		}
		MapSetInfo.getInstance().draw(this,canvas,sc,mMultiMapView.mMapViewS);
		if(_measureId == 0)
		{
			mCar.setMapsize(mMultiMapView.mMapViewS._mapWidth, mMultiMapView.mMapViewS._mapHeight);
			mCar.draw(this, canvas, sc, sc);
		}
		mCompass.draw(this, canvas, sc, sc);
		drawMeasure(canvas,sc);
		
		mHandler.sendEmptyMessage(607);
		
	}

	/**use canvas and poi list to draw measure area and length
	 * @param canvas 
	 * @param scale 
	 */
	private void drawMeasure(Canvas canvas, float scale){
		int size = mMeasurelist.size();
		if(size<1){
			return;
		}
		
		ArrayList<Point> mPtlist = new ArrayList<Point>();
		
		for (int i = 0; i < size; i++) {
			LonLat ll = mMeasurelist.get(i);
			ll = Utils.wgs84togcj02(ll.GetLon(),ll.GetLat());
			Point pt = Start.getInstance().MapKit().LL2XY(ll);
			mPtlist.add(pt);
		}
		
		Paint mPaint = new Paint();
		mPaint.reset();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4.0f);
		mPaint.setColor(Color.parseColor("#AA0000FF"));
		mPaint.setAntiAlias(true);
		mPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5}, 1));
		Path path = new Path();
		
		if(size >= 2){
			Point pt = mPtlist.get(0);
			path.moveTo(pt.x*scale, pt.y*scale);
		
			for (int i = 1; i < size; i++) {
				Point pt1 = mPtlist.get(i);
				path.lineTo(pt1.x*scale, pt1.y*scale);
			}
			// In area mode the same closed path is drawn twice: first as a dashed outline, then
			// filled with a translucent colour over it.
			if(_mode==1){
				path.close();
			}
			
			canvas.drawPath(path, mPaint);
			if(_mode==1){
				mPaint.setColor(Color.parseColor("#880000FF"));
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, mPaint);
			}
		}
		
        // Numbered markers are drawn only while the map kit scale is above 1000.
        if (Start.getInstance().MapKit().getScale()>1000){
            for (int i = 0; i < size; i++) {
                Point pt = mPtlist.get(i);
                
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.parseColor("#AAFF0000"));
                canvas.drawCircle(pt.x*scale, pt.y*scale, dip2px(12), mPaint);
                
                // Labels are 1-based and centred by subtracting half the text width and adding
                // half the text height.
                String text = "" + (i+1);
                float off = mPaint.measureText(text)/2;
                float yoff = mPaint.getTextSize()/2;
                mPaint.setColor(Color.WHITE);
                mPaint.setTextSize(13);
                mPaint.setFakeBoldText(true);
                canvas.drawText(text, pt.x*scale-off, pt.y*scale+yoff-1, mPaint);
            }
        }
        
	}
	
   /**use canvas and poi list to draw measure area and length, clipped to the visible map
    * @param canvas 
    * @param scale 
    */
	private void drawMeasure2(Canvas canvas, float scale){
		int size = mMeasurelist.size();
		if(size<1){
			return;
		}
		
        int mapWidth = mMultiMapView.mMapViewS._mapWidth;
        int mapHeight = mMultiMapView.mMapViewS._mapHeight;

		PointF ptLT = null;
		PointF ptRT = null;
		PointF ptLB = null;
		PointF ptRB = null;
		if(mMultiMapView.mMapViewS.llRect.size()==4){
			boolean rinfo = Utils.pointInPolygonforLL(mMultiMapView.mMapViewS.llRect.get(0), mMeasurelist);
			if(rinfo) {
				ptLT = new PointF(0, 0);
			}
			rinfo = Utils.pointInPolygonforLL(mMultiMapView.mMapViewS.llRect.get(1), mMeasurelist);
			if(rinfo) {
			    ptRT = new PointF(mapWidth, 0);
			}
			rinfo = Utils.pointInPolygonforLL(mMultiMapView.mMapViewS.llRect.get(2), mMeasurelist);
			if(rinfo) {
			    ptRB = new PointF(mapWidth, mapHeight);
			}
			rinfo = Utils.pointInPolygonforLL(mMultiMapView.mMapViewS.llRect.get(3), mMeasurelist);
			if(rinfo) {
			    ptLB = new PointF(0, mapHeight);
			}
		}
		
		Paint mPaint = new Paint();
		mPaint.reset();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4.0f);
		mPaint.setColor(Color.parseColor("#AA0000FF"));
		mPaint.setAntiAlias(true);
		mPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5}, 1));
		Path path = new Path();
		List<PointF> lineInRect = new ArrayList<PointF>();
		
		if(size >= 2){
		    Point pt1 = null;
		    int lastLine = -1;
		    for (int i = 1; i <= size; i++) {
		        LonLat ll1 = null;
		        LonLat ll2 = null;
		        if(i==size){
		            if(_mode==1){
		                ll1 = mMeasurelist.get(size-1);
		                ll2 = mMeasurelist.get(0);
		            }else{
	                    break;
	                }
		        }else{
	                ll1 = mMeasurelist.get(i-1);
	                ll2 = mMeasurelist.get(i);
	            }
		        double[] line_info = new double[] { ll1.GetLon(), ll1.GetLat(), ll2.GetLon(), ll2.GetLat() };
		        
		        boolean binfo = Utils.isLineIntersectRectangle(mMultiMapView.mMapViewS.getMapRegion(), line_info);
		        if (binfo) {
		            // reuse the previous end point when this segment continues the last one
		            if (pt1 == null || lastLine != (i - 1)) {
		                pt1 = Start.getInstance().MapKit().LL2XY(ll1);
		            }
		            Point pt2 = Start.getInstance().MapKit().LL2XY(ll2);
		            int[] linept = new int[] { pt1.x, pt1.y, pt2.x, pt2.y };
		            binfo = Utils.revisePt(linept, mapWidth, mapHeight);
		            if (binfo) {
		                path.moveTo(linept[0] * scale, linept[1] * scale);
		                path.lineTo(linept[2] * scale, linept[3] * scale);

		                int listsize = lineInRect.size();
		                PointF pf1 = new PointF(linept[0], linept[1]);
		                PointF pf2 = new PointF(linept[2], linept[3]);

		                PointF Last = null;
		                if (listsize > 1) {
		                Last = lineInRect.get(listsize - 1); }

		                if (Last == null || !Last.equals(pf1)) {
		                lineInRect.add(pf1); }
		                lineInRect.add(pf2);
		            }
		            lastLine = i;
		            pt1 = pt2;
		        }
			}
			
			
			if(this._mode==1){
				mPaint.setColor(Color.LTGRAY);
			}
			canvas.drawPath(path, mPaint);
			
			int pSize = lineInRect.size();
			
			if(_mode==1){
				List<PointF> pointList = new ArrayList<PointF>();
				if(pSize>2){
					for (int i = 1; i < pSize; i++) {
						PointF point1 = lineInRect.get(i-1);
						PointF point2 = lineInRect.get(i);
						pointList.add(point1);
						int edgePt1 = edgeNumber(point1);
						int edgePt2 = edgeNumber(point2);
						if(edgePt1>0 && edgePt2>0 && edgePt1!=edgePt2){
							if(ptLT!=null)pointList.add(ptLT);
							if(ptRT!=null)pointList.add(ptRT);
							if(ptRB!=null)pointList.add(ptRB);
							if(ptLB!=null)pointList.add(ptLB);
						}
						pointList.add(point2);
					}
				}else{
					if(ptLT != null && ptRT != null && ptRB != null && ptLB != null){
						pointList.add(ptLT);
						pointList.add(ptRT);
						pointList.add(ptRB);
						pointList.add(ptLB);
					}
				}
				
				lineInRect.clear();
				PointF lastPF = null;
				for (int i = 0; i < pointList.size(); i++) {
					PointF pf = pointList.get(i);
					if(lastPF==null || !lastPF.equals(pf)){
						lineInRect.add(pf);
						lastPF = pf;
					}
				}
				
				pSize = lineInRect.size();
				if(pSize>2){
					Path mPath = new Path();
					mPath.moveTo(lineInRect.get(0).x*scale, lineInRect.get(0).y*scale);
					for (int i = 1; i < pSize; i++) {
						PointF pf = lineInRect.get(i);
						mPath.lineTo(pf.x*scale, pf.y*scale);
					}
					mPaint.setColor(Color.parseColor("#AAFF0000"));
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawPath(mPath, mPaint);
				}
			}
			
		}
		
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(13);
		mPaint.setFakeBoldText(true);
		
		for (int i = 0; i < size; i++) {		//draw pt
			LonLat ll = mMeasurelist.get(i);
			boolean bInRect = mMultiMapView.mMapViewS.isInMapRegion(ll);
			if(!bInRect)continue;
			
			Point pt = Start.getInstance().MapKit().LL2XY(ll);
			
			mPaint.setColor(Color.parseColor("#AAFF0000"));
			canvas.drawCircle(pt.x*scale, pt.y*scale, dip2px(12), mPaint);
			
			String text = "" + (i+1);
            float off = mPaint.measureText(text)/2;
            float yoff = mPaint.getTextSize()/2;
            mPaint.setColor(Color.WHITE);
            canvas.drawText(text, pt.x*scale-off, pt.y*scale+yoff-1, mPaint);
		}
	 }
	
	/**
	 * Maps a screen point to the map border it lies on: 4 left, 1 top, 2 right, 3 bottom, and -1
	 * when it touches none. The checks run in that order, so the corner (0, 0) reports 4. Exact
	 * equality works because these points come from integer pixel coordinates.
	 */
	private int edgeNumber(PointF point1){
		int mapWidth = mMultiMapView.mMapViewS._mapWidth;
		int mapHeight = mMultiMapView.mMapViewS._mapHeight;
		int ret = -1;
		if (point1.x == 0){
			ret = 4;
		}
		else if (point1.y == 0){
			ret = 1;
		}
		else if (point1.x == mapWidth){
			ret = 2;
		}
		else if (point1.y == mapHeight){
			ret = 3;
		}

		return ret;
	}
	
	
	@Override 
	public void onDestroy() {
		mMeasurelist.clear();
		Start.getInstance().MapKit().clearPoly();
		
		mMultiMapView.destroyMap();
		super.onDestroy();
	}
	
	
	/**
	 * osmdroid overlay used for every source except 1000 and 1001. It draws map settings, the
	 * compass, the car and the measurement, then posts message 607.
	 */
	public class CustomPointOverlay extends Overlay {
		
		/** A projected {@link GeoPoint} for drawing at the screen. */
		private final Point mMapCoordsProjected = new Point();

		@Override
		public void draw(final Canvas c, final MapView osmv, final boolean shadow) {
			// Guards against drawing twice when the view also hosts the other map sources.
			if(mMultiMapView.getMapsource()>=1000&&mMultiMapView.getMapsource()<=1001){
				return;
			}
			MapSetInfo.getInstance().draw2(MeasureMapActivity.this,c,osmv);
			mCompass.draw2(MeasureMapActivity.this,c,(int)osmv.getMapOrientation());
			if (_measureId == 0)
			{
				mCar.setMapsize(c.getWidth(), c.getHeight());
				mCar.draw2(MeasureMapActivity.this, c, osmv, mMultiMapView.isgcj02);
			}
			drawMeasure2(c,osmv,shadow);
			
			mHandler.sendEmptyMessage(607);

		}

		
		/**use canvas and poi list to draw measure area and length
		 * @param canvas 
		 * @param osmv 
		 * @param shadow 
		 */
		void drawMeasure2(Canvas canvas, MapView osmv ,boolean shadow){
			int size = mMeasurelist.size();
			if(size<1){
				return;
			}
			
			List<GeoPoint> pointsToPlot = new ArrayList<GeoPoint>();
			List<Point> pxlist = new ArrayList<Point>();
			
			
			for (int i = 0; i < size; i++) {
				LonLat ll = mMeasurelist.get(i);
				if(mMultiMapView.isgcj02){
					ll = Utils.wgs84togcj02(ll.GetLon(),ll.GetLat());
				}
				pointsToPlot.add(new GeoPoint(ll.GetLat(), ll.GetLon()));
				pxlist.add(LL2XY(ll));
			}
			
			
			if(_mode==1){
				// The outline paint is reset and rebuilt with the same dashed style as the other
				// back ends, so all sources look alike.
				Polygon olPolygon = new Polygon();
				Paint mPaint = olPolygon.getOutlinePaint();
				mPaint.reset();
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(4.0f);
				mPaint.setColor(Color.parseColor("#AA0000FF"));
				mPaint.setAntiAlias(true);
				mPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5}, 1));
				
				olPolygon.setFillColor(Color.parseColor("#880000FF"));
				olPolygon.setPoints(pointsToPlot);
				olPolygon.draw(canvas, osmv, shadow);
			}else{
				Polyline olPolyline = new Polyline();
				olPolyline.setPoints(pointsToPlot);
				
				Paint mPaint2 = olPolyline.getPaint();
				mPaint2.reset();
				mPaint2.setStyle(Paint.Style.STROKE);
				mPaint2.setStrokeWidth(4.0f);
				mPaint2.setColor(Color.parseColor("#AA0000FF"));
				mPaint2.setAntiAlias(true);
				mPaint2.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5}, 1));
				olPolyline.draw(canvas, osmv, shadow);
			}
			
			// Numbered markers appear only at zoom level 13 and above; below that, only the line
			// or area is drawn.
			int zoomlevel = osmv.getZoomLevel(false);
			if(zoomlevel<13){
				return;
			}
			
			Paint mPaint = new Paint();
			for (int i = 0; i < size; i++) {		//draw pt
				Point pt = pxlist.get(i);
				
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.parseColor("#AAFF0000"));
				canvas.drawCircle(pt.x, pt.y, dip2px(12), mPaint);
				
				String text = "" + (i+1);
	            float off = mPaint.measureText(text)/2;
	            float yoff = mPaint.getTextSize()/2;
	            mPaint.setColor(Color.WHITE);
	            mPaint.setTextSize(13);
	            mPaint.setFakeBoldText(true);
	            canvas.drawText(text, pt.x-off, pt.y+yoff-1, mPaint);
			}
		 }

		/**
		 * Converts in two steps through the current projection: lat/lon to projected pixels, then
		 * projected pixels to screen pixels.
		 */
		Point LL2XY(LonLat ll){
			Point pt = new Point();
			mMultiMapView.mMapViewOnline.getProjection().toProjectedPixels(ll.GetLat(),ll.GetLon(), mMapCoordsProjected);
			mMultiMapView.mMapViewOnline.getProjection().toPixelsFromProjected(mMapCoordsProjected, pt);
			return pt;
		}
		
		
	}
	
	
	/**
	 * Mapsforge layer used only for source 1001. draw stores the bounding box, zoom level, canvas
	 * and top-left point in fields so LL2XY can use them, which means LL2XY is valid only after
	 * draw has run.
	 */
	public class MapsforgeLayer extends Layer { 	

		BoundingBox bb;
		byte zoomLevel;
		org.mapsforge.core.graphics.Canvas canvas;
		org.mapsforge.core.model.Point topLeftPoint;
		
		@Override
		public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, org.mapsforge.core.graphics.Canvas canvas, org.mapsforge.core.model.Point topLeftPoint) {
			
			if(mMultiMapView.getMapsource()!=1001){
				return;
			}
			bb = boundingBox;
			this.zoomLevel = zoomLevel;
			this.canvas = canvas;
			this.topLeftPoint = topLeftPoint;
			
			MapSetInfo.getInstance().draw3(MeasureMapActivity.this,canvas,bb,zoomLevel,topLeftPoint,this.displayModel);
			mCompass.draw3(MeasureMapActivity.this,canvas,0,bb,zoomLevel,topLeftPoint,this.displayModel);
	        // Unwraps the mapsforge canvas to an Android Canvas so the same Paint and Path drawing
	        // as the other paths can be used.
	        Canvas mycanvas = AndroidGraphicFactory.getCanvas(canvas);
	        
	        if (_measureId == 0)
			{
				mCar.setMapsize(canvas.getWidth(), canvas.getHeight());
				mCar.draw3(MeasureMapActivity.this, canvas, boundingBox, zoomLevel, topLeftPoint, displayModel);
			}
			
	        drawMeasure3(mycanvas);
			mHandler.sendEmptyMessage(607);

		} 

		
	
		/**
		 * The world size in pixels is tileSize × 2^zoom; for example, zoom 10 with 256-pixel tiles
		 * gives 262144. The top-left point of the current view is subtracted to get canvas pixels,
		 * and the result is truncated to int. Stored WGS-84 points are used without GCJ-02
		 * conversion.
		 */
		Point LL2XY(LonLat ll){		
			Point pt2point = new Point();
			 
			long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());

			int tmpX = (int)((MercatorProjection.longitudeToPixelX(ll.GetLon(), mapSize)-topLeftPoint.x));
			int tmpY = (int)((MercatorProjection.latitudeToPixelY(ll.GetLat(), mapSize)-topLeftPoint.y));
		    
			pt2point = new Point(tmpX,tmpY);
			
			return pt2point;
		}
				
		
		/**use canvas and poi list to draw measure area and length
		 * @param canvas 
		 */
		void drawMeasure3(Canvas canvas){
			int size = mMeasurelist.size();
			if(size<1){
				return;
			}
			
			ArrayList<Point> mPtlist = new ArrayList<Point>();
			
			for (int i = 0; i < size; i++) {
				LonLat ll = mMeasurelist.get(i);
				
				Point pt = LL2XY(ll);
				mPtlist.add(pt);
			}
			
			Paint mPaint = new Paint();
			mPaint.reset();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(4.0f);
			mPaint.setColor(Color.parseColor("#AA0000FF"));
			mPaint.setAntiAlias(true);
			mPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5}, 1));
			Path path = new Path();
			
			if(size >= 2){
				Point pt = mPtlist.get(0);
				path.moveTo(pt.x, pt.y);
			
				for (int i = 1; i < size; i++) {
					Point pt1 = mPtlist.get(i);
					path.lineTo(pt1.x, pt1.y);
				}
				
				if(_mode==1){
					path.close();
				}
				
				canvas.drawPath(path, mPaint);
				
				if(_mode==1){
					mPaint.setColor(Color.parseColor("#880000FF"));
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawPath(path, mPaint);
				}
			}
			
			// Markers depend on the mapsforge model's current zoom level, not the zoomLevel passed
			// to draw, and are hidden below 13.
			float curscale = mMultiMapView.mapView.getModel().mapViewPosition.getZoomLevel();
			if(curscale<13){
				return;
			}
			for (int i = 0; i < size; i++) {
				Point pt = mPtlist.get(i);
	
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.parseColor("#AAFF0000"));
				canvas.drawCircle(pt.x, pt.y, dip2px(12), mPaint);
				
				String text = "" + (i+1);
	            float off = mPaint.measureText(text)/2;
	            float yoff = mPaint.getTextSize()/2;
	            mPaint.setColor(Color.WHITE);
	            mPaint.setTextSize(13);
	            mPaint.setFakeBoldText(true);
	            canvas.drawText(text, pt.x-off, pt.y+yoff-1, mPaint);
			}
	        
		}
		
	
	}

	/**
	 * Converts the marker radius to pixels so circles keep the same physical size on every screen
	 * density.
	 */
	int dip2px(int dipValue) {
		return Utils.dip2px(this, dipValue);
	}
	
	/** attaches the measure drawing layer for the current map source */
	private void initMapEngin() {
		
		// Source 1000 gets neither hook; it draws through the drawOverlay callback registered by
		// setMapCallback below.
		if(mMultiMapView.getMapsource()==1001){
			mMultiMapView.mapView.addLayer(mapsforgeLayer);
		}else if(mMultiMapView.getMapsource()!=1000){
			mGisOverlay = new CustomPointOverlay();
			mMultiMapView.mMapViewOnline.getOverlays().add(mGisOverlay);
		}
		
		mMultiMapView.setMapCallback(this,mapListener);
	}
	
	/**
	 * Passed to setMapCallback together with this Activity. The click and press handlers do
	 * nothing; onScroll returns true and onZoom returns false.
	 */
	MapListener mapListener = new MapListener() {
        @Override public void touchUp() {  
        }

        @Override public void doubleClick(Point p) {
        	if(p==null) return;
        }

        @Override public void longPress(Point p) {
        	if(p==null) return;
        }

        @Override public boolean onScroll(ScrollEvent event) {
			return true;
		}
        
		@Override
		public boolean onZoom(ZoomEvent event) {
			return false;
		}

        /** 点击地图*/
        @Override public void singleClick(Point p) {
        	if(p==null) return;
        }

        @Override
		public void moveMap() {
		}

    }; 


}
