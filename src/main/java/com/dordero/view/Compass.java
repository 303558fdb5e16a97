/*
 * Draws a compass image at a fixed top-left offset, rotated by the negative of a rotation angle.
 * It has one entry point per renderer, matching Car: draw reads the angle from MapKit, while draw2
 * and draw3 take it from the caller. draw3 first unwraps the mapsforge canvas. The offset is
 * stored in dp and converted to pixels on each draw, and the bitmap is fetched and rotated anew
 * every call.
 */
package com.dordero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.bhc.mapper.R;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.model.DisplayModel;

public class Compass {
    private static final int COMPASS_ID  = R.drawable.compass00;	// 用于指南针的图片
    /**
     * Offsets are in dp, not pixels; setLeftTop must be given dp because dip2px is applied at draw
     * time.
     */
    private int mX = 3;
    private int mY = 51;

    public void setLeftTop(int x, int y){
        this.mX = x;
        this.mY = y;
    }

    public void draw(Context context, Canvas canvas, float width, float height)	{
        // The map rotation is truncated to whole degrees and applied negated.
        int rotate = (int) Start.getInstance().MapKit().getRotation();
        Bitmap bitmap = Start.rotateBitmap(((BitmapDrawable)context.getResources().getDrawable(COMPASS_ID)).getBitmap(), -rotate);
        canvas.drawBitmap(bitmap, Utils.dip2px(context, mX), Utils.dip2px(context, mY), null);
    }

    public void draw2(Context context, Canvas canvas, int rotate)	{
        Bitmap bitmap = Start.rotateBitmap(((BitmapDrawable)context.getResources().getDrawable(COMPASS_ID)).getBitmap(), -rotate);
        canvas.drawBitmap(bitmap, Utils.dip2px(context, mX), Utils.dip2px(context, mY), null);
    }

    public void draw3(Context context, org.mapsforge.core.graphics.Canvas graph, int rotate, BoundingBox boundingBox, byte zoom, org.mapsforge.core.model.Point topLeft, DisplayModel dm) {
        Canvas canvas = AndroidGraphicFactory.getCanvas(graph);
        Bitmap bitmap = Start.rotateBitmap(((BitmapDrawable)context.getResources().getDrawable(COMPASS_ID)).getBitmap(), -rotate);
        canvas.drawBitmap(bitmap, Utils.dip2px(context, mX), Utils.dip2px(context, mY), null);
    }
}
