// Stands in for the patched osmdroid 5.6.5 MapView the project was built against (not served); the
// layouts place it. osmdroid's own touch handling goes on, and the MapListener set with setMapListener
// (kept by MapView in mListener) also hears single tap, double tap, long press, the end of a drag and
// finger up, with the screen point unrotated as osmdroid's overlays see it.
package org.osmdroid.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureMapView extends MapView {
	private final GestureDetector mGestures;
	private boolean mMoved;

	public GestureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null)
					mListener.singleClick(point(e));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null)
					mListener.doubleClick(point(e));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mListener != null)
					mListener.longPress(point(e));
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mMoved = true;
				return false;
			}
		});
	}

	private Point point(MotionEvent e) {
		return getProjection().unrotateAndScalePoint((int) e.getX(), (int) e.getY(), null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = super.dispatchTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			mMoved = false;
		mGestures.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
			if (mMoved)
				mListener.moveMap();
			mListener.touchUp();
		}
		return handled;
	}
}
