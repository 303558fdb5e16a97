/*
 * Draws the vehicle marker, and a circle around it for low signal values, on three kinds of map
 * canvas: one sized by the map kit, an osmdroid MapView, and a mapsforge canvas. Callers first
 * supply the NavPosition, heading, map size, mode flags and vertical ratio. Each draw method then
 * works out a screen point, refreshes the icon choice from MapSetInfo, rotates the icon by the
 * heading, and then either greys it or may add the circle, depending on signal and velocity. In
 * free-moving mode the point comes from projecting the coordinates. Otherwise it is pinned at the
 * horizontal centre, with its height set by the mode. The computed point is stored in mCarPos and
 * overwritten on every draw.
 */
package com.dordero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.dordero.NavFrameSDK;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.bhc.mapper.R;
import com.zenletia.model.MapSetInfo;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.model.DisplayModel;
import org.osmdroid.util.TileSystem;

public class Car {
    public static final int BOTTOMCENTER = 0;
    public static final int CENTER = 1;
    /**
     * Only read when not free-moving, where it picks the vertical placement of the pinned marker.
     */
    private int mCarposMode = BOTTOMCENTER;   //0: 底边居中, 1: 中心居中
    private boolean mIs3D = false;
    /**
     * True makes the marker follow its projected coordinates; false pins it to a fixed screen
     * point.
     */
    private boolean mIsFreeMoving = true;

    /**
     * setCarNavPos keeps the caller's object rather than a copy, so setCarHeading also changes the
     * dir seen by whoever passed it in.
     */
    public NavFrameSDK.NavPosition navpos_ = NavFrameSDK.getInstance().new NavPosition();
    /**
     * In fixed mode the same Point is mutated in place, so a Point returned earlier by getCarPos
     * changes on later calls; free-moving and draw3 replace it instead.
     */
    private Point mCarPos = new Point();
    private int mCarId  = R.drawable.i3_car00;
    /**
     * Set by setMapsize; while they are zero, fixed mode places the marker at 0,0 and draw passes
     * zero to meterDis2Pix.
     */
    private int mapWidth_ = 0;
    private int mapHeight_ = 0;

    public void setCarNavPos(NavFrameSDK.NavPosition navpos) {
        this.navpos_ = navpos;
    }

    public void setCarHeading(float dir){
        this.navpos_.dir = dir;
    }

    public NavFrameSDK.NavPosition getCarNavPos() {
        return this.navpos_;
    }

    public LonLat getCarLL() {
        return new LonLat(navpos_.pos.lon, navpos_.pos.lat);
    }

    /**
     * Switching between 2D and 3D always resets placement to BOTTOMCENTER.
     */
    public void set3D(boolean is3D) {
        this.mIs3D = is3D;
        this.mCarposMode = 0;
    }

    public void setCarposMode(int mode) {
        this.mCarposMode = mode;
    }

    public int getCarposMode() {
        return this.mCarposMode;
    }

    public void setFreeMoving(boolean free) {
        this.mIsFreeMoving = free;
        if (!this.mIsFreeMoving) {
            setCarposMode(this.mCarposMode);
        }
    }

    public boolean isFreeMoving() {
        return this.mIsFreeMoving;
    }

    /**
     * Only icon types 0 and 1 are mapped; any other value keeps the previously chosen icon.
     */
    private void setCarIcon(){
        if (MapSetInfo.getInstance().getCaricontype() == 0){
            this.mCarId = R.drawable.i3_car00;
        }else if (MapSetInfo.getInstance().getCaricontype() == 1){
            this.mCarId = R.drawable.i3_car3d;
        }
    }

    /**
     * 画范围
     */
    protected void drawCarRange(Canvas canvas, int x, int y, int radius){
        Paint circlePaint = new Paint();
        circlePaint.setColor(0x263B90DF);	// FILL
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The fill is drawn first so the antialiased outline drawn next sits on top of it with the
        // same centre and radius.
        canvas.drawCircle(x, y, radius, circlePaint);
        Paint linePaint = new Paint();
        linePaint.setColor(0x803474DA);		// LINE
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2.0f);
        linePaint.setAntiAlias(true);
        canvas.drawCircle(x, y, radius, linePaint);
    }

    /**
     * draw car position
     */
    public void draw(Context context, Canvas canvas, float width, float height)	{
        // The icon type is re-read on every frame, so a settings change shows up on the next draw.
        setCarIcon();

        // Called for its side effect: it refreshes mCarPos, which the offsets below read.
        getCarPos();

        int signal = navpos_.signal;

        Bitmap shapan = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.shapan)).getBitmap();
        Bitmap carBitmap = ((BitmapDrawable)context.getResources().getDrawable(this.mCarId)).getBitmap();

        // When free-moving or centred, the car icon turns with the heading; in pinned
        // bottom-centre mode the car stays upright and shapan is rotated by the opposite angle
        // instead.
        if (this.mIsFreeMoving || this.mCarposMode == CENTER)	{
            carBitmap = Start.rotateBitmap(carBitmap, (int)navpos_.dir);
        }
        else	{
            shapan = Start.rotateBitmap(shapan, -(int)navpos_.dir);
        }
        // Subtracting half the bitmap size centres the icon on the point, e.g. a 48 px icon at
        // scaled x 300 gives left 276.
        int left = (int)(mCarPos.x*width - carBitmap.getWidth()/2);
        int top = (int)(mCarPos.y*height - carBitmap.getHeight()/2);
        if (signal == 100 || navpos_.vel == 2000 ) 		{   //GPS No signal
            carBitmap = Car.grey(carBitmap);
        }
        canvas.drawBitmap(carBitmap, left, top, null);
        // This is the exact complement of the greying test, so a frame either shows a grey icon or
        // may get the circle, never both.
        if (signal != 100 && navpos_.vel != 2000 ) 		{   //GPS has signal
            if (signal <= 50 && navpos_.vel != 2000 ) 		{
                // Signal is used as a radius in metres with a floor of 10: signal 4 gives 10 m and
                // 30 gives 30 m; values above 50 draw no circle.
                int meter = signal < 10 ? 10 : signal;
                int radius = (int) (Start.getInstance().MapKit().meterDis2Pix(meter,  this.mapWidth_) * width);	// mapWidth_ == view.getWidth()
                // Circles under 10 px are not drawn at all.
                if (radius >= 10){
                    drawCarRange(canvas, (int)(mCarPos.x*width), (int)(mCarPos.y*height), radius);
                }
            }
        }
    }

    /**
     * Draws the source through a zero-saturation colour matrix into a new ARGB_8888 bitmap of the
     * same size, leaving the source bitmap unchanged.
     */
    public final static Bitmap grey(Bitmap bitmap) {
        Bitmap greyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(greyBitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return greyBitmap;
    }

    public void setMapsize(int width, int height) {
        this.mapWidth_ = width;
        this.mapHeight_ = height;

    }

    /**
     * In free-moving mode the WGS-84 position is converted to GCJ-02 before MapKit projects it. In
     * fixed mode the point starts at half the map size; bottom-centre mode then sets y from
     * carPosRatio only when mapsource is 1000. For example, with height 800 and ratio 0.75, y is
     * 600; with any other mapsource it is 400, the same as centred.
     */
    public Point getCarPos()	{
        if (this.mIsFreeMoving) {
            LonLat ll = new LonLat(navpos_.pos.lon, navpos_.pos.lat);
            ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
            this.mCarPos = Start.getInstance().MapKit().LL2XY(ll);
        }
        else	{
            this.mCarPos.x = mapWidth_ / 2;
            this.mCarPos.y = mapHeight_ / 2;

            if (this.mCarposMode != CENTER)	{    //BottomCenter Mode
                if ( SysUtils.getInstance().mapsource != 1000 ){
                    this.mCarPos.y = (int)(mapHeight_ * 0.5);
                }else {
                    this.mCarPos.y = (int)(mapHeight_ * carPosRatio);
                }
            }
        }
        return this.mCarPos;
    }

    /**
     * Fraction of the height used for the bottom-centre y; getCarPos applies it only when
     * mapsource is 1000, while draw2 and draw3 always apply it.
     */
    float carPosRatio = 0.75f;
    public void setCQY(float ratio)	{
        this.carPosRatio = ratio;
    }

    /**
     * The osmdroid projection runs in two steps: first to projected pixels for the zoom, then to
     * screen pixels for the current scroll; it takes latitude before longitude.
     */
    Point LL2XY(LonLat ll, org.osmdroid.views.MapView view)	{
        Point ret = new Point();
        Point retPixel = new Point();
        view.getProjection().toProjectedPixels(ll.GetLat(), ll.GetLon(), ret);
        view.getProjection().toPixelsFromProjected(ret,retPixel);
        return retPixel;
    }

    /**
     * This draw uses the MapView's own size rather than mapWidth_ and mapHeight_, and converts to
     * GCJ-02 only when bMS is true; a null view draws nothing.
     */
    public void draw2(Context context, Canvas canvas, org.osmdroid.views.MapView view, boolean bMS)	{
        if (view == null)	{
            return;
        }
        setCarIcon();

        int width = view.getWidth();
        int height = view.getHeight();

        LonLat ll = new LonLat(navpos_.pos.lon, navpos_.pos.lat);
        if (bMS) {
            ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
        }
        if (this.mIsFreeMoving) {
            this.mCarPos = LL2XY(ll,view);
        }
        else	{
            this.mCarPos.x = width / 2;
            this.mCarPos.y = height / 2;

            if (this.mCarposMode != CENTER){    //BottomCenter Mode
                this.mCarPos.y = (int)(height * carPosRatio);
            }
        }

        int signal = navpos_.signal;

        Bitmap shapan = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.shapan)).getBitmap();
        Bitmap carBitmap = ((BitmapDrawable)context.getResources().getDrawable(this.mCarId)).getBitmap();

        int left;
        int top;
        if (this.mIsFreeMoving || this.mCarposMode == CENTER)	{
            carBitmap = Start.rotateBitmap(carBitmap, (int)navpos_.dir);
        }
        else	{
            carBitmap = Start.rotateBitmap(carBitmap, (int)navpos_.dir);
        }

        // LL2XY already returns screen pixels, so no width or height scaling is applied here,
        // unlike in draw.
        left = mCarPos.x - carBitmap.getWidth()/2;
        top = mCarPos.y - carBitmap.getHeight()/2;
        if (signal == 100 || navpos_.vel == 2000 ) 		{   //GPS No signal
            carBitmap = Car.grey(carBitmap);
        }
        canvas.drawBitmap(carBitmap, left, top, null);
        if (signal != 100 && navpos_.vel != 2000 ) 		{   //GPS has signal
            if (signal <= 50 && navpos_.vel != 2000 ) 		{
                int meter = signal < 10 ? 10 : signal;
                // GroundResolution gives metres per pixel at this latitude and zoom, so dividing
                // turns metres into pixels: 20 m at 0.5 m/px is 40 px and is drawn, while 20 m at
                // 4 m/px is 5 px and is skipped.
                float radius = (float)meter / (float) TileSystem.GroundResolution(ll.GetLat(), view.getZoomLevel());
                if (radius >= 10){
                    drawCarRange(canvas, mCarPos.x, mCarPos.y, (int)radius);
                }
            }
        }
    }

    /**
     * Works on mapsforge: it unwraps the Android canvas and places the marker in absolute Mercator
     * pixels for the zoom, minus the top-left of the visible tile area; no GCJ-02 conversion is
     * done.
     */
    public void draw3(Context context, org.mapsforge.core.graphics.Canvas canvas, BoundingBox boundingBox, byte zoom, org.mapsforge.core.model.Point topLeft, DisplayModel dm)	{
        setCarIcon();

        Canvas cs = AndroidGraphicFactory.getCanvas(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        LonLat ll = new LonLat(navpos_.pos.lon, navpos_.pos.lat);
        if (this.mIsFreeMoving) {
            // The world is tileSize × 2^zoom pixels wide, e.g. 256 px tiles at zoom 10 give
            // 262144.
            long mapSize = MercatorProjection.getMapSize(zoom, dm.getTileSize());
            int x = (int) (MercatorProjection.longitudeToPixelX(ll.GetLon(), mapSize) - topLeft.x);
            int y = (int) (MercatorProjection.latitudeToPixelY(ll.GetLat(), mapSize) - topLeft.y);
            // A new Point is made here, so Points handed out earlier are not changed by this path.
            this.mCarPos = new Point(x, y);
        }
        else	{
            this.mCarPos.x = width / 2;
            this.mCarPos.y = height / 2;

            if (this.mCarposMode != CENTER){    //BottomCenter Mode
                this.mCarPos.y = (int)(height * carPosRatio);
            }
        }

        int signal = navpos_.signal;

        Bitmap shapan = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.shapan)).getBitmap();
        Bitmap carBitmap = ((BitmapDrawable)context.getResources().getDrawable(this.mCarId)).getBitmap();

        int left;
        int top;
        if (this.mIsFreeMoving || this.mCarposMode == CENTER)	{
            carBitmap = Start.rotateBitmap(carBitmap, (int)navpos_.dir);
        }
        else	{
            carBitmap = Start.rotateBitmap(carBitmap, (int)navpos_.dir);
        }

        left = mCarPos.x - carBitmap.getWidth()/2;
        top = mCarPos.y - carBitmap.getHeight()/2;
        if (signal == 100 || navpos_.vel == 2000 ) 		{   //GPS No signal
            carBitmap = Car.grey(carBitmap);
        }
        cs.drawBitmap(carBitmap, left, top, null);
        if (signal != 100 && navpos_.vel != 2000 ) 		{   //GPS has signal
            if (signal <= 50 && navpos_.vel != 2000 ) 		{
                // The circle rule is the same as in draw2, with the radius computed from this
                // method's zoom argument.
                int meter = signal < 10 ? 10 : signal;
                float radius = (float)meter / (float) MercatorProjection.calculateGroundResolution(ll.GetLat(), MercatorProjection.getMapSize(zoom, dm.getTileSize()));
                if (radius >= 10){
                    drawCarRange(cs, mCarPos.x, mCarPos.y, (int)radius);
                }
            }
        }
    }

}
