/*
 * Draws saved way trails onto a Canvas for three kinds of map view: the app's own MapViewS
 * (projected with MapKit.LL2XY), an osmdroid MapView (through Polyline and its Projection), and a
 * mapsforge view (through MercatorProjection pixel math). Every draw method walks the ordered
 * trail list from DBDataCenter. It keeps either the one requested trail or every trail flagged as
 * shown, and loads a trail's points into trackPointList the first time they are needed.
 * getPathEffect turns each trail's pathstyle into a dash pattern. Start and end marker bitmaps are
 * drawn at the trail ends. The singleton stores the last visible region in its _min/_max fields,
 * and isInMapRegion reads them later.
 */
package com.dordero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.bhc.mapper.R;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.DBDataCenter;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.model.DisplayModel;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Polyline;

/**
 * Holds no state apart from the region bounds, so every caller shares the same bounds through
 * getInstance.
 */
public class TrackShow {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TrackShow instance = new TrackShow();

    public static TrackShow getInstance() {
        return instance;
    }

    /**
     * Bounds of the most recent visible region, copied in MapViewS.getMapRegion order [maxLon,
     * maxLat, minLon, minLat]. Only isInMapRegion reads them, so they mean something only after
     * drawWayTrail or drawWayTrailByPoints has run.
     */
    double _minLon, _minLat, _maxLon, _maxLat;

    /**
     * @param type 路径线段类型
     */
    public PathEffect getPathEffect(int type) {
        // Maps a trail's path style to a dash pattern whose intervals alternate on and off lengths
        // in pixels. For example, type 4 gives 20 px dashes with 10 px gaps. Type 0 and any
        // unknown value use {5, 0}, whose gaps have zero length, so the line is solid. A new
        // effect object is built on every call.
        DashPathEffect dash = null;
        switch (type) {
            case 0:
                dash = new DashPathEffect(new float[]{5, 0}, 0);
                break;
            case 1:
                dash = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
                break;
            case 2:
                dash = new DashPathEffect(new float[]{10, 10}, 1);
                break;
            case 3:
                dash = new DashPathEffect(new float[]{20, 10, 5, 10}, 0);
                break;
            case 4:
                dash = new DashPathEffect(new float[]{20, 10}, 0);
                break;
            case 5:
                dash = new DashPathEffect(new float[]{12, 8, 6, 4}, 0);
                break;
            default:
                dash = new DashPathEffect(new float[]{5, 0}, 0);
                break;
        }
        return dash;
    }

    /**
     * Draws trails on a MapViewS. With bStrackLog set, only that trail is drawn, with start and
     * end markers. With it null, every trail whose isshow flag is set is drawn, without markers.
     * The trail under navigation is always drawn last, in a fixed color and with markers.
     */
    public void drawWayTrailAll(Context context, Canvas canvas, float scale, MapViewS mapView,
                                WayTrail bStrackLog) {
        // One Paint is shared by all trails; color and path effect are set again for each trail
        // before it is drawn.
        Paint paint = new Paint();
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        // A thinner stroke is used on 240x320 screens.
        if (SysUtils.getInstance().is240x320)
            paint.setStrokeWidth(6);
        else
            paint.setStrokeWidth(8);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);

        ArrayList<WayTrail> wayTrails = DBDataCenter.getInstance()
                .getWaytrailListByOrder(0);
        // End markers appear only when one particular trail was asked for.
        boolean showTheEndPoint = bStrackLog != null;
        int scaleLevel = Start.getInstance().MapKit().getScaleLevel();
        // The level derived from the current scale is computed once and passed to getGPlist for
        // every trail, so all trails in this frame use the same level.
        int oldGeoHashLevel = Start.getInstance().MapKit().getGeoHashLevel(scaleLevel);

        for (WayTrail wayTrail : wayTrails) {

            // The navigation trail is skipped here and drawn after the loop, so it lands on top of
            // the others.
            if (DBDataCenter.getInstance().wayTrailNavi != null
                    && wayTrail.getId().equals(DBDataCenter.getInstance().wayTrailNavi.getId())) {
                continue;
            }

            // A requested trail is matched by id, and its isshow flag is then ignored.
            if (bStrackLog != null) {
                if (bStrackLog.getId() != wayTrail.getId())
                    continue;
            } else {
                if (!wayTrail.getIsshow()) {
                    continue;
                }
            }

            // Points are loaded from the database when the list is missing or empty, and the
            // result is cached on the WayTrail so later frames reuse it.
            if (wayTrail.trackPointList == null || wayTrail.trackPointList.size() < 1) {
                wayTrail.trackPointList = DBDataCenter.getInstance().getTrackPointByWayTrail(
                        wayTrail, null);
            }

            paint.setColor(wayTrail.getColor());
            int pathstyle = wayTrail.getPathstyle();

            PathEffect localPathEffect = getInstance().getPathEffect(pathstyle);

            paint.setPathEffect(localPathEffect);
            // The true argument is passed for every trail here, whether or not end markers are
            // drawn.
            List<GeoPoint> points = wayTrail.getGPlist(oldGeoHashLevel, true);
            drawWayTrailByPoints(context, canvas, scale, mapView, points, paint, showTheEndPoint);
        }

        // The navigation trail gets the same stroke width as the others but a fixed color in place
        // of its own.
        if (DBDataCenter.getInstance().wayTrailNavi != null) {
            WayTrail bWayTrail = DBDataCenter.getInstance().wayTrailNavi;
            if (bWayTrail.trackPointList == null) {
                bWayTrail.trackPointList = DBDataCenter.getInstance().getTrackPointByWayTrail(
                        bWayTrail, null);
            }

            // The stroke width is set again before the navigation trail is drawn.
            if (SysUtils.getInstance().is240x320)
                paint.setStrokeWidth(6);
            else
                paint.setStrokeWidth(8);
            paint.setColor(Color.parseColor("#AA47B1F9"));
            int pathstyle = bWayTrail.getPathstyle();
            PathEffect localPathEffect = getInstance().getPathEffect(pathstyle);
            paint.setPathEffect(localPathEffect);
            List<GeoPoint> points = bWayTrail.getGPlist(oldGeoHashLevel, true);
            // Markers are always drawn for the navigation trail.
            drawWayTrailByPoints(context, canvas, scale, mapView, points, paint, true);
        }

    }

    /**
     * Projects GeoPoints to screen pixels with MapKit.LL2XY, multiplies them by scale and draws
     * them as one continuous Path. It returns without drawing when there are fewer than two points
     * or the map region is unavailable. As a side effect it updates the stored region bounds. With
     * p null, a default paint with a screen-dependent width is used.
     */
    public void drawWayTrailByPoints(Context context, Canvas canvas, float scale, MapViewS mapView,
                                     List<GeoPoint> points, Paint p, boolean showTheEndPoint) {

        if (points == null || points.size() < 2)
            return;

        // The region array must hold exactly four values in the order maxLon, maxLat, minLon,
        // minLat.
        double[] mapRegion = mapView.getMapRegion();
        if (mapRegion == null || mapRegion.length != 4) {
            return;
        }
        _maxLon = mapRegion[0];
        _maxLat = mapRegion[1];
        _minLon = mapRegion[2];
        _minLat = mapRegion[3];
        int mapWidth = mapView._mapWidth;
        int mapHeight = mapView._mapHeight;

        int scaleLevel = Start.getInstance().MapKit().getScaleLevel();
        int oldGeoHashLevel = Start.getInstance().MapKit().getGeoHashLevel(scaleLevel);

        // Margin in degrees kept around the visible region when culling. At geohash level 7 or
        // below it grows from 0.01 to 1.0, and at level 5 or below to 10. For example, a view spanning longitudes 116.0 to 116.5
        // at level 7 keeps points between 115.0 and 117.5.
        double border = 0.01;

        if (oldGeoHashLevel <= 5) {
            border = 10;
        } else if (oldGeoHashLevel <= 7) {
            border = 1.0;
        }

        double maxLon = mapRegion[0] + border;
        double maxLat = mapRegion[1] + border;
        double minLon = mapRegion[2] - border;
        double minLat = mapRegion[3] - border;

        SystemClock.uptimeMillis();

        Paint paint = null;

        // A caller-supplied paint is used as it is, including its color and dash effect.
        if (p == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            if (SysUtils.getInstance().is240x320)
                paint.setStrokeWidth(6);
            else
                paint.setStrokeWidth(8);
            paint.setAntiAlias(true);
        } else {
            paint = p;
        }

        Point bStartPoint = null;
        Point bEndPoint = null;

        ArrayList<Point> ptsList = new ArrayList<Point>();

        // Points are filtered into ptsList; the trail's end points are computed separately below.
        int size = points.size();
        if (size > 0) {
            Point lastPoint = null;
            Point pt;
            for (int i = 0; i < size; i++) {
                GeoPoint lastGP = points.get(i);
                // K sets how many screen widths or heights to the right of or below the view a
                // projected point may lie. It is 10 by default and drops to 2 once region culling
                // applies.
                int K = 10;
                // Above level 4, or for tracks over 1000 points, points outside the widened region
                // are dropped before projection, which avoids an LL2XY call for each of them.
                if (oldGeoHashLevel > 4 || size > 1000) {
                    if (lastGP.getLongitude() > maxLon
                            || lastGP.getLongitude() < minLon
                            || lastGP.getLatitude() > maxLat
                            || lastGP.getLatitude() < minLat) {
                        continue;
                    }
                    K = 2;
                }

                LonLat ll = new LonLat(lastGP.getLongitude(), lastGP.getLatitude());
                pt = Start.getInstance().MapKit().LL2XY(ll);

                // Large tracks are clipped to the screen and thinned to distinct pixels
                if (size <= 1000
                        || pt.x >= -mapWidth && pt.x <= K * mapWidth
                        && pt.y >= -mapHeight && pt.y <= K * mapHeight
                        && (lastPoint == null
                        || Math.abs(lastPoint.x - pt.x)
                        + Math.abs(lastPoint.y - pt.y) > 1)) {
                    // Tracks of 1000 points or fewer keep every projected point. Larger ones apply
                    // the screen window and the one-pixel distinct check. For example, with
                    // mapWidth 480 and K 2, x must lie between -480 and 960. A point at (301,200)
                    // following a kept point at (300,200) is dropped, because the Manhattan
                    // distance is 1, while (302,200) is kept.
                    ptsList.add(pt);
                    lastPoint = pt;
                }

            }

            // Markers come from the first and last input points, not from the filtered list, so
            // they stay at the true trail ends even when those ends were culled.
            GeoPoint lastGP = points.get(0);
            LonLat ll = new LonLat(lastGP.getLongitude(), lastGP.getLatitude());
            bStartPoint = Start.getInstance().MapKit().LL2XY(ll);

            lastGP = points.get(size - 1);
            ll = new LonLat(lastGP.getLongitude(), lastGP.getLatitude());
            bEndPoint = Start.getInstance().MapKit().LL2XY(ll);

        }

        // Only the first point starts a subpath and every later point is joined with lineTo.
        // Points dropped by the filter are therefore bridged by straight segments rather than
        // leaving gaps.
        Path path = new Path();
        for (int j = 0; j < ptsList.size(); j++) {
            Point pt = ptsList.get(j);

            if (j == 0) {
                path.moveTo(pt.x * scale, pt.y * scale);
            } else {
                {
                    path.lineTo(pt.x * scale, pt.y * scale);
                }
            }
        }

        canvas.drawPath(path, paint);

        SystemClock.uptimeMillis();

        // Without end markers the method stops after the line is drawn.
        if(!showTheEndPoint){
            return;
        }

        // Both marker bitmaps are fetched from resources on every call.
        Bitmap startMarker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.map_marker3)).getBitmap();
        Bitmap bEndMarker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.destination)).getBitmap();

        // The start marker is anchored at its bottom centre, so its lower tip sits on the first
        // point.
        if (bStartPoint != null) {
            canvas.drawBitmap(startMarker, (int) (bStartPoint.x * scale - startMarker.getWidth() / 2),
                    (int) (bStartPoint.y * scale - startMarker.getHeight()), null);
        }

        // The end marker is centred on the last point.
        if (bEndPoint != null) {
            canvas.drawBitmap(bEndMarker, (int) (bEndPoint.x * scale - bEndMarker.getWidth() / 2),
                    (int) (bEndPoint.y * scale - bEndMarker.getHeight() / 2), null);
        }

    }

    /**
     * Draws trails on an osmdroid MapView. Each selected trail becomes a new Polyline that draws
     * itself straight onto the canvas. Trails are selected as in drawWayTrailAll. Markers are
     * drawn once, after all lines, so they sit on top.
     */
    public void drawWayTrail2(Context context, Canvas canvas,
                              org.osmdroid.views.MapView mapView, WayTrail bStrackLog, boolean showTheEndPoint) {
        ArrayList<WayTrail> wayTrails = DBDataCenter.getInstance()
                .getWaytrailListByOrder(0);
        Point bStartPoint = null;
        Point bEndPoint = null;

        // The view's zoom level stands in as the level argument for getGPlist.
        int oldGeoHashLevel = mapView.getZoomLevel(false);

        for (WayTrail wayTrail : wayTrails) {

            if (DBDataCenter.getInstance().wayTrailNavi != null
                    && wayTrail.getId().equals(DBDataCenter.getInstance().wayTrailNavi.getId())) {
                continue;
            }

            if (bStrackLog != null) {
                if (bStrackLog.getId() != wayTrail.getId())
                    continue;
            } else {
                if (!wayTrail.getIsshow()) {
                    continue;
                }
            }

            // Only a null list triggers a database load here, so a loaded but empty list is kept
            // as it is.
            if (wayTrail.trackPointList == null)
                wayTrail.trackPointList = DBDataCenter.getInstance()
                        .getTrackPointByWayTrail(wayTrail,
                                null);

            // The caller's showTheEndPoint flag is passed as getGPlist's second argument.
            List<GeoPoint> points = wayTrail.getGPlist(oldGeoHashLevel, showTheEndPoint);
            Polyline pl = new Polyline();
            // Ordinary trails are 4 or 8 pixels wide depending on the screen.
            if (SysUtils.getInstance().is240x320)
                pl.setWidth(4f);
            else
                pl.setWidth(8f);
            pl.setPoints(points);
            pl.setColor(wayTrail.getColor());
            int pathstyle = wayTrail.getPathstyle();

            PathEffect localPathEffect = getInstance().getPathEffect(pathstyle);
            pl.getPaint().setPathEffect(localPathEffect);
            pl.draw(canvas, mapView, false);

            int size = points.size();
            // End positions are recorded only in single-trail mode. Because only one trail can
            // match that id, the variables end up holding that trail's ends.
            if (bStrackLog != null && size > 0) {
                LonLat ll = new LonLat(points.get(0).getLongitude(), points.get(0).getLatitude());
                bStartPoint = LL2XYByOnline(ll, mapView.getProjection());

                ll = new LonLat(points.get(size - 1).getLongitude(), points.get(size - 1).getLatitude());
                bEndPoint = LL2XYByOnline(ll, mapView.getProjection());
            }
        }


        if (DBDataCenter.getInstance().wayTrailNavi != null) {
            WayTrail bWayTrail = DBDataCenter.getInstance().wayTrailNavi;
            if (bWayTrail.trackPointList == null) {
                bWayTrail.trackPointList = DBDataCenter.getInstance()
                        .getTrackPointByWayTrail(bWayTrail, null);
            }

            List<GeoPoint> points = bWayTrail.getGPlist(oldGeoHashLevel, showTheEndPoint);
            // The navigation trail is drawn wider than ordinary trails (13 or 6 pixels) and in a
            // fixed color.
            Polyline pl = new Polyline();
            if (SysUtils.getInstance().is240x320)
                pl.setWidth(6f);
            else
                pl.setWidth(13f);
            pl.setPoints(points);
            pl.setColor(Color.parseColor("#AA47B1F9"));

            int pathstyle = bWayTrail.getPathstyle();
            PathEffect localPathEffect = getInstance().getPathEffect(pathstyle);
            pl.getPaint().setPathEffect(localPathEffect);
            pl.draw(canvas, mapView, false);

            int size = points.size();
            // When the navigation trail has points, its ends replace any marker positions found in
            // the loop, so the markers always mark it.
            if (size > 0) {
                LonLat ll = new LonLat(points.get(0).getLongitude(), points.get(0).getLatitude());
                bStartPoint = LL2XYByOnline(ll, mapView.getProjection());

                ll = new LonLat(points.get(size - 1).getLongitude(), points.get(size - 1).getLatitude());
                bEndPoint = LL2XYByOnline(ll, mapView.getProjection());
            }
        }

        // The start marker's bottom centre sits on the point, and the end marker is centred on its
        // point.
        if (bStartPoint != null) {
            Bitmap startMarker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.map_marker3)).getBitmap();
            canvas.drawBitmap(startMarker, bStartPoint.x - startMarker.getWidth() / 2,
                    bStartPoint.y - startMarker.getHeight(), null);
        }
        if (bEndPoint != null) {
            Bitmap bEndMarker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.destination)).getBitmap();
            canvas.drawBitmap(bEndMarker, bEndPoint.x - bEndMarker.getWidth() / 2,
                    bEndPoint.y - bEndMarker.getHeight() / 2, null);
        }


    }

    /**
     * Converts a LonLat to screen pixels in two osmdroid steps: latitude and longitude to
     * projected pixels, then projected pixels to screen pixels. Latitude is passed first. With a
     * null projection the result is left at (0,0).
     */
    Point LL2XYByOnline(LonLat GetLonLat, Projection projection) {
        Point p = new Point();
        if (projection != null) {
            Point dp = new Point();
            projection.toProjectedPixels(GetLonLat.GetLat(), GetLonLat.GetLon(), dp);
            projection.toPixelsFromProjected(dp, p);
        }
        return p;
    }

    /**
     * Draws trails for a mapsforge view by turning each point into world pixel coordinates at
     * zoomLevel. It subtracts mapViewPosition, the world pixel at the canvas origin, to get canvas
     * coordinates. Every point is drawn, with no culling or thinning. Selection and navigation
     * handling match the other draw methods.
     */
    public void drawWayTrail3(Context context, Canvas canvas,
                              BoundingBox boundingBox,
                              byte zoomLevel,
                              org.mapsforge.core.model.Point mapViewPosition,
                              DisplayModel displayModel, WayTrail bStrackLog) {
        Paint paint = new Paint();
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        if (SysUtils.getInstance().is240x320)
            paint.setStrokeWidth(6);
        else
            paint.setStrokeWidth(8);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);

        ArrayList<WayTrail> wayTrails = DBDataCenter.getInstance()
                .getWaytrailListByOrder(0);
        Point bStartPoint = null;
        Point bEndPoint = null;

        // World size in pixels at this zoom: the tile size times 2 to the power of the zoom level.
        // For example, zoom 10 with 256-pixel tiles gives 262144.
        long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());

        for (WayTrail wayTrail : wayTrails) {

            if (DBDataCenter.getInstance().wayTrailNavi != null
                    && wayTrail.getId().equals(DBDataCenter.getInstance().wayTrailNavi.getId())) {
                continue;
            }

            if (bStrackLog != null) {
                if (bStrackLog.getId() != wayTrail.getId()) {
                    continue;
                }
            } else {
                if (!wayTrail.getIsshow()) {
                    continue;
                }
            }

            if (wayTrail.trackPointList == null)
                wayTrail.trackPointList = DBDataCenter.getInstance()
                        .getTrackPointByWayTrail(wayTrail,
                                null);

            Path path = new Path();
            // The zoom level is used as getGPlist's level, with false as the second argument.
            List<GeoPoint> points = wayTrail.getGPlist(zoomLevel, false);

            for (int i = 0; i < points.size(); i++) {
                GeoPoint gp = points.get(i);
                // For example, longitude 0 maps to mapSize/2, which is 131072 at zoom 10. With
                // mapViewPosition.x at 131000, the canvas x is 72.
                float x = (float) (MercatorProjection.longitudeToPixelX(gp.getLongitude(), mapSize) - mapViewPosition.x);
                float y = (float) (MercatorProjection.latitudeToPixelY(gp.getLatitude(), mapSize) - mapViewPosition.y);

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }

            paint.setColor(wayTrail.getColor());
            int pathstyle = wayTrail.getPathstyle();
            PathEffect localPathEffect = getInstance().getPathEffect(pathstyle);
            paint.setPathEffect(localPathEffect);
            canvas.drawPath(path, paint);

            int size = points.size();
            // Marker positions are taken only when one trail was requested, using its first and
            // last points.
            if (bStrackLog != null && size > 0) {
                bStartPoint = new Point();
                bEndPoint = new Point();
                bStartPoint.x = (int) (MercatorProjection.longitudeToPixelX(points.get(0).getLongitude(), mapSize) - mapViewPosition.x);
                bStartPoint.y = (int) (MercatorProjection.latitudeToPixelY(points.get(0).getLatitude(), mapSize) - mapViewPosition.y);


                bEndPoint.x = (int) (MercatorProjection.longitudeToPixelX(points.get(size - 1).getLongitude(), mapSize) - mapViewPosition.x);
                bEndPoint.y = (int) (MercatorProjection.latitudeToPixelY(points.get(size - 1).getLatitude(), mapSize) - mapViewPosition.y);
            }
        }

        // The navigation trail is drawn after all others with its own path, reusing the shared
        // paint.
        if (DBDataCenter.getInstance().wayTrailNavi != null) {
            Path path = new Path();
            WayTrail bWayTrail = DBDataCenter.getInstance().wayTrailNavi;
            if (bWayTrail.trackPointList == null) {
                bWayTrail.trackPointList = DBDataCenter
                        .getInstance().getTrackPointByWayTrail(bWayTrail,
                                null);
            }

            List<GeoPoint> points = bWayTrail.getGPlist(zoomLevel, false);

            for (int i = 0; i < points.size(); i++) {
                GeoPoint gp = points.get(i);
                float x = (float) (MercatorProjection.longitudeToPixelX(gp.getLongitude(), mapSize) - mapViewPosition.x);
                float y = (float) (MercatorProjection.latitudeToPixelY(gp.getLatitude(), mapSize) - mapViewPosition.y);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }

            // The width is set again, although it equals the one set at the start.
            if (SysUtils.getInstance().is240x320)
                paint.setStrokeWidth(6);
            else
                paint.setStrokeWidth(8);
            paint.setColor(Color.parseColor("#AA47B1F9"));

            int pathstyle = bWayTrail.getPathstyle();
            PathEffect localPathEffect = getInstance().getPathEffect(pathstyle);
            paint.setPathEffect(localPathEffect);
            canvas.drawPath(path, paint);
            int size = points.size();
            if (size > 0) {
                bStartPoint = new Point();
                bEndPoint = new Point();
                // For a reversed navigation trail the markers swap: the last point gets the start
                // marker and the first point gets the destination marker.
                if (bWayTrail.isReverse) {
                    bEndPoint.x = (int) (MercatorProjection.longitudeToPixelX(points.get(0).getLongitude(), mapSize) - mapViewPosition.x);
                    bEndPoint.y = (int) (MercatorProjection.latitudeToPixelY(points.get(0).getLatitude(), mapSize) - mapViewPosition.y);

                    bStartPoint.x = (int) (MercatorProjection.longitudeToPixelX(points.get(size - 1).getLongitude(), mapSize) - mapViewPosition.x);
                    bStartPoint.y = (int) (MercatorProjection.latitudeToPixelY(points.get(size - 1).getLatitude(), mapSize) - mapViewPosition.y);
                } else {
                    bStartPoint.x = (int) (MercatorProjection.longitudeToPixelX(points.get(0).getLongitude(), mapSize) - mapViewPosition.x);
                    bStartPoint.y = (int) (MercatorProjection.latitudeToPixelY(points.get(0).getLatitude(), mapSize) - mapViewPosition.y);

                    bEndPoint.x = (int) (MercatorProjection.longitudeToPixelX(points.get(size - 1).getLongitude(), mapSize) - mapViewPosition.x);
                    bEndPoint.y = (int) (MercatorProjection.latitudeToPixelY(points.get(size - 1).getLatitude(), mapSize) - mapViewPosition.y);
                }
            }
        }

        // Markers are drawn after all lines. The start marker is anchored at its bottom centre and
        // the end marker is centred.
        if (bStartPoint != null) {

            Bitmap startMarker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.map_marker3)).getBitmap();

            canvas.drawBitmap(startMarker, bStartPoint.x - startMarker.getWidth() / 2,
                    bStartPoint.y - startMarker.getHeight(), null);
        }

        if (bEndPoint != null) {
            Bitmap bEndMarker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.destination)).getBitmap();
            canvas.drawBitmap(bEndMarker, bEndPoint.x - bEndMarker.getWidth() / 2,
                    bEndPoint.y - bEndMarker.getHeight() / 2, null);
        }
    }

    /**
     * Draws on a MapViewS from TrackPoint lists thinned by getTrackPointByWayTrail. Each segment
     * is clipped by Utils.revisePt and added as its own subpath. Unlike drawWayTrailAll, the
     * navigation trail is not treated specially. A requested trail is drawn solid, in a fixed
     * color, with start and end markers.
     */
    public void drawWayTrail(Context context, Canvas canvas, float scale,
                             MapViewS mapView, WayTrail bStrackLog) {

        double[] mapRegion = mapView.getMapRegion();
        if (mapRegion == null || mapRegion.length != 4) {
            return;
        }
        // These fields are the bounds isInMapRegion checks when the markers are placed below.
        _maxLon = mapRegion[0];
        _maxLat = mapRegion[1];
        _minLon = mapRegion[2];
        _minLat = mapRegion[3];
        int mapWidth = mapView._mapWidth;
        int mapHeight = mapView._mapHeight;

        long t0 = SystemClock.uptimeMillis();

        ArrayList<WayTrail> wayTrails = DBDataCenter.getInstance()
                .getWaytrailListByOrder(0);

        // The stroke width is fixed at 8 whatever the screen size.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setAntiAlias(true);

        for (WayTrail wayTrail : wayTrails) {

            if (bStrackLog != null) {
                if (bStrackLog.getId() != wayTrail.getId()) {
                    continue;
                }
            } else {
                if (!wayTrail.getIsshow()) {
                    continue;
                }
            }

            long t_start = SystemClock.uptimeMillis();

            // A null result means the trail has no loadable points. Fewer than two kept points
            // cannot form a segment, so the trail is skipped.
            ArrayList<TrackPoint> ptsList = getTrackPointByWayTrail(wayTrail, mapRegion,
                    mapWidth);
            if (ptsList == null) {
                continue;
            }
            int size = ptsList.size();
            if (size < 2) {
                continue;
            }
            long t2 = SystemClock.uptimeMillis();


            PathEffect localPathEffect = null;

            int pathstyle = wayTrail.getPathstyle();
            // A requested trail is always drawn solid, whatever style it was saved with.
            if (bStrackLog != null) {
                pathstyle = 0;
            }

            // Same style table as getPathEffect.
            switch (pathstyle) {
                case 0:
                    localPathEffect = new DashPathEffect(new float[]{5, 0}, 0);
                    break;
                case 1:
                    localPathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
                    break;
                case 2:
                    localPathEffect = new DashPathEffect(new float[]{10, 10}, 1);
                    break;
                case 3:
                    localPathEffect = new DashPathEffect(new float[]{20, 10, 5, 10}, 0);
                    break;
                case 4:
                    localPathEffect = new DashPathEffect(new float[]{20, 10}, 0);
                    break;
                case 5:
                    localPathEffect = new DashPathEffect(new float[]{12, 8, 6, 4}, 0);
                    break;
                default:
                    localPathEffect = new DashPathEffect(new float[]{5, 0}, 0);
                    break;
            }
            paint.setPathEffect(localPathEffect);

            Point lastPoint = null;
            Path path = new Path();

            paint.setColor(wayTrail.getColor());
            // In single-trail mode a fixed color replaces the trail's own color.
            if (bStrackLog != null) {
                paint.setColor(Color.parseColor("#AADD3833"));
            }

            for (int i = 0; i < size; i++) {
                LonLat ll = ptsList.get(i).getLL();
                Point pt = Start.getInstance().MapKit().LL2XY(ll);
                long t3 = SystemClock.uptimeMillis();
                if (i > 0) {
                    LonLat lastLl = ptsList.get(i - 1).getLL();
                    // Skip segments that jump too far between consecutive points
                    if (!(Math.abs(lastLl.GetLon() - ll.GetLon()) > 0.03)
                            && !(Math.abs(lastLl.GetLat() - ll.GetLat()) > 0.03)) {
                        // pts holds (x1, y1, x2, y2) for Utils.revisePt together with the map
                        // size. The segment is drawn only when it returns true, using the contents
                        // of pts after the call. A move of more than 0.03 degrees in either axis
                        // skips the segment: for example, 116.40 to 116.44 is 0.04, so no line is
                        // drawn and a gap is left.
                        int[] pts = new int[4];
                        pts[0] = lastPoint.x;
                        pts[1] = lastPoint.y;
                        pts[2] = pt.x;
                        pts[3] = pt.y;
                        if (Utils.revisePt(pts, mapWidth, mapHeight)) {
                            // Each segment starts its own subpath, so skipped segments leave real
                            // gaps instead of bridging lines.
                            path.moveTo(pts[0] * scale, pts[1] * scale);
                            path.lineTo(pts[2] * scale, pts[3] * scale);
                        }
                    }
                }
                long t4 = SystemClock.uptimeMillis();
                // lastPoint advances for every point, including ones whose segment was skipped, so
                // the next segment starts from the current point.
                lastPoint = pt;
            }

            canvas.drawPath(path, paint);
            // 画起始点

            if (bStrackLog != null
                    && bStrackLog.trackPointList.size() > 2) {
                // Markers use the full trackPointList ends, not the thinned list, and only when
                // the trail has more than two points. Each marker is drawn only if its location
                // lies inside the stored region, with no border. isReverse swaps the two bitmaps.
                // Both markers are anchored at their bottom centre.
                LonLat ll = bStrackLog.trackPointList.get(0).getLL();

                Bitmap BstartMarker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.map_marker3)).getBitmap();
                Bitmap BendMarker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.map_marker2)).getBitmap();
                if (isInMapRegion(ll)) {
                    Bitmap marker = BstartMarker;
                    if (bStrackLog.isReverse)
                        marker = BendMarker;
                    lastPoint = Start.getInstance().MapKit().LL2XY(ll);
                    canvas.drawBitmap(marker,
                            (int) (lastPoint.x * scale - marker.getWidth() / 2),
                            (int) (lastPoint.y * scale - marker.getHeight()), null);
                }

                // The last point of the full list gets the end marker.
                size = bStrackLog.trackPointList.size();
                ll = bStrackLog.trackPointList.get(size - 1).getLL();
                if (isInMapRegion(ll)) {
                    Bitmap marker = BendMarker;
                    if (bStrackLog.isReverse)
                        marker = BstartMarker;
                    lastPoint = Start.getInstance().MapKit().LL2XY(ll);
                    canvas.drawBitmap(marker,
                            (int) (lastPoint.x * scale - marker.getWidth() / 2),
                            (int) (lastPoint.y * scale - marker.getHeight()), null);
                }
            }

            long t5 = SystemClock.uptimeMillis();
        }
    }

    /**
     * Thins a trail's points for the current view. The first point is always kept. After that, the
     * loop visits every step-th index and keeps a point only if it is more than judgeR (summed
     * degree difference) from the last kept point and inside the region widened by 0.01 degrees.
     * It returns null if way or mapRegion is null or the points cannot be loaded, and an empty
     * list for an empty track.
     */
    private ArrayList<TrackPoint> getTrackPointByWayTrail(WayTrail way,
                                                          double[] mapRegion, int mapWidth) {
        if (way == null || mapRegion == null) {
            return null;
        }
        if (way.trackPointList == null) {
            way.trackPointList = DBDataCenter.getInstance()
                    .getTrackPointByWayTrail(way, null);
        }
        if (way.trackPointList == null) {
            return null;
        }
        // judgeR is the longitude span of 5 pixels. For example, a view 0.48 degrees wide across
        // 480 pixels gives 0.005 degrees.
        double judgeR = Math.abs(mapRegion[0] - mapRegion[2]) * 5 / mapWidth;
        int step = getStep(mapRegion, mapWidth);
        double border = 0.01;
        double maxLon = mapRegion[0] + border;
        double maxLat = mapRegion[1] + border;
        double minLon = mapRegion[2] - border;
        double minLat = mapRegion[3] - border;
        ArrayList<TrackPoint> ptsList = new ArrayList<TrackPoint>();
        int size = way.trackPointList.size();
        if (size < 1) {
            return ptsList;
        }
        long t0 = SystemClock.uptimeMillis();
        ptsList.add(way.trackPointList.get(0));
        int count;
        // The index advances by step, so with step 16 the loop visits indices 1, 17, 33 and so on,
        // and it exits with count at least size.
        for (count = 1; count < size; count += step) {
            TrackPoint pt = way.trackPointList.get(count);
            TrackPoint lastPt = ptsList.get(ptsList.size() - 1);
            double ff = Math.abs(lastPt.getLL().GetLon()
                    - pt.getLL().GetLon())
                    + Math.abs(lastPt.getLL().GetLat()
                    - pt.getLL().GetLat());
            if (ff <= judgeR) {
                continue;
            }
            if (pt.getLL().GetLon() > maxLon
                    || pt.getLL().GetLon() < minLon
                    || pt.getLL().GetLat() > maxLat
                    || pt.getLL().GetLat() < minLat) {
                continue;
            }
            ptsList.add(pt);
        }
        // Because count is at least size after the loop, this runs for any non-empty track. The
        // last point is added when it lies inside the widened region, even if the stepping skipped
        // it.
        if (way.trackPointList.size() > 0 && count > way.trackPointList.size() - 1) {
            int K = way.trackPointList.size() - 1;
            TrackPoint pt = way.trackPointList.get(K);
            if (pt.getLL().GetLon() > maxLon
                    || pt.getLL().GetLon() < minLon
                    || pt.getLL().GetLat() > maxLat
                    || pt.getLL().GetLat() < minLat) {
            } else {
                ptsList.add(pt);
            }
        }
        long t2 = SystemClock.uptimeMillis();
        return ptsList;
    }

    /**
     * Bounds are inclusive and use the stored region with no border, so a point exactly on an edge
     * counts as inside.
     */
    private boolean isInMapRegion(LonLat ll) {
        if (ll.GetLon() > _maxLon || ll.GetLat() > _maxLat
                || ll.GetLon() < _minLon || ll.GetLat() < _minLat)
            return false;
        return true;
    }

    /**
     * Picks the index stride for thinning from the length of the region's top edge divided by
     * mapWidth, truncated to an int. Values up to 5 keep a stride of 1. For example, dis 12 gives
     * 16 and dis 150 gives 300. A null region means a stride of 1.
     */
    private int getStep(double[] mapRegion, int mapWidth) {
        if (mapRegion == null) {
            return 1;
        }
        // Both ends share maxLat, so the distance runs along the top edge from the max to the min
        // longitude.
        LonLat ll1 = new LonLat(mapRegion[0], mapRegion[1]);
        LonLat ll2 = new LonLat(mapRegion[2], mapRegion[1]);
        int dis = (int) (Start.getInstance().MapKit().getDistance(ll1, ll2) / mapWidth);
        int step = 1;

        if (dis > 5) {
            if (dis <= 6) {
                step = 2;
            } else if (dis <= 7) {
                step = 3;
            } else if (dis < 10) {
                step = 6;
            } else if (dis < 15) {
                step = 16;
            } else if (dis < 25) {
                step = 32;
            } else if (dis < 45) {
                step = 70;
            } else if (dis < 105) {
                step = 140;
            } else if (dis < 200) {
                step = 300;
            } else {
                step = 600;
            }
        }

        return step;
    }
}
