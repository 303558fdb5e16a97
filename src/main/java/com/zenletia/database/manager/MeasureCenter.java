/*
 * Keeps measurement tracks (Measure rows, each with MeasurePoint rows linked by measure id) in a
 * greenDAO database, and draws the live track held in measureRT onto a map canvas. A single shared
 * instance keeps a cached Measure list. Every save or delete through this class reloads that list,
 * so getMeasureById and getMeasureList reflect the last change made here. Deleting Measures also
 * removes their points with a raw DELETE, since the two tables are cleared separately. Three
 * drawing routines serve different map engines: the app's own map kit with point skipping, an
 * osmdroid Polyline, and a hand-built path using mapsforge's Mercator projection. Each one draws
 * the track and then a filled "S" marker on the first point.
 */
package com.zenletia.database.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;

import com.dordero.activitys.AppContext;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.dordero.view.MapViewS;
import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.dbmodel.MeasurePoint;
import com.zenletia.database.greendao.MeasureDao;
import com.zenletia.database.greendao.MeasurePointDao;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.model.DisplayModel;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Polyline;

/**
 * 测量数据的操作
 */
public class MeasureCenter {
    /**
     * Created eagerly, so measureRT, measureEdit and the cached list are one shared state for
     * every caller of getInstance.
     */
    private static MeasureCenter instance = new MeasureCenter();

    public static MeasureCenter getInstance() {
        return instance;
    }


    /**
     * Does nothing, so the cached list stays empty until doQueryMeasure runs.
     */
    public void init() {

    }

    public Measure measureRT = null; // 实时测量操作中的 Measure对象
    public Measure measureEdit = null; // 二次编辑测量中的 Measure对象

    // measure列表， 仅 查询和修改时  保持 同步
    private ArrayList<Measure> measureList = new ArrayList<Measure>();

    /**
     * Orders Measures by ascending id from the sign of the id difference; for example, ids 3 and
     * 10 give -7, so 3 sorts first.
     */
    public static final Comparator<Measure> measureFunc0 = new Comparator<Measure>() {
        @Override
        public int compare(Measure lhs, Measure rhs) {
            return  (int)(lhs.getId() - rhs.getId());
        }
    };


    // 查询所有的 Measure 信息
    public void doQueryMeasure() {
        MeasureDao testDao = AppContext.getInstances().getDaoSession().getMeasureDao();
        try {
            // 没有等于0的 Id， 可以用来清扫一次所有的Measure
            measureList = (ArrayList<Measure>) testDao.queryBuilder()
                    .where(MeasureDao.Properties.Id.notEq(0))
                    .orderAsc(MeasureDao.Properties.Id)
                    .build().list();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If the query throws, the old cache is kept; this check ensures the cache is never null
        // once the method returns.
        if (measureList == null)
            measureList = new ArrayList<Measure>();

    }

    // 清空 Measure Table
    public void doDeleteAllMeasure() {
        // Works from the cached list, not the table, so rows written without a reload are not
        // deleted; an empty cache makes this a no-op.
        if(measureList == null || measureList.size() < 1)
            return;

        ArrayList<Long> measureIdList = new ArrayList<Long>();
        for(Measure measure : measureList) {
            measureIdList.add(measure.getId());
        }

        MeasureDao measureDao = AppContext.getInstances().getDaoSession().getMeasureDao();

        // 清空Measure表现在只能通过覆盖的id对原有数据进行删除 ， 级联删除
        doDeleteMeasure(measureIdList); // 使用级联删除

    }

    // 批量删除
    public void doDeleteMeasure(ArrayList<Long> measureIdList) {

        // A null or empty list does nothing at all, including skipping the cache reload.
        if(measureIdList != null && measureIdList.size() > 0) {
            MeasureDao measureDao = AppContext.getInstances().getDaoSession().getMeasureDao();
            // Measure rows go first, in one transaction; their points are removed by the raw
            // statement built below.
            measureDao.deleteByKeyInTx(measureIdList);

            // 同时, 需要级联删除 关联的 measurePoint 数据
            String measureIds = "";
            // Joins the ids with commas, so [4, 7, 9] becomes "4,7,9" for the IN clause in
            // removeMeasurePoints.
            for (int j = 0; j < measureIdList.size(); j++) {
                if (j == 0)
                    measureIds += String.valueOf(measureIdList.get(j));
                else
                    measureIds += ("," + String.valueOf(measureIdList.get(j)));
            }

            removeMeasurePoints(measureIds);

            // Reloads the cache so deleted Measures can no longer be found through getMeasureById.
            doQueryMeasure();

        }
    }

    // 删除MeasurePoints数据库数据, 注意这里主要是SQL语句  有可能注入
    public void removeMeasurePoints(String measureIds) {
        if(measureIds == null || measureIds.length() < 1)
            return;
        MeasurePointDao measurePointDao = AppContext.getInstances().getDaoSession().getMeasurePointDao();

        try {
            // measureIds must be a comma-separated list of numeric ids, as doDeleteMeasure builds
            // it; the text is placed between the parentheses unchanged.
            String sqlDeletePoints = "DELETE FROM MEASURE_POINT WHERE MEASURE_ID IN (" + measureIds + ");";
            // A SQLException here is caught with no action, so the method returns normally whether
            // or not points were removed.
            measurePointDao.getDatabase().execSQL(sqlDeletePoints);
        } catch (SQLException e) {

        }
    }

    // 通过 MeasureId 查询 MeasurePoint
    public ArrayList<MeasurePoint> getMeasurePointListByMeasureId(Long measureId){
        // Starts as an empty list, so a failed query returns an empty list rather than null;
        // points are ordered by their own id.
        ArrayList<MeasurePoint> measurePoints  = new ArrayList<MeasurePoint>();

        MeasurePointDao testDao = AppContext.getInstances().getDaoSession().getMeasurePointDao();
        try {
            measurePoints = (ArrayList<MeasurePoint>) testDao.queryBuilder()
                    .where(MeasurePointDao.Properties.Measure_id.eq(measureId))
                    .orderAsc(MeasurePointDao.Properties.Id)
                    .build().list();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return measurePoints;
    }

    // 返回 某 ID的 Measure
    public Measure getMeasureById(long measureId){
        // Searches only the cache, not the table, and returns null when no cached Measure has that
        // id.
        if(measureList == null)
            return null;

        for(Measure measure : measureList) {
            if( measure.getId() == measureId)
                return  measure;

        }

        return null;
    }

    //创建一个新的 Measure
    public Long addNewMeasure() {
        long id = 0;
        String sequeceNo = "001";
        MeasureDao testDao = AppContext.getInstances().getDaoSession().getMeasureDao();
        try {
            // The number for the new name is the largest _id plus one; with a maximum of 41 the
            // name gets "042". The "000" pattern pads to at least three digits, and 1234 stays
            // "1234". If the query throws, the name keeps "001".
            Cursor c = testDao.getDatabase().rawQuery("SELECT MAX(_id) FROM MEASURE ", null);
            if (c.moveToNext()) {
                id = c.getLong(0);
                id += 1;

                DecimalFormat df = new DecimalFormat("000");
                sequeceNo = df.format(id);

            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The number is only used in the display name; the id returned to the caller comes from
        // the insert in saveMeasure.
        Measure measureNew = new Measure("测量" + sequeceNo);
        Long measureId = saveMeasure(measureNew);

        return  measureId;
    }

    //保存单条 measure
    public Long saveMeasure(Measure point) {
        // Callers must treat the returned 0 as meaning no row was written.
        if (point == null)
            return 0L;
        MeasureDao pointDao = AppContext.getInstances().getDaoSession().getMeasureDao();
        // insertOrReplace replaces any row with the same key, otherwise inserts, and returns the
        // row id.
        long insId = pointDao.insertOrReplace(point);
        doQueryMeasure(); // 增加一条数据后 重新获取一次 measureList

        return insId;
    }

    // 保存单条 measurePoint
    public Long saveMeasurePoint(MeasurePoint point) {
        if (point == null)
            return 0L;
        MeasurePointDao pointDao = AppContext.getInstances().getDaoSession().getMeasurePointDao();
        long insId = pointDao.insertOrReplace(point);
        // Writing the row id back onto the object means a later save of the same point replaces
        // its row instead of adding another.
        point.setId(insId); // 点的Id能反映出在某一条measure 点里的顺序

        return insId;
    }



    /**
     * Returns the cached list itself, so changes made by the caller alter the cache until the next
     * reload.
     */
    public ArrayList<Measure> getMeasureList() {
        return measureList;
    }

    /**
     * A null list makes getMeasureById return null and doDeleteAllMeasure do nothing, until the
     * next save or delete reloads the cache.
     */
    public void setMeasureList(ArrayList<Measure> measureList) {
        this.measureList = measureList;
    }


        // 绘制实时绘制的Measure
    public void drawmeasureRT(Context mContext, Canvas canvas_map, float fResaScale, MapViewS mapView) {
        // A segment needs at least two points; the map view supplies the pixel size for clipping
        // and the visible region for culling.
        if(measureRT == null ||mapView == null || measureRT.measurePtList == null || measureRT.measurePtList.size() < 2)
            return;
        int nDrawMapWidth = mapView._mapWidth;
        int nDrawMapHeight = mapView._mapHeight;

        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setAntiAlias(true);

        // The dash pattern {5, 0} has no gap, so the line is drawn solid.
        PathEffect effects = new DashPathEffect(new float[] { 5, 0 }, 0);
        mPaint.setPathEffect(effects);

        Path pathPlane = new Path();
        int nStepDraw = getStep();

        int nMeasurePointMax = measureRT.measurePtList.size();

        mPaint.setColor(Color.parseColor("#AAFF0000")); //半透明 红色

        Point ptPre = null;
        int nDrawPreIdx = -1;
        // Joins every nStep-th point to the one nStep before it; with 10 points at step 4 this
        // draws 0→4, 4→8 and finally 8→9, so the newest point is always reached.
        for(int i = nStepDraw; i < nMeasurePointMax - 1 + nStepDraw; i+= nStepDraw ) {
            LonLat ll0 = measureRT.measurePtList.get(i - nStepDraw).getLL();
            LonLat ll1 = measureRT.measurePtList.get(Math.min(i, nMeasurePointMax - 1)).getLL();
            ll0 = Utils.wgs84togcj02(ll0.GetLon(), ll0.GetLat());  // 转为 谷歌底图的坐标系
            ll1 = Utils.wgs84togcj02(ll1.GetLon(), ll1.GetLat());

            double dbLines[] = {ll0.GetLon(), ll0.GetLat(), ll1.GetLon(), ll1.GetLat()};

            // Segments entirely outside the visible region are skipped; ptPre is not updated, so
            // the next drawn segment projects its start point afresh.
            if(!Utils.isLineIntersectRectangle(mapView.getMapRegion(), dbLines)) {
                continue; // 跳过不需要绘制的线段
            }

            Point pt0 = null;
            Point pt1 = null;

            // nDrawPreIdx holds the previous i, which is i - nStep, so the cached projection is
            // reused only when the step is 1.
            if(ptPre != null && nDrawPreIdx == i - 1) { // 拿到连接的两个点中的  上一个点

                pt0 = ptPre;
            } else {
                pt0 = Start.getInstance().MapKit().LL2XY(ll0); //pt0
            }
            pt1 = Start.getInstance().MapKit().LL2XY(ll1);


            int viewportWidth = nDrawMapWidth;
            int viewportHeight = nDrawMapHeight;
            int [] src_dst_pt = {pt0.x, pt0.y, pt1.x, pt1.y};

            // Only segments that Utils.revisePt accepts are added, using the four values it leaves
            // in the array, scaled by fResaScale to canvas pixels.
            if(Utils.revisePt(src_dst_pt, viewportWidth, viewportHeight)) {
                // Each segment starts its own subpath with moveTo; the whole path is stroked once
                // after the loop.
                pathPlane.moveTo(src_dst_pt[0] *fResaScale, src_dst_pt[1]*fResaScale);
                pathPlane.lineTo(src_dst_pt[2]*fResaScale, src_dst_pt[3]*fResaScale);
            }

            ptPre = pt1;
            nDrawPreIdx = i;

        }
        canvas_map.drawPath(pathPlane, mPaint);



        //draw the start point
        if(nMeasurePointMax > 0) {
            mPaint.setStyle(Paint.Style.FILL);  // 作为背景
            mPaint.setTextSize(13.0f);
            mPaint.setFakeBoldText(true);

            LonLat ll = measureRT.measurePtList.get(0).getLL(); // 起点
            ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());  // 转为 谷歌底图的坐标系
            // The start marker is drawn only when the converted first point lies inside the map
            // region.
            if(mapView.isInMapRegion(ll)){

                Point ptS = Start.getInstance().MapKit().LL2XY(ll);
                mPaint.setColor(Color.parseColor("#AAAF0000")); //半透明 红色
                // The centre is scaled by fResaScale but the radius is a fixed 12dp converted to
                // pixels.
                canvas_map.drawCircle(ptS.x * fResaScale, ptS.y * fResaScale, Utils.dip2px(mContext,12), mPaint);
                // Offsetting by half the text width and half the text size roughly centres "S" on
                // the circle; the extra -1 raises the baseline by one pixel.
                float fontWidth = mPaint.measureText("S")/2;
                float fontHeight = mPaint.getTextSize()/2;
                mPaint.setColor(Color.WHITE);
                canvas_map.drawText("S", ptS.x *fResaScale - fontWidth, ptS.y * fResaScale  + fontHeight - 1, mPaint);
            }
        }



    }
    /**
     * Turns the map scale into a point-skipping step, with a larger scale value giving a smaller
     * step: 300000 or more draws every point, 7000 gives every 80th, and below 250 every 3000th.
     */
    private int getStep() {
        int nStep = 0;
        double dm_scale = Start.getInstance().MapKit().getScale();
        if(dm_scale >= 300000)
            nStep = 1;
        else if(dm_scale >= 200000)
            nStep = 2;
        else if(dm_scale >= 100000)
            nStep = 4;
        else if(dm_scale >= 50000)
            nStep = 8;
        else if(dm_scale >= 25000)
            nStep = 16;
        else if (dm_scale >= 10000)
            nStep = 40;
        else if (dm_scale >= 5000)
            nStep = 80;

        else if (dm_scale >= 2500)
            nStep = 160;
        else if (dm_scale >= 1000)
            nStep = 400;
        else if (dm_scale >= 500)
            nStep = 800;
        else if(dm_scale >= 250)
            nStep = 1600;
        else
            nStep = 3000;
        return nStep;
    }

    // 方法1 接收一个  canvas
    public void drawmeasureRT2(Context mContext, Canvas canvas_map,  MapView oMapView, boolean bTransGcj02) {
        // The osmdroid view supplies the visible bounding box; points are not culled, so the
        // Polyline handles the whole track.
        if(measureRT == null || oMapView == null || measureRT.measurePtList == null || measureRT.measurePtList.size() < 2)
            return;
        int nDrawMapWidth = oMapView.getWidth();
        int nDrawMapHeight = oMapView.getHeight();

        BoundingBox box = oMapView.getBoundingBox();
        // The order is east, north, west, south, so the start-marker test below reads these as max
        // lon, max lat, min lon, min lat.
        double dbLines[] = {box.getLonEast(), box.getLatNorth(), box.getLonWest(), box.getLatSouth()};

        Polyline polyline = new Polyline();
        // The Polyline's own Paint is styled, so these settings apply to the line; the same Paint
        // is restyled to FILL for the marker only after the polyline is drawn.
        Paint mPaint = polyline.getPaint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setAntiAlias(true);

        PathEffect effects = new DashPathEffect(new float[] { 5, 0 }, 0);
        mPaint.setPathEffect(effects);

        int nMeasurePointMax = measureRT.measurePtList.size();

        mPaint.setColor(Color.parseColor("#AAFF0000")); //半透明 红色



        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        for(int i = 0 ; i < nMeasurePointMax; i++) {
            LonLat ll = measureRT.measurePtList.get(i).getLL();

            // bTransGcj02 applies the conversion to both the track and the start marker, keeping
            // the two aligned on the same basemap.
            if(bTransGcj02) {
                ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());  // 转为 谷歌底图的坐标系
            }
            GeoPoint p = new GeoPoint(ll.GetLat(), ll.GetLon());
            geoPoints.add(p);

        }

        polyline.setPoints(geoPoints);
        polyline.draw(canvas_map, oMapView, false);

        //draw the start point
        if(nMeasurePointMax > 0) {
            mPaint.setStyle(Paint.Style.FILL);  // 作为背景
            mPaint.setTextSize(13.0f);
            mPaint.setFakeBoldText(true);

            LonLat ll = measureRT.measurePtList.get(0).getLL(); // 起点
            if(bTransGcj02) {
                ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());  // 转为 谷歌底图的坐标系
            }
            // The empty branch skips the marker when the first point is outside the box; the
            // comparison uses the raw box bounds.
            if(ll.GetLon() > dbLines[0] || ll.GetLat() > dbLines[1] || ll.GetLon() < dbLines[2] || ll.GetLat() < dbLines[3]) {

            }
            else {
                Point ptS = LL2XY(ll, oMapView);
                mPaint.setColor(Color.parseColor("#AAAF0000")); //半透明 红色
                canvas_map.drawCircle(ptS.x, ptS.y, Utils.dip2px(mContext,12), mPaint);
                float fontWidth = mPaint.measureText("S")/2;
                float fontHeight = mPaint.getTextSize()/2;
                mPaint.setColor(Color.WHITE);
                canvas_map.drawText("S", ptS.x  - fontWidth, ptS.y + fontHeight - 1, mPaint);
            }
        }
    }

    // 经纬度转 图元坐标
    Point LL2XY(LonLat ll_in, MapView oMapView) {
        Point xyScreen = new Point();
        Point xyScreen2 = new Point();
        // Goes through osmdroid's two steps: lat/lon to projected pixels, then projected pixels to
        // screen pixels for the current view.
        Projection proj = oMapView.getProjection();
        proj.toProjectedPixels(ll_in.GetLat(), ll_in.GetLon(),xyScreen);
        xyScreen2 = proj.toPixelsFromProjected( xyScreen, xyScreen2);
        return xyScreen2;
    }

    // 方法2 接收一个  canvas
    public void drawmeasureRT3(Context mContext, Canvas canvas_map,  org.mapsforge.core.model.BoundingBox box, byte zoomLevel,
                               org.mapsforge.core.model.Point mapViewPosition, DisplayModel oMapDisplayModel) {
        // Unlike the other two routines, this one uses the stored coordinates without GCJ-02
        // conversion and needs no view object.
        if(measureRT == null  || measureRT.measurePtList == null || measureRT.measurePtList.size() < 2)
            return;
        int nDrawMapWidth = canvas_map.getWidth();
        int nDrawMapHeight = canvas_map.getHeight();

        double dbLines[] = {box.maxLongitude, box.maxLatitude, box.minLongitude, box.minLatitude};

        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setAntiAlias(true);

        PathEffect effects = new DashPathEffect(new float[] { 5, 0 }, 0);
        mPaint.setPathEffect(effects);

        int nMeasurePointMax = measureRT.measurePtList.size();

        mPaint.setColor(Color.parseColor("#AAFF0000")); //半透明 红色

        // mapSize is the world's width in pixels at this zoom and tile size; subtracting
        // mapViewPosition turns world pixels into canvas pixels.
        long mapSize = MercatorProjection.getMapSize(zoomLevel, oMapDisplayModel.getTileSize());

        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        Path pathPlane = new Path();
        for(int i = 0 ; i < nMeasurePointMax; i++) {
            LonLat ll = measureRT.measurePtList.get(i).getLL();
            GeoPoint p = new GeoPoint(ll.GetLat(), ll.GetLon());
            geoPoints.add(p);

            float fX1 = (float) (MercatorProjection.longitudeToPixelX(ll.GetLon(), mapSize) - mapViewPosition.x);
            float fY1 = (float) (MercatorProjection.latitudeToPixelY(ll.GetLat(), mapSize) - mapViewPosition.y);
            // The first point starts the path and the rest extend it, giving one continuous line
            // with no visibility culling.
            if(i == 0) {
                pathPlane.moveTo(fX1, fY1);
            } else {
                pathPlane.lineTo(fX1, fY1);
            }
        }
        canvas_map.drawPath(pathPlane, mPaint);


        //draw the start point
        if(nMeasurePointMax > 0) {
            mPaint.setStyle(Paint.Style.FILL);  // 作为背景
            mPaint.setTextSize(13.0f);


            LonLat ll = measureRT.measurePtList.get(0).getLL(); // 起点

            // The marker is skipped when the first point lies outside the given box.
            if(ll.GetLon() > dbLines[0] || ll.GetLat() > dbLines[1] || ll.GetLon() < dbLines[2] || ll.GetLat() < dbLines[3]) {

            }
            else {
                // Uses the same projection as the path, truncated to whole pixels for the marker
                // centre.
                int nPointLocation_X = (int) (MercatorProjection.longitudeToPixelX(ll.GetLon(), mapSize) - mapViewPosition.x);
                int nPointLocation_Y = (int) (MercatorProjection.latitudeToPixelY(ll.GetLat(), mapSize) - mapViewPosition.y);
                Point ptS = new Point(nPointLocation_X, nPointLocation_Y);
                mPaint.setColor(Color.parseColor("#AAAF0000")); //半透明 红色
                canvas_map.drawCircle(ptS.x, ptS.y, Utils.dip2px(mContext,12), mPaint);
                float fontWidth = mPaint.measureText("S")/2;
                float fontHeight = mPaint.getTextSize()/2;
                mPaint.setColor(Color.WHITE);
                canvas_map.drawText("S", (int)(ptS.x  - fontWidth), (int)(ptS.y + fontHeight - 1), mPaint);
            }
        }

    }


}
