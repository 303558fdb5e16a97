/*
 * Shows the map with a car marker fed by PositionProvider and switches between two modes. In
 * MOVING_MODE the user pans freely with north up; in NAVI_MODE the map follows the car and turns
 * with its heading. Position updates arrive through updatePos, which only stores them and posts
 * message 600 so that matchPos redraws on the handler's thread. Touch callbacks from MapViewS drop
 * back to MOVING_MODE and reset a counter, and after more than 15 position updates with no move,
 * matchPos returns to NAVI_MODE on its own. The callback is attached in onResume and detached in
 * onPause.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dordero.NavFrameSDK;
import com.dordero.model.FavoriteData;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.dordero.view.Car;
import com.dordero.view.MapViewS;
import com.dordero.view.NaviInfoView;
import com.dordero.view.TipInfoView;
import com.dordero.view.ZoomView;
import com.bhc.mapper.R;

public class NaviSActivity extends Activity implements MapViewS.MapCallBack,PositionProvider.PosCallBack {
	MapViewS mMapViewS;
	NaviInfoView mNaviInfoView;
	TipInfoView mTipInfo;
	ZoomView mZoom;
	FrameLayout mSimuCtrl;
	ImageButton mLocal;
	TextView mScale;
	
	public final int MOVING_MODE=0;
	public final int NAVI_MODE=1;
	/**
	 * Starts at -1 so the initWnd call in onCreate always sets a real mode.
	 */
	private int mMapMode=-1;
	Car mCar=new Car();
	
	/**
	 * Created on the thread that builds the activity, so messages posted from updatePos are
	 * handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            if (code == 600)
            {
            	matchPos();
            }

        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_s);
		mMapViewS=(MapViewS) findViewById(R.id.id_mapview);
		mMapViewS.mCallback=this;
		mSimuCtrl=(FrameLayout) findViewById(R.id.navi_simuctrl);
		
		mNaviInfoView=(NaviInfoView) findViewById(R.id.id_naviinfo);
		mTipInfo=(TipInfoView)findViewById(R.id.id_tipinfoview);
		mZoom=(ZoomView)findViewById(R.id.id_zoomview);
		mScale=(TextView)findViewById(R.id.id_map_scalebar);	
		mLocal=(ImageButton)findViewById(R.id.btnlocal);		
		
		PositionProvider.getInstance().init(this,this);
		
		// The car and map start at fixed coordinates until the first position update arrives.
		mCar.navpos_.pos.lon=121.476455;
		mCar.navpos_.pos.lat=31.231706;	
		Start.getInstance().MapKit().setMapCenter(new LonLat(121.476455,31.231706));
		Start.getInstance().MapKit().setScale(200000);

		
		initWnd(MOVING_MODE);
	}
	
	/**
	 * Both branches end in updateMap so the new rotation, scale and visibility show at once.
	 * NAVI_MODE also resets the scale to 100000 and anchors the car at its screen position.
	 */
	private void initWnd(int mapmode) {
		mMapMode=mapmode;
		if (mapmode==MOVING_MODE){
			mSimuCtrl.setVisibility(View.GONE);
			mNaviInfoView.setVisibility(View.GONE);
			mTipInfo.setVisibility(View.GONE);
			Start.getInstance().MapKit().setRotation(0);
			Start.getInstance().MapKit().setMapViewMode(0);
			mCar.setFreeMoving(true);
		}
		else if (NAVI_MODE==mapmode){
			mCar.setFreeMoving(false);
			mNaviInfoView.setVisibility(View.VISIBLE);
			mTipInfo.setVisibility(View.GONE);
			Start.getInstance().MapKit().setScale(100000);
			mZoom.updateState(0);
			Start.getInstance().MapKit().setRotation(mCar.navpos_.dir);
			Start.getInstance().MapKit().setPosition(mCar.getCarPos(), mCar.getCarLL());
			
		}
		mMapViewS.updateMap();
	}

	/**
	 * Counts matchPos calls since the last map move; moveMap sets it back to 0.
	 */
	int _auto2navimodeTime=0;
	boolean _isNetPos=false;
	@Override
	public void updatePos(NavFrameSDK.NavPosition runningpos, boolean isNetpos) {
		if (runningpos == null) return;	// 未定位
		_isNetPos=isNetpos;	
	
		// Skipped while the map width is still 0, so the car is not sized against a view that has
		// not been measured.
		if (mMapViewS._mapWidth!=0) mCar.setMapsize(mMapViewS._mapWidth, mMapViewS._mapHeight);
		
		mCar.navpos_=runningpos;		
		
		mHandler.sendEmptyMessage(600);
	}
	
	void matchPos(){
		_auto2navimodeTime++;
		if (mMapMode==MOVING_MODE){
			// switch back to navigation mode after enough position updates without map moves
			if (_auto2navimodeTime>15){
				initWnd(NAVI_MODE);
			}
			// A network position recenters the map even while the user is panning.
			if (_isNetPos){
				Start.getInstance().MapKit().setMapCenter(mCar.getCarLL());
				mMapViewS.updateMap();	
			}
			return;
		}
		
		// Car position mode 0 pins the car to its screen point and rotates the map to the heading;
		// any other mode only recenters the map without rotating it.
		if (mCar.getCarposMode()==0){
			Start.getInstance().MapKit().setPosition(mCar.getCarPos(), mCar.getCarLL());
			Start.getInstance().MapKit().setRotation(mCar.navpos_.dir);
		}
		else {
			Start.getInstance().MapKit().setMapCenter(mCar.getCarLL());
		}
		mMapViewS.updateMap();	
		
	}
	
	public void onLocal(View v){
		if (Utils.isFastDoubleClick())return;
		initWnd(NAVI_MODE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PositionProvider.getInstance().mCallback = this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
		PositionProvider.getInstance().mCallback = null;
		mMapViewS.recycleMap();	
	}
	
	
	public void onZoomIn(View v){
		Start.getInstance().MapKit().onZoomIn();
		// Re-anchoring after the zoom keeps the car at the same screen point in NAVI_MODE.
		if (mMapMode==NAVI_MODE)
			Start.getInstance().MapKit().setPosition(mCar.getCarPos(), mCar.getCarLL());
		mMapViewS.updateMap();
	}
	
	public void onZoomOut(View v){
		Start.getInstance().MapKit().onZoomOut();
		if (mMapMode==NAVI_MODE)
			Start.getInstance().MapKit().setPosition(mCar.getCarPos(), mCar.getCarLL());
		mMapViewS.updateMap();
	}
	
	public void onSearcharound(View v) {
    	if (Utils.isFastDoubleClick()) return;
    	Intent intent = new Intent(this,SearchAroundActivity.class);
		startActivityForResult(intent, 0);
	}
	
	public void onTipname(View v){
		if (Utils.isFastDoubleClick())return;
	}
	
	public void onTipman(View v){
		if (Utils.isFastDoubleClick())return;
	}
	
	public void onTipcar(View v){
		if (Utils.isFastDoubleClick())return;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("是否退出地图？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					NaviSActivity.this.finish();
					// Ends the whole process after finishing, not just this activity.
					System.exit(0);
				}
			}).setNegativeButton("否", null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static final int[] MARKER_IDS = {
		R.drawable.marker1, R.drawable.marker2, R.drawable.marker3, R.drawable.marker4,
		R.drawable.marker5, R.drawable.marker6, R.drawable.marker7, R.drawable.marker8,
		R.drawable.marker9, R.drawable.marker10, R.drawable.marker11, R.drawable.marker12,
		R.drawable.marker13, R.drawable.marker14, R.drawable.marker15 };

	@Override
	public void drawOverlay(Canvas canvas,float scale) {		
		// The car is drawn first, so favourite markers paint over it.
		mCar.draw(this, canvas,scale, scale);	
		int nFav = Start.getInstance().mFavList.size();
		for (int i = 0; i< nFav; i++){
			LonLat lonlat = Start.getInstance().mFavList.get(i).getLl();
			if (!mMapViewS.isInMapRegion(lonlat))continue;	
			
			// The marker drawable is picked by index from marker1 to marker15 and is capped at
			// marker15; the 20th favourite (i=19) therefore shares marker15.
			int id = MARKER_IDS[Math.min(i, MARKER_IDS.length-1)];
			BitmapDrawable bd = (BitmapDrawable)this.getResources().getDrawable(id);   
			Bitmap marker = bd.getBitmap(); 	
			Point p = Start.getInstance().MapKit().LL2XY(lonlat);
			// The point is scaled the same way as the car, and the bitmap is centred horizontally
			// with its bottom edge on the point.
			canvas.drawBitmap(marker,(int)(p.x*scale - marker.getWidth()/2) , (int)(p.y*scale - marker.getHeight()), null);
		}	
		
		mZoom.updateState();
		mScale.setText(Start.getInstance().MapKit().getScaleString());
	}
	
	@Override
	public void popTipInfo(NavFrameSDK.POIDescription poi) {
		android.util.Log.d("dordero2","popTipInfo");	
		mTipInfo.showBtn();
		mTipInfo.setText(poi.name);
	}
	
	@Override
	public void moveMap(boolean isInit) {
		if (isInit)
			mTipInfo.setVisibility(View.GONE);
		_auto2navimodeTime=0;
		// Only the first move in NAVI_MODE rebuilds the window; later moves only keep the counter
		// at 0.
		if (mMapMode==MOVING_MODE) return;
		initWnd(MOVING_MODE);
	}
	
	@Override
	public void longPress(LonLat ll) {
		mTipInfo.setVisibility(View.GONE);
		// A long press adds a favourite at the pressed point, and drawOverlay marks it on the
		// redraw.
		FavoriteData fav=new FavoriteData();
		fav.setLl(ll);
		Start.getInstance().mFavList.add(fav);
		mMapViewS.updateMap();
	}
	
	@Override
	public void touchUp() {
	}


	@Override
	public void singleClick(LonLat ll, Point offset) {
	}

	@Override
	public void doubleClick(LonLat ll) {
	}

}
