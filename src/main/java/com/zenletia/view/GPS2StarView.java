/*
 * Draws a GPS sky plot: a filled disc with two inner rings and spokes every 30 degrees, then one
 * marker per satellite placed by azimuth and elevation. Each marker's shape comes from its PRN
 * range, its colour from whether it is used in the position solution and its SNR, and it is
 * labelled with the PRN. onLayout records the view size and disc radius that every draw call uses.
 * onDraw fetches a fresh satellite list from GPSProvider on each frame, and updateDegree stores a
 * degree and schedules a redraw.
 */
package com.zenletia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.View;

import com.dordero.activitys.GPSProvider;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;

public class GPS2StarView extends View{

	protected static final int UPGPSDATEMSG = 0x101;
	
	private Bitmap mbmpEarth = null;
	private Bitmap mbmpStar = null;
	private Paint mpaint;
	private Paint mMarkerPaint;//底色画笔
	private Paint mMarkerPaint2;//外圆画笔
	private Paint mMarkerPaint3;//内圆画笔
	private Paint mMarkerPaint4;//线条画笔
	/**
	 * Set only by updateDegree.
	 */
	private float mfDegree;
	
	/**
	 * Replaced on every drawSatellites call, so it always holds the list from the latest frame.
	 */
	private Iterable<GpsSatellite> mgpsAllStatus = null;
	
	/**
	 * Half-size of a satellite marker in pixels; it is also subtracted from the plot radius so a
	 * satellite on the horizon stays inside the outer circle.
	 */
	private int mnStarRadius;
	/**
	 * Default size used until the first onLayout call supplies the real bounds.
	 */
	private int mnHegiht = 800;
	private int mnWidth = 480;
	private int offset = 0;
	
	/**
	 * Outer circle radius: half the smaller side minus 3dp, leaving room for the 3dp outer stroke.
	 * For example, a 480x800 view gives 240 minus 3dp.
	 */
	private int raduis;//外圆半径
	private int northHeight;
	public GPS2StarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public GPS2StarView(Context context) {
		super(context);

		init();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		mnHegiht = bottom - top;
		mnWidth = right - left;
		
		// Runs before the radius is computed; it is empty here and is also called from
		// updateDegree.
		updateOffset();
		raduis = (Math.min(mnWidth, mnHegiht)/2) - Utils.dip2px(getContext(), 3f);
	}
	
	public void init() {
		mfDegree = 0;
		// 卫星半径
		mnStarRadius = Utils.dip2px(getContext(), 13f);
		// On the 240x320 screen the marker size is a fixed 8 pixels rather than 13dp.
		if (SysUtils.getInstance().is240x320) {
			mnStarRadius = 8;
		}
		
		preparePaint();
	}
	
	private void preparePaint()
	{
		// 底色
		mMarkerPaint = new Paint();
		mMarkerPaint.setAntiAlias(true);
		mMarkerPaint.setARGB(0xff, 247, 249, 249);
		mMarkerPaint.setStyle(Paint.Style.FILL);
		// 外圆
		mMarkerPaint2 = new Paint();
		mMarkerPaint2.setAntiAlias(true);
		mMarkerPaint2.setARGB(0xff, 114, 178, 250);
		mMarkerPaint2.setStyle(Paint.Style.STROKE);
		mMarkerPaint2.setStrokeWidth(Utils.dip2px(getContext(), 3f));
		// 内圆
		mMarkerPaint3 = new Paint();
		mMarkerPaint3.setAntiAlias(true);
		mMarkerPaint3.setStyle(Paint.Style.STROKE);
		mMarkerPaint3.setARGB(0xff, 114, 178, 250);
		mMarkerPaint3.setStrokeWidth(Utils.dip2px(getContext(), 1f));
		// 线条
		mMarkerPaint4 = new Paint();
		mMarkerPaint4.setAntiAlias(true);
		mMarkerPaint4.setStyle(Paint.Style.STROKE);
		mMarkerPaint4.setARGB(0xff, 114, 178, 250);
		mMarkerPaint4.setStyle(Paint.Style.STROKE);
		mMarkerPaint4.setStrokeWidth(Utils.dip2px(getContext(), 1f));
		
		// 准备画笔
		mpaint = new Paint();
		mpaint.setAntiAlias(true);
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setTextSize(Utils.dip2px(getContext(), 18f));
		if (SysUtils.getInstance().is240x320) {
			mpaint.setTextSize(9f);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The background goes first so that satellite markers are painted over the rings and
		// spokes.
		drawEarth(canvas);
		drawSatellites(canvas);
		
	}
	
	private void drawEarth(Canvas canvas1) {
		// 底色
		canvas1.drawCircle(mnWidth / 2, mnHegiht / 2, raduis, mMarkerPaint);
		// 外圆
		canvas1.drawCircle(mnWidth / 2, mnHegiht / 2, raduis, mMarkerPaint2);
		// 内圆
		canvas1.drawCircle(mnWidth / 2, mnHegiht / 2, raduis * 2 / 3, mMarkerPaint3);
		// 最内圆
		canvas1.drawCircle(mnWidth / 2, mnHegiht / 2, raduis / 3, mMarkerPaint3);
		// 竖线
		canvas1.drawLine(mnWidth / 2, mnHegiht / 2 - raduis, mnWidth / 2, mnHegiht / 2 + raduis,mMarkerPaint4);
		// 横线
		canvas1.drawLine(mnWidth / 2 - raduis, mnHegiht / 2, mnWidth / 2 + raduis, mnHegiht / 2,mMarkerPaint4);
		
		// 30°线
		int x30 = (int) (raduis * Math.sin(Math.PI / 6.0));
        int y30 = (int) (raduis * Math.cos(Math.PI / 6.0));
        canvas1.drawLine(mnWidth/2 + x30, mnHegiht/2 - y30, mnWidth/2 - x30, mnHegiht/2 + y30,mMarkerPaint4);
        canvas1.drawLine(mnWidth/2 - x30, mnHegiht/2 - y30, mnWidth/2 + x30, mnHegiht/2 + y30,mMarkerPaint4);
        // 60°线
        int x60 = (int) (raduis * Math.sin(Math.PI / 3.0));
        int y60 = (int) (raduis * Math.cos(Math.PI / 3.0));
        canvas1.drawLine(mnWidth/2 + x60, mnHegiht/2 - y60, mnWidth/2 - x60, mnHegiht/2 + y60,mMarkerPaint4);
        canvas1.drawLine(mnWidth/2 - x60, mnHegiht/2 - y60, mnWidth/2 + x60, mnHegiht/2 + y60,mMarkerPaint4);
	}
	
	private void drawSatellites(Canvas canvas) {
		
		// A null list draws no satellites, leaving only the background.
		mgpsAllStatus = GPSProvider.getInstance().GetSatellite();
		if (mgpsAllStatus == null) {
			return;
		}
		
        for (GpsSatellite sat : mgpsAllStatus) {
            drawSatellite(canvas, sat);
         
        }
    }
	
	private void drawSatellite(Canvas canvas, GpsSatellite sat) {
		double z = sat.getElevation();
		// The elevation in degrees is converted to radians. Its cosine is 1 at the horizon, which
		// places the satellite at the edge, and 0 at the zenith, which places it at the centre.
		// For example, raduis 230, marker 39 and elevation 60 give 191 * 0.5 = 95.5.
		double dblNewRadius = (raduis - mnStarRadius) * Math.cos(z * 2.0 * Math.PI / 360.0);
		// Azimuth is measured clockwise from the top: 0 degrees points up because y is negated,
		// and 90 degrees points right. For example, azimuth 90 at radius 95.5 gives newX = width/2
		// + 95 and newY = height/2.
		double dblAzimuth = Math.PI * sat.getAzimuth() / 180.0;
		int newX = ((int) (Math.sin(dblAzimuth) * dblNewRadius)) + mnWidth / 2;
		int newY = -(int) (dblNewRadius * Math.cos(dblAzimuth)) + mnHegiht / 2;

		mpaint.setStrokeWidth(Utils.dip2px(getContext(), 2f));
		// The SNR is truncated to an int. Satellites at 0 or below get no marker and no label.
		int nSNRnoise = (int) sat.getSnr();
		if (nSNRnoise <= 0) {
			return;
		}
		// Fixed
		if (sat.usedInFix()) {
			mpaint.setColor(Color.GREEN);
		} else if (nSNRnoise >= 30) { // 信号较强
			mpaint.setColor(Color.YELLOW);
		} else {
			mpaint.setColor(Color.RED);
		}
		int drawY = 0;
		// PRN above 200 draws an upward triangle, PRN 31 to 200 a square, and PRN 30 or below a
		// circle.
		if (sat.getPrn() > 200) {
			int length = mnStarRadius;
			Path path = new Path();
			path.moveTo(newX, newY - length);// 此点为多边形的起点
			path.lineTo(newX + length, newY + length);
			path.lineTo(newX - length, newY + length);
			path.close(); // 使这些点构成封闭的多边形
			canvas.drawPath(path, mpaint);
			// The triangle is wider at the bottom, so its label is shifted 5 pixels lower.
			drawY = 5;
		} else if (sat.getPrn() > 30) {
			// 方形
			canvas.drawRect(newX - mnStarRadius, newY - mnStarRadius, mnStarRadius
					+ newX, mnStarRadius + newY, mpaint);
		} else {
			canvas.drawCircle(newX, newY, mnStarRadius, mpaint);
		}

		// The stroke is reset so the label text is not drawn with the 2dp marker stroke.
		mpaint.setStrokeWidth(0);
		String satNumber = String.valueOf(sat.getPrn());
		float nWidth;
		float nHeight;
		// drawText positions the left end and the baseline of the text. Subtracting half the text
		// width and adding half the text size roughly centres the PRN on the marker.
		nWidth = mpaint.measureText(satNumber) / 2.0f;
		nHeight = mpaint.getTextSize() / 2.0f;

		// The label is drawn in black; the next satellite sets its own marker colour before
		// drawing.
		mpaint.setColor(Color.BLACK);
		
		canvas.drawText(satNumber, newX - nWidth, newY + nHeight - 1 + drawY, mpaint);
	}
	
	/**
	 * Hook called on layout and on every degree update; it does nothing here.
	 */
	protected void updateOffset(){
	}
	
	public void updateView(int nWidth, int nHeight) {
	}
	
	public void updateDegree(float degree) {
		updateOffset();
		this.mfDegree = degree;
       
		// postInvalidate lets this method be called from a thread other than the UI thread.
		postInvalidate();
	}
	
	/**
	 * Each bitmap is set to null after recycling, so calling this again does nothing.
	 */
	public void recycle() {
		if (mbmpEarth != null) {
			mbmpEarth.recycle();
			mbmpEarth = null;
		}
		
		if (mbmpStar != null) {
			mbmpStar.recycle();
			mbmpStar = null;
		}
		
	}
	
}
