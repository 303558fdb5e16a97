/*
 * Drives the map tab end to end under Robolectric: each test starts the app, feeds GPS fixes, then
 * clicks, taps, drags, presses keys and answers dialogs, and checks views, toasts, spoken text and
 * stored rows. The touch helpers turn engine-pixel offsets from the map centre into screen points,
 * so a 100 px offset is 0.001 degree, about 95 m east-west at latitude 31.25. The singleton resets
 * in fresh() run before and after each test, and again mid-test to stand in for a new process on
 * the next start. Most helpers end by calling App.idle() so the next check sees the queued work
 * done.
 */
package com.zenletia.activity_fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.activitys.AppContext;
import com.dordero.activitys.FreshDb;
import com.dordero.activitys.GPSProvider;
import com.dordero.mapsforge.MapsForgeTileSourceTest;
import com.dordero.model.LonLat;
import com.dordero.naviframe.MapKit;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.greendao.DaoSession;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.MeasureCenter;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.database.manager.SystemCenter;
import com.zenletia.model.NaviTrackSetInfo;
import com.zenletia.model.PaomaoInfo;
import com.zenletia.model.PoiCollectInfo;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.view.CompassView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The map tab's jobs, each from the launcher on GPS fixes in Shanghai, on the engine map (100000 px a degree). */
@RunWith(RobolectricTestRunner.class)
public class MapTabJobsTest {
	/**
	 * The starting fix, given in WGS-84; map centres and navigation targets are compared in
	 * GCJ-02, so tests convert with Utils before comparing.
	 */
	static final double LON = 121.5, LAT = 31.25;
	MainTabActivity main;
	MainMapFragment map;
	Bitmap screen;
	/**
	 * Shared by press, drag and touchAt so every event of one gesture carries the same down time.
	 */
	long downTime;

	@Before
	public void setUp() {
		// The database is opened before the singletons are rebuilt, since fresh() constructs
		// centres that may use it.
		FreshDb.open();
		fresh();
		// host: the alarm sound R.raw.notify plays, as on a phone
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@After
	public void tearDown() {
		// Resetting again after the test keeps one test's recording, navigation or measure state
		// out of the next.
		fresh();
	}

	/** The singletons a start loads into, as a new process has them. */
	static void fresh() {
		// Besides the six singletons below, the path flag and measure list held by Start are
		// cleared, since Start itself is not rebuilt.
		Start.getInstance().setHavePath(false);
		Start.getInstance().mMeasurelist.clear();
		// Each class gets a new instance built by its no-argument constructor and stored in its
		// static field "instance", which discards whatever state the old one held.
		for (Class<?> c : new Class<?>[] { DBDataCenter.class, MeasureCenter.class, QiyaCenter.class, PaomaoInfo.class,
				PoiCollectInfo.class, NaviTrackSetInfo.class })
			ReflectionHelpers.setStaticField(c, "instance", ReflectionHelpers.callConstructor(c));
	}

	void start() {
		// The activity and its map fragment are kept so the helpers can look up views and read the
		// car position.
		main = App.start();
		map = main._mainMapFragment;
		fix(LON, LAT);
	}

	/** A GPS fix, once the map's position timer has handed it on. */
	void fix(double lon, double lat) {
		// The fix carries altitude 12, which the waypoint test reads back; the wait then holds
		// until the car on the map reports exactly this position, and a frame is drawn so the map
		// reflects it.
		App.gpsFix(lon, lat, 12, 1.5f, 90, 5);
		until(() -> map.mCar.navpos_.pos.lon == lon && map.mCar.navpos_.pos.lat == lat);
		frame();
	}

	/** The screen draws a frame, as a phone does. */
	void frame() {
		View d = main.getWindow().getDecorView();
		// The bitmap is sized from the decor view on the first frame and reused afterwards, so the
		// window size is taken to stay fixed during a test.
		if (screen == null)
			screen = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(screen));
		App.idle();
	}

	static void until(BooleanSupplier done) {
		// Polls up to 400 times with a 20 ms real-time park between, about 8 s in all, running
		// queued work each round; the final assert fails the test if the condition never held.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(20_000_000);
			App.idle();
		}
		assertTrue(done.getAsBoolean());
		App.idle();
	}

	View v(int id) {
		return main.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	boolean shown(int id) {
		return v(id).isShown();
	}

	void click(int id) {
		// Spacing each click 600 ms after the previous event, then running queued work so the
		// click's effects are visible to the next check.
		App.pass(600);
		v(id).performClick();
		App.idle();
	}

	void menu(int item) {
		// Opens the pop-up menu, clicks one item, and checks the menu closed again, so a test can
		// rely on the menu being shut afterwards.
		click(R.id.bt_topinfo_menu);
		assertTrue(shown(R.id.ll_mainmap_popmenu));
		click(item);
		assertFalse(shown(R.id.ll_mainmap_popmenu));
	}

	static void answer(String button) {
		App.pass(600);
		// Only the most recently shown dialog is searched; it must still be showing.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ArrayList<View> found = new ArrayList<>();
		d.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first Button whose text matches; get() throws if no such button exists,
		// failing the test.
		found.stream().filter(b -> b instanceof Button).findFirst().get().performClick();
		App.idle();
	}

	IntentForResult next(Class<?> screen) {
		// Takes the next queued start-for-result and checks its target class, so calls consume
		// starts in the order the app made them.
		IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(screen.getName(), r.intent.getComponent().getClassName());
		return r;
	}

	/** The name window opened by the map returns the name typed. */
	void named(Class<?> window, String name) {
		// Answers that start as the name window would: RESULT_OK with the typed name under the
		// extra "RESULT_VALUE".
		shadowOf(main).receiveResult(next(window).intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_VALUE", name));
		App.idle();
	}

	void key(int code) {
		// A down and an up event make one full key press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		App.idle();
	}

	/** Touches the map dx, dy engine pixels (1/100000 degree) from its centre. */
	void touch(int action, float dx, float dy) {
		View m = v(R.id.id_mapview);
		// Offsets are multiplied by the map view's _ws before being added to the view centre, e.g.
		// dx 100 becomes 100 * _ws screen pixels right of centre.
		float ws = map.mMultiMapView.mMapViewS._ws;
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, m.getWidth() / 2f + dx * ws,
				m.getHeight() / 2f + dy * ws, 0);
		m.dispatchTouchEvent(e);
		// The obtained event is recycled once dispatched.
		e.recycle();
	}

	/** Touches view m dx pixels right of its centre. */
	void touchAt(View m, int action, float dx) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, m.getWidth() / 2f + dx,
				m.getHeight() / 2f, 0);
		m.dispatchTouchEvent(e);
		e.recycle();
	}

	void press(float dx, float dy, long ms) {
		// A new down time starts the gesture; holding it for ms between down and up lets a 1000 ms
		// hold act as a long press where a 50 ms one is a tap.
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, dx, dy);
		App.pass(ms);
		touch(MotionEvent.ACTION_UP, dx, dy);
	}

	void tap(float dx, float dy) {
		// Time passes before and after the 50 ms press so it is not joined to a neighbouring tap,
		// and a frame then shows the result.
		App.pass(600);
		press(dx, dy, 50);
		App.pass(400);
		frame();
	}

	void doubleTap() {
		// Two 50 ms presses at the centre 100 ms apart, the second starting within the window a
		// double tap needs.
		App.pass(600);
		press(0, 0, 50);
		App.pass(100);
		press(0, 0, 50);
		App.pass(400);
	}

	/** Drags the map picture right by dx: the view then shows what lay west. */
	void drag(float dx) {
		downTime = SystemClock.uptimeMillis();
		// Moves in four steps of dx/4 with 20 ms between, then lifts at dx; drag(100) shifts the
		// centre 0.001 degree west.
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		for (int i = 1; i <= 4; i++) {
			App.pass(20);
			touch(MotionEvent.ACTION_MOVE, dx * i / 4, 0);
		}
		touch(MotionEvent.ACTION_UP, dx, 0);
		frame();
	}

	static MapKit kit() {
		return Start.getInstance().MapKit();
	}

	static void near(double lon, double lat, LonLat ll, double tol) {
		assertEquals(lon, ll.GetLon(), tol);
		assertEquals(lat, ll.GetLat(), tol);
	}

	static void nearWgs(double lon, double lat, LonLat gcj) {
		// The GCJ-02 point is converted to WGS-84 before comparing, with a 2e-5 degree tolerance
		// for the conversion and pixel rounding.
		near(lon, lat, Utils.gcj02towgs84(gcj.GetLon(), gcj.GetLat()), 2e-5);
	}

	static SharedPreferences.Editor prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
	}

	static DaoSession db() {
		return AppContext.getInstances().getDaoSession();
	}

	static boolean spoke(int res) {
		// Speech is checked through the log tag "SpeechSynthesizer", matching any message that
		// contains the resource's text.
		String s = RuntimeEnvironment.getApplication().getString(res);
		return ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(l -> l.msg.contains(s));
	}

	static boolean toast(int res) {
		return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(res));
	}

	@Test
	public void panZoomAndFollowMe_doubleTapTogglesTabBar() {
		start();
		// The map centre is in GCJ-02, so the car's expected centre is converted first.
		LonLat car = Utils.wgs84togcj02(LON, LAT);
		click(R.id.btnlocal);
		assertTrue(v(R.id.btnlocal).isSelected());
		near(car.GetLon(), car.GetLat(), kit().getMapCenter(), 1e-6);

		// Dragging turns follow-me off; 100 engine pixels moves the centre 0.001 degree west of
		// the car.
		drag(100);
		assertFalse(v(R.id.btnlocal).isSelected());
		near(car.GetLon() - 0.001, car.GetLat(), kit().getMapCenter(), 1e-5);
		double scale = kit().getScale();
		String bar = text(R.id.id_map_scalebar);
		// Zooming in and out once each must bring both the scale and the scale-bar text back to
		// their starting values exactly.
		click(R.id.btnzoomin);
		frame();
		assertTrue(kit().getScale() > scale);
		assertNotEquals(bar, text(R.id.id_map_scalebar));
		click(R.id.btnzoomout);
		frame();
		assertEquals(scale, kit().getScale(), 0);
		assertEquals(bar, text(R.id.id_map_scalebar));

		click(R.id.btnlocal);
		assertTrue(v(R.id.btnlocal).isSelected());
		near(car.GetLon(), car.GetLat(), kit().getMapCenter(), 1e-6);

		// The first double tap hides the bottom tab bar and the second shows it again.
		doubleTap();
		assertEquals(View.GONE, v(R.id.llBottomTab).getVisibility());
		doubleTap();
		assertEquals(View.VISIBLE, v(R.id.llBottomTab).getVisibility());
	}

	@Test
	public void layerButtonCyclesOnlineEngineAndOfflineMaps() throws Exception {
		// A vector map and a zipped raster tile set are written under the run directory so both
		// offline layers have data; the raster path is stored in the "localinfo" preferences the
		// app reads.
		File vector = new File(Start.RUNDIR + "mapsforge/china.map"), raster = new File(Start.RUNDIR + "maps/hz.zip");
		vector.getParentFile().mkdirs();
		raster.getParentFile().mkdirs();
		// The vector map covers the zoom-14 tile containing the test position, so the renderer has
		// data where the map opens.
		MapsForgeTileSourceTest.writeMap(vector, MercatorProjection.longitudeToTileX(LON, (byte) 14),
				MercatorProjection.latitudeToTileY(LAT, (byte) 14));
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(raster))) {
			z.putNextEntry(new ZipEntry("Mapnik/14/13721/6696.png"));
			Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, z);
		}
		prefs("localinfo").putString("mapfilepath2", raster.getPath()).commit();
		// no network here: the online layers show, their tiles stay unfetched
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		try {
			start();
			// The expected cycle from the start: each click on the layer button advances one step,
			// storing the source id under "mapsource" and changing the button label.
			int[] sources = { 1001, 1002, 0, 1, 2, 3, 4, 1000 };
			String[] labels = { "离线\n等高线", "离线\n栅格图", "天地\n图", "OSM\n等高线", "高德\n地图", "谷歌\n卫星", "谷歌", "中国地图" };
			for (int i = 0; i < sources.length; i++) {
				click(R.id.tv_tile);
				frame();
				assertEquals(labels[i], text(R.id.tv_tile));
				assertEquals(sources[i], RuntimeEnvironment.getApplication().getSharedPreferences("localinfo", 0)
						.getInt("mapsource", -1));
				// Source 1000 is drawn by the engine view, 1001 by the vector view, and every
				// other source by the online view.
				int shownMap = sources[i] == 1000 ? R.id.id_mapview : sources[i] == 1001 ? R.id.id_mapViewM : R.id.id_mapView_online;
				assertTrue(labels[i], shown(shownMap));
				if (sources[i] == 1001) {
					assertTrue(map.mMultiMapView.mapView.getLayerManager().getLayers().get(0) instanceof TileRendererLayer);
					// a drag right shows what lay west; a long press adds a waypoint
					MapViewPosition at = map.mMultiMapView.mapView.getModel().mapViewPosition;
					// The centre longitude before the drag; a 100 px drag right in 25 px steps
					// must lower it.
					double west = at.getCenter().longitude;
					View m = v(R.id.id_mapViewM);
					downTime = SystemClock.uptimeMillis();
					for (int x = 0; x <= 100; x += 25)
						touchAt(m, x == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x);
					touchAt(m, MotionEvent.ACTION_UP, 100);
					assertTrue(at.getCenter().longitude < west);
					// After a pause, a 1000 ms hold at the centre counts as a long press and must
					// open the waypoint editor.
					App.pass(600);
					downTime = SystemClock.uptimeMillis();
					touchAt(m, MotionEvent.ACTION_DOWN, 0);
					App.pass(1000);
					touchAt(m, MotionEvent.ACTION_UP, 0);
					next(MarkerPointActivity.class); // the map tab's own listener opens the waypoint editor
				}
				if (sources[i] == 1002)
					assertTrue(map.mMultiMapView.mMapViewOnline.getTileProvider() instanceof OfflineTileProvider);
			}
			// The cycle ends on the engine map, so the online view is hidden again.
			assertFalse(shown(R.id.id_mapView_online));
		} finally {
			vector.delete();
			raster.delete();
		}
	}

	@Test
	public void tapShowsPointDistanceDirectionAndPoiBubble() {
		start();
		click(R.id.btnlocal);
		// With follow-me on, a tap 100 px east lands 0.001 degree east of the car: 0.001 × 111320
		// m × cos(31.25°) ≈ 95.2 m, shown as "95 m", direction east.
		tap(100, 0);
		assertEquals("95 m", text(R.id.tv_centertolocal_distance));
		assertEquals("东", text(R.id.tv_topinfo_dir));
		assertEquals(SysUtils.getInstance().getLLStr(map.mTipInfo.getLL()), text(R.id.tv_center_lonlat));
		// The tip point is read in WGS-84, so it is converted to GCJ-02 here and nearWgs converts
		// it back for the comparison.
		nearWgs(LON + 0.001, LAT, Utils.wgs84togcj02(map.mTipInfo.getLL().GetLon(), map.mTipInfo.getLL().GetLat()));
		assertTrue(shown(R.id.id_tipinfoview));
		assertTrue(shown(R.id.btnTipman));
	}

	void saveInEditor(IntentForResult r) {
		// The editor is built with the intent the map sent, saved, and its result code handed back
		// to the map as if the editor had returned.
		MarkerPointActivity editor = Robolectric.buildActivity(MarkerPointActivity.class, r.intent).setup().get();
		editor.findViewById(R.id.bt_save).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(main).receiveResult(r.intent, shadowOf(editor).getResultCode(), null);
		App.idle();
	}

	WayPoint lastWaypoint() {
		// The newest waypoint is taken to be the last row loadAll returns; on an empty table the
		// index -1 throws.
		List<WayPoint> all = db().getWayPointDao().loadAll();
		return all.get(all.size() - 1);
	}

	@Test
	public void addWaypointsAtMyPositionTappedAndLongPressedPoints() {
		start();
		click(R.id.btnlocal);
		// Key code 229 at the car position stores the fix's coordinates and its altitude 12.
		key(229);	// the waypoint key
		saveInEditor(next(MarkerPointActivity.class));
		WayPoint here = lastWaypoint();
		near(LON, LAT, here.getLL(), 1e-5);
		assertEquals(12, here.getAltitude(), 0.01);

		// A tapped point saved through the add-mark dialog makes the second waypoint, 0.001 degree
		// east.
		tap(100, 0);
		click(R.id.ibt_addmark);
		answer("选中位置");
		saveInEditor(next(MarkerPointActivity.class));
		assertEquals(2, db().getWayPointDao().count());
		near(LON + 0.001, LAT, lastWaypoint().getLL(), 2e-5);

		// Tapping the car spot shows the first waypoint's name in the tip view.
		tap(0, 0);
		assertEquals(here.getName(), ((TextView) v(R.id.btnTipname)).getText().toString());
		assertTrue(shown(R.id.id_tipinfoview));

		// saving without the editor, as set in the waypoint settings
		prefs("poicollectinfo").putInt("poicollectset_savemode", 0).commit();
		fresh();
		start();
		click(R.id.btnlocal);
		App.pass(600);
		// Held 1000 ms at 100 px west, so the third waypoint lies 0.001 degree west.
		press(-100, 0, 1000);
		App.idle();
		assertTrue(toast(R.string.savenaviptok));
		near(LON - 0.001, LAT, lastWaypoint().getLL(), 2e-5);
		// The waypoint key still saves after switching to tab 1, giving four waypoints in all.
		click(R.id.llBottomTabTab1);
		key(229);
		assertTrue(toast(R.string.tsavenpt));
		assertEquals(4, db().getWayPointDao().count());
		near(LON, LAT, lastWaypoint().getLL(), 1e-5);
	}

	void walk(int fixes, double lon) {
		// Each fix steps 0.0002 degree east of lon, about 19 m at this latitude.
		for (int i = 0; i < fixes; i++)
			App.gpsFix(lon + i * 0.0002, LAT, 12, 1.5f, 90, 5);
	}

	@Test
	public void recordPauseContinueStopAndNameTrack() {
		start();
		click(R.id.ibt_rec_begin);
		answer("确定");
		assertFalse(shown(R.id.ibt_rec_begin));
		assertTrue(shown(R.id.ibt_rec_pause) && shown(R.id.ibt_rec_stop));
		walk(3, LON);
		click(R.id.ibt_rec_stop);
		answer("确定");
		assertTrue(toast(R.string.tsavetrack));
		// A stop right after starting saves the track and leaves no current track.
		assertNull(DBDataCenter.getInstance().wayTrailThis);
		assertTrue(shown(R.id.ibt_rec_begin));
		assertFalse(shown(R.id.ibt_rec_stop));

		click(R.id.ibt_rec_begin);
		answer("确定");
		walk(3, LON);
		click(R.id.ibt_rec_pause);
		answer("确定");
		assertTrue(shown(R.id.ibt_rec_begin) && shown(R.id.ibt_rec_stop));
		assertFalse(shown(R.id.ibt_rec_pause));
		// Fixes given while paused are not recorded: the track still holds the 3 points from
		// before the pause.
		walk(2, LON + 0.001);
		assertEquals(3, DBDataCenter.getInstance().wayTrailThis.trackPointList.size());
		click(R.id.ibt_rec_begin);
		answer("确定");
		assertTrue(shown(R.id.ibt_rec_pause));
		// After continuing, 3 more fixes bring the saved track to 3 + 3 = 6 points; the 2 paused
		// fixes are not counted.
		walk(3, LON + 0.002);
		click(R.id.ibt_rec_stop);
		answer("确定");
		named(zuo.biao.library.ui.EditTextInfoWindow.class, "环湖");
		until(() -> toast(R.string.hjybc));
		WayTrail saved = db().getWayTrailDao().loadAll().get(0);
		assertEquals("环湖", saved.getName());
		assertEquals(6, saved.getNum());
		assertTrue(shown(R.id.ibt_rec_begin));
	}

	@Test
	public void clearTrackThenReturnAlongItWithOffTrackAlarmAndEndIt() {
		start();
		click(R.id.ibt_rec_begin);
		answer("确定");
		walk(2, LON);
		// With only 2 points recorded, return-along-track shows a toast instead of starting.
		click(R.id.tv_navitrackreturnback);
		assertTrue(toast(R.string.navitrackmap_navi));
		// The menu key opens the same pop-up menu as the top-bar button; item 4 clears the current
		// track.
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(shown(R.id.ll_mainmap_popmenu));
		click(R.id.bt_menuitem_4);
		assertTrue(ShadowToast.showedToast("当前航迹已清空。"));
		WayTrail t = DBDataCenter.getInstance().wayTrailThis;
		assertTrue(t.trackPointList.isEmpty());
		// The cleared track has no points either in memory or in the database.
		assertTrue(DBDataCenter.getInstance().getTrackPointByWayTrail(t, null).isEmpty());

		walk(6, LON);
		// After 6 new fixes the return starts: it navigates the track reversed, starts a new
		// current track, and its first destination is the start point.
		click(R.id.tv_navitrackreturnback);
		answer("确定");
		until(() -> DBDataCenter.getInstance().wayTrailNavi != null);
		assertTrue(DBDataCenter.getInstance().wayTrailNavi.isReverse);
		assertNotSame(t, DBDataCenter.getInstance().wayTrailThis);
		assertTrue(shown(R.id.ibt_rec_pause));
		nearWgs(LON, LAT, new LonLat(kit().mNavDest[0].pos.lon, kit().mNavDest[0].pos.lat));
		until(() -> shown(R.id.btnnaviover));

		click(R.id.btnlocal);
		// A fix about 0.005 degree north, more than 500 m off the track, must raise the spoken
		// off-track alarm.
		fix(LON + 0.001, LAT + 0.005);
		until(() -> spoke(R.string.nyplhjlx));

		// Ending navigation clears both the navigated track and the destination.
		click(R.id.btnnaviover);
		answer("确定");
		assertNull(DBDataCenter.getInstance().wayTrailNavi);
		assertNull(kit().mNavDest);
		assertFalse(shown(R.id.btnnaviover));
	}

	@Test
	public void measureDistanceOnMapAndSaveIt() {
		start();
		click(R.id.btnlocal);
		menu(R.id.bt_menuitem_0);
		assertTrue(shown(R.id.ll_measure) && shown(R.id.iv_center) && shown(R.id.btn_measure_addone));
		// Measure mode hides the recording bar, the top info and the tab bar, and shows a centre
		// cross to add points at.
		assertFalse(shown(R.id.ll_rec) || shown(R.id.ll_mainmap_topinfo));
		assertEquals(View.GONE, v(R.id.llBottomTab).getVisibility());
		click(R.id.btn_measure_addone);
		// Dragging left by 100 px moves the centre 0.001 degree east, so the second point is about
		// 95 m from the first.
		drag(-100);
		click(R.id.btn_measure_addone);
		assertEquals("距离：95 m", text(R.id.tv_measure_info));
		// Closing the last point leaves one point and 0 m; a second drag puts the new point 0.002
		// degree from the first, 190 m.
		click(R.id.btn_measure_closeone);
		assertEquals("距离：0 m", text(R.id.tv_measure_info));
		drag(-100);
		click(R.id.btn_measure_addone);
		assertEquals("距离：190 m", text(R.id.tv_measure_info));
		click(R.id.btn_measure_save);
		answer("确定");
		named(zuo.biao.library.ui.EditTextInfoActivity.class, "东湖");
		assertTrue(toast(R.string.ssclsjybc));
		Measure m = db().getMeasureDao().loadAll().get(0);
		assertEquals("东湖", m.getName());
		// The stored length is the unrounded value, about 2 × 95.2 m.
		assertEquals(190.5, m.getLength(), 1);
		// Saving opens the measure details; cancelling it returns the map to its normal layout.
		shadowOf(main).receiveResult(next(MeasureInfoActivity.class).intent, Activity.RESULT_CANCELED, null);
		App.idle();
		assertFalse(shown(R.id.ll_measure));
		assertTrue(shown(R.id.ll_rec) && shown(R.id.ll_mainmap_topinfo));
		assertEquals(View.VISIBLE, v(R.id.llBottomTab).getVisibility());
	}

	@Test
	public void measureAreaByWalkingWithPause() {
		start();
		menu(R.id.bt_menuitem_1);
		assertTrue(shown(R.id.ll_realtimearea));
		// With only one fix, closing ends the measure with a toast and saves nothing.
		App.gpsFix(LON, LAT, 12, 1.5f, 90, 5);
		click(R.id.btn_realtimearea_close);
		assertTrue(toast(R.string.celiang_toast_0));
		assertFalse(shown(R.id.ll_realtimearea));

		menu(R.id.bt_menuitem_1);
		// Corners of a square 0.001 degree on a side, walked in order.
		double[][] square = { { 0, 0 }, { 0.001, 0 }, { 0.001, 0.001 }, { 0, 0.001 } };
		for (int i = 0; i < 4; i++) {
			App.gpsFix(LON + square[i][0], LAT + square[i][1], 12, 1.5f, 90, 5);
			// After the second corner the walk is paused and resumed; the fix at 0.01 degree east
			// during the pause must not become a point.
			if (i == 1) {
				click(R.id.btn_realtimearea_pause);
				assertEquals("继续", text(R.id.btn_realtimearea_pause));
				App.gpsFix(LON + 0.01, LAT, 12, 1.5f, 90, 5);
				click(R.id.btn_realtimearea_pause);
				assertEquals("暂停", text(R.id.btn_realtimearea_pause));
			}
		}
		click(R.id.btn_realtimearea_close);
		named(zuo.biao.library.ui.EditTextInfoActivity.class, "菜地");
		until(() -> toast(R.string.ssclsjybc));
		Measure m = db().getMeasureDao().loadAll().get(0);
		assertEquals("菜地", m.getName());
		// The area is about 95.2 m by 110.9 m, the east-west and north-south lengths of 0.001
		// degree here, about 10558 m², with 200 m² tolerance.
		assertEquals(95.2 * 110.9, m.getArea(), 200);
		assertEquals(4, db().getMeasurePointDao().count());
		assertNull(MeasureCenter.getInstance().measureRT);
		// Closing and saving opens the measure details next.
		assertEquals(MeasureInfoActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void drawLineSaveAsRouteAndNavigateItLegByLeg() {
		start();
		click(R.id.btnlocal);
		menu(R.id.bt_menuitem_2);
		// A line with only the one starting point closes on save without making a route.
		click(R.id.btn_measure_addone);
		click(R.id.btn_measure_save);
		assertFalse(shown(R.id.ll_measure));
		assertEquals(0, db().getRouteDao().count());

		click(R.id.btnlocal);
		menu(R.id.bt_menuitem_2);
		// Three points, each 0.001 degree east of the last, make 190 m; the third waypoint is
		// named after the route with "-3".
		for (int i = 0; i < 3; i++) {
			if (i > 0)
				drag(-100);
			click(R.id.btn_measure_addone);
		}
		assertEquals("航线距离：190 m", text(R.id.tv_measure_info));
		click(R.id.btn_measure_save);
		answer("确定");
		named(zuo.biao.library.ui.EditTextInfoWindow.class, "徒步线");
		assertTrue(toast(R.string.drawlineok));
		Route route = DBDataCenter.getInstance().getRouteList().get(0);
		assertEquals("徒步线", route.getName());
		List<WayPoint> wps = DBDataCenter.getInstance().getWaypointListByRoute(route);
		assertEquals("徒步线-3", wps.get(2).getName());
		near(LON + 0.002, LAT, wps.get(2).getLL(), 2e-5);

		// the route list opens the route's screen, whose menu item 5 navigates it
		DBDataCenter.getInstance().routeEdit = route;
		NaviLineDetailActivity detail = Robolectric.buildActivity(NaviLineDetailActivity.class,
				NaviLineDetailActivity.createIntent(main)).setup().get();
		// The route screen's menu answers item 5; its result code 124 is what the map reads to
		// navigate the route.
		detail.onForwardClick(null);
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("RESULT_POSITION", 5));
		assertEquals(124, shadowOf(detail).getResultCode());
		// Pausing and resuming the map tab makes it act on the route chosen in the other screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		App.idle();
		// the first waypoint lies here: on to the second
		until(() -> kit().mNavDest != null && "徒步线-2".equals(kit().mNavDest[0].name) && shown(R.id.btnnaviover));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.tlinedest0) + "徒步线-1\n"
				+ main.getString(R.string.tlinedest1) + "徒步线-2"));
		// Reaching the second waypoint at 0.001 degree east moves the destination to the third.
		fix(LON + 0.001, LAT);
		until(() -> kit().mNavDest != null && "徒步线-3".equals(kit().mNavDest[0].name));

		click(R.id.btnnaviover);
		answer("确定");
		assertNull(DBDataCenter.getInstance().routeNavi);
		assertFalse(map._isNaviByRoute);
	}

	@Test
	public void navigateToTappedPointWithGuidanceVoiceAndArrival() {
		start();
		click(R.id.btnlocal);
		// 200 px east is 0.002 degree, about 190 m, which is the first remaining distance.
		tap(200, 0);
		LonLat dest = map.mTipInfo.getLL();
		click(R.id.btnTipman);
		answer("确定");
		until(() -> shown(R.id.btnnaviover));
		assertEquals(190, TripDataFileHandle.getInstance().mTripDatainfo.getDqjl(), 2);

		// From 0.001 degree north the remaining distance is about the diagonal of 190 m east and
		// 111 m south, near 219 m.
		fix(LON, LAT + 0.001);
		until(() -> TripDataFileHandle.getInstance().mTripDatainfo.getFhhx() > 0);
		assertEquals(116.6, TripDataFileHandle.getInstance().mTripDatainfo.getFhhx(), 1);
		assertEquals(219, TripDataFileHandle.getInstance().mTripDatainfo.getDqjl(), 2);

		// A fix at the destination ends navigation with a toast and speech, and leaves the stored
		// last destination empty.
		fix(dest.GetLon(), dest.GetLat());
		until(() -> toast(R.string.nyddmddfj));
		assertTrue(spoke(R.string.nyddmddfj));
		until(() -> !shown(R.id.btnnaviover));
		assertNull(kit().mNavDest);
		assertEquals("", SystemCenter.getInstance().getSysInfo("HistoryData2").getContent());
	}

	/** The compass tab turns its dial with the phone's heading; while navigating, a needle points at the destination. */
	@Test
	public void compassTabTurnsWithTheHeadingAndPointsAtTheDestination() {
		SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Both sensors are registered before the start so the compass can find them.
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		start();
		click(R.id.btnlocal);
		tap(200, 0);
		click(R.id.btnTipman);
		answer("确定");
		until(() -> shown(R.id.btnnaviover));
		click(R.id.llBottomTabTab3);
		// Gravity on z means the phone lies flat; the magnetic field along +x puts north to the
		// phone's right, so its top faces west; 60 readings give any smoothing time to settle.
		for (int i = 0; i < 60; i++) { // the phone lies flat, its top to the west
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.81f }).build());
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] { 20, 0, -40 }).build());
		}
		App.pass(5000);
		View compass = main._compassFragment.getView();
		CompassView dial = compass.findViewById(R.id.compass_pointer), needle = compass.findViewById(R.id.compass_pointer2);
		assertNotNull(dial.getDrawable());
		// The dial's direction field is read by reflection since it has no getter.
		assertEquals(90, (float) ReflectionHelpers.getField(dial, "mDirection"), 1); // north to the right
		assertTrue(needle.isShown());
		assertNotNull(needle.getDrawable());
	}

	/** On a 240x320 handheld an arrow press moves the cursor one step; the GPS-state timer ends with the screen. */
	@Test
	public void handheldArrowPressMovesTheCursorOneStep() {
		// Qualifiers set before the start give the small screen on which arrow keys move the
		// cursor.
		RuntimeEnvironment.setQualifiers("w240dp-h320dp-mdpi");
		// Threads alive before the start are excluded so only the timer started by this screen is
		// found.
		Set<Thread> before = Thread.getAllStackTraces().keySet(); // other handheld starts' timers
		start();
		// The first press is made before reading y, and the second must move the cursor 5 px down.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		int y = map._tipPoint.y;
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(y + 5, map._tipPoint.y);

		List<Thread> timer = new ArrayList<>();
		Thread.getAllStackTraces().forEach((t, s) -> {
			// A new thread counts as the timer when any frame of its stack belongs to a nested
			// class of MainTabActivity.
			if (!before.contains(t) && Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(MainTabActivity.class.getName() + "$")))
				timer.add(t);
		});
		assertEquals(1, timer.size());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		// Once the activity is destroyed its timer thread must stop within 3000 ms.
		assertTrue(App.within(3000, () -> !timer.get(0).isAlive()));
	}

	@Test
	public void topBarHiddenAndLastDestinationResumeOnNextStart() {
		start();
		// Menu item 5 hides the top bar and relabels itself to show it again; the setting must
		// survive a restart.
		menu(R.id.bt_menuitem_5);
		assertFalse(shown(R.id.ll_mainmap_topinfo));
		assertEquals(main.getString(R.string.xssjq), text(R.id.bt_menuitem_5));

		click(R.id.btnlocal);
		// A tap 200 px north, then the centre key, answers two dialogs to start navigation; the
		// destination lands about 0.0017 degree north in WGS-84.
		tap(0, -200);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		answer("是");
		answer("确定");
		until(() -> shown(R.id.btnnaviover));
		LonLat dest = new LonLat(kit().mNavDest[0].pos.lon, kit().mNavDest[0].pos.lat);
		nearWgs(LON, LAT + 0.0017, dest);

		// A restart while navigating resumes the same destination, within 1e-5 degree.
		fresh();
		start();
		assertFalse(shown(R.id.ll_mainmap_topinfo));
		until(() -> shown(R.id.btnnaviover));
		near(dest.GetLon(), dest.GetLat(), new LonLat(kit().mNavDest[0].pos.lon, kit().mNavDest[0].pos.lat), 1e-5);

		// Ending navigation before the next restart means no destination is resumed.
		click(R.id.btnnaviover);
		answer("确定");
		assertFalse(shown(R.id.btnnaviover));
		fresh();
		start();
		App.pass(1000);
		assertNull(kit().mNavDest);
		menu(R.id.bt_menuitem_5);
		assertTrue(shown(R.id.ll_mainmap_topinfo));
		assertEquals(main.getString(R.string.gbsjq), text(R.id.bt_menuitem_5));
	}

	@Test
	public void anchorWarningPointGpsSignalAndBarometerWhileMapRuns() {
		// last time the phone stood at an anchor it set, by a warning point
		prefs("localinfo").putFloat("previewLon", (float) LON).putFloat("previewLat", (float) LAT).commit();
		prefs("paomao").putBoolean("paomao_used", true).putFloat("paomao_lon", (float) LON)
				.putFloat("paomao_lat", (float) LAT).putString("paomao_ranges", "30").commit();
		WayPoint reservoir = new WayPoint("水库", new LonLat(LON + 0.0003, LAT));
		reservoir.setRange(50);
		DBDataCenter.getInstance().setAsWarningPt(reservoir);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(sm).addSensor(pressure);
		start();
		until(() -> ShadowToast.showedToast("您已进入警告点 水库 的警告区域！"));
		assertFalse(toast(R.string.nylksddpmqy));
		// Moving 0.001 degree east, about 95 m, leaves the 30 m anchor range, which must be both
		// shown and spoken.
		fix(LON + 0.001, LAT);
		until(() -> toast(R.string.nylksddpmqy) && spoke(R.string.nylksddpmqy));

		LocationManager lm = ReflectionHelpers.getField(GPSProvider.getInstance(), "mlocManager");
		ShadowLog.reset();
		// A GNSS status with no satellites must speak the lost-signal message, and the next fix
		// the signal-back message; the log reset keeps earlier speech from matching.
		shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder().build());
		until(() -> spoke(R.string.sqwxxh));
		fix(LON, LAT);
		until(() -> spoke(R.string.wxjszc));

		// Two readings at once still give one stored row; the reading of 1000 hPa is kept as
		// 100000.
		for (int i = 0; i < 2; i++) {	// a row a minute at most
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure)
					.setValues(new float[] { 1000f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			assertEquals(1, db().getQiyaInfoDao().count());
		}
		assertEquals(100000, TripDataFileHandle.getInstance().mTripDatainfo.getQiya(), 0.01);
	}
}
