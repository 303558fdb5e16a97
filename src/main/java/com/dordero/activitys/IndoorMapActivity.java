/*
 * Lets the user build a route on an osmdroid map by tapping waypoints, then reorders those
 * waypoints on a worker thread with an ant-colony solver. Taps reach addOne through mapListener,
 * and addOne appends a labelled point to _points. refreshRoute turns _points into the blue
 * polyline and shows its length, while CustomPointOverlay draws that line plus the start, end and
 * numbered markers. onReCal loads every point but the last into the PublicFun singleton as cities,
 * and the last as the destination, then runs Tsp. It builds a reordered waypoint list and a red
 * polyline in the best order and posts message 1100, so mHandler puts that list in _points, closes
 * the dialog and redraws on the main thread. The worker reads a copy of _points taken on the UI
 * thread; _routeline, _Info and _isDoing are shared between the UI thread and that worker.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dordero.TileSource.GoogleSRMapsTileSource;
import com.dordero.tspant.PointE;
import com.dordero.tspant.PublicFun;
import com.dordero.tspant.Tsp;
import com.dordero.util.Utils;
import com.bhc.mapper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;

/**
 * 室内地图
 */
public class IndoorMapActivity extends Activity implements View.OnClickListener {

    /**
     * Orders waypoints by their labels parsed as integers, so sorting restores the numeric order
     * given in addOne ("0", "1", "2", ...) rather than string order, where "10" would sort before
     * "2".
     */
    private static final Comparator<LabelledGeoPoint> labelledGeoPointFunc = new Comparator<LabelledGeoPoint>() {
        @Override
        public int compare(LabelledGeoPoint o1, LabelledGeoPoint o2) {
            return Integer.valueOf(o1.getLabel()) - Integer.valueOf(o2.getLabel());
        }
    };

    private final String TAG = "IndoorMapActivity";
    private MapView mMapView;
    private MapController mMapController;

    /**
     * 罗盘覆盖物
     */
    private CompassOverlay mCompassOverlay;
    /**
     * 显示比例尺的Overlay
     */
    private ScaleBarOverlay mScaleBarOverlay;
    /**
     * 旋转手势覆盖物
     */
    private RotationGestureOverlay mRotationGestureOverlay;
    /**
     * 自定义覆盖物
     */
    private CustomPointOverlay mGisOverlay = null;


    public static Intent createIntent(Context context) {
        return new Intent(context, IndoorMapActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indoormap_activity);
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.setTilesScaledToDpi(true);
        mScaleBarOverlay = new ScaleBarOverlay(mMapView);
        mMapView.getOverlays().add(this.mScaleBarOverlay);
        mScaleBarOverlay.setAlignBottom(true);
        // The scale bar line is 1dp converted to pixels by the display density, e.g. 3 pixels at
        // density 3.0.
        mScaleBarOverlay.setLineWidth(1 * getResources().getDisplayMetrics().density);
        mScaleBarOverlay.setMaxLength(0.85f);
        // Taps arrive through mapListener, and its singleClick is what adds waypoints.
        mMapView.setMapListener(mapListener);

        // The route polyline is never put in the overlay list itself; this overlay draws both the
        // line and the markers.
        mGisOverlay = new CustomPointOverlay();
        mMapView.getOverlays().add(mGisOverlay);

        mMapController = (MapController) mMapView.getController();

        mMapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // _geopoint is both the initial map center and the fixed start waypoint that onClear puts
        // back.
        mMapController.setCenter(_geopoint);
        // Zoom is bounded to 15..21 and starts at 18.
        mMapView.setMaxZoomLevel(21);
        mMapView.setMinZoomLevel(15);

        mMapController.setZoom(18);

        mMapView.setBuiltInZoomControls(true);
        mMapView.setMultiTouchControls(true);

        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_backone).setOnClickListener(this);
        findViewById(R.id.tv_recalculate).setOnClickListener(this);
        tv_info = (TextView) findViewById(R.id.tv_info);
        // 初始化路径
        if (_routeline == null) {
            // Built only when absent; onReCal later replaces this object with a new red polyline.
            _routeline = new Polyline();
            _routeline.setWidth(3);
            _routeline.setColor(0xff1b7bcd);
        }

        // 设置在线地图提供者
        GoogleSRMapsTileSource tileSource = new GoogleSRMapsTileSource(
                "Google-SR",
                3,
                19,
                256,
                ".png",
                new String[]{
                        "127.0.0.1:25412/getnotfake.act?",
                }
        );
        mMapView.setTileSource(tileSource);

        // Seeds _points with the start point so the start marker shows on the first draw and the
        // list is not empty.
        onClear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear:
                onClear();
                break;
            case R.id.tv_backone:
                onBackOne();
                break;
            case R.id.tv_recalculate:
                onReCal();
                break;
        }
    }

    /**
     * Converts a tapped screen pixel to latitude/longitude with the current projection and appends
     * it. The label is the list size before adding, so with 3 points the new one is labelled "3".
     */
    private void addOne(Point cp) {
        if (cp == null)
            return;
        IGeoPoint gp = mMapView.getProjection().fromPixels(cp.x, cp.y);
        int index = _points.size();
        LabelledGeoPoint lllg = new LabelledGeoPoint(gp.getLatitude(), gp.getLongitude());
        lllg.setLabel("" + index);
        _points.add(lllg);
        refreshRoute();
    }

    /**
     * Rebuilds the polyline from _points in list order, then shows the summed length in tv_info.
     */
    private void refreshRoute() {
        if (_points == null)
            return;
        int size = _points.size();
        List<GeoPoint> pl = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            LabelledGeoPoint lllg = _points.get(i);
            GeoPoint gp = new GeoPoint(lllg.getLatitude(), lllg.getLongitude());
            pl.add(gp);
        }
        _routeline.setPoints(pl);
        // The color is reset to blue because onReCal leaves a red line, so any edit after a
        // recalculation shows the manual route again.
        _routeline.setColor(0xff1b7bcd);
        mMapView.invalidate();
        double rlen = calculateLen(pl);
        tv_info.setText("" + rlen);
    }

    /**
     * Sums straight segment lengths in microdegree (E6) units, treating longitude and latitude
     * deltas alike. Example: deltas of 30 and 40 give 50; fewer than two points give 0.
     */
    double calculateLen(List<GeoPoint> plist) {
        double tl = 0;
        if (plist == null || plist.size() < 2)
            return 0;
        for (int i = 1; i < plist.size(); ++i) {
            GeoPoint gp_start = plist.get(i - 1);
            GeoPoint gp_end = plist.get(i);
            double deltax = gp_start.getLongitudeE6() - gp_end.getLongitudeE6();
            double deltay = gp_start.getLatitudeE6() - gp_end.getLatitudeE6();
            tl += Math.sqrt(deltax * deltax + deltay * deltay);
        }
        return tl;
    }

    /**
     * Resets the route to the single start waypoint labelled "0" and redraws; it returns early
     * only if _points is null.
     */
    private void onClear() {
        if (_points == null)
            return;
        _points.clear();
        LabelledGeoPoint lllg = new LabelledGeoPoint(_geopoint.getLatitude(), _geopoint.getLongitude());
        lllg.setLabel("0");
        _points.add(lllg);
        refreshRoute();
    }

    private void onBackOne() {
        if (_points == null)
            return;
        int size = _points.size();
        // The first point is never removed, so going back on a one-point list only redraws.
        if (size > 1)
            _points.remove(size - 1);
        refreshRoute();
    }

    /**
     * _isDoing makes a second press ignored while the worker runs; only mHandler clears it, after
     * message 1100.
     */
    private void onReCal() {
        if (_points == null || _isDoing)
            return;
        _isDoing = true;
        mPB = ProgressDialog.show(this, "正在搜索", "搜索中...");
        final List<LabelledGeoPoint> snapshot = new ArrayList<>(_points);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int iSize = snapshot.size();
                long lx = _geopoint.getLongitudeE6();
                long ly = _geopoint.getLatitudeE6();
                // With labels from addOne, this puts the start (label "0") first and the
                // highest-numbered point last, and that last point becomes the destination.
                Collections.sort(snapshot, labelledGeoPointFunc);
                int endn = getNFactorial(iSize);
                // Solver settings on the shared singleton are set, and cityList is emptied, before
                // the Tsp object is built: 50 ants and 200 iterations here, against 1 iteration in
                // testTSP.
                PublicFun.getInstance().N_ANT_COUNT = 50;
                PublicFun.getInstance().N_IT_COUNT = 200;
                PublicFun.getInstance().cityList.clear();
                List<GeoPoint> points = new ArrayList<>();
                for (int i = 0; i < iSize; ++i) {
                    LabelledGeoPoint lg = snapshot.get(i);
                    GeoPoint gp = new GeoPoint(lg.getLatitude(), lg.getLongitude());
                    points.add(gp);
                    // 添加到城市/终点列表
                    if (i == iSize - 1)
                        PublicFun.getInstance().destCity = new PointE(lg.getLongitudeE6(), lg.getLatitudeE6());
                    else
                        PublicFun.getInstance().cityList.add(new PointE(lg.getLongitudeE6(), lg.getLatitudeE6()));
                }
                // The points list is emptied and, with a new waypoint list, filled below in the
                // solver's order; path indices refer to positions in cityList as filled above.
                final List<LabelledGeoPoint> ordered = new ArrayList<>();
                points.clear();
                try {
                    Tsp tp = new Tsp();
                    tp.InitData();
                    List<String> antsRecords = new ArrayList<>();
                    // Collects distinct "path + length" strings for the better ants; an entry
                    // whose text is identical to an earlier one is dropped.
                    for (int i = 0; i < tp.m_betterAnts.size(); ++i) {
                        String rinfo = tp.getAntPath(tp.m_betterAnts.get(i)) + "长度:" + tp.getAntLength(tp.m_betterAnts.get(i));
                        if (!antsRecords.contains(rinfo))
                            antsRecords.add(rinfo);
                    }
                    String rs = "长度: " + tp.getAntLength(tp.m_bestAnt) + " 路径: " + tp.getAntPath(tp.m_bestAnt);
                    // The summary is kept in a field so the handler can put it in tv_info on the
                    // main thread.
                    _Info = rs;
                    // Each entry of the best path is an index into cityList; e.g. a path {0, 2, 1}
                    // emits city 0, then 2, then 1, each labelled with its own index.
                    int plen = tp.m_bestAnt.m_nPath.length;
                    for (int i = 0; i < plen; ++i) {
                        int pindex = tp.m_bestAnt.m_nPath[i];
                        PointE pe = PublicFun.getInstance().cityList.get(pindex);
                        // PointE x holds longitude E6 and y holds latitude E6, as filled above, so
                        // they are swapped into GeoPoint's (latitude, longitude) microdegree
                        // order.
                        GeoPoint gp = new GeoPoint((int) pe.y, (int) pe.x);
                        points.add(gp);
                        LabelledGeoPoint lg = new LabelledGeoPoint((int) pe.y, (int) pe.x);
                        lg.setLabel("" + pindex);
                        ordered.add(lg);
                    }
                    // 添加终点
                    GeoPoint dp = new GeoPoint((int) PublicFun.getInstance().destCity.y, (int) PublicFun.getInstance().destCity.x);
                    points.add(dp);
                    LabelledGeoPoint lg = new LabelledGeoPoint((int) PublicFun.getInstance().destCity.y, (int) PublicFun.getInstance().destCity.x);
                    // The destination is labelled with the path length, which is one past the
                    // highest city index when the path visits every city.
                    lg.setLabel("" + plen);
                    ordered.add(lg);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // 用计算结果重建线路
                _routeline = new Polyline();
                _routeline.setWidth(3);
                _routeline.setPoints(points);
                _routeline.setColor(Color.RED);
                // Completion is handed to mHandler, which runs on the main thread.
                mHandler.obtainMessage(1100, ordered).sendToTarget();
            }
        }).start();
    }

    /**
     * Only singleClick acts: it adds a waypoint. Zoom and scroll return false, and the other
     * callbacks do nothing.
     */
    MapListener mapListener = new MapListener() {

        public boolean onZoom(final ZoomEvent e) {
            return false;
        }

        public boolean onScroll(final ScrollEvent e) {
            return false;
        }

        @Override
        public void moveMap() {

        }

        @Override
        public void touchUp() {

        }

        @Override
        public void doubleClick(Point cp) {
            if (cp == null)
                return;

        }

        @Override
        public void singleClick(Point cp) {
            if (cp == null)
                return;
            addOne(cp);
        }

        @Override
        public void longPress(Point cp) {
            if (cp == null)
                return;
        }
    };

    /**
     * Delegates to Utils.dip2px with this activity as context; the overlay uses it for marker
     * radius and text size.
     */
    int dip2px(int dp) {
        return Utils.dip2px(this, dp);
    }

    /**
     * Loads the solver with five fixed cities offset in E6 units around _geopoint plus a
     * destination, runs one iteration, and loads the best order into _points and the route. It
     * appends to cityList without clearing it first.
     */
    private void testTSP() {
        PublicFun.getInstance().N_ANT_COUNT = 50;
        PublicFun.getInstance().N_IT_COUNT = 1;
        long lx = _geopoint.getLongitudeE6();
        long ly = _geopoint.getLatitudeE6();
        PublicFun.getInstance().cityList.add(new PointE(lx + 0, ly + 0));
        PublicFun.getInstance().cityList.add(new PointE(lx + 100, ly + 10));
        PublicFun.getInstance().cityList.add(new PointE(lx + 20, ly - 100));
        PublicFun.getInstance().cityList.add(new PointE(lx + 100, ly - 200));
        PublicFun.getInstance().cityList.add(new PointE(lx - 100, ly - 100));
        PublicFun.getInstance().destCity = new PointE(lx - 300, ly - 200);

        _points.clear();
        List<GeoPoint> points = new ArrayList<>();
        try {
            Tsp tp = new Tsp();
            tp.InitData();
            List<String> antsRecords = new ArrayList<>();
            for (int i = 0; i < tp.m_betterAnts.size(); ++i) {
                String rinfo = tp.getAntPath(tp.m_betterAnts.get(i)) + "长度:" + tp.getAntLength(tp.m_betterAnts.get(i));
                if (!antsRecords.contains(rinfo))
                    antsRecords.add(rinfo);
            }
            String rs = "路径:" + tp.getAntPath(tp.m_bestAnt) + "长度:" + tp.getAntLength(tp.m_bestAnt);

            int plen = tp.m_bestAnt.m_nPath.length;
            for (int i = 0; i < plen; ++i) {
                int pindex = tp.m_bestAnt.m_nPath[i];
                PointE pe = PublicFun.getInstance().cityList.get(pindex);
                GeoPoint gp = new GeoPoint((int) pe.y, (int) pe.x);
                points.add(gp);
                LabelledGeoPoint lg = new LabelledGeoPoint((int) pe.y, (int) pe.x);
                lg.setLabel("" + pindex);
                _points.add(lg);
            }
            // 添加终点
            GeoPoint dp = new GeoPoint((int) PublicFun.getInstance().destCity.y, (int) PublicFun.getInstance().destCity.x);
            points.add(dp);
            LabelledGeoPoint lg = new LabelledGeoPoint((int) PublicFun.getInstance().destCity.y, (int) PublicFun.getInstance().destCity.x);
            // The destination gets a text label here, unlike the numeric label used in onReCal.
            lg.setLabel("Dest");
            _points.add(lg);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // 线路
        if (points.size() > 2) {
            _routeline.setPoints(points);
        }
    }

    /**
     * Returns the product 1..n, e.g. 4 gives 24, and 0 returns 1. 12! = 479001600 is the largest
     * factorial that fits in an int.
     */
    int getNFactorial(int n) {
        int re = 1;
        if (n == 0)
            return 1;
        for (int i = 1; i <= n; ++i)
            re *= i;
        return re;
    }

    /**
     * The progress dialog shown during onReCal; it is null when none is showing.
     */
    ProgressDialog mPB;
    private TextView tv_info;
    /**
     * 地图中点坐标
     */
    private GeoPoint _geopoint = new GeoPoint(39.98625, 116.400025);
    /**
     * 是否正在计算路径
     */
    boolean _isDoing = false;

    /**
     * Written by the worker in onReCal and read by mHandler.
     */
    String _Info = "";

    Polyline _routeline = null;
    /**
     * Ordered waypoints: index 0 is drawn as the start and the last as the end. After onReCal,
     * mHandler replaces this list with the reordered one on the main thread.
     */
    List<LabelledGeoPoint> _points = new ArrayList<>();

    /**
     * Created as a field initializer, so it binds to the thread that builds the activity and runs
     * handleMessage there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1100 is the only message handled; onReCal sends it once per run, after the route is
            // rebuilt.
            if (msg.what == 1100) {
                if (mPB != null) {
                    mPB.dismiss();
                    mPB = null;
                }
                if (msg.obj != null)
                    _points = (List<LabelledGeoPoint>) msg.obj;
                _isDoing = false;
                tv_info.setText(_Info);
                mMapView.invalidate();
            }
        }
    };

    /**
     * 自定义覆盖物
     */
    public class CustomPointOverlay extends Overlay {

        private final Point mMapCoordsProjected = new Point();

        /**
         * Draws the route and then the markers each frame. The first point gets map_marker3, the
         * last gets map_marker2, and each middle point gets a translucent red 12dp circle with its
         * white label. A one-point list shows only the start marker.
         */
        @Override
        public void draw(Canvas c, MapView osmv, boolean shadow) {
            Paint paint = new Paint();
            paint.reset();
            paint.setStrokeWidth(3);

            // Nothing is drawn until onCreate has built _routeline.
            if (_routeline == null || _points == null)
                return;

            _routeline.draw(c, osmv, shadow);

            paint.setStrokeWidth(8);
            paint.setTextSize(dip2px(16));
            int pSize = _points.size();
            for (int i = 0; i < pSize; ++i) {
                LabelledGeoPoint lg = _points.get(i);
                Point lcp2 = LL2XY(lg);
                if (i == 0) {
                    Bitmap bs = ((BitmapDrawable) getResources().getDrawable(R.drawable.map_marker3)).getBitmap();
                    // Offsetting by half the width and the full height puts the bitmap's bottom
                    // centre on the point.
                    c.drawBitmap(bs, lcp2.x - bs.getWidth() / 2, lcp2.y - bs.getHeight(), null);
                } else if (i == pSize - 1) {
                    Bitmap bs = ((BitmapDrawable) getResources().getDrawable(R.drawable.map_marker2)).getBitmap();
                    c.drawBitmap(bs, lcp2.x - bs.getWidth() / 2, lcp2.y - bs.getHeight(), null);
                } else {
                    paint.setColor(Color.parseColor("#AAAF0000"));
                    c.drawCircle(lcp2.x, lcp2.y, dip2px(12), paint);
                    String label = lg.getLabel();
                    // Centres the text: x moves left by half the measured width, and the baseline
                    // drops by half the text size.
                    float tx = paint.measureText(label) / 2, ty = paint.getTextSize() / 2;
                    paint.setColor(Color.WHITE);
                    c.drawText(label, lcp2.x - tx, lcp2.y + ty - 1, paint);
                }
            }

        }

        /**
         * 经纬度坐标转Point
         */
        Point LL2XY(GeoPoint gp) {
            // Projects in two steps: latitude/longitude to projected pixels in the reused
            // mMapCoordsProjected buffer, then to screen pixels in a new Point, so each caller
            // gets its own Point.
            Point po1 = new Point();
            mMapView.getProjection().toProjectedPixels(gp.getLatitude(), gp.getLongitude(), mMapCoordsProjected);
            mMapView.getProjection().toPixelsFromProjected(mMapCoordsProjected, po1);
            return po1;
        }

    }
}
