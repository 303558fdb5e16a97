/*
 * Drives the navigation, offline-map, indoor-map, picture, city and GPS screens as a user would,
 * then checks the map engine's state, the views and the stored data. Each test starts from a fresh
 * database, with the favourite, history, keyword, city-history and route-plan files deleted and
 * their singletons rebuilt. Screens are built with setup() and given a second of simulated time,
 * and every click, touch and dialog answer also passes time so that posted work runs. Child
 * screens are opened from the caller's next started intent, and their result is handed back
 * explicitly with receiveResult. Asynchronous outcomes such as render threads or GPS handover are
 * polled with App.within.
 */
package com.dordero.activitys;

import static com.bhc.mapper.App.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.NavFrameSDK;
import com.dordero.mapsforge.MapsForgeTileSourceTest;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryCityFileHandle;
import com.dordero.model.HistoryFileHandle;
import com.dordero.model.HistroyCityData;
import com.dordero.model.KeywordHandle;
import com.dordero.model.LonLat;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.naviframe.MapKit;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.view.MapViewS;
import com.dordero.view.NaviInfoView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.view.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The car navigation maps on the engine stand-in (NaviActivity, NaviSActivity), the offline
 * and indoor maps, the city picker, the picture viewer, GPS fixes, NMEA logging and NMEA replay.
 */
@RunWith(RobolectricTestRunner.class)
public class CarNaviJobsTest {
	static final Application app = RuntimeEnvironment.getApplication();

	/** An empty database and no favourites, history, keywords or saved plans from an earlier run. */
	@Before
	public void freshData() {
		FreshDb.open();
		// Deleting the files alone would leave in-memory data behind.
		for (String f : new String[] { "fav.dat", "historydest.dat", "keyword.dat", "historycity.dat", "RoutePlan.db" })
			new File(Start.RUNDIR + f).delete();
		// Each handle class also gets a newly constructed static instance, so data a previous test
		// loaded into memory is not carried over.
		for (Class<?> c : new Class<?>[] { FavoriteFileHandle.class, HistoryFileHandle.class, KeywordHandle.class,
				HistoryCityFileHandle.class, RoutePlanDataHandle.class })
			ReflectionHelpers.setStaticField(c, "instance", ReflectionHelpers.callConstructor(c));
	}

	static MapKit kit() {
		return Start.getInstance().MapKit();
	}

	/** Android starts the screen with this intent; a second later the user acts. */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() takes the screen through create, start and resume to its first layout. The extra
		// second lets handlers posted during start-up run before the test acts.
		T a = Robolectric.buildActivity(c, i).setup().get();
		App.pass(1000);
		return a;
	}

	static Intent intent(Class<?> c) {
		return new Intent(app, c);
	}

	/** Builds the screen the caller started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T opened(Activity caller) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
		// next screen started; null fails the assertion.
		Intent i = shadowOf(caller).getNextStartedActivity();
		assertNotNull("no screen started", i);
		try {
			// The class named by the intent's component is built with that same intent, so the
			// child reads the caller's extras.
			return start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			// A component naming no loadable class fails the test rather than escaping as a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	/** Hands the finished child's result to the caller; returns the result code. */
	static int back(Activity caller, Activity child) {
		// The child must already have called finish. Its result code and data are read from its
		// shadow and delivered to the caller through receiveResult, matched by the intent the
		// child was started with.
		assertTrue(child.isFinishing());
		int code = shadowOf(child).getResultCode();
		shadowOf(caller).receiveResult(child.getIntent(), code, shadowOf(child).getResultIntent());
		App.pass(1000);
		return code;
	}

	static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		// Matching is a case-insensitive substring search over text and content descriptions, so
		// when several views contain the text, the first one found in traversal order is used.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertTrue(text, found.size() > 0);
		return found.get(0);
	}

	static void click(Activity a, String text) {
		click(withText(a.getWindow().getDecorView(), text));
	}

	static void click(View v) {
		// performClick returns false when no click listener is set, so clicking an inert view
		// fails the test instead of silently doing nothing.
		assertTrue(v.performClick());
		App.pass(1000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** Answers the alert the screen shows with its positive or negative button. */
	static void answer(String message, boolean yes) {
		// Only the most recent dialog is checked, so the confirmation must be the last one the
		// screen showed.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(message, shadowOf(d).getMessage().toString());
		click(d.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE));
	}

	static boolean toast(String text) {
		// Waits up to 4000 ms for the latest toast to carry exactly this text.
		return within(4000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger on the window: down at the first point, moving through the others, up at the last. */
	static void touch(Activity a, float... xy) {
		long t = SystemClock.uptimeMillis();
		int n = xy.length;
		// i walks the even offsets up to n inclusive. With six values, i = 0 is DOWN at the first
		// point, i = 2 and 4 are MOVE at the second and third, and i = 6 is UP. k = min(i, n − 2)
		// keeps UP at the last point. A single point (n = 2) gives DOWN then UP at the same place.
		for (int i = 0; i <= n; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int k = Math.min(i, n - 2);
			// Event times advance 40 ms per point (i × 20 with i stepping by 2), matching the 40
			// ms passed after each event.
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xy[k], xy[k + 1], 0));
			App.pass(40);
		}
		App.pass(1000);
	}

	static LonLat at(View v, int x, int y) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		// The window point is shifted by the view's offset in the window, so XY2LL receives
		// coordinates relative to the map view.
		return kit().XY2LL(new Point(x - loc[0], y - loc[1]));
	}

	/**
	 * Longitude and latitude are compared separately, each within tol degrees.
	 */
	static void near(LonLat want, LonLat got, double tol) {
		assertEquals(want.GetLon(), got.GetLon(), tol);
		assertEquals(want.GetLat(), got.GetLat(), tol);
	}

	static Intent place(double lon, double lat, String name) {
		// The navigation screen opens centred on these coordinates and shows the name on the
		// place's tip.
		return intent(NaviActivity.class).putExtra("mapcenterlon", lon).putExtra("mapcenterlat", lat).putExtra("poiname", name);
	}

	@Test
	public void browseTheMapDragZoomAndTapAPlace() {
		App.start();
		NaviActivity navi = start(NaviActivity.class, place(121.4737, 31.2304, "人民广场"));
		View map = navi.findViewById(R.id.id_mapview);
		near(new LonLat(121.4737, 31.2304), kit().getMapCenter(), 1e-9);
		// The place under (100, 200) before the drag must be under (200, 250) after it, where the
		// finger ends.
		LonLat grabbed = at(map, 100, 200);
		touch(navi, 100, 200, 150, 220, 200, 250);
		near(grabbed, at(map, 200, 250), 1e-5);
		String scale = text(navi, R.id.id_map_scalebar);
		click(navi, "+");
		assertTrue(kit().getScale() > 100000);
		assertEquals(kit().getScaleString(), text(navi, R.id.id_map_scalebar));
		assertFalse(scale.equals(text(navi, R.id.id_map_scalebar)));

		LonLat tapped = at(map, 160, 300);
		touch(navi, 160, 300);
		// the stand-in engine knows no POI or road there: the place is kept, its tip stays hidden
		near(tapped, new LonLat(kit().mTipPoiList.get(0).position.lon, kit().mTipPoiList.get(0).position.lat), 1e-9);
		assertEquals("", kit().mTipPoiList.get(0).name.trim());
		assertFalse(shown(navi, R.id.id_tipinfoview));
	}

	@Test
	public void routeToAPlaceByCarOrOnFootFailsWithTheEnginesAnswer() {
		App.start();
		NaviActivity navi = start(NaviActivity.class, place(121.4998, 31.2397, "东方明珠"));
		assertEquals("东方明珠", text(navi, R.id.btnTipname));
		click(navi.findViewById(R.id.btnTipcar));
		assertTrue(toast(navi.getString(R.string.path_calculation_fails)));
		assertTrue(kit().isCarRouteOption());
		assertNull(kit().mNavDest);
		assertTrue(shown(navi, R.id.id_naviinfo));
		assertFalse(Start.getInstance().isHavePath());
		// on foot: chosen in the route planner, then the walker on the place's tip
		click(navi, "路线");
		RoutePlanActivity plan = opened(navi);
		click(plan, "步行");
		click(plan, "返回");
		// The route planner finishes with result code 105 once walking is chosen. The navigation
		// screen is then started anew for the walking attempt.
		assertEquals(105, back(navi, plan));
		// The walking attempt shows the same failure text as the car one, so without this reset
		// the earlier toast would satisfy the next check at once.
		ShadowToast.reset();
		navi = start(NaviActivity.class, place(121.4998, 31.2397, "东方明珠"));
		click(navi.findViewById(R.id.btnTipman));
		assertTrue(toast(navi.getString(R.string.path_calculation_fails)));
		assertFalse(kit().isCarRouteOption());
		// the destination went to the history, once
		assertEquals(1, HistoryFileHandle.getInstance().getListHistory().size());
		assertEquals("东方明珠", HistoryFileHandle.getInstance().getListHistory().get(0).name);
	}

	@Test
	public void followGpsInNaviModeTheCarStaysOnTheFix() {
		App.start();
		NaviActivity navi = start(NaviActivity.class, intent(NaviActivity.class));
		click(navi, "定位");
		assertTrue(shown(navi, R.id.id_naviinfo));
		assertFalse(shown(navi, R.id.btnlocal));
		App.gpsFix(121.5050, 31.2450, 10, 12f, 90, 5);
		// once a second the position provider hands the fix over; the map moves under the car, drawn low in the middle
		View map = navi.findViewById(R.id.id_mapview);
		// The fix reaches the screen asynchronously. The condition waits for a drawable frame, the
		// car at half the map width and three quarters of its height, and that point mapping back
		// to the fix's longitude.
		assertTrue(within(4000, () -> frame(navi) != null
				&& navi.mCar.getCarPos().equals(map.getWidth() / 2, (int) (map.getHeight() * 0.75))
				&& Math.abs(kit().XY2LL(navi.mCar.getCarPos()).GetLon() - 121.5050) < 1e-5));
		near(new LonLat(121.5050, 31.2450), kit().XY2LL(navi.mCar.getCarPos()), 1e-5);
		assertEquals(100000, kit().getScale(), 0);
		// no route: the guidance bar shows no turn, the engine gives no sentence to speak
		assertFalse(((NaviInfoView) navi.findViewById(R.id.id_naviinfo)).mTurn.isShown());
	}

	@Test
	public void simulationStartsFromRouteInfoSpeedsUpAndStops() {
		App.start();
		NaviActivity navi = start(NaviActivity.class, intent(NaviActivity.class));
		// the turn icon of a planned route opens the route overview
		((NaviInfoView) navi.findViewById(R.id.id_naviinfo)).mTurn.performClick();
		NewRouteInfoActivity info = opened(navi);
		click(info, "列表");
		click(info, "模拟");
		// Result code 108 from the route overview switches the position source to path simulation.
		assertEquals(108, back(navi, info));
		assertEquals(PositionProvider.PATHSIMU_PROVIDER, PositionProvider.getInstance().getProviderMode());
		assertTrue(shown(navi, R.id.navi_simuctrl));
		// Each speed-up press doubles the simulation step, and after 8 it wraps back to 1.
		for (int step : new int[] { 2, 4, 8, 1 }) {
			click(navi, "加速");
			assertEquals(step, (int) ReflectionHelpers.getField(PositionProvider.getInstance(), "mSimuStep"));
		}
		click(navi, "停止模拟");
		assertFalse(shown(navi, R.id.navi_simuctrl));
		assertEquals(PositionProvider.GPS_PROVIDER, PositionProvider.getInstance().getProviderMode());
		// Stopping the simulation also starts the route overview again. The intent consumed by
		// opened() earlier is gone, so this is the new one.
		assertEquals(NewRouteInfoActivity.class.getName(), shadowOf(navi).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void endNavigationAsksAndCancelKeepsIt() {
		App.start();
		NaviActivity navi = start(NaviActivity.class, intent(NaviActivity.class));
		click(navi, "定位");
		click(navi, "结束导航");
		// Answering no keeps the guidance bar. Answering yes hides it, shows the locate button and
		// drops the destination.
		answer("是否结束本次导航？", false);
		assertTrue(shown(navi, R.id.id_naviinfo));
		click(navi, "结束导航");
		answer("是否结束本次导航？", true);
		assertFalse(shown(navi, R.id.id_naviinfo));
		assertTrue(shown(navi, R.id.btnlocal));
		assertNull(kit().mNavDest);
	}

	@Test
	public void dayNightAndViewModes() {
		App.start();
		NaviActivity navi = start(NaviActivity.class, intent(NaviActivity.class));
		assertEquals(1, kit().getDNMode());
		click(navi, "昼夜");
		assertEquals(0, kit().getDNMode());
		click(navi, "昼夜");
		assertEquals(1, kit().getDNMode());
		click(navi, "定位");
		App.gpsFix(121.5, 31.25, 10, 12f, 30, 5);
		// Waits until the fix's heading of 30 reaches the car. The view-mode buttons below then
		// set the map rotation to that heading or to 0.
		assertTrue(within(4000, () -> navi.mCar.getCarNavPos().dir == 30));
		click(navi, "正北");
		assertEquals(0, navi.mCar.getCarposMode());
		assertEquals(30, kit().getRotation(), 1e-9);
		click(navi, "2D");
		assertEquals(1, navi.mCar.getCarposMode());
		assertEquals(0, kit().getRotation(), 1e-9);
		click(navi, "指南针");
		assertEquals(0, navi.mCar.getCarposMode());
		assertEquals(30, kit().getRotation(), 1e-9);
	}

	@Test
	public void simpleMapFollowsGpsAndLongPressDropsMarkers() {
		App.start();
		// Clearing the list first leaves the long press as the only marker.
		Start.getInstance().mFavList.clear();
		ActivityController<NaviSActivity> c = Robolectric.buildActivity(NaviSActivity.class, intent(NaviSActivity.class)).setup();
		NaviSActivity map = c.get();
		App.pass(1000);
		View v = map.findViewById(R.id.id_mapview);
		float ws = ((MapViewS) v)._ws;
		// The expected place converts the touch point divided by the view's _ws, the factor this
		// map view applies between touch pixels and the engine's coordinates.
		LonLat pressed = kit().XY2LL(new Point((int) (120 / ws), (int) (200 / ws)));
		long t = SystemClock.uptimeMillis();
		// Down and up one second apart, with time passed in between, make a long press rather than
		// a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 200, 0));
		App.pass(1000);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 120, 200, 0));
		App.pass(500);
		assertEquals(1, Start.getInstance().mFavList.size());
		near(pressed, Start.getInstance().mFavList.get(0).getLl(), 1e-9);

		click(map, "定位");
		assertTrue(shown(map, R.id.id_naviinfo));
		App.gpsFix(121.4400, 31.2000, 8, 3f, 0, 5);
		assertTrue(within(4000, () -> Math.abs(kit().XY2LL(map.mCar.getCarPos()).GetLon() - 121.44) < 1e-5));
		near(new LonLat(121.44, 31.2), map.mCar.getCarLL(), 1e-9);
		c.pause();
	}

	/** The offline map: one zoom-14 tile around Nanjing whose western half is a lake; with dem, a slope. */
	static void offlineMap(boolean dem) throws IOException {
		String dir = Environment.getExternalStorageDirectory() + "/BHCMapper/";
		File map = new File(dir + "mapsforge/china.map"), hgt = new File(dir + "dem/N32E118.hgt");
		map.getParentFile().mkdirs();
		MapsForgeTileSourceTest.writeMap(map, MercatorProjection.longitudeToTileX(118.763, (byte) 14),
				MercatorProjection.latitudeToTileY(32.0607, (byte) 14));
		hgt.getParentFile().mkdirs();
		// The elevation file is removed first, so a run without dem sees none left from an earlier
		// call.
		hgt.delete();
		if (dem)
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(hgt))) {
				// Heights depend only on the column i % 121, so every one of the 121 rows repeats
				// the same west-to-east profile. DataOutputStream writes each value big-endian.
				for (int i = 0; i < 121 * 121; i++)
					out.writeShort((120 - i % 121) * 300); // falling eastwards, away from the light
			}
	}

	/** The window drawn as the phone draws it. */
	static Bitmap frame(Activity a) {
		View v = a.getWindow().getDecorView();
		// The bitmap takes the decor view's current size, so the window must already be laid out.
		// draw renders into it synchronously.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** The colour at the middle of the screen once the map's render threads have drawn the lake there. */
	static int middle(Activity a) {
		int[] c = new int[1];
		// Polls for up to 20 s for a centre pixel whose blue exceeds its red by more than 40, then
		// returns that pixel.
		assertTrue(within(20000, () -> {
			Bitmap b = frame(a);
			c[0] = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			return Color.blue(c[0]) > Color.red(c[0]) + 40;
		}));
		return c[0];
	}

	@Test
	public void offlineMapShowsTheLakeShadedByTheElevationData() throws IOException {
		App.start();
		offlineMap(false);
		int plain = middle(start(MapsforgeActivity.class, MapsforgeActivity.createIntent(app)));
		assertEquals(0xB5DFFF, plain & 0xFFFFFF); // the theme's water, #B3DDFF in 16-bit colour
		offlineMap(true);
		int shaded = middle(start(MapsforgeActivity.class, MapsforgeActivity.createIntent(app)));
		// With hillshading, each channel must fall below the plain water's B5, DF and FF: under
		// A0, C0 and D0 respectively.
		assertTrue(Integer.toHexString(shaded), Color.red(shaded) < 0xA0 && Color.green(shaded) < 0xC0 && Color.blue(shaded) < 0xD0);
	}

	@Test
	public void osmScreenShowsTheOfflineMapAndZooms() throws IOException {
		App.start();
		offlineMap(true);
		OSMActivity osm = start(OSMActivity.class, OSMActivity.createIntent(app));
		MapView map = osm.findViewById(R.id.id_mapViewM);
		assertTrue(map.isShown());
		assertFalse(shown(osm, R.id.mapView));
		// The screen opens the offline map at zoom 16, centred on the tile's latitude. Each + and
		// − steps one level, so +, −, − goes 16, 17, 15.
		assertEquals(16, map.getModel().mapViewPosition.getZoomLevel());
		assertEquals(32.0607, map.getModel().mapViewPosition.getCenter().latitude, 1e-4);
		click(osm, "+");
		assertEquals(17, map.getModel().mapViewPosition.getZoomLevel());
		click(osm, "-");
		click(osm, "-");
		assertEquals(15, map.getModel().mapViewPosition.getZoomLevel());
		middle(osm); // the lake is drawn
	}

	static void tapMap(View map, int x, int y) {
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart make a tap, unlike the one-second long press used on the simple
		// map.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		App.pass(1000);
	}

	@Test
	public void indoorRouteByTapsUndoAndAntColonyReorder() {
		App.start();
		IndoorMapActivity indoor = start(IndoorMapActivity.class, IndoorMapActivity.createIntent(app));
		View map = indoor.findViewById(R.id.mapView);
		assertEquals("0.0", text(indoor, R.id.tv_info));
		click(indoor, "撤销"); // the start point stays
		assertEquals("0.0", text(indoor, R.id.tv_info));
		int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
		// tv_info shows the route length, 0.0 with only the start point. The taps alternate right
		// and left of the centre, so the tapped order zigzags and is longer than a reordered one.
		int[][] taps = { { cx + 100, cy }, { cx - 100, cy }, { cx + 50, cy - 60 }, { cx - 50, cy + 60 } };
		for (int[] t : taps)
			tapMap(map, t[0], t[1]);
		double zigzag = Double.parseDouble(text(indoor, R.id.tv_info));
		// Undo drops the last stop and shortens the route. The same point is then tapped again so
		// recalculation sees all four stops.
		click(indoor, "撤销");
		assertTrue(Double.parseDouble(text(indoor, R.id.tv_info)) < zigzag);
		tapMap(map, cx - 50, cy + 60);
		click(indoor, "重新计算");
		// The reorder result is polled for up to 20 s. Split on spaces, its text gives the length
		// at index 1 and the visit order at index 3.
		assertTrue(within(20000, () -> text(indoor, R.id.tv_info).startsWith("长度")));
		// the shortest order from the start through the stops to the last tapped point
		String[] info = text(indoor, R.id.tv_info).split(" ");
		assertEquals("0-1-3-2-E", info[3]);
		assertTrue(Double.parseDouble(info[1]) < zigzag);
		click(indoor, "清除");
		assertEquals("0.0", text(indoor, R.id.tv_info));
	}

	@Test
	public void showPictureFullScreen() throws IOException {
		File pic = new File(app.getFilesDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			// A 40×30 PNG in the app's files directory. The viewer's drawable must then report
			// width 40, while a path that does not exist leaves the image empty.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		App.start();
		ShowPicActivity show = start(ShowPicActivity.class, ShowPicActivity.createIntent(app, pic.getPath()));
		Drawable d = ((ImageView) show.findViewById(R.id.iv_image)).getDrawable();
		assertEquals(40, d.getIntrinsicWidth());
		show = start(ShowPicActivity.class, ShowPicActivity.createIntent(app, pic.getPath() + ".gone"));
		assertNull(((ImageView) show.findViewById(R.id.iv_image)).getDrawable());
		click(show, "返回");
		assertTrue(show.isFinishing());
	}

	@Test
	public void citySearchFindsNoneEmptyKeyShowsHistoryToPickAndCarPosition() {
		App.start();
		HistroyCityData nanjing = new HistroyCityData(); // picked on an earlier run
		nanjing.name = "南京";
		nanjing.setLl(new LonLat(118.78, 32.04));
		HistoryCityFileHandle.getInstance().add(nanjing);
		CitySelectActivity city = start(CitySelectActivity.class,
				intent(CitySelectActivity.class).putExtra("curCity", "上海").putExtra("needShowCarpos", true));
		assertEquals("上海", text(city, R.id.title));
		((EditText) city.findViewById(R.id.search_input)).setText("杭州");
		// A city not found gives a no-result toast and an empty list. An empty key gives a prompt
		// toast at once, and the list then offers the stored history row.
		click(city, "搜索");
		assertTrue(toast("查询无结果"));
		assertEquals(0, ((ListView) city.findViewById(R.id.listview)).getAdapter().getCount());
		((EditText) city.findViewById(R.id.search_input)).setText("");
		click(city, "搜索");
		assertEquals("请输入城市关键字！", ShadowToast.getTextOfLatestToast());
		CarRoutePlanJobsTest.row(city, R.id.listview, "南京");
		// Picking the history row finishes with result code 111 and moves the engine's selected
		// city and position to it. The current-position button instead finishes with 122.
		assertEquals(111, shadowOf(city).getResultCode());
		assertEquals("南京", kit().mSelCityName);
		assertEquals(118.78, kit().mCityPosition.lon, 1e-9);

		city = start(CitySelectActivity.class, intent(CitySelectActivity.class).putExtra("needShowCarpos", true));
		click(city, "当前位置");
		assertEquals(122, shadowOf(city).getResultCode());
		assertTrue(city.isFinishing());
	}

	@Test
	public void gpsFixesAreRecordedAndRawNmeaIsLogged() throws IOException {
		File ask = new File(Start.RUNDIR + "SaveGpslog.txt");
		ask.createNewFile(); // the user's switch for an NMEA log
		try {
			App.start();
			App.gpsFix(121.4900, 31.2400, 15, 2f, 45, 5);
			near(new LonLat(121.49, 31.24), SysUtils.getInstance().getLL(), 1e-5);
			// One fix yields exactly one stored track point.
			assertEquals(1, AppContext.getInstances().getDaoSession().getTrackPointDao().count());
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			String rmc = "$GPRMC,020304.00,A,3114.4000,N,12129.4000,E,3.9,45.0,160524,,,A*6B\r\n";
			String gga = "$GPGGA,020304.00,3114.4000,N,12129.4000,E,1,06,1.2,15.0,M,8.0,M,,*5C\r\n";
			// The GSA sentence is 24 characters including its line end, so the log is expected to
			// hold RMC, GGA, RMC.
			for (String nmea : new String[] { rmc, "$GPGSA,A,3,01,02,03*1E\r\n", gga, rmc })
				shadowOf(lm).simulateNmeaMessage(nmea, System.currentTimeMillis());
			App.idle();
			// Log names are "nmea" plus two four-digit groups. Exactly one file means every logged
			// sentence went to the log opened by the first.
			File[] logs = new File(Start.RUNDIR).listFiles((d, n) -> n.matches("nmea\\d{4}-\\d{4}\\.txt"));
			assertEquals(1, logs.length);
			// the first long sentence opens the log and is written; sentences under 50 characters are not worth logging
			assertEquals(rmc + gga + rmc, new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.US_ASCII));
			assertEquals(rmc, GPSProvider.getInstance().getNmeaStr()); // the latest batch starts at an RMC
		} finally {
			ask.delete();
			for (File f : new File(Start.RUNDIR).listFiles((d, n) -> n.startsWith("nmea")))
				f.delete();
			// GPSProvider keeps a static instance, which is replaced so this test's state is not
			// carried into later tests.
			ReflectionHelpers.setStaticField(GPSProvider.class, "instance", ReflectionHelpers.callConstructor(GPSProvider.class));
		}
	}

	/** A log without a position sentence ends the replay's read instead of going round it for ever. */
	@Test
	public void nmeaLogWithoutPositionsEndsTheRead() throws Exception {
		File log = new File(Start.RUNDIR + "NMEALog.dat");
		// A single GSV sentence: satellites but no position.
		Files.write(log.toPath(), "$GPGSV,1,1,01,01,40,083,46*4A\n".getBytes(StandardCharsets.US_ASCII));
		try {
			NMEALogProvider replay = new NMEALogProvider();
			// The read runs on a daemon thread so a read that never returns cannot keep the JVM
			// alive. join waits at most 5 s, after which the thread must have ended.
			Thread read = new Thread(() -> replay.getNextData(NavFrameSDK.getInstance().new NavPosition()));
			read.setDaemon(true);
			read.start();
			read.join(5000);
			assertFalse(read.isAlive());
		} finally {
			log.delete();
		}
	}

	@Test
	public void recordedNmeaLogIsReplayedAsThePosition() throws IOException {
		File log = new File(Start.RUNDIR + "NMEALog.dat");
		Files.write(log.toPath(), ("$GPGGA,020304.00,3114.0000,N,12128.2000,E,1,06,1.2,25.0,M,8.0,M,,*5C\n"
				+ "$GPRMC,020303.00,V,,,,,,,160524,,,N*7A\n" // no position yet: skipped
				+ "$GPGSA,A,3,01,02,03,04,05,06,,,,,,,1.5,1.2,0.9*3E\n"
				+ "$GPRMC,020304.00,A,3114.0000,N,12128.2000,E,10.8,90.0,160524,,,A*6B\n"
				+ "$GPRMC,020305.00,A,3114.0000,N,12128.8000,E,10.8,90.0,160524,,,A*6B\n").getBytes(StandardCharsets.US_ASCII));
		// The replay provider is rebuilt so it reads this log; after start the position source
		// must be the log replay.
		ReflectionHelpers.setStaticField(NMEALogProvider.class, "instance", new NMEALogProvider());
		try {
			App.start();
			assertEquals(PositionProvider.NMEALOG_PROVIDER, PositionProvider.getInstance().getProviderMode());
			assertTrue(within(4000, () -> Math.abs(SysUtils.getInstance().getLL().GetLon() - 121.47) < 1e-5));
			// 3114.0000 N is 31° 14.0′ = 31.233333°, and 12128.2000 E is 121° 28.2′ = 121.47°. The
			// last RMC's 28.8′ gives 121.48.
			near(new LonLat(121.47, 31.233333), SysUtils.getInstance().getLL(), 1e-5);
			NavFrameSDK.NavPosition p = PositionProvider.getInstance().mNavpos;
			assertEquals(20.0, p.vel, 0.01); // 10.8 knots in km/h
			assertEquals(90.0, p.dir, 0);
			// The 25.0 altitude comes from the GGA sentence, since the RMC lines carry none.
			assertEquals(25.0, NMEALogProvider.getInstance()._alt, 0);
			assertTrue(within(4000, () -> AppContext.getInstances().getDaoSession().getTrackPointDao().count() > 0));
			// 10.8 knots × 1.852 = 20.0 km/h, and 20.0 / 3.6 ≈ 5.56 m/s in the stored track point.
			assertEquals(5.56, AppContext.getInstances().getDaoSession().getTrackPointDao().loadAll().get(0).getSpeed(), 0.01); // m/s
			// after the last fix (121.48) the replay starts again at the first
			assertTrue(within(4000, () -> Math.abs(SysUtils.getInstance().getLL().GetLon() - 121.48) < 1e-5));
			assertTrue(within(4000, () -> Math.abs(SysUtils.getInstance().getLL().GetLon() - 121.47) < 1e-5));
		} finally {
			log.delete();
			// Rebuilt again so later tests do not keep a provider that was reading the deleted
			// log.
			ReflectionHelpers.setStaticField(NMEALogProvider.class, "instance", new NMEALogProvider());
		}
	}
}
