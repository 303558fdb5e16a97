/*
 * 旧的引擎地图视图（导航、路线详情页）：引擎像素即视图像素，
 * MapKit 按视图大小把地图画进缓冲区，再在上面画收藏点、路线规划的起终点、POI 标记和车。
 * 触摸由 Activity 经 onMouseEvent 转来：拖动移动地图，未拖动就抬起算一次点选（needTip），
 * 点选位置（引擎坐标，GCJ-02）由 getTipLL 取得。
 */
package com.dordero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bhc.mapper.R;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.LonLat;
import com.dordero.naviframe.MapKit;
import com.dordero.naviframe.Start;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MapView extends View {
	/** 最近一次抬起是点选（没有拖动） */
	public boolean needTip = false;
	/** 上一帧画出的收藏点 */
	public ArrayList<FavoriteData> listDrawFavorite = new ArrayList<FavoriteData>();

	private Car mCar;
	private LonLat mTipLL = new LonLat();
	private LonLat mPOIMarkLL;
	private boolean mShowRoutePlanDests;
	private byte[] mBuffer;	// RGB565
	private Bitmap mBitmap;
	private final int mTouchSlop;
	private float mLastX, mLastY;
	private boolean mMoving;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCar(Car car) {
		mCar = car;
	}

	public LonLat getTipLL() {
		return mTipLL;
	}

	public void setTipLL(LonLat ll) {
		mTipLL = ll;
	}

	public void setPOIMarkLL(double lon, double lat) {
		mPOIMarkLL = new LonLat(lon, lat);
	}

	public void setShowRoutePlanDests(boolean show) {
		mShowRoutePlanDests = show;
	}

	public void resetBuffer() {
		if (mBitmap != null)
			mBitmap.recycle();
		mBitmap = null;
		mBuffer = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetBuffer();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MapKit kit = Start.getInstance().MapKit();
		int w = getWidth(), h = getHeight();
		if (kit == null || w == 0 || h == 0)
			return;
		kit.setMapSize(w, h);
		if (mBitmap == null) {
			mBuffer = new byte[w * h * 2];
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		}
		kit.drawMap(mBuffer);
		mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(mBuffer));
		canvas.drawBitmap(mBitmap, 0, 0, null);

		listDrawFavorite.clear();
		for (FavoriteData fav : FavoriteFileHandle.getInstance().getListFavorite()) {
			int icon = FavoriteFileHandle.getInstance().getFavIconID(fav.icon);
			if (drawMark(canvas, kit, new LonLat(fav.lon, fav.lat), icon))
				listDrawFavorite.add(fav);
		}
		if (mShowRoutePlanDests) {
			drawMark(canvas, kit, new LonLat(kit.mNavStart.pos.lon, kit.mNavStart.pos.lat), R.drawable.point_start);
			for (int i = 0; kit.mNavDest != null && i < kit.mNavDest.length; i++)
				drawMark(canvas, kit, new LonLat(kit.mNavDest[i].pos.lon, kit.mNavDest[i].pos.lat),
						R.drawable.point_end);
		}
		if (mPOIMarkLL != null)
			drawMark(canvas, kit, mPOIMarkLL, R.drawable.destination);
		if (mCar != null) {
			mCar.setMapsize(w, h);
			mCar.draw(getContext(), canvas, 1, 1);
		}
	}

	/** 图标底边中点对准该点；点不在视图内时不画，返回 false */
	private boolean drawMark(Canvas canvas, MapKit kit, LonLat ll, int resId) {
		if (!ll.IsValid())
			return false;
		Point p = kit.LL2XY(ll);
		if (p == null || p.x < 0 || p.y < 0 || p.x > getWidth() || p.y > getHeight())
			return false;
		Drawable d = getResources().getDrawable(resId);
		int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 32;
		int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 32;
		d.setBounds(p.x - dw / 2, p.y - dh, p.x + dw / 2, p.y);
		d.draw(canvas);
		return true;
	}

	/** 事件坐标是窗口坐标 */
	public void onMouseEvent(MotionEvent e) {
		MapKit kit = Start.getInstance().MapKit();
		int[] loc = new int[2];
		getLocationInWindow(loc);
		float x = e.getX() - loc[0], y = e.getY() - loc[1];
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mLastY = y;
			mMoving = false;
			needTip = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mMoving && Math.hypot(x - mLastX, y - mLastY) < mTouchSlop)
				break;
			mMoving = true;
			int dx = (int) (x - mLastX), dy = (int) (y - mLastY);
			kit.moveMap(dx, dy);
			mLastX += dx;
			mLastY += dy;
			break;
		case MotionEvent.ACTION_UP:
			needTip = !mMoving;
			if (needTip)
				mTipLL = kit.XY2LL(new Point((int) x, (int) y));
			break;
		}
	}
}
