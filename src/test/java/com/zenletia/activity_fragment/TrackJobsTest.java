/*
 * Robolectric tests that drive the track screens through their views, much as a user would, and
 * check toasts, list rows, screen texts and stored rows. Helpers reach the screens (tracks, more,
 * row, saved), answer the windows a screen starts for a result (menu, type) and its confirm
 * dialogs (answer), and feed fake GPS fixes (walk, record). Tests then read results back from
 * views, shadows and the greenDAO session. The main and list fields carry the open screens from
 * one helper to the next, so tracks or saved must run before row, toMap or back(list, …). Before
 * and after each test, fresh resets the shared singletons.
 */
package com.zenletia.activity_fragment;

import static com.bhc.mapper.App.back;
import static com.bhc.mapper.App.open;
import static com.bhc.mapper.App.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.NavFrameSDK;
import com.dordero.activitys.AppContext;
import com.dordero.activitys.FreshDb;
import com.dordero.model.LonLat;
import com.dordero.naviframe.MapKit;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.greendao.TrackPointDao;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.model.NaviTrackSetInfo;
import com.zenletia.view.MultiMapView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Pattern;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zuo.biao.library.ui.SelectColorActivity;
import zuo.biao.library.ui.SelectLineModeActivity;

/** The track screens, reached from the More tab's track tile. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {
	/**
	 * Main tab screen, set by tracks and recordingSettings; more clicks its tabs and toMap returns
	 * to it.
	 */
	MainTabActivity main;
	/**
	 * Track list screen last opened by more; row, toMap and the back calls use it as the parent
	 * screen.
	 */
	NaviTrackActivity list;

	@Before
	public void setUp() {
		// Opens the database before the singletons are rebuilt, so each test starts from a freshly
		// opened store.
		FreshDb.open();
		fresh();
	}

	/** Singletons as a new process has them, so that nothing of one test reaches the next. */
	@After
	public void fresh() {
		// Replaces each class's static "instance" with a new object made by its own constructor,
		// so cached recordings or settings from the previous test are dropped.
		for (Class<?> c : new Class<?>[] { DBDataCenter.class, NaviTrackSetInfo.class, QiyaCenter.class })
			ReflectionHelpers.setStaticField(c, "instance", ReflectionHelpers.callConstructor(c));
		// Also clears the list's static sort order and the navigator's path flag, which outlive
		// the activities.
		NaviTrackActivity._order = 0;
		Start.getInstance().setHavePath(false);
	}

	/** The track settings' distance mode: a point every 10 m, however fast the fixes come. */
	static void byDistance() {
		// Commits synchronously, so the value is stored before the app is started and reads its
		// settings.
		RuntimeEnvironment.getApplication().getSharedPreferences("navitrackinfo", 0).edit()
				.putInt("navitrackset_mode", 1).commit();
	}

	/** Starts the app and opens the track list from the More tab. */
	NaviTrackActivity tracks() {
		main = App.start();
		return more();
	}

	/**
	 * Taps the fourth bottom tab, then the third tile of the More grid, and takes the track list
	 * the tap started; the time passes let the tab switch and the opening animation finish.
	 */
	NaviTrackActivity more() {
		main.findViewById(R.id.llBottomTabTab4).performClick();
		App.pass(1000);
		GridView g = main.findViewById(R.id.lvMoreGird);
		g.performItemClick(g.getChildAt(2), 2, 2);
		NaviTrackActivity a = open(main, NaviTrackActivity.class);
		App.pass(1000);
		settle(a);
		return list = a;
	}

	/** Answers the menu window the screen opened with the item showing label. */
	static void menu(Activity a, String label) {
		// The menu window was started for a result; its labels are in INTENT_ITEMS, and the reply
		// carries the label's index both as position and as item id.
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		List<String> items = Arrays.asList(r.intent.getStringArrayExtra("INTENT_ITEMS"));
		// Fails, showing the offered labels, when label is not among them.
		assertTrue(items + "", items.contains(label));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_POSITION",
				items.indexOf(label)).putExtra("RESULT_ITEM_ID", items.indexOf(label)));
		settle(a);
	}

	/** Types value into the text window the screen opened; returns what the window offered. */
	static String type(Activity a, String value) {
		// Replies with value as the typed text; the returned INTENT_VALUE is the text the window
		// was started with, e.g. the old name when renaming.
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_VALUE", value));
		settle(a);
		return r.intent.getStringExtra("INTENT_VALUE");
	}

	/** Clicks the button of the dialog now shown, which must say message. */
	static void answer(String message, String button) {
		// Uses the most recently created dialog, which must still be showing; the message is
		// matched by exact text, and App.idle then runs what the button posted.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View root = d.getWindow().getDecorView();
		assertNotNull(message, text(root, message));
		text(root, button).performClick();
		App.idle();
	}

	static View text(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches a case-insensitive substring, so the loop keeps only the first
		// view whose text equals text exactly, or returns null.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) if (((TextView) v).getText().toString().equals(text)) return v;
		return null;
	}

	static void click(Activity a, String text) {
		// Waits 600 ms first, so a tap is not dropped as a repeat of the one just before.
		App.pass(600);
		View v = text(a.getWindow().getDecorView(), text);
		assertNotNull("no " + text, v);
		while (!v.isClickable()) v = (View) v.getParent(); // a tap lands on what takes it
		v.performClick();
		settle(a);
	}

	static boolean toast(Activity a, int id) {
		return ShadowToast.showedToast(a.getString(id));
	}

	/** n fixes walking east from lon, 0.001° (about 95 m) apart, climbing 5 m each. */
	static void walk(double lon, int n) {
		// At latitude 31.23 a degree of longitude is about 95.2 km, so 0.001° is about 95 m.
		// Altitudes run 10, 15, 20 …; with a 2.5 m/s speed (9 km/h) and heading 90.
		for (int i = 0; i < n; i++) App.gpsFix(lon + i * 0.001, 31.23, 10 + 5 * i, 2.5f, 90, 5);
	}

	/** Starts recording on the list screen and walks n fixes. */
	static void record(NaviTrackActivity a, double lon, int n) {
		App.pass(600);
		// The control button starts recording once its confirm dialog is accepted; fixes walked
		// after that are recorded.
		a.findViewById(R.id.layout_ctrl).performClick();
		answer(a.getString(R.string.qdkqxhj), "确定");
		walk(lon, n);
	}

	static void save(NaviTrackActivity a, String name) {
		click(a, "保存");
		answer(a.getString(R.string.qdbcdqhj), "确定");
		type(a, name);
		// The save runs asynchronously, so settle repeats, at most 100 times, until the saved
		// toast shows; the assertion then fails if it never did.
		for (int i = 0; i < 100 && !toast(a, R.string.hjybc); i++) settle(a);
		assertTrue(toast(a, R.string.hjybc));
	}

	static List<String> rows(NaviTrackActivity a) {
		ListView lv = a.findViewById(R.id.lv_navitrack);
		// Makes the adapter build its row views, so getChildAt finds each row.
		shadowOf(lv).populateItems();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++)
			names.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_navitrackname)).getText().toString());
		return names;
	}

	static long points(long trail) {
		// Counts the stored points whose waytrail id is trail, whether the trail is the live
		// recording or a saved track.
		return AppContext.getInstances().getDaoSession().getTrackPointDao().queryBuilder()
				.where(TrackPointDao.Properties.Waytrail_id.eq(trail)).count();
	}

	static WayTrail recording() {
		// The trail currently being recorded; after a save it is a new trail with a new id.
		return DBDataCenter.getInstance().wayTrailThis;
	}

	static int icon(NaviTrackActivity a) {
		// The control icon tells the state: btn_stop while recording, btn_rec11 when paused.
		return shadowOf(((ImageView) a.findViewById(R.id.iv_ctrl)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startPauseAndResumeRecording() {
		NaviTrackActivity a = tracks();
		// With no recording running, save only shows the nothing-recorded toast.
		click(a, "保存"); // nothing is being recorded yet
		assertTrue(toast(a, R.string.dqmyjlhj));

		a.findViewById(R.id.layout_ctrl).performClick();
		answer(a.getString(R.string.qdkqxhj), "确定");
		assertEquals(R.drawable.btn_stop, icon(a));
		long id = recording().getId();
		App.gpsFix(121.47, 31.23, 10, 1.5f, 90, 5);
		LockSupport.parkNanos(1_100_000_000L); // points are kept once a second
		App.gpsFix(121.471, 31.23, 12, 1.5f, 90, 5);
		assertEquals(2, points(id));

		App.pass(600);
		a.findViewById(R.id.layout_ctrl).performClick();
		answer(a.getString(R.string.qdztjlhj), "确定");
		// A fix while paused adds no point, so the count stays 2.
		assertTrue(recording().getIsPause());
		assertEquals(R.drawable.btn_rec11, icon(a));
		App.gpsFix(121.472, 31.23, 14, 1.5f, 90, 5);
		assertEquals(2, points(id));

		App.pass(600);
		a.findViewById(R.id.layout_ctrl).performClick();
		answer(a.getString(R.string.qdhfjlhj), "确定");
		LockSupport.parkNanos(1_100_000_000L);
		App.gpsFix(121.473, 31.23, 16, 1.5f, 90, 5);
		assertEquals(3, points(id));
		// Resuming keeps adding to the same trail rather than starting a new one.
		assertEquals(id, (long) recording().getId());
		App.pass(1000);
		// Checks the elapsed time is under ten seconds and a distance in metres follows.
		assertTrue(((TextView) a.findViewById(R.id.tv_timedistance)).getText().toString().matches("00:00:0\\d \\d+ m"));
	}

	@Test
	public void saveTheRecordingUnderAName() {
		byDistance();
		NaviTrackActivity a = tracks();
		record(a, 121.47, 3);
		// Three fixes are fewer than a save needs, so it gives the too-few-points toast and the
		// recording goes on under the same id.
		click(a, "保存"); // too few points
		answer(a.getString(R.string.qdbcdqhj), "确定");
		assertTrue(toast(a, R.string.tsavetrack));
		long first = recording().getId();
		// Continues from 121.473, 0.001° after the last fix, so the spacing stays about 95 m and 3
		// + 4 = 7 points are stored.
		walk(121.473, 4);
		save(a, "晨跑");
		assertEquals(Collections.singletonList("晨跑"), rows(a));
		assertEquals(7, points(first));
		assertNotEquals(first, (long) recording().getId()); // a new recording goes on
	}

	@Test
	public void clearTheRecordingsPoints() {
		byDistance();
		NaviTrackActivity a = tracks();
		record(a, 121.47, 4);
		long id = recording().getId();
		assertEquals(4, points(id));
		click(a, "清空");
		answer(a.getString(R.string.qdqkdqhj), "确定");
		assertTrue(toast(a, R.string.dqhjyqk));
		assertEquals(0, points(id));
		assertTrue(((TextView) a.findViewById(R.id.tv_timedistance)).getText().toString().endsWith(" 0 m"));
	}

	@Test
	public void browseSortSearchAndShowSavedTracks() {
		byDistance();
		NaviTrackActivity a = tracks();
		// Tracks of 8, 5 and 6 fixes, so about 666 m, 381 m and 476 m (7, 4 and 5 gaps of about
		// 95.2 m). New tracks are listed after older ones, name order sorts them by first letter
		// a, b, c, and distance order puts the shortest first.
		record(a, 121.47, 8);
		save(a, "b长线");
		walk(121.40, 5);
		save(a, "c短线");
		walk(121.30, 6);
		save(a, "a中线");
		assertEquals(Arrays.asList("b长线", "c短线", "a中线"), rows(a));
		click(a, "菜单");
		menu(a, "按名称排序");
		assertEquals(Arrays.asList("a中线", "b长线", "c短线"), rows(a));
		click(a, "菜单");
		menu(a, "按距离排序");
		assertEquals(Arrays.asList("c短线", "a中线", "b长线"), rows(a));
		click(a, "菜单");
		menu(a, "按关键字查找");
		// The keyword filter keeps only names containing the typed text.
		type(a, "短");
		assertEquals(Collections.singletonList("c短线"), rows(a));

		ListView lv = a.findViewById(R.id.lv_navitrack);
		// The row's picture toggles whether the track is shown on the map; it starts shown, so one
		// tap stores isshow false.
		lv.getChildAt(0).findViewById(R.id.iv_pic).performClick();
		assertFalse(stored("c短线").getIsshow());
	}

	@Test
	public void deleteSelectedOrAllTracks() {
		byDistance();
		NaviTrackActivity a = tracks();
		click(a, "菜单");
		menu(a, "删除航迹");
		// With no saved track, the delete menu item only gives the nothing-to-delete toast.
		assertTrue(toast(a, R.string.tnotrackdelete)); // nothing to delete yet
		record(a, 121.47, 5);
		save(a, "一");
		walk(121.40, 5);
		save(a, "二");
		walk(121.30, 5);
		save(a, "三");
		click(a, "菜单");
		menu(a, "删除航迹");
		ListView lv = a.findViewById(R.id.lv_navitrack);
		// In delete mode a row tap selects it; here the second row, "二", is removed.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		click(a, "删除");
		answer(a.getString(R.string.qdscxzdhj), "确定");
		settle(a);
		assertEquals(Arrays.asList("一", "三"), rows(a));
		click(a, "菜单");
		menu(a, "清空航迹");
		answer(a.getString(R.string.qdqkqbhj), "确定");
		settle(a);
		assertEquals(0, rows(a).size());
		// Clearing all saved tracks leaves the running recording's trail row in place.
		assertNotNull(AppContext.getInstances().getDaoSession().getWayTrailDao().load(recording().getId())); // kept
	}

	/** Records n fixes, saves them as a track under name and opens it from the list. */
	NaviTrackTabActivity saved(String name, int n) {
		// Distance mode keeps one point per fix here, since the fixes are about 95 m apart; the
		// new track is the first row and is opened.
		byDistance();
		list = tracks();
		record(list, 121.47, n);
		save(list, name);
		return row(0);
	}

	NaviTrackTabActivity row(int i) {
		ListView lv = list.findViewById(R.id.lv_navitrack);
		// Builds the row views, waits out the tap interval, taps row i and returns the track
		// screen that the tap started.
		shadowOf(lv).populateItems();
		App.pass(600);
		lv.performItemClick(lv.getChildAt(i), i, i);
		settle(list);
		return open(list, NaviTrackTabActivity.class);
	}

	/** The title bar's menu button of the track screen. */
	static void menuButton(Activity a) {
		// Searches breadth-first from the decor view and clicks the first image view with a click
		// listener, which must be the title bar's menu button.
		List<View> all = new ArrayList<>();
		all.add(a.getWindow().getDecorView());
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v instanceof ImageView && v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++)
				all.add(((ViewGroup) v).getChildAt(j));
		}
		fail("no menu button");
	}

	/** What a statistics cell shows: its title, value and unit. */
	static String cell(View root, int id) {
		// Joins the shown texts under id in breadth-first order, e.g. "总距离 476 m" for title, value
		// and unit.
		return String.join(" ", texts(root.findViewById(id)));
	}

	static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		List<View> all = new ArrayList<>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			// Hidden views and empty texts are skipped, so only what the user would read is
			// joined.
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
			for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++)
				all.add(((ViewGroup) v).getChildAt(j));
		}
		return out;
	}

	static void tab(NaviTrackTabActivity t, String name) {
		click(t, name);
		// Waits one second after switching tabs, then settles, so the new tab's content has been
		// laid out.
		App.pass(1000);
		settle(t);
	}

	static WayTrail stored(String name) {
		// Loads every stored trail and returns the first with this exact name, or null when none
		// is left.
		return AppContext.getInstances().getDaoSession().getWayTrailDao().queryBuilder().list().stream()
				.filter(w -> w.getName().equals(name)).findFirst().orElse(null);
	}

	@Test
	public void trackStatistics() {
		View v = saved("山路", 6).getWindow().getDecorView();
		// Six fixes give five gaps of about 95.2 m, 476 m in all. Altitudes 10 to 35 m rise 5 m a
		// step: 25 m of climb and none of descent.
		assertEquals("总距离 476 m", cell(v, R.id.navitrackinfoitem_2));
		assertEquals("点数 6 个", cell(v, R.id.navitrackinfoitem_4));
		assertEquals("总爬升距离 25.00 m", cell(v, R.id.navitrackinfoitem_6));
		assertEquals("总下降距离 0.00 m", cell(v, R.id.navitrackinfoitem_7));
		assertEquals("最低高度 10.00 m", cell(v, R.id.navitrackinfoitem_8));
		assertEquals("最高高度 35.00 m", cell(v, R.id.navitrackinfoitem_9));
	}

	@Test
	public void colourLineStyleAndVisibility() {
		NaviTrackTabActivity t = saved("河边", 5);
		// The first control hides the track on the map: the toast says so and the row's text
		// changes to the hidden label.
		t.findViewById(R.id.navitrackinfo_ctrl_0).performClick();
		assertTrue(toast(t, R.string.hjygbdtxs));
		assertEquals(t.getString(R.string.ygb), ((TextView) t.findViewById(R.id.tvTripItemContent)).getText().toString());
		t.findViewById(R.id.navitrackinfo_ctrl_1).performClick();
		Activity colours = open(t, SelectColorActivity.class);
		ListView lv = colours.findViewById(R.id.lvColor);
		shadowOf(lv).populateItems();
		assertEquals(5, lv.getCount());
		// Picks the fourth of five colours, stored as colorstyle 3; below, the third of six line
		// styles is stored as pathstyle 2.
		lv.performItemClick(lv.getChildAt(3), 3, 3);
		back(t, colours);
		t.findViewById(R.id.navitrackinfo_ctrl_2).performClick();
		Activity styles = open(t, SelectLineModeActivity.class);
		lv = styles.findViewById(R.id.lvLine);
		shadowOf(lv).populateItems();
		assertEquals(6, lv.getCount());
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		back(t, styles);
		click(t, "返回");
		back(list, t);
		WayTrail w = stored("河边");
		assertEquals(3, w.getColorstyle());
		assertEquals(2, w.getPathstyle());
		assertFalse(w.getIsshow());
	}

	@Test
	public void trackOnTheMapStepByStep() {
		NaviTrackTabActivity t = saved("溪谷", 8);
		tab(t, "地图");
		MultiMapView map = t.findViewById(R.id.id_multimap);
		// Zooming in and back out must bring the scale text back to where it began.
		String before = map.getScaleString();
		click(t, "+");
		assertNotEquals(before, map.getScaleString());
		click(t, "-");
		assertEquals(before, map.getScaleString());
		click(t, "下一段");
		// Eight fixes run 121.470 to 121.477. The first step centres 121.475; the next stops on
		// the last point, 121.477, and disables next; two steps back reach 121.470 and disable
		// previous.
		double lon5 = map.getMapCenter().GetLon();
		click(t, "下一段"); // past the end: the last point
		assertFalse(t.findViewById(R.id.btn_navitrackmap_next).isEnabled());
		assertEquals(0.002, map.getMapCenter().GetLon() - lon5, 1e-4);
		click(t, "上一段");
		click(t, "上一段");
		assertFalse(t.findViewById(R.id.btn_navitrackmap_pre).isEnabled());
		assertEquals(0.005, lon5 - map.getMapCenter().GetLon(), 1e-4);
	}

	@Test
	public void elevationAndSpeedProfile() {
		NaviTrackTabActivity t = saved("坡道", 6);
		tab(t, "图表");
		View v = t.getWindow().getDecorView();
		// The chart tab's cells start with the track's totals: 476 m and the 35 m of the last fix.
		assertEquals("总距离 476 m", cell(v, R.id.navitrackinfo_0));
		assertEquals("海拔 35 m", cell(v, R.id.navitrackinfo_1));
		LineChartView chart = t.findViewById(R.id.ll_chart_1);
		// Six points give five values on each of the two lines.
		assertEquals(5, chart.getLineChartData().getLines().get(0).getValues().size());
		assertEquals(5, chart.getLineChartData().getLines().get(1).getValues().size());
		PointValue p = chart.getLineChartData().getLines().get(0).getValues().get(1);
		// Converts the second value's chart coordinates to screen pixels, so the tap lands on that
		// point.
		float x = chart.getChartComputator().computeRawX(p.getX()), y = chart.getChartComputator().computeRawY(p.getY());
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The tapped point shows 2.5 m/s × 3.6 = 9.0 km/h and 20 m, the altitude of the third fix
		// (10 + 5 × 2).
		assertEquals("速度 9.0 km/h", cell(v, R.id.navitrackinfo_0));
		assertEquals("海拔 20 m", cell(v, R.id.navitrackinfo_1));
	}

	@Test
	public void renameAndDeleteATrack() {
		NaviTrackTabActivity t = saved("旧名", 5);
		menuButton(t);
		menu(t, "修改名称");
		assertEquals("旧名", type(t, "新名"));
		assertTrue(ShadowToast.showedToast(t.getString(R.string.hjmcyxgw) + "新名"));
		click(t, "返回");
		back(list, t);
		assertEquals(Collections.singletonList("新名"), rows(list));
		t = row(0);
		menuButton(t);
		menu(t, "删除航迹");
		// Cancel keeps the track, so the menu and confirm are repeated and confirmed.
		answer(t.getString(R.string.qdscchj), "取消");
		menuButton(t);
		menu(t, "删除航迹");
		answer(t.getString(R.string.qdscchj), "确定");
		back(list, t);
		assertEquals(0, rows(list).size());
		assertNull(stored("新名"));
	}

	static void near(double lon, double lat, NavFrameSDK.CLonLat p) {
		// Map positions are held in GCJ-02, so the expected WGS-84 fix is converted first and
		// compared within 1e-6°.
		LonLat g = Utils.wgs84togcj02(lon, lat);
		assertEquals(g.GetLon(), p.lon, 1e-6);
		assertEquals(g.GetLat(), p.lat, 1e-6);
	}

	/** The track screen closed with 106: the list passes it up and the map tab takes the track. */
	void toMap(NaviTrackTabActivity t) {
		// Result code 106 goes from the track screen to the list and from the list to the main
		// screen, which then shows its first tab and has a navigation path set.
		assertEquals(106, shadowOf(t).getResultCode());
		back(list, t);
		assertEquals(106, shadowOf(list).getResultCode());
		back(main, list);
		App.pass(1000);
		assertEquals(main.getResources().getStringArray(R.array.tab_names)[0],
				((TextView) main.findViewById(R.id.tvBaseTitle)).getText().toString());
		assertTrue(Start.getInstance().isHavePath());
	}

	@Test
	public void navigateAlongATrackAndReversed() {
		NaviTrackTabActivity t = saved("回程", 6);
		click(t, "返回");
		back(list, t);
		// The new recording has no points yet, so its track navigation only shows a toast.
		click(list, "当前航迹"); // the new recording has no points yet
		t = open(list, NaviTrackTabActivity.class);
		menuButton(t);
		menu(t, "航迹导航");
		assertTrue(toast(t, R.string.navitrackmap_navi));
		click(t, "返回");
		back(list, t);

		t = row(0);
		tab(t, "地图");
		// Navigation from the map tab: the destination is the last fix, 121.475, and the start is
		// the first, 121.47; reverse navigation swaps them.
		click(t, "返航");
		toMap(t);
		MapKit kit = Start.getInstance().MapKit();
		near(121.475, 31.23, kit.mNavDest[0].pos);
		near(121.47, 31.23, kit.mNavStart.pos);

		// more reopens the list from the main screen, which toMap has left on its first tab.
		more();
		t = row(0);
		menuButton(t);
		menu(t, "反向导航");
		answer(t.getString(R.string.qdzzdqhjdhrhachjdh), "确定");
		toMap(t);
		near(121.47, 31.23, kit.mNavDest[0].pos);
		near(121.475, 31.23, kit.mNavStart.pos);
	}

	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (IOException e) {
			// A read error fails the test rather than the caller having to handle it.
			throw new AssertionError(e);
		}
	}

	static int count(String s, String part) {
		// The -1 limit keeps trailing empty pieces, so pieces minus one counts matches, e.g.
		// "x<trkpt <trkpt " splits into three pieces, two matches.
		return s.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void exportATrackToGpx() {
		NaviTrackTabActivity t = saved("湖畔", 6);
		menuButton(t);
		menu(t, "导出为GPX");
		settle(t);
		// The export dialog's first shown text is its message and the second is the written file's
		// path.
		List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(t.getString(R.string.daochu_cwd), shown.get(0));
		String gpx = read(new File(shown.get(1)));
		assertTrue(gpx.contains("<name>湖畔</name>"));
		assertEquals(6, count(gpx, "<trkpt "));
	}

	@Test
	public void exportATrackToShp() {
		NaviTrackTabActivity t = saved("林道", 6);
		menuButton(t);
		menu(t, "导出为SHP");
		settle(t);
		String m = ShadowToast.getTextOfLatestToast();
		assertTrue(m, m.startsWith("SHP："));
		// The toast's text after the four-character prefix is a folder; exactly one file in it
		// ends in "_trk.shp".
		File[] shp = new File(m.substring(4)).listFiles((f, n) -> n.endsWith("_trk.shp"));
		assertEquals(1, shp.length);
		// Shapefile sizes: a 100-byte file header, an 8-byte record header, 48 bytes of polyline
		// fields (type, box, counts, one part index) and 16 bytes per point.
		assertEquals(100 + 8 + 48 + 16 * 6, shp[0].length()); // one line of 6 points
	}

	@Test
	public void shareATrackAsGpx() {
		NaviTrackTabActivity t = saved("海岸", 6);
		menuButton(t);
		menu(t, "分享");
		settle(t);
		Intent share = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		// The first shared stream is the GPX file, read back from its path.
		ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		String gpx = read(new File(files.get(0).getPath()));
		assertTrue(gpx.contains("<name>海岸</name>"));
		assertEquals(6, count(gpx, "<trkpt "));
	}

	@Test
	public void recordingSettings() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// A pressure sensor added before the app starts lets it register a listener; 1013.25 hPa
		// is standard sea-level pressure.
		Sensor baro = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(sm).addSensor(baro);
		main = App.start();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(baro)
				.setValues(new float[] { 1013.25f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		click(more(), "菜单");
		menu(list, "航迹设置");
		NaviTrackSettingActivity s = open(list, NaviTrackSettingActivity.class);
		s.findViewById(R.id.navitrackset_0).performClick();
		menu(s, "自动");
		// In automatic mode the interval item is refused with a toast.
		s.findViewById(R.id.navitrackset_1).performClick(); // automatic mode takes no interval
		assertTrue(toast(s, R.string.zdwxszjljg));
		s.findViewById(R.id.navitrackset_0).performClick();
		menu(s, "距离");
		s.findViewById(R.id.navitrackset_1).performClick();
		menu(s, "20米");
		s.findViewById(R.id.navitrackset_2).performClick();
		menu(s, "每天");
		s.findViewById(R.id.navitrackset_3).performClick();
		s.findViewById(R.id.navitrackset_4).performClick();
		// The number window is offered 30.0 before 50 is typed in.
		assertEquals(30.0, shadowOf(s).peekNextStartedActivityForResult().intent.getDoubleExtra("INTENT_NUMBER_D", 0), 0);
		type(s, "50");
		s.findViewById(R.id.navitrackset_5).performClick();
		View v = s.getWindow().getDecorView();
		// Each chosen value is shown on the settings screen, and the switch shows as on.
		for (String shown : new String[] { "距离", "20米", "每天", "50.00 m" }) assertNotNull(shown, text(v, shown));
		assertEquals(R.drawable.swith_open, shadowOf(((ImageView) s.findViewById(R.id.iv_swith)).getDrawable()).getCreatedFromResId());
		click(s, "返回");
		back(list, s);
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("navitrackinfo", 0);
		// Leaving the screen stores the choices, so the later recording uses them.
		assertEquals(1, p.getInt("navitrackset_mode", -1));
		assertEquals(3, p.getInt("navitrackset_interval_d", -1));
		assertEquals(1, p.getInt("navitrackset_auto", -1));
		assertEquals("50.0", p.getString("navitrackset_phfz_str", ""));
		assertFalse(p.getBoolean("saveendclear", true));
		record(list, 121.47, 1); // GPS says 10 m, the barometer 0 m: the point takes the barometer's
		assertEquals(0, AppContext.getInstances().getDaoSession().getTrackPointDao().loadAll().get(0).getAltitude(), 0.5);
	}

	@Test
	public void downloadTheMapAlongATrack() throws Exception {
		try (DownloadMapJobsTest.Tiles tiles = new DownloadMapJobsTest.Tiles()) {
			NaviTrackTabActivity t = saved("沿途", 6);
			menuButton(t);
			menu(t, "下载沿途地图");
			DownloadMapActivity d = open(t, DownloadMapActivity.class);
			DownloadMapJobsTest.frame(d);
			// The map centres on the track's middle, (121.47 + 121.475) / 2 = 121.4725, at a zoom
			// level suited to its 476 m length.
			assertEquals(121.4725, d.mMultiMapView.getMapCenter().GetLon(), 1e-5); // the track's middle
			assertEquals(16, d.mMultiMapView.mMapViewOnline.getZoomLevel()); // 476 m long
			DownloadMapJobsTest.download(d, "沿途", 16, 17);
			// Downloads levels 16 and 17 by name and checks the tiles served for them were stored.
			DownloadMapJobsTest.stored(tiles, "沿途", 16, 17, d.mMeasurelist, false);
		}
	}
}
