/*
 * Drives MapViewS with synthetic touch events on an xhdpi screen and records every MapCallBack
 * call. It checks that a tap reaches singleClick with its screen point and the matching map
 * position. It also checks that a drag pans the engine's map and then ends with tip and touch-up
 * callbacks. setUp starts the engine through Start, fixes centre, scale and rotation, then lays
 * out and draws the view once.
 */
package com.dordero.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dordero.NavFrameSDK;
import com.dordero.model.LonLat;
import com.dordero.naviframe.MapKit;
import com.dordero.naviframe.Start;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** xhdpi: one engine pixel is two screen pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MapViewSTest {
	/**
	 * Callback names in the order they arrive, with drawOverlay's scale appended; the drag test
	 * compares the whole list.
	 */
	private final List<String> calls = new ArrayList<String>();
	private MapKit kit;
	private MapViewS view;
	private LonLat tapLL;
	private Point tapPt;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(Start.getInstance().initialize(app));
		kit = Start.getInstance().MapKit();
		kit.setMapCenter(new LonLat(116.4, 39.9));
		kit.setScale(50000);
		kit.setRotation(0);
		// A null attribute set builds the view in code, with no layout XML.
		view = new MapViewS(app, null);
		view.mCallback = new MapViewS.MapCallBack() {
			public void drawOverlay(Canvas canvas, float scale) { calls.add("drawOverlay " + scale); }
			public void popTipInfo(NavFrameSDK.POIDescription poi) { calls.add("popTipInfo"); }
			public void moveMap(boolean flag) { calls.add("moveMap " + flag); }
			public void longPress(LonLat ll) { calls.add("longPress"); }
			public void doubleClick(LonLat ll) { calls.add("doubleClick"); }
			public void singleClick(LonLat ll, Point pt) { calls.add("singleClick"); tapLL = ll; tapPt = pt; }
			public void touchUp() { calls.add("touchUp"); }
		};
		// 800x1200 screen pixels; at density 2 the view reports a 400x600 engine size.
		view.layout(0, 0, 800, 1200);
		// A single draw before any touch; the drag test's list shows its one drawOverlay, at scale
		// 2.0, before any move.
		view.draw(new Canvas(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888)));
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal and meta state is 0, so each call is a separate
		// single-pointer event.
		view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void tapReachesCallbackAsEnginePosition() {
		assertEquals(400, view._mapWidth);
		assertEquals(600, view._mapHeight);
		touch(MotionEvent.ACTION_DOWN, 600, 300);
		touch(MotionEvent.ACTION_UP, 600, 300);
		// Advancing the main looper 400 ms lets any delayed tap handling run; without it tapPt
		// would stay unset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(new Point(600, 300), tapPt);
		// Screen (600,300) halves to engine (300,150), which lies right of and above the centre
		// (200,300), hence east and north of 116.4, 39.9.
		LonLat expected = kit.XY2LL(new Point(300, 150));
		assertEquals(expected.GetLon(), tapLL.GetLon(), 1e-9);
		assertEquals(expected.GetLat(), tapLL.GetLat(), 1e-9);
		assertTrue(tapLL.GetLon() > 116.4 && tapLL.GetLat() > 39.9);
		assertTrue(view.isInMapRegion(tapLL));
	}

	/** A drag of 100 screen pixels moves the picture 50 engine pixels, then the tip pops at the centre. */
	@Test
	public void dragMovesMapThenPopsTip() {
		Point before = kit.LL2XY(new LonLat(116.4, 39.9));
		touch(MotionEvent.ACTION_DOWN, 400, 600);
		touch(MotionEvent.ACTION_MOVE, 450, 600);
		touch(MotionEvent.ACTION_MOVE, 500, 600);
		touch(MotionEvent.ACTION_UP, 500, 600);
		Point after = kit.LL2XY(new LonLat(116.4, 39.9));
		// 100 screen pixels to the right become 50 engine pixels, so the centre's engine x grows
		// by 50 and y is unchanged.
		assertEquals(before.x + 50, after.x);
		assertEquals(before.y, after.y);
		// One draw, then moveMap true at the first move and false at release, followed by the tip
		// and touch-up.
		assertEquals("[drawOverlay 2.0, moveMap true, moveMap false, popTipInfo, touchUp]", calls.toString());
	}
}
