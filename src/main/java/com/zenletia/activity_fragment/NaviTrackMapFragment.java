/*
 * Shows one stored way trail on a map and lets the user step through its track points, fit the
 * whole trail into view, or hand it to navigation. The map engine depends on the map source value.
 * Source 1001 draws through the inner MapsforgeLayer, source 1000 through the drawOverlay callback
 * from MapViewS, and any other source through the inner CustomPointOverlay on the online osmdroid
 * view. Each drawing path checks the source and skips sources that are not its own. Each path
 * draws map settings, compass, waypoint markers and the trail, then posts message 607 so the zoom
 * control and scale text are refreshed through mHandler instead of inside the draw. Setup runs in
 * onCreateView as initView, initData, initEvent, and the fragment is the PositionProvider callback
 * only between onResume and onPause.
 */
package com.zenletia.activity_fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dordero.NavFrameSDK;
import com.dordero.activitys.PositionProvider;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.Car;
import com.dordero.view.Compass;
import com.dordero.view.MapViewS;
import com.dordero.view.TrackShow;
import com.dordero.view.ZoomView;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.DBDataCenter;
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
import org.osmdroid.views.overlay.Polyline;

import zuo.biao.library.base.BaseFragment;

//点轨迹，地图查看
public class NaviTrackMapFragment extends BaseFragment implements MapViewS.MapCallBack, PositionProvider.PosCallBack, View.OnClickListener {
    private final  String TAG = "NaviTrackMapFragment";

    MultiMapView mMultiMapView;
    ZoomView mZoom;
    TextView mScale;

    /**
     * Trail being shown, read once from DBDataCenter in onCreateView; nearly every method here
     * dereferences it, so it must be non-null before the view is created.
     */
    private WayTrail wayTrailEdit = null;
    TextView tv_navitrackmap_name, tv_navitrackmap_lenth;
    Button btn_navitrackmap_backnavi, btn_navitrackmap_detail, btn_navitrackmap_pre, btn_navitrackmap_next;
    /**
     * True when the shown trail has the same id as DBDataCenter's wayTrailThis; it switches the
     * name and back-button labels and chooses which message onBackNavi sends.
     */
    private boolean isWayTrailThis = false;

    public NaviTrackMapFragment() { super();}

    public static NaviTrackMapFragment createInstance() {
        NaviTrackMapFragment f = new NaviTrackMapFragment();
        return f;
    }

    /**UI start ***************************************************************************/
    Car mCar = new Car();
    Compass mCompass = new Compass();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.navitrackmap_fragment);
        // isWayTrailThis must be settled here, before initView, because initView picks the labels
        // from it; with no wayTrailThis the flag stays false.
        wayTrailEdit = DBDataCenter.getInstance().wayTrailEdit;
        //当前行程
        if(DBDataCenter.getInstance().wayTrailThis!=null && wayTrailEdit.getId().equals(DBDataCenter.getInstance().wayTrailThis.getId())) {
            isWayTrailThis = true;
        }
        // Order matters: initView finds the views and attaches the map engine, and initData and
        // initEvent then write into those views and register listeners on them.
        initView();
        initData();
        initEvent();
        return view;
    }

    public void initView(){
        mMultiMapView = (MultiMapView)findViewById(R.id.id_multimap);
        // The source must be set before initMapEngin, which reads it back to choose between a
        // mapsforge layer, an osmdroid overlay or neither.
        mMultiMapView.setMapsource(SysUtils.getInstance().mapsource);
        initMapEngin();

        mZoom = (ZoomView)findViewById(R.id.id_zoomview);

        mScale = (TextView)findViewById(R.id.id_map_scalebar);

        btn_navitrackmap_backnavi = (Button)findViewById(R.id.btn_navitrackmap_backnavi);
        btn_navitrackmap_detail = (Button)findViewById(R.id.btn_navitrackmap_detail);
        tv_navitrackmap_name = (TextView)findViewById(R.id.tv_navitrackmap_name);
        tv_navitrackmap_lenth = (TextView)findViewById(R.id.tv_navitrackmap_lenth);
        btn_navitrackmap_pre = (Button)findViewById(R.id.btn_navitrackmap_pre);
        btn_navitrackmap_next = (Button)findViewById(R.id.btn_navitrackmap_next);

        if(isWayTrailThis){
            tv_navitrackmap_name.setText(R.string.dqhj);
            btn_navitrackmap_backnavi.setText(R.string.hjfc);
        } else {
            tv_navitrackmap_name.setText(wayTrailEdit.getName());
        }

        // The scale text is visible only for sources 1000 and 1001; finishUpdatedMapView still
        // writes into it for other sources while it is GONE.
        if(SysUtils.getInstance().mapsource == 1000
            || SysUtils.getInstance().mapsource == 1001 ) {
            mScale.setVisibility(View.VISIBLE);
        } else {
            mScale.setVisibility(View.GONE);
        }
    }

    public void initData(){
        mCompass.setLeftTop(3, 50);

        // The distance is truncated to int before formatting; getDistanceStr returns the number
        // and its unit as two entries that are joined after the label.
        String[] dist = SysUtils.getInstance().getDistanceStr((int)wayTrailEdit.getTrail_distance());
        tv_navitrackmap_lenth.setText(getString(R.string.jl) +": "+dist[0]+dist[1]);

    }

    public void initEvent(){
        mMultiMapView.setScale(200000);

        mZoom.setOnClickListener(this);
        mMultiMapView.mMapViewS.setNeedPopTipInfo(false);
        btn_navitrackmap_backnavi.setOnClickListener(this);
        btn_navitrackmap_detail.setOnClickListener(this);
        findViewById(R.id.btnlocal).setOnClickListener(this);
        btn_navitrackmap_pre.setOnClickListener(this);
        btn_navitrackmap_next.setOnClickListener(this);

        // This list is only used to test whether the trail has stored points; showFullTrack
        // fetches it again itself.
        ArrayList<TrackPoint> list = DBDataCenter.getInstance().getTrackPointByWayTrail(wayTrailEdit, null);

        mMultiMapView.setScale(100000);
        mMultiMapView.setMapOrientation(0);
        // Builds the paint here so it already exists when onResume applies the trail's color and
        // path style to it.
        initWayTrailpoints();

        // showFullTrack is only called from here when the trail has at least one stored point.
        if(list.size()>0){
            showFullTrack();
        }
    }

    Paint _paint;
    List<GeoPoint> _points = new ArrayList<GeoPoint>();
    /**
     * Converts the trail's cached trackPointList into osmdroid GeoPoints and creates the shared
     * stroke paint once; the list is cleared first so a second call does not duplicate points.
     */
    void initWayTrailpoints() {
        _points.clear();
        for(int i=0; i<wayTrailEdit.trackPointList.size(); i++){
            LonLat ll = wayTrailEdit.trackPointList.get(i).getLL();
            // GeoPoint takes latitude first, the reverse of LonLat's argument order.
            _points.add(new GeoPoint(ll.GetLat(), ll.GetLon()));
        }
        // Only the stroke shape is fixed here; color and path effect come from the trail in
        // onResume, which repeats on every resume.
        if(_paint==null) {
            _paint = new Paint();
            _paint.reset();
            _paint.setStyle(Paint.Style.STROKE);
            _paint.setStrokeWidth(8);
            _paint.setStrokeJoin(Paint.Join.ROUND);
            _paint.setAntiAlias(true);
        }
    }

    /**
     * Centers the map on the trail and sizes the view to it. A single point is only centered.
     * Otherwise the min/max box of all points gives the center, and the distance between two
     * opposite corners of that box picks both the offline scale and the online zoom.
     */
    public void showFullTrack(){
        ArrayList<TrackPoint> list = DBDataCenter.getInstance().getTrackPointByWayTrail(wayTrailEdit, null);
        mMultiMapView.setScale(100000);
        mMultiMapView.setMapOrientation(0);

        int size=list.size();
        // A single point has no extent, so it is only centered and the scale of 100000 set just
        // above is kept.
        if(size == 1){
            LonLat center = list.get(0).getLL();
            mMultiMapView.setMapCenter(center);
        } else {
            // The sentinels lie outside any real longitude or latitude, so the first point
            // replaces all four; despite the names, top collects the smallest latitude and bottom
            // the largest.
            double left = 10000, right=-1000;
            double top=10000, bottom=-1000;
            for(int i=0; i<size; i++){
                if(list.get(i).getLL().GetLon()<left) left=list.get(i).getLL().GetLon();
                if(list.get(i).getLL().GetLat()<top) top=list.get(i).getLL().GetLat();
                if(list.get(i).getLL().GetLon()>right) right=list.get(i).getLL().GetLon();
                if(list.get(i).getLL().GetLat()>bottom) bottom=list.get(i).getLL().GetLat();
            }
            // Example: points (116.0, 39.0) and (116.2, 39.1) give center (116.1, 39.05), and
            // those two corners are then measured against each other.
            LonLat center = new LonLat(((left+right)/2), ((top+bottom)/2));
            mMultiMapView.setMapCenter(center);
            LonLat ltCorner = new LonLat(left, top);
            LonLat rtCorner = new LonLat(right, bottom);
            // This corner-to-corner distance drives both ladders below, whose band limits double
            // from 500 up to 256000.
            double dis = Start.getInstance().MapKit().getDistance(ltCorner, rtCorner);

            //按轨迹范围选择比例尺
            if(dis<500) {
                Start.getInstance().MapKit().setScale(100000);
            }
            else if(dis<1000) {
                Start.getInstance().MapKit().setScale(50000);
            }
            else if(dis<2000) {
                Start.getInstance().MapKit().setScale(25000);
            }
            else if(dis<4000) {
                Start.getInstance().MapKit().setScale(10000);
            }
            else if(dis<8000) {
                Start.getInstance().MapKit().setScale(5000);
            }
            else if(dis<16000) {
                Start.getInstance().MapKit().setScale(2500);
            }
            else if(dis<32000) {
                Start.getInstance().MapKit().setScale(1000);
            }
            else if(dis<64000) {
                Start.getInstance().MapKit().setScale(500);
            }
            else if(dis<128000) {
                Start.getInstance().MapKit().setScale(250);
            }
            else if(dis<256000) {
                Start.getInstance().MapKit().setScale(125);
            }
            else {
                Start.getInstance().MapKit().setScale(50);
            }
            // A distance of 3000 falls in the under-4000 band and sets MapKit to 10000; the value
            // is read back so MapKit and the multi-map view hold the same scale.
            mMultiMapView.setScale(Start.getInstance().MapKit().getScale());

            // The online view gets its own zoom from the same bands, one level per band: 3000
            // gives zoom 13, and anything from 256000 up gives 6.
            if(dis<500) mMultiMapView.mMapViewOnline.getController().setZoom(16);
            else if(dis<1000) mMultiMapView.mMapViewOnline.getController().setZoom(15);
            else if(dis<2000) mMultiMapView.mMapViewOnline.getController().setZoom(14);
            else if(dis<4000) mMultiMapView.mMapViewOnline.getController().setZoom(13);
            else if(dis<8000) mMultiMapView.mMapViewOnline.getController().setZoom(12);
            else if(dis<16000) mMultiMapView.mMapViewOnline.getController().setZoom(11);
            else if(dis<32000) mMultiMapView.mMapViewOnline.getController().setZoom(10);
            else if(dis<64000) mMultiMapView.mMapViewOnline.getController().setZoom(9);
            else if(dis<128000) mMultiMapView.mMapViewOnline.getController().setZoom(8);
            else if(dis<256000) mMultiMapView.mMapViewOnline.getController().setZoom(7);
            else mMultiMapView.mMapViewOnline.getController().setZoom(6);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and clearing in onPause means PositionProvider only calls updatePos
        // while the fragment is resumed.
        PositionProvider.getInstance().mCallback=this;

        // _paint is normally already built from onCreateView; reapplying color and path style on
        // each resume picks up changes made to the trail while paused.
        if(_paint != null){
            _paint.setColor(wayTrailEdit.getColor());
            int pTest = wayTrailEdit.getPathstyle();
            PathEffect pe = TrackShow.getInstance().getPathEffect(pTest);
            _paint.setPathEffect(pe);
        }

        // Redraws so the updated paint and current waypoints appear.
        mMultiMapView.updateMap();
    }
    @Override
    public void onPause() {
        super.onPause();
        PositionProvider.getInstance().mCallback=null;
    }

    //使用注解可以去除警告，但必须检查在HandleMessage中生成对象是否正确
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Runs on the looper of the thread that built the fragment, so work triggered from
            // draw callbacks happens after the draw; codes with no case are ignored.
            switch(msg.what){
                case 2016: //放大
                    onZoomIn();
                    break;
                case 2017: //缩小
                    onZoomOut();
                    break;
                case 2019: //上移
                    // Pan codes move the map by 5 in the direction named by each case comment;
                    // negative y is up and negative x is left.
                    mMultiMapView.moveMap(0, -5);
                    break;
                case 2020: //下移
                    mMultiMapView.moveMap(0, 5);
                    break;
                case 2021: //左移
                    mMultiMapView.moveMap(-5, 0);
                    break;
                case 2022: //右移
                    mMultiMapView.moveMap(+5, 0);
                    break;
                // Posted at the end of every drawing path after a frame is drawn.
                case 607: //绘图result
                    finishUpdatedMapView();
                    break;
            }
        }
    };
    /**
     * Lets other components post the zoom and pan codes handled above.
     */
    public Handler getHandler(){ return mHandler; }
    void onZoomIn(){
        mMultiMapView.zoomIn();
        mMultiMapView.updateMap();
    }
    void onZoomOut(){
        mMultiMapView.zoomOut();
        mMultiMapView.updateMap();
    }
    /**
     * Refreshes the zoom control and scale text after each redraw; source 1000 uses the
     * no-argument updateState, and every other source passes 0.
     */
    private void finishUpdatedMapView(){
        if(mMultiMapView.getMapsource() != 1000) {
            mZoom.updateState(0);
        } else {
            mZoom.updateState();
        }
        mScale.setText( mMultiMapView.getScaleString() );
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
            case R.id.btn_navitrackmap_backnavi:
                onBackNavi();
                break;
            case R.id.btn_navitrackmap_detail:
                onDetail();
                break;
            case R.id.btnlocal:
                onLocal();
                break;
            case R.id.btn_navitrackmap_pre:
                oonShowPreTp();
                break;
            case R.id.btn_navitrackmap_next:
                onShowNextTp();
                break;
            default:
                break;
        }
    }
    /**
     * Track point currently centered; pre, next and onLocal all move it, and setMapCenter(int)
     * clamps it into range.
     */
    int _tpIndex=0;
    private void oonShowPreTp(){
        // Steps back five points at a time, as onShowNextTp steps forward.
        _tpIndex-=5;
        setMapCenter(_tpIndex);
    }
    private void onShowNextTp(){
        _tpIndex+=5;
        setMapCenter(_tpIndex);
    }
    /**
     * Clamps the field _tpIndex and writes it back, so repeated presses at either end stay in
     * range. Example: with 12 points at index 10, next gives 15, which clamps to 11, centers the
     * last point and disables next. At index 3, pre gives -2, which clamps to 0 and disables pre.
     */
    private void setMapCenter(int tpIndex){
        // With no cached track points there is nothing to center on, and the buttons keep their
        // state.
        if(wayTrailEdit.trackPointList==null || wayTrailEdit.trackPointList.size()<1){
            return;
        }
        if(_tpIndex<0) _tpIndex=0;
        if(_tpIndex>=wayTrailEdit.trackPointList.size()) _tpIndex=wayTrailEdit.trackPointList.size()-1;
        setMapCenter( wayTrailEdit.trackPointList.get(_tpIndex).getLL());
        // Button state follows the clamped index: the first point disables pre, the last disables
        // next, and any other enables both.
        if(_tpIndex==0){
            btn_navitrackmap_pre.setEnabled(false);
            btn_navitrackmap_next.setEnabled(true);
        } else if(_tpIndex == wayTrailEdit.trackPointList.size()-1){
            btn_navitrackmap_pre.setEnabled(true);
            btn_navitrackmap_next.setEnabled(false);
        } else {
            btn_navitrackmap_pre.setEnabled(true);
            btn_navitrackmap_next.setEnabled(true);
        }
    }
    /**
     * Jumps back to the first track point; a fast second click is dropped.
     */
    void onLocal(){
        if (Utils.isFastDoubleClick()) {
            return;
        }
        _tpIndex=0;
        setMapCenter(_tpIndex);
    }
    /**
     * Every jump resets the scale to 100000 and redraws, so stepped points always show at one
     * scale; a null position is ignored.
     */
    void setMapCenter(LonLat ll){
        if(ll==null) return;
        mMultiMapView.setMapCenter(ll);
        mMultiMapView.setScale(100000);
        mMultiMapView.updateMap();
    }
    private void onDetail(){
        if (Utils.isFastDoubleClick()) {
            return;
        }
        showShortToast("onDetail");

    }

    /**
     * Handler of the hosting component, set through setFatherHandler; while it is null, onBackNavi
     * sends nothing.
     */
    Handler mFHandler=null;
    public void setFatherHandler(Handler h){
        mFHandler = h;
    }
    /**
     * Hands the trail to the host for navigation. Fewer than three cached track points only shows
     * a toast; otherwise it sends 1899 for the current trail and 1898 for any other.
     */
    private void onBackNavi(){
        if (Utils.isFastDoubleClick()) {
            return;
        }
        if(wayTrailEdit.trackPointList.size()<3) {
            showShortToast(getString(R.string.navitrackmap_navi));
            return;
        }
        if(mFHandler!=null){
            if(!isWayTrailThis) {
                mFHandler.sendEmptyMessage(1898);
            } else {
                mFHandler.sendEmptyMessage(1899);
            }
        }
    }

    //真实地图
    MapsforgeLayer mapsforgeLayer;
    private CustomPointOverlay mGisOverlay = null;
    /**
     * Attaches the drawing hook for the current source. Source 1001 gets a MapsforgeLayer on the
     * mapsforge view, sources other than 1000 and 1001 get a CustomPointOverlay on the online
     * view, and 1000 gets neither because MapViewS calls drawOverlay through the callback
     * registered below.
     */
    private void initMapEngin(){
        if(mMultiMapView.getMapsource() == 1001){
            mapsforgeLayer = new MapsforgeLayer();
            mMultiMapView.mapView.addLayer(mapsforgeLayer);
        } else if(mMultiMapView.getMapsource() != 1000) {
            mGisOverlay = new CustomPointOverlay();
            mMultiMapView.mMapViewOnline.getOverlays().add(mGisOverlay);
        }

        //实体回调函数的设置
        mMultiMapView.setMapCallback(NaviTrackMapFragment.this, mapListener);
    }
    @Override
    public void singleClick(LonLat ll, Point pt){
    }
    @Override
    public void doubleClick(LonLat lL) {
    }
    @Override
    public void longPress(LonLat lL) {
    }
    @Override
    public void moveMap(boolean dragging) {
    }
    @Override
    public void touchUp() {
    }
    @Override
    public void popTipInfo(NavFrameSDK.POIDescription description) {

    }

    /**
     * Passed along with the map callback; scroll and zoom return fixed values, and the touch hooks
     * do nothing beyond null checks.
     */
    MapListener mapListener = new MapListener() {
        @Override
        public boolean onScroll(ScrollEvent scrollEvent) {
            return true;
        }
        @Override
        public boolean onZoom(ZoomEvent event) {
            return false;
        }
        @Override
        public void moveMap(){
        }
        @Override
        public void singleClick(Point pt) {
            if (pt == null) return;
        }
        @Override
        public void longPress(Point pt) {
            if (pt == null) return;
        }
        @Override
        public void doubleClick(Point pt) {
            if (pt == null) return;

        }
        @Override
        public void touchUp() {
        }
    };

    @Override
    public void updatePos(NavFrameSDK.NavPosition pos, boolean follow){
        // Position updates only post code 600 to mHandler.
        mHandler.sendEmptyMessage(600);
    }
    /**
     * MapViewS draw callback, used only for source 1000; scale multiplies the MapKit pixel
     * positions in drawMarker.
     */
    @Override
    public void drawOverlay(Canvas cv, float scale){
        if (mMultiMapView.getMapsource() != 1000) {
            return;
        }

        // The drawing order sets the layering: map settings first, then compass and waypoint
        // markers, with the trail on top.
        MapSetInfo.getInstance().draw(context, cv, scale, mMultiMapView.mMapViewS);
        mCompass.draw(getContext(), cv, scale , scale);
        drawMarker(cv, scale);
        TrackShow.getInstance().drawWayTrailAll(context, cv, scale, mMultiMapView.mMapViewS, wayTrailEdit);
        mHandler.sendEmptyMessage(607);
    }

    /**
     * Draws every stored waypoint inside the current map region as its type icon centered on its
     * position, and adds a name label when the MapKit scale is above 10000.
     */
    private void drawMarker(Canvas cv, float scale) {
        ArrayList<WayPoint> list = DBDataCenter.getInstance().getWaypointList();
        int size = list.size();
        for(int i=0; i<size; i++) {
            WayPoint wayPoint = list.get(i);
            LonLat ll = wayPoint.getLL();
            // On a gcj02 map the waypoint's converted coordinates are used for both the region
            // test and the position.
            if (mMultiMapView.isgcj02) {
                ll = wayPoint.getLL_gcj();
            }
            if(mMultiMapView.mMapViewS.isInMapRegion(ll)) {
                int resource = wayPoint.getTypeIcon();
                // The type icon must be a bitmap drawable, or the cast throws.
                Drawable drawable = getResources().getDrawable(resource);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                Point ptMarker = Start.getInstance().MapKit().LL2XY(ll);
                // LL2XY gives unscaled pixels, so they are multiplied by scale before half the
                // icon size is subtracted; for example, x 100 at scale 2 with a 32-wide icon gives
                // px 184.
                int px = (int) (ptMarker.x * scale  -  bitmap.getWidth() / 2);
                int py = (int) (ptMarker.y * scale  -  bitmap.getHeight() / 2);
                cv.drawBitmap(bitmap, px, py, null);

                // Type 1 waypoints get red names and all others blue; when is240x320 is set, the
                // text and its vertical offset are smaller.
                if (Start.getInstance().MapKit().getScale() > 10000) {
                    Paint pt = new Paint();
                    pt.reset();
                    if (wayPoint.getType() == 1) {
                        pt.setColor(Color.RED);
                    } else {
                        pt.setColor(Color.BLUE);
                    }
                    int offset = 32;
                    pt.setTextSize(13);
                    if (SysUtils.getInstance().is240x320) {
                        pt.setTextSize(11);
                        offset = 16;
                    }
                    pt.setFakeBoldText(true);
                    pt.setAntiAlias(true);
                    pt.setAlpha(220);
                    pt.setUnderlineText(true);

                    String msg = wayPoint.getName();
                    // Names longer than 13 characters are cut to their first 13, and the text
                    // starts just right of the icon.
                    if (msg.length() > 13) msg = wayPoint.getName().substring(0, 13);

                    cv.drawText(msg, px + bitmap.getWidth()-2, py + offset, pt);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The map is torn down before the base class destroy runs.
        mMultiMapView.destroyMap();
        super.onDestroy();
    }

    /**
     * Mapsforge layer for source 1001. Each draw pass records the bounding box, zoom, canvas and
     * top-left pixel, so LL2XY and drawMarker3 convert against the frame being drawn; they depend
     * on a draw having run first.
     */
    public class MapsforgeLayer extends  Layer {
        BoundingBox bb ;
        org.mapsforge.core.graphics.Canvas canvas ;
        org.mapsforge.core.model.Point topLeftPoint ;
        byte zoomLevel;

        @Override
        public synchronized void draw(BoundingBox boundingBox, byte zoomLevel,
                                      org.mapsforge.core.graphics.Canvas canvas, org.mapsforge.core.model.Point topLeftPoint) {
            // The layer stays attached, so it checks the current source on every pass.
            if (mMultiMapView.getMapsource() != 1001) return;

            // Stored before any drawing so the helpers see this pass's values; the method is
            // synchronized so two passes cannot mix them.
            bb = boundingBox;
            this.zoomLevel = zoomLevel;
            this.canvas = canvas;
            this.topLeftPoint = topLeftPoint;
            MapSetInfo.getInstance().draw3(getContext(), canvas, boundingBox, zoomLevel, topLeftPoint, displayModel);
            mCompass.draw3(getContext(), canvas, 0, boundingBox, zoomLevel, topLeftPoint, displayModel);
            // Wraps the mapsforge canvas as an Android Canvas so markers and the trail can be
            // drawn with Android Paint and Bitmap.
            Canvas cv = AndroidGraphicFactory.getCanvas(canvas);
            drawMarker3(cv);
            TrackShow.getInstance().drawWayTrail3(getContext(), cv, boundingBox, zoomLevel, topLeftPoint, displayModel, wayTrailEdit);
            mHandler.sendEmptyMessage(607);
        }

        void drawWayTrail(Canvas cv) {
            long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());
            Path path = new Path();
            int size = _points.size();
            if (size > 1) {
                for (int i = 0; i < size; i++) {
                    GeoPoint geoPoint = _points.get(i);

                    float x = (float) (MercatorProjection.longitudeToPixelX(geoPoint.getLongitude(),mapSize) - topLeftPoint.x);
                    float y = (float) (MercatorProjection.latitudeToPixelY(geoPoint.getLatitude(), mapSize) - topLeftPoint.y);
                    if(i==0){
                        path.moveTo(x, y);
                    }
                    else
                        path.lineTo(x, y);
                }
                cv.drawPath(path, _paint);

                //起点和终点图标
                Point ptMarker1 = LL2XY(new LonLat(_points.get(0).getLongitude(), _points.get(0).getLatitude()));
                Point ptMarker2 = LL2XY(new LonLat(_points.get(size-1).getLongitude(), _points.get(size-1).getLatitude()));
                if (ptMarker1 != null) {
                    int resource = R.drawable.map_marker3;
                    Drawable drawable = context.getResources().getDrawable(resource);
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    cv.drawBitmap(bitmap, ptMarker1.x - bitmap.getWidth()/2, ptMarker1.y  - bitmap.getHeight(), null);
                }
                if (ptMarker2 != null) {
                    int resource = R.drawable.map_marker2;
                    Drawable drawable = context.getResources().getDrawable(resource);
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    cv.drawBitmap(bitmap, ptMarker2.x - bitmap.getWidth()/2, ptMarker2.y  - bitmap.getHeight(), null);
                }
            }
        }
        /**
         * Projects a position to canvas pixels. The world size in pixels is tile size times two to
         * the zoom level (256 at zoom 10 gives 262144). The point's Mercator pixel in that world,
         * minus the top-left pixel of the drawn area, is the result.
         */
        Point LL2XY(LonLat ll) {
            long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());
            int px = (int) (MercatorProjection.longitudeToPixelX(ll.GetLon(), mapSize) - topLeftPoint.x);
            int py = (int) (MercatorProjection.latitudeToPixelY(ll.GetLat(), mapSize) - topLeftPoint.y);
            return new Point(px, py);
        }

        void drawMarker3(Canvas cv) {
            // Bounds in the order east, north, west, south; a waypoint beyond any of them is
            // skipped.
            double bound[] = new double[]{bb.maxLongitude, bb.maxLatitude, bb.minLongitude, bb.minLatitude};
            ArrayList<WayPoint> list = DBDataCenter.getInstance().getWaypointList();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                WayPoint wayPoint = list.get(i);
                LonLat ll = wayPoint.getLL();
                // Points exactly on an edge count as inside and are drawn.
                if (ll.GetLon() > bound[0] ||
                        ll.GetLat() > bound[1] ||
                        ll.GetLon() < bound[2] ||
                        ll.GetLat() < bound[3] ) {

                } else {
                    int resource = wayPoint.getTypeIcon();
                    Drawable drawable = getResources().getDrawable(resource);
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                    Point ptMarker = LL2XY(ll);
                    // No scale factor is applied because LL2XY already yields canvas pixels; the
                    // icon is centered on the point.
                    int px = (int) (ptMarker.x - bitmap.getWidth() / 2);
                    int py = (int) (ptMarker.y - bitmap.getHeight() / 2);
                    cv.drawBitmap(bitmap, px, py, null);

                    if (Start.getInstance().MapKit().getScale() > 10000) {
                        Paint pt = new Paint();
                        pt.reset();
                        if (wayPoint.getType() == 1) {
                            pt.setColor(Color.RED);
                        } else {
                            pt.setColor(Color.BLUE);
                        }
                        int offset = 32;
                        pt.setTextSize(13);
                        if (SysUtils.getInstance().is240x320) {
                            pt.setTextSize(11);
                            offset = 16;
                        }
                        String msg = wayPoint.getName();
                        if (msg.length() > 12) msg = wayPoint.getName().substring(0, 12);
                        cv.drawText(msg, px + bitmap.getWidth() - 2, py + offset, pt);
                    }
                }
            }
        }
    }

    /**
     * osmdroid overlay for every source other than 1000 and 1001; it draws the same content as the
     * other paths, using the online map view's projection.
     */
    public class CustomPointOverlay extends Overlay {
        /**
         * Scratch point for LL2XY that each call overwrites, so conversions must not run at the
         * same time.
         */
        private final Point mMapCoordsProjected = new Point();
        Polyline _routeline = null;

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // Sources 1000 and 1001 draw through their own paths, so this overlay returns without
            // drawing for them.
            if(mMultiMapView.getMapsource() >= 1000 && mMultiMapView.getMapsource() <= 1001){
                return;
            }

            MapSetInfo.getInstance().draw2(getContext(), canvas, mapView);
            mCompass.draw2(getContext(), canvas, (int)mapView.getMapOrientation());
            drawMarker2(canvas);
            TrackShow.getInstance().drawWayTrail2(getContext(), canvas, mapView, wayTrailEdit, mMultiMapView.isgcj02);
            mHandler.sendEmptyMessage(607);
        }

        Point LL2XY(LonLat ll) {
            Point pt = new Point();
            // Two-step projection: the position goes to projected pixels first, then to screen
            // pixels for the current scroll and zoom.
            mMultiMapView.mMapViewOnline.getProjection().toProjectedPixels(ll.GetLat(), ll.GetLon(), mMapCoordsProjected);
            mMultiMapView.mMapViewOnline.getProjection().toPixelsFromProjected(mMapCoordsProjected 	, pt);
            return pt;
        }

        void drawMarker2(Canvas canvas) {
            org.osmdroid.util.BoundingBox boundingBox = mMultiMapView.mMapViewOnline.getBoundingBox();
            // Same east, north, west, south order as drawMarker3, taken from the online view's
            // visible box.
            double bound[] = new double[]{boundingBox.getLonEast(), boundingBox.getLatNorth(), boundingBox.getLonWest(), boundingBox.getLatSouth()};
            ArrayList<WayPoint> list = DBDataCenter.getInstance().getWaypointList();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                WayPoint wayPoint = list.get(i);
                LonLat ll = wayPoint.getLL();
                // gcj02 coordinates are swapped in before the bounds test, so the test and the
                // icon position use the same coordinates.
                if (mMultiMapView.isgcj02) {
                    ll = wayPoint.getLL_gcj();
                }
                if (ll.GetLon() > bound[0] ||
                        ll.GetLat() > bound[1] ||
                        ll.GetLon() < bound[2] ||
                        ll.GetLat() < bound[3] ) {

                } else {
                    int resource = wayPoint.getTypeIcon();
                    Drawable drawable = getResources().getDrawable(resource);
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                    Point ptMarker = LL2XY(ll);
                    int px = (int) (ptMarker.x - bitmap.getWidth() / 2);
                    int py = (int) (ptMarker.y - bitmap.getHeight() / 2);
                    canvas.drawBitmap(bitmap, px, py, null);

                    if (Start.getInstance().MapKit().getScale() > 10000) {
                        Paint pt = new Paint();
                        pt.reset();
                        if (wayPoint.getType() == 1) {
                            pt.setColor(Color.RED);
                        } else {
                            pt.setColor(Color.BLUE);
                        }
                        int offset = 32;
                        pt.setTextSize(13);
                        if (SysUtils.getInstance().is240x320) {
                            pt.setTextSize(11);
                            offset = 16;
                        }
                        pt.setFakeBoldText(true);
                        pt.setAntiAlias(true);
                        pt.setAlpha(220);
                        pt.setUnderlineText(true);

                        String msg = wayPoint.getName();
                        // Long names are cut to 12 characters before being drawn beside the icon.
                        if (msg.length() > 12) msg = wayPoint.getName().substring(0, 12);

                        canvas.drawText(msg, px + bitmap.getWidth() - 2, py + offset, pt);
                    }
                }
            }
        }
    }

}
