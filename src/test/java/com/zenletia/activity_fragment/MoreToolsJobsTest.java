/*
 * Drives the More tab's tools end to end under Robolectric. Each test starts the main screen
 * through App, taps a tile, builds whatever activity the app asked Android to start from that
 * recorded intent, and hands results back by hand. GPS fixes and barometer events go in through
 * shadows, and App.pass, idle and settle advance the looper so that posted work runs. The helpers
 * must be called in order: a tap that starts something, then open or pick, then answer. setUp pins
 * the default time zone and tearDown restores it and rebuilds several singletons, so that nothing
 * one test arms or records reaches the next.
 */
package com.zenletia.activity_fragment;

import static com.bhc.mapper.App.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.activitys.AppContext;
import com.dordero.activitys.FreshDb;
import com.dordero.activitys.GPSProvider;
import com.dordero.util.SysUtils;
import com.zenletia.database.dbmodel.QiyaInfo;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.model.NaviTrackSetInfo;
import com.zenletia.model.PaomaoInfo;
import com.zenletia.model.PoiCollectInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import lecho.lib.hellocharts.view.LineChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The More tab's tools, the barometer log, sun times, anchor alarm, stopwatch and automatic logging. */
@RunWith(RobolectricTestRunner.class)
public class MoreToolsJobsTest {
	/**
	 * Robolectric qualifiers for a 240 by 320 dp mdpi screen, used by the two tests that need the
	 * smallest layout, where the grid must scroll before some tiles can be tapped.
	 */
	private static final String SMALL = "w240dp-h320dp-mdpi";
	/**
	 * Read when the test object is built, before setUp changes it, so tearDown can put back the
	 * JVM-wide default that later tests would otherwise inherit.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		FreshDb.open();
		// The sun and moon expectations below are Shanghai clock times, so the zone has to match
		// them.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the phone's zone
	}

	/** Singletons a new process would build afresh, so that no alarm, recording or collection outlives a test. */
	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		for (Class<?> c : new Class<?>[] { PaomaoInfo.class, PoiCollectInfo.class, NaviTrackSetInfo.class,
				DBDataCenter.class, QiyaCenter.class }) {
			// callConstructor makes a fresh object through the class's own constructor, even a
			// private one, and setStaticField puts it in the field named instance; each listed
			// class needs such a field or ReflectionHelpers throws.
			ReflectionHelpers.setStaticField(c, "instance", ReflectionHelpers.callConstructor(c));
		}
	}

	/** On the More tab, scrolls the tile at pos into view and taps it. */
	static void tile(MainTabActivity main, int pos) {
		main.findViewById(R.id.llBottomTabTab4).performClick();
		// Lets the tab switch finish before the grid is looked up.
		App.pass(500);
		AdapterView<?> g = main.findViewById(R.id.lvMoreGird);
		// setSelection scrolls the tile into view so that a child view exists for it; children are
		// indexed from the first visible position, so with 12 visible first, tile 16 is child 4.
		g.setSelection(pos);
		App.idle();
		g.performItemClick(g.getChildAt(pos - g.getFirstVisiblePosition()), pos, pos);
		App.idle();
	}

	/** The last screen the app asked Android to start. */
	static Intent started() {
		Intent last = null;
		// Drains the application's queue of started intents and keeps only the last one, returning
		// null if nothing was started; the queue is left empty, which is why a bare call can clear
		// stale starts.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	/** Builds the screen the app started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open() {
		Intent i = started();
		try {
			// The screen class comes from the intent's component name; an activity outside the
			// test classpath fails with the intent's text instead of a ClassNotFoundException.
			T a = (T) Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i)
					.setup().get();
			// Gives the new screen's posted start-up work time to run before it is used.
			App.pass(100);
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(i.toString());
		}
	}

	/** Hands the finished child's result back to the caller that started it. */
	static void answer(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		// receiveResult matches the child's own intent against the caller's recorded requests to
		// recover the request code, then delivers the child's result code and data.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		App.idle();
	}

	/** Answers the menu window the caller opened last with item pos under the given result key. */
	static void pick(Activity caller, String key, int pos) {
		// Menu windows are never built here; the intent they were started with is answered
		// straight away with OK, and the key differs by window, RESULT_POSITION or RESULT_ITEM_ID.
		shadowOf(caller).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra(key, pos));
		App.idle();
	}

	static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
		// the first of several matches is taken and a check such as "60" passes on any view
		// containing it.
		assertTrue(text, found.size() > 0);
		return found.get(0);
	}

	static void click(Activity a, String text) {
		withText(a.getWindow().getDecorView(), text).performClick();
		App.idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int minutes(String s) {
		// Drops everything but digits and colons, then counts hours times 60 plus minutes: "19:01"
		// gives 1141.
		String[] p = s.replaceAll("[^0-9:]", "").split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	@Test
	@Config(qualifiers = SMALL)
	public void moreTabOpensEveryTileOnA240x320Screen() {
		MainTabActivity main = App.start();
		// Expected screens by tile position; null marks tile 13, which starts no activity, and
		// names with a dot belong to other apps, while the rest become activities of this package.
		String[] screens = { "NaviPt", "NaviLine", "NaviTrack", "Location", "SystemSetting", "SearchType", "Measure",
				"WarningPoint", "Qiya", "Riyue", "ImportExport", "Paomao", "MapSelectTab", null,
				"com.android.calendar.AllInOneActivity", "com.android.calculator2.Calculator", "MiaoBiao", "PhotoAlbum" };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null && !screens[i].contains(".")) {
				screens[i] = "com.zenletia.activity_fragment." + screens[i] + "Activity";
			}
		}
		tile(main, 0);
		// 19 tiles, one more than the array: tile 18 is the torch, which starts no screen and is
		// checked on its own below.
		assertEquals(19, ((AdapterView<?>) main.findViewById(R.id.lvMoreGird)).getCount());
		for (int i = 0; i < screens.length; i++) {
			// Clears starts left by the previous tile so that the next call sees only this tile's.
			started();
			tile(main, i);
			Intent opened = started();
			assertEquals("tile " + i, screens[i], opened == null ? null : opened.getComponent().getClassName());
		}
		assertEquals(1, ShadowLog.getLogsForTag("FeedbackAPI").size()); // tile 13, the feedback stand-in

		tile(main, 18); // torch on, then off
		Camera camera = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// The camera is read by reflection from the MoreFragment; it stays null if no such
			// fragment is attached.
			if (f instanceof MoreFragment) camera = ReflectionHelpers.getField(f, "camera");
		}
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		tile(main, 18);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		// feedback needs the network
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tile(main, 13);
		// With no active network the tile only shows a toast, so the log count stays at the one
		// entry made earlier.
		assertEquals("请先连接网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowLog.getLogsForTag("FeedbackAPI").size());
	}

	@Test
	@Config(qualifiers = SMALL)
	public void stopwatchCountsHundredthsStopsAndResets() {
		MainTabActivity main = App.start();
		tile(main, 16);
		MiaoBiaoActivity watch = open();
		click(watch, "开始");
		App.pass(1230);
		click(watch, "停止");
		String shown = text(watch, R.id.tv_time); // hundredths: 1.23 s, give or take the tick in progress
		// Dropping the colon turns the shown time into hundredths, "01:23" into 123; the tolerance
		// of 1 covers the tick in progress.
		assertEquals(123, Integer.parseInt(shown.replace(":", "")), 1);
		App.pass(1000);
		// A further second leaves the display unchanged, so stopping really froze it.
		assertEquals(shown, text(watch, R.id.tv_time));
		click(watch, "复位");
		assertEquals("00:00", text(watch, R.id.tv_time));
	}

	@Test
	public void barometerLogShowsAltitudeHistoryClimbAndClears() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		// The sensor is added before App.start so that the app finds a pressure sensor when it
		// registers.
		shadowOf(sm).addSensor(barometer);
		// readings the map logged earlier on the walk: 100 m, 130 m, 120 m, 150 m
		long t = System.currentTimeMillis() - 4 * 3600_000L;
		// Four readings ten minutes apart, starting four hours ago; with the live reading they
		// make the five chart points.
		double[] alts = { 100, 130, 120, 150 };
		for (int i = 0; i < alts.length; i++) {
			AppContext.getInstances().getDaoSession().getQiyaInfoDao()
					.insert(new QiyaInfo(null, 1000f, alts[i], t + i * 600_000L, ""));
		}
		MainTabActivity main = App.start();
		// now the phone's barometer reads 1013.25 hPa (sea level): 0 m
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer)
				.setValues(new float[] { 1013.25f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		tile(main, 8);
		QiyaActivity qiya = open();
		App.settle(qiya); // the log loads as it opens, on a worker thread
		LineChartView chart = qiya.findViewById(R.id.ll_chart_0);
		assertEquals(5, chart.getLineChartData().getLines().get(0).getValues().size());
		qiya.onForwardClick(null);
		pick(qiya, "RESULT_POSITION", 0); // 继续刷新
		App.settle(qiya);
		assertEquals(5, chart.getLineChartData().getLines().get(0).getValues().size());
		// The climb counts only rises, so the 10 m drop between 130 and 120 takes nothing off.
		withText(qiya.findViewById(R.id.qiyainfo_0), "60"); // 累计爬升 30 + 30
		withText(qiya.findViewById(R.id.qiyainfo_1), "150"); // 最高海拔

		qiya.onForwardClick(null);
		pick(qiya, "RESULT_POSITION", 1); // 清空记录
		App.settle(qiya);
		assertEquals(0, chart.getLineChartData().getLines().get(0).getValues().size());
		assertEquals(0, AppContext.getInstances().getDaoSession().getQiyaInfoDao().count());
	}

	@Test
	public void sunAndMoonTimesForAChosenPlaceAndDate() {
		MainTabActivity main = App.start();
		tile(main, 9);
		RiyueActivity riyue = open();

		riyue.findViewById(R.id.ctrl_0).performClick();
		EditLonLatActivity place = open();
		String[] shanghai = { "121", "28", "0", "31", "14", "0" };
		int[] fields = { R.id.etEditTextInfo_lon_a, R.id.etEditTextInfo_lon_b, R.id.etEditTextInfo_lon_c,
				R.id.etEditTextInfo_lat_a, R.id.etEditTextInfo_lat_b, R.id.etEditTextInfo_lat_c };
		for (int i = 0; i < fields.length; i++) {
			((EditText) place.findViewById(fields[i])).setText(shanghai[i]);
		}
		((EditText) place.findViewById(fields[3])).setText("");
		click(place, "保存"); // no latitude: the editor says so and stays
		assertEquals(place.getString(R.string.zbsrcw), ShadowToast.getTextOfLatestToast());
		assertFalse(place.isFinishing());
		((EditText) place.findViewById(fields[3])).setText("31");
		click(place, "保存");
		answer(riyue, place);

		riyue.findViewById(R.id.ctrl_1).performClick();
		Activity date = open();
		// The picker is reached by layout position as the first child of the first child of the
		// content view.
		DatePicker picker = (DatePicker) ((ViewGroup) ((ViewGroup) date.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		// Months count from zero here, so 5 is June, which the screen shows as 2024-6-21.
		picker.updateDate(2024, 5, 21);
		click(date, "确定");
		answer(riyue, date);

		assertEquals("2024-6-21", text(riyue, R.id.tv_datetime));
		assertTrue(text(riyue, R.id.tv_lat).contains("31°14"));
		// almanac, Shanghai at midsummer: 04:50 and 19:01
		assertEquals(4 * 60 + 50, minutes(text(riyue, R.id.tv_suntime_0)), 3);
		assertEquals(19 * 60 + 1, minutes(text(riyue, R.id.tv_suntime_1)), 3);
		// the moon, a day before full: it set at 03:35 and rises at 18:38
		assertEquals(18 * 60 + 38, minutes(text(riyue, R.id.tv_moontime_0)), 3);
		assertEquals(3 * 60 + 35, minutes(text(riyue, R.id.tv_moontime_1)), 3);
	}

	@Test
	public void anchorAlarmSpeaksWhenThePositionDriftsOut() {
		MainTabActivity main = App.start();
		App.gpsFix(121.5, 31.25, 5, 0, 0, 5);
		tile(main, 11);
		PaomaoActivity paomao = open();
		paomao.findViewById(R.id.ctrl_0).performClick();
		Activity range = open();
		((EditText) range.findViewById(R.id.etEditTextInfo)).setText("50");
		click(range, "确定");
		answer(paomao, range);
		assertEquals("50.00 m", text(paomao, R.id.tv_range));
		// Arming takes the current fix as the anchor, so the fix set before the tile was opened is
		// the centre of the 50 m circle.
		paomao.findViewById(R.id.ctrl_1).performClick(); // arm: the anchor is here
		click(paomao, "返回");

		// the map matches the position once a second
		String alarm = main.getString(R.string.nylksddpmqy);
		BooleanSupplier spoken = () -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream()
				.anyMatch(l -> l.msg.equals(alarm));
		// A degree of longitude is about 111.3 km times cos 31.25°, roughly 0.855, so 0.0003° is
		// about 28.5 m.
		App.gpsFix(121.5003, 31.25, 5, 0, 0, 5); // ~28 m: inside
		assertFalse(within(2500, spoken));
		App.gpsFix(121.501, 31.25, 5, 0, 0, 5); // ~95 m: out
		assertTrue(within(5000, spoken));
		assertTrue(ShadowToast.showedToast(alarm));
	}

	/** A GPS fix stamped with the given satellite time (the phone's clock stays at today). */
	static void fixAt(long time, double lon, double lat) {
		// Uses the same LocationManager the app's GPSProvider listens to, so the simulated fix
		// reaches the app's own listener.
		LocationManager lm = ReflectionHelpers.getField(GPSProvider.getInstance(), "mlocManager");
		// Spaces fixes a second apart on the phone's clock, while setTime below carries the
		// satellite time that drives the day split.
		App.pass(1000);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setAltitude(20);
		l.setAccuracy(5);
		l.setTime(time);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		App.idle();
	}

	/** Settings, row "轨迹记录" (1) or "收藏夹" (2): the screen it opens. */
	static Activity settingsRow(MainTabActivity main, int row) {
		tile(main, 4);
		Activity settings = open();
		((AdapterView<?>) settings.findViewById(R.id.lv_setting)).performItemClick(null, row, row);
		return open();
	}

	static List<WayTrail> trails() {
		return AppContext.getInstances().getDaoSession().getWayTrailDao().queryBuilder().list();
	}

	@Test
	public void recordingLogsFixesAndSplitsTheTrackEachDayAndEvery30Days() {
		MainTabActivity main = App.start();
		App.gpsFix(121.5, 31.25, 20, 1, 90, 5);
		Activity set = settingsRow(main, 1);
		set.findViewById(R.id.navitrackset_2).performClick();
		pick(set, "RESULT_ITEM_ID", 1); // 每天
		click(set, "返回");
		main.findViewById(R.id.llBottomTabTab0).performClick();
		App.pass(500);
		main.findViewById(R.id.ibt_rec_begin).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		withText(d.getWindow().getDecorView(), "确定").performClick();
		App.idle();
		long day = 86_400_000L, now = System.currentTimeMillis();
		for (int i = 0; i < 6; i++) {
			// Six fixes ten seconds apart, so the last is at now + 50 s, which becomes the first
			// trail's end time and name.
			fixAt(now + i * 10_000L, 121.5 + i * 0.0002, 31.25);
		}
		WayTrail first = DBDataCenter.getInstance().wayTrailThis;
		assertEquals(6, DBDataCenter.getInstance().getTrackPointByWayTrail(first, null).size());
		fixAt(now + day, 121.51, 31.25); // the next day: today's track is ended at its last point
		assertEquals(2, trails().size());
		assertTrue(DBDataCenter.getInstance().wayTrailThis != first);
		assertEquals(now + 50_000L, (long) trails().get(0).getEndtime());
		assertEquals(SysUtils.getInstance().getTimeStr(now + 50_000L), trails().get(0).getName());

		set = settingsRow(main, 1);
		set.findViewById(R.id.navitrackset_2).performClick();
		pick(set, "RESULT_ITEM_ID", 2); // "每周": the code splits every 30 days
		click(set, "返回");
		WayTrail second = DBDataCenter.getInstance().wayTrailThis;
		for (int i = 1; i < 6; i++) {
			fixAt(now + day + i * 10_000L, 121.51 + i * 0.0002, 31.25);
		}
		assertTrue(DBDataCenter.getInstance().wayTrailThis == second); // a new day alone no longer splits
		// Thirty days and a minute after the first trail's start, which passes the 30-day split
		// that the single day before did not.
		fixAt(now + 30 * day + 60_000L, 121.52, 31.25);
		assertEquals(3, trails().size());
		assertTrue(DBDataCenter.getInstance().wayTrailThis != second);
	}

	@Test
	public void waypointsAreCollectedEveryTenMetresAsFixesComeIn() {
		MainTabActivity main = App.start();
		Activity poi = settingsRow(main, 2);
		poi.findViewById(R.id.llSetting_2).performClick(); // 自动采集 on
		poi.findViewById(R.id.navitrackset_0).performClick();
		pick(poi, "RESULT_ITEM_ID", 1); // 距离, every 10 m
		click(poi, "返回");
		// At 31.25° 0.0002° is about 19 m, so the fixes at 0, 19 and 38 m are each at least 10 m
		// from the last one collected, and the one at 24 m is not.
		double[] east = { 0, 0.0002, 0.00025, 0.0004 }; // 0, 19, 24 and 38 m: the third is 5 m on
		for (double e : east) {
			App.gpsFix(121.5 + e, 31.25, 20, 1, 90, 5);
		}
		List<WayPoint> auto = new ArrayList<>();
		for (WayPoint w : AppContext.getInstances().getDaoSession().getWayPointDao().loadAll()) {
			// Only names with the auto- prefix count, so other waypoints in the database are
			// ignored.
			if (w.getName().startsWith("auto-")) {
				auto.add(w);
			}
		}
		assertEquals(3, auto.size());
		// The third collected point is the 38 m fix, at 121.5004.
		assertEquals(121.5004, auto.get(2).getLL().GetLon(), 1e-6);
	}
}
