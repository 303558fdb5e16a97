/*
 * Drives MultiMapView with synthetic touches and records which MapListener callbacks fire, and in
 * what order, for the osmdroid view and then the mapsforge view. The view is measured and laid out
 * at 800x1200 before the listener is set. idle advances the main looper's clock, so timed gesture
 * handling such as long-press detection can run.
 */
package com.zenletia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gestures of the osmdroid and mapsforge views reach the MapListener given to setMapCallback. */
@RunWith(RobolectricTestRunner.class)
public class MultiMapViewGestureTest {
	/**
	 * Callbacks append their name and point here; onScroll and onZoom record nothing.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final MapListener listener = new MapListener() {
		public boolean onScroll(ScrollEvent e) { return false; }
		public boolean onZoom(ZoomEvent e) { return false; }
		public void longPress(Point p) { calls.add("longPress " + p.x + "," + p.y); }
		public void doubleClick(Point p) { calls.add("doubleClick " + p.x + "," + p.y); }
		public void singleClick(Point p) { calls.add("singleClick " + p.x + "," + p.y); }
		public void moveMap() { calls.add("moveMap"); }
		public void touchUp() { calls.add("touchUp"); }
	};

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The down time and event time are both now; the final 0 is the meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void gesturesOfBothViewsReachListener() {
		MultiMapView mmv = new MultiMapView(RuntimeEnvironment.getApplication());
		mmv.setMapsource(2);
		mmv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		mmv.layout(0, 0, 800, 1200);
		mmv.setMapCallback(null, listener);

		touch(mmv.mMapViewOnline, MotionEvent.ACTION_DOWN, 300, 400);
		// Holding the touch for a second before release is long enough for a long press, so
		// longPress fires before touchUp.
		idle(1000);
		touch(mmv.mMapViewOnline, MotionEvent.ACTION_UP, 300, 400);
		idle(1000);
		assertEquals(Arrays.asList("longPress 300,400", "touchUp"), calls);

		calls.clear();
		touch(mmv.mMapViewOnline, MotionEvent.ACTION_DOWN, 300, 400);
		// A move of 60 by 80 pixels between down and up makes this a drag: moveMap, then touchUp,
		// and no click.
		touch(mmv.mMapViewOnline, MotionEvent.ACTION_MOVE, 360, 480);
		touch(mmv.mMapViewOnline, MotionEvent.ACTION_UP, 360, 480);
		idle(1000);
		assertEquals(Arrays.asList("moveMap", "touchUp"), calls);

		// intMapsforge makes the mapsforge view clickable once a .map file is selected
		mmv.mapView.setClickable(true);
		calls.clear();
		touch(mmv.mapView, MotionEvent.ACTION_DOWN, 120, 250);
		touch(mmv.mapView, MotionEvent.ACTION_UP, 120, 250);
		idle(1000);
		// On the mapsforge view touchUp is reported first and singleClick follows only after the
		// idle.
		assertEquals(Arrays.asList("touchUp", "singleClick 120,250"), calls);
	}
}
