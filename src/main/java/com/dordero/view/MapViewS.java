/*
 * 引擎地图视图（地图源 1000）：让 MapKit 按本视图的大小把地图画进缓冲区，
 * 再放大 _ws 倍贴到屏幕上，然后交给 mCallback.drawOverlay 画覆盖物。引擎像素 × _ws = 屏幕像素。
 * 触摸：单指拖动移动地图，双指捏合缩放，单击、双击、长按把位置（引擎坐标，GCJ-02）交给回调；
 * 拖动结束后若 needPopTipInfo，把地图中心附近的 POI 交给 popTipInfo。
 */
package com.dordero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dordero.NavFrameSDK;
import com.dordero.model.LonLat;
import com.dordero.naviframe.MapKit;
import com.dordero.naviframe.Start;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns one RGB565 byte buffer and one bitmap sized to the engine map. onSizeChanged frees them,
 * and onDraw recreates them when needed, has MapKit draw into the buffer, copies the buffer into
 * the bitmap and records the four visible corners in llRect, which getMapRegion and isInMapRegion
 * read.
 */
public class MapViewS extends View {
	public interface MapCallBack {
		void drawOverlay(Canvas canvas, float scale);

		void popTipInfo(NavFrameSDK.POIDescription poi);

		/** flag 为 true 表示这是本次拖动的第一步 */
		void moveMap(boolean flag);

		void longPress(LonLat ll);

		void doubleClick(LonLat ll);

		/** pt 是屏幕（视图）像素 */
		void singleClick(LonLat ll, Point pt);

		void touchUp();
	}

	/**
	 * May stay null; every use below checks it first.
	 */
	public MapCallBack mCallback;
	/** 引擎地图的大小（引擎像素），未布局时为 0 */
	public int _mapWidth, _mapHeight;
	/** 屏幕像素 / 引擎像素 */
	public float _ws;
	/** 可见范围四角的经纬度：左上、右上、右下、左下 */
	public List<LonLat> llRect = new ArrayList<LonLat>();

	private boolean mNeedPopTipInfo = true;
	/**
	 * Two bytes per engine pixel; it is created and freed together with mBitmap.
	 */
	private byte[] mBuffer;	// RGB565
	private Bitmap mBitmap;
	private final GestureDetector mGesture;
	private final int mTouchSlop;
	/**
	 * Last consumed touch position in screen pixels. It advances only by whole engine pixels, so
	 * the leftover fraction counts toward the next move.
	 */
	private float mLastX, mLastY;
	/**
	 * Set once a drag gets past the touch slop. It blocks long press and makes ACTION_UP look for
	 * a POI.
	 */
	private boolean mMoving;
	/**
	 * 0 means no second finger has touched down in this gesture.
	 */
	private double mSpacing;	// 捏合起始两指距离；-1 表示本次手势已捏合过，不再拖动

	public MapViewS(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Density is clamped to at least 1, so the engine map is never larger than the view; at
		// density 3 a view 1080 pixels wide gives an engine map 360 pixels wide.
		_ws = Math.max(1f, getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mCallback != null)
					mCallback.singleClick(toLL(e), new Point((int) e.getX(), (int) e.getY()));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mCallback != null)
					mCallback.doubleClick(toLL(e));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// A long press is ignored once dragging has started or a second finger has touched
				// down.
				if (mCallback != null && !mMoving && mSpacing == 0)
					mCallback.longPress(toLL(e));
			}
		});
	}

	/**
	 * Converts screen pixels to engine pixels before the lookup: at _ws 3 a tap at (300, 600) is
	 * looked up as (100, 200).
	 */
	private LonLat toLL(MotionEvent e) {
		return Start.getInstance().MapKit().XY2LL(new Point((int) (e.getX() / _ws), (int) (e.getY() / _ws)));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		_mapWidth = (int) (w / _ws);
		_mapHeight = (int) (h / _ws);
		// Drops the old bitmap so the next onDraw allocates one that matches the new size.
		recycleMap();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MapKit kit = Start.getInstance().MapKit();
		// Before the first layout both sizes are 0, so nothing is drawn.
		if (kit == null || _mapWidth == 0 || _mapHeight == 0)
			return;
		kit.setMapSize(_mapWidth, _mapHeight);
		if (mBitmap == null) {
			// RGB_565 takes 2 bytes per pixel, so 360 × 640 needs 460,800 bytes, which is exactly
			// what copyPixelsFromBuffer reads.
			mBuffer = new byte[_mapWidth * _mapHeight * 2];
			mBitmap = Bitmap.createBitmap(_mapWidth, _mapHeight, Bitmap.Config.RGB_565);
		}
		kit.drawMap(mBuffer);
		mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(mBuffer));
		canvas.save();
		// The scale is undone before drawOverlay, so the overlay draws in screen pixels and gets
		// _ws to convert engine positions itself.
		canvas.scale(_ws, _ws);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.restore();
		updateRect(kit);
		if (mCallback != null)
			mCallback.drawOverlay(canvas, _ws);
	}

	private void updateRect(MapKit kit) {
		llRect.clear();
		int[][] corners = { { 0, 0 }, { _mapWidth, 0 }, { _mapWidth, _mapHeight }, { 0, _mapHeight } };
		for (int[] c : corners) {
			LonLat ll = kit.XY2LL(new Point(c[0], c[1]));
			// A failed conversion leaves llRect with fewer than 4 corners, and getMapRegion treats
			// that as no region.
			if (ll == null)
				return;
			llRect.add(ll);
		}
	}

	/** 可见范围的外接矩形 {maxLon, maxLat, minLon, minLat}（引擎坐标），尚未画过时为 null */
	public double[] getMapRegion() {
		if (llRect.size() != 4)
			return null;
		// Each bound starts at the opposite extreme so the first corner replaces it; corners at
		// longitudes 116.3 and 116.5 give r[0] = 116.5 and r[2] = 116.3.
		double[] r = { -180, -90, 180, 90 };
		for (LonLat ll : llRect) {
			r[0] = Math.max(r[0], ll.GetLon());
			r[1] = Math.max(r[1], ll.GetLat());
			r[2] = Math.min(r[2], ll.GetLon());
			r[3] = Math.min(r[3], ll.GetLat());
		}
		return r;
	}

	public boolean isInMapRegion(LonLat ll) {
		double[] r = getMapRegion();
		// Bounds are inclusive, and every point counts as outside while getMapRegion returns null;
		// ll must not be null.
		return r != null && ll.GetLon() <= r[0] && ll.GetLat() <= r[1] && ll.GetLon() >= r[2] && ll.GetLat() >= r[3];
	}

	public void setNeedPopTipInfo(boolean need) {
		mNeedPopTipInfo = need;
	}

	public void updateMap() {
		// Only schedules onDraw, where the engine redraws.
		invalidate();
	}

	public void recycleMap() {
		if (mBitmap != null)
			mBitmap.recycle();
		mBitmap = null;
		mBuffer = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		MapKit kit = Start.getInstance().MapKit();
		if (kit == null)
			return super.onTouchEvent(e);
		// Every event goes to the detector before the switch, so taps, double taps and long
		// presses see the whole gesture.
		mGesture.onTouchEvent(e);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = e.getX();
			mLastY = e.getY();
			mMoving = false;
			// A new gesture clears the drag state and the pinch state.
			mSpacing = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mSpacing = Start.getInstance().spacing(e);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (mSpacing > 0) {
				// Ratio of the new finger distance to the starting one: 200 apart growing to 300
				// gives 1.5. zoomScale runs only when checkZoomScale returns false.
				float f = (float) (Start.getInstance().spacing(e) / mSpacing);
				if (!kit.checkZoomScale(f)) {
					kit.zoomScale(f);
					updateMap();
				}
			}
			// Set to -1 after any finger lifts, so the finger left on screen does not start
			// dragging until the next ACTION_DOWN.
			mSpacing = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) ((e.getX() - mLastX) / _ws), dy = (int) ((e.getY() - mLastY) / _ws);
			// Skips the move during or after a pinch, when the shift is under one engine pixel, or
			// while a new drag is still inside the slop, measured in screen pixels.
			if (mSpacing != 0 || (dx == 0 && dy == 0)
					|| (!mMoving && Math.hypot(e.getX() - mLastX, e.getY() - mLastY) < mTouchSlop))
				break;
			if (mCallback != null)
				mCallback.moveMap(!mMoving);
			mMoving = true;
			kit.moveMap(dx, dy);
			// At _ws 3 a 10-pixel move gives dx = 3 and advances mLastX by 9, carrying the
			// remaining pixel to the next move.
			mLastX += dx * _ws;
			mLastY += dy * _ws;
			updateMap();
			break;
		case MotionEvent.ACTION_UP:
			if (mCallback != null) {
				// The POI lookup runs only when this gesture dragged the map.
				if (mMoving && mNeedPopTipInfo) {
					List<NavFrameSDK.POIDescription> pois = kit.getNearPoi(kit.getMapCenter(), true);
					if (pois.size() > 0)
						mCallback.popTipInfo(pois.get(0));
				}
				mCallback.touchUp();
			}
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
