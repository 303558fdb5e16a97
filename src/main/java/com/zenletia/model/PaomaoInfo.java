/*
 * Keeps one shared anchor position, an on/off flag and a radius, and saves them to the "paomao"
 * preferences. It warns when the current location leaves the radius, and draws the radius circle
 * plus an icon glyph on three map engines. Turning the flag on captures the current location as
 * the anchor; alarm() is then called repeatedly and measures against it. The first draw call
 * stores a Context that alarm() needs for its repeat sound, so that sound stays silent until
 * something has drawn. Every draw path does nothing when the flag is off, the anchor is invalid or
 * the anchor lies off screen.
 */
package com.zenletia.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.dordero.activitys.AppContext;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.dordero.view.MapViewS;
import com.bhc.mapper.R;
import com.iflytek.tts.TtsService.TtsSpeaker;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.model.DisplayModel;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;

import zuo.biao.library.base.BaseModel;

public class PaomaoInfo extends BaseModel{
    private static final long serialVersionUID = 1L;
    /**
     * Created eagerly as a singleton, so every caller shares the same anchor, flag, range and
     * alarm counter.
     */
    private static PaomaoInfo instance = new PaomaoInfo();
    public static PaomaoInfo getInstance() {
        return instance;
    }

    private LonLat ll = new LonLat();
    private boolean paomao_used = false;
    /**
     * Radius around the anchor; the draw methods treat it as metres when converting it to pixels.
     * 30 is also the value reset() restores.
     */
    private double paomao_range = 30;

    private static String PAOMAOSETINFO = "paomao";
    private static String PAOMAOSET_RANGES = "paomao_ranges";
    private static String PAOMAOSET_USED = "paomao_used";
    private static String PAOMAOSET_LON = "paomao_lon";
    private static String PAOMAOSET_LAT = "paomao_lat";
    /**
     * Writes synchronously with commit(). The range is stored as a string so the full double
     * survives; longitude and latitude are stored as floats, so a reload returns the float-rounded
     * position.
     */
    public void save(Context mContext) {
        if (mContext == null) return;
        SharedPreferences sp = mContext.getSharedPreferences(PAOMAOSETINFO, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PAOMAOSET_RANGES, ""+ paomao_range);
        editor.putBoolean(PAOMAOSET_USED, paomao_used);
        editor.putFloat(PAOMAOSET_LON, (float) ll.GetLon());
        editor.putFloat(PAOMAOSET_LAT, (float) ll.GetLat());
        editor.commit();
    }

    public void load(Context mContext) {
        if (mContext == null) return;
        SharedPreferences sp = mContext.getSharedPreferences(PAOMAOSETINFO, mContext.MODE_PRIVATE);
        // Missing keys fall back to the current in-memory values, so a first run with nothing
        // saved keeps the defaults; a stored range that does not parse makes Double.valueOf throw
        // NumberFormatException.
        paomao_range = Double.valueOf(sp.getString(PAOMAOSET_RANGES, ""+ paomao_range));
        paomao_used = sp.getBoolean(PAOMAOSET_USED, paomao_used);
        // With no saved coordinates the anchor becomes LonLat(0, 0), replacing whatever was in
        // memory.
        double lon = sp.getFloat(PAOMAOSET_LON, 0);
        double lat = sp.getFloat(PAOMAOSET_LAT, 0);
        ll = new LonLat(lon, lat);
    }

    /**
     * Restores only the flag and the range; the anchor stays, and nothing is persisted until
     * save() runs.
     */
    public void reset() {
        paomao_used = false;
        paomao_range = 30;
    }

    public LonLat getLl() {
        return ll;
    }

    public void setLl(LonLat ll) {
        this.ll = ll;
    }

    public boolean isPaomao_used() {
        return paomao_used;
    }

    public void setPaomao_used(boolean paomao_used) {
        this.paomao_used = paomao_used;
        // Turning the flag on re-anchors at the location SysUtils reports now; turning it off
        // keeps the old anchor, so the next save still stores it.
        if (paomao_used) {
            LonLat ll2 = SysUtils.getInstance().getLL();
            this.ll = ll2;
        }
    }

    public double getPaomao_range() {
        return paomao_range;
    }

    public void setPaomao_range(double paomao_range) {
        this.paomao_range = paomao_range;
    }

    protected boolean isCorrect() {
        return id > 0;
    }
    /**
     * Call counter that drives repetition in alarm(): 0 speaks, every sixth call after that plays
     * a sound, and -1 marks being inside the range.
     */
    int alarmNum = 0;
    /**
     * Set by the first draw call, not by alarm(); the repeat sound in alarm() depends on it.
     */
    Context mContext = null;
    public void alarm(Context context) {
        if (!paomao_used) return;
        if (ll == null || ll.IsInvalid()) return;
        LonLat me = SysUtils.getInstance().getLL();
        double dis = Start.getInstance().MapKit().getDistance(ll, me);
        // Inside the radius the counter becomes -1, so after leaving, the first outside call only
        // raises it to 0 and the second call speaks.
        if (dis < paomao_range) {
            alarmNum = -1;
            return;
        }
        // Trace from 0: call 0 speaks, counts 6, 12 … 60 play the sound, and the call that sees 61
        // resets to 0 and speaks again, giving one spoken warning per 61 outside calls.
        if (alarmNum > 60) alarmNum = 0;
        if (alarmNum == 0) {
            TtsSpeaker.getInstance().talk(context.getString(R.string.nylksddpmqy));
            Toast.makeText(context, context.getString(R.string.nylksddpmqy), Toast.LENGTH_LONG).show();
        }else if ( alarmNum % 6 == 0 && mContext != null) {
            MediaPlayer mp = MediaPlayer.create(mContext, R.raw.notify);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
        alarmNum++;
    }

    /** 直接画到canvas上 */
    public void draw(Context mContext, Canvas canvas, float scaleFactor, MapViewS mapView) {
        // Only the first context seen is cached, for use by alarm().
        if (this.mContext == null) this.mContext = mContext;
        if (!paomao_used) return;
        if (ll == null || ll.IsInvalid()) return;
        if (mapView == null) return;
        // The coordinates are converted with wgs84togcj02 before the region test and the
        // projection; draw2 converts only when is84 is set, and draw3 never converts.
        LonLat ll2 = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());

        boolean isInMapRegion = mapView.isInMapRegion(ll2);
        if (!isInMapRegion) return;
        // LL2XY returns unscaled view coordinates, so the point and the radius are both multiplied
        // by scaleFactor below.
        Point point = Start.getInstance().MapKit().LL2XY(ll2); //gcj02

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // 240x320 screens get a 16 px glyph; other screens get a bold 40 px glyph with a 2 px
        // stroke.
        if (SysUtils.getInstance().is240x320) {
            paint.setTextSize(16);
        }else {
            paint.setFakeBoldText(true);
            paint.setStrokeWidth(2);
            paint.setTextSize(40);
        }
        paint.setTypeface(AppContext.getInstances().getIconfont());

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The range is truncated to whole metres before meterDis2Pix; for example, 30.7 becomes
        // 30.
        int radius = (int) (Start.getInstance().MapKit().meterDis2Pix((int) paomao_range, mapView._mapWidth) * scaleFactor);
        // The A0 alpha makes the green disc translucent, so the map shows through it.
        paint.setColor(Color.parseColor("#A066FC66"));
        canvas.drawCircle(point.x*scaleFactor, point.y*scaleFactor, radius, paint);

        paint.setColor(Color.parseColor("#FFFF0000"));
        String icontxt = mContext.getString(R.string.fonticon_more_paomao);
        Rect rect = new Rect();
        // Only the first character is measured, and half its width is subtracted to centre it
        // horizontally; y is the baseline, so the glyph sits just above the anchor.
        paint.getTextBounds(icontxt, 0, 1, rect);
        canvas.drawText(icontxt, point.x*scaleFactor - rect.width()/2, point.y*scaleFactor, paint);
    }

    /** OSMDROID中直接画图 */
    public void draw2(Context mContext, Canvas canvas, MapView map, boolean is84) {
        if (this.mContext == null) this.mContext = mContext;
        if (!paomao_used) return;
        if (ll == null || ll.IsInvalid()) return;
        if (map == null) return;
        LonLat ll2 = new LonLat(ll.GetLon(), ll.GetLat());
        if (is84) {
            ll2 = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
        }

        // The array holds east, north, west, south in that order; the anchor is dropped when it
        // lies outside any edge of the visible box.
        BoundingBox bb = map.getBoundingBox();
        double[] bounds = new double[] {
                bb.getLonEast(), bb.getLatNorth(), bb.getLonWest(), bb.getLatSouth()};
        if (ll2.GetLon() > bounds[0] || ll2.GetLat() > bounds[1] || ll2.GetLon() < bounds[2] || ll2.GetLat() < bounds[3]) return;

        Point point = new Point();
        Point point2 = new Point();
        // Two-step projection: from the geographic point to projected pixels, then to pixels on
        // the current view, which is what the canvas expects.
        map.getProjection().toProjectedPixels(ll2.GetLat(), ll2.GetLon(), point);
        map.getProjection().toPixelsFromProjected(point, point2);
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        if (SysUtils.getInstance().is240x320) {
            paint.setTextSize(16);
        }else {
            paint.setFakeBoldText(true);
            paint.setStrokeWidth(2);
            paint.setTextSize(40);
        }
        final Typeface iconfont = AppContext.getInstances().getIconfont();
        paint.setTypeface(iconfont);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
       
        // GroundResolution gives metres per pixel at this latitude and zoom, so a 30 m range at
        // 0.5 m/px draws a 60 px radius.
        double resolution = TileSystem.GroundResolution(ll2.GetLat(), map.getZoomLevel());
        float radius = (float) (paomao_range / resolution);
        paint.setColor(Color.parseColor("#A066FC66"));
        canvas.drawCircle(point2.x, point2.y, radius, paint);

        paint.setColor(Color.parseColor("#FFFF0000"));
        String icontxt = mContext.getString(R.string.fonticon_more_paomao);
        Rect rect = new Rect();
        paint.getTextBounds(icontxt, 0, 1, rect);
        canvas.drawText(icontxt, point2.x - rect.width()/2, point2.y, paint);
    }

    public void draw3(Context mContext, org.mapsforge.core.graphics.Canvas canvasT, org.mapsforge.core.model.BoundingBox boundingBox, byte zoomLevel, org.mapsforge.core.model.Point mapViewPosition, DisplayModel displayModel) {
        if (this.mContext == null) this.mContext = mContext;
        if (!paomao_used) return;
        if (ll == null || ll.IsInvalid()) return;
        LonLat ll2 = new LonLat(ll.GetLon(), ll.GetLat());

        // Drawing goes to the Android canvas behind the mapsforge canvas, so the same Paint calls
        // as the other paths work here.
        Canvas canvas = AndroidGraphicFactory.getCanvas(canvasT);
        double[] bounds = new double[] {
                boundingBox.maxLongitude, boundingBox.maxLatitude, boundingBox.minLongitude, boundingBox.minLatitude};
        if (ll2.GetLon() > bounds[0] || ll2.GetLat() > bounds[1] || ll2.GetLon() < bounds[2] || ll2.GetLat() < bounds[3]) return;

        // Absolute pixel position on the whole Mercator map for this zoom level and tile size.
        double pixelX = org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(
                ll2.GetLon(), org.mapsforge.core.util.MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize()));
        double pixelY = org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(
                ll2.GetLat(), org.mapsforge.core.util.MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize()));

        // Subtracting the view's top-left pixel position gives canvas coordinates; the cast to int
        // drops the fractions.
        double pixelXToReturnPixel = pixelX - mapViewPosition.x;
        double pixelYToReturnPixel = pixelY - mapViewPosition.y;
        Point point = new Point((int)pixelXToReturnPixel, (int)pixelYToReturnPixel);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        if (SysUtils.getInstance().is240x320) {
            paint.setTextSize(16);
        }else {
            paint.setFakeBoldText(true);
            paint.setStrokeWidth(2);
            paint.setTextSize(40);
        }
        final Typeface iconfont = AppContext.getInstances().getIconfont();
        paint.setTypeface(iconfont);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
       
        // The radius uses osmdroid's ground resolution with the mapsforge zoom level.
        double resolution = TileSystem.GroundResolution(ll2.GetLat(), zoomLevel) * TileSystem.getTileSize() / displayModel.getTileSize();
        float radius = (float) (paomao_range / resolution);
        paint.setColor(Color.parseColor("#A066FC66"));
        canvas.drawCircle(point.x, point.y, radius, paint);

        paint.setColor(Color.parseColor("#FFFF0000"));
        String icontxt = mContext.getString(R.string.fonticon_more_paomao);
        Rect rect = new Rect();
        paint.getTextBounds(icontxt, 0, 1, rect);
        canvas.drawText(icontxt, point.x - rect.width()/2, point.y, paint);
    }

}
