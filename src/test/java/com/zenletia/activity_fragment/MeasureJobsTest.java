package com.zenletia.activity_fragment;

import static com.bhc.mapper.App.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.activitys.FreshDb;
import com.dordero.model.LonLat;
import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.dbmodel.MeasurePoint;
import com.zenletia.database.manager.MeasureCenter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import zuo.biao.library.ui.BottomMenuWindow;
import zuo.biao.library.ui.EditTextInfoActivity;
import zuo.biao.library.ui.TopMenuWindow;

/**
 * The measuring screens from the More tab's measure tile. Hand-worked figures for the rectangle
 * W..E = 121.470..121.472 E, S..N = 31.230..31.231 N on the WGS-84 ellipsoid (a = 6378137,
 * e² = 0.00669438) at φ = 31.2305°: M = a(1-e²)/(1-e²sin²φ)^1.5 = 6352580 m, N = a/√(1-e²sin²φ) =
 * 6383884 m; north-south side M·0.001·π/180 = 110.87 m, east-west side N·cosφ·0.002·π/180 = 190.55 m;
 * perimeter 2(110.87 + 190.55) = 602.84 m, area 110.87 · 190.55 = 21127 m². The app works on spheres,
 * which differ from the ellipsoid here by less than 0.4 %, so figures are checked to 0.5 %.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureJobsTest {
	static final double W = 121.470, E = 121.472, S = 31.230, N = 31.231;
	static final double NS = 110.87, EW = 190.55, PERIMETER = 602.84, AREA = 21127;

	MainTabActivity main;
	final Map<Activity, Object[]> callers = new HashMap<>();

	@Before
	public void setUp() {
		FreshDb.open();
		MeasureCenter.getInstance().measureRT = null;
		MeasureCenter.getInstance().measureEdit = null;
		MeasureCenter.getInstance().doQueryMeasure();
		main = App.start();
	}

	/** Length by walking (type 0): fixes at three corners, 190.55 + 110.87 = 301.42 m; one fix is not enough. */
	@Test
	public void walkALength() {
		MeasureActivity list = openList();
		tap(list, "新建测量");
		pick(0);
		back(list);
		walk(W, S);
		main.findViewById(R.id.btn_realtimearea_close).performClick();
		assertEquals(main.getString(R.string.celiang_toast_0), ShadowToast.getTextOfLatestToast());

		list = openList();
		tap(list, "新建测量");
		pick(0);
		back(list);
		walk(W, S, E, S, E, N);
		main.findViewById(R.id.btn_realtimearea_close).performClick();
		answer(main, EditTextInfoActivity.class, new Intent().putExtra("RESULT_VALUE", "东南角"));
		MeasureInfoActivity info = openPlain(main, MeasureInfoActivity.class);
		assertEquals("东南角", text(info, R.id.tv_name));
		assertEquals(EW + NS, number(info, R.id.msinfoview_0), (EW + NS) * 0.005 + 1);
		assertEquals(3, number(info, R.id.msinfoview_1), 0);
		assertEquals(View.GONE, info.findViewById(R.id.ctrl_area).getVisibility());
		assertEquals(EW + NS, MeasureCenter.getInstance().getMeasureList().get(0).getLength(), (EW + NS) * 0.005);
	}

	/** Area on the map (add item 1): a point at each corner located by GPS; fewer than two points is refused. */
	@Test
	public void measureAnAreaOnTheMap() {
		MeasureActivity list = openList();
		tap(list, "新建测量");
		pick(1);
		MeasureMapActivity map = open(list, MeasureMapActivity.class);
		App.gpsFix(W, S, 5, 1, 0, 5);
		map.findViewById(R.id.btnlocal).performClick();
		map.findViewById(R.id.btn_measure_addone).performClick();
		map.findViewById(R.id.btn_measure_save).performClick();
		assertEquals(map.getString(R.string.cldsylgdbbcccl), ShadowToast.getTextOfLatestToast());
		assertTrue(map.isFinishing());
		back(map);
		assertEquals(0, MeasureCenter.getInstance().getMeasureList().size());

		tap(list, "新建测量");
		pick(1);
		map = open(list, MeasureMapActivity.class);
		double[][] corners = { { W, S }, { E, S }, { E, N }, { W, N } };
		for (double[] c : corners) {
			App.gpsFix(c[0], c[1], 5, 1, 0, 5);
			map.findViewById(R.id.btnlocal).performClick();
			map.findViewById(R.id.btn_measure_addone).performClick();
		}
		assertEquals("4 个", text(map, R.id.tv_measure_num));
		double[] shown = numbers(text(map, R.id.tv_measure_info));
		assertEquals(PERIMETER, shown[0], PERIMETER * 0.005 + 1);
		assertEquals(AREA, shown[1], AREA * 0.005);
		map.findViewById(R.id.btn_measure_save).performClick();
		back(map);
		until(() -> ((ListView) list.findViewById(R.id.lvMeasure)).getCount() == 1);
		Measure m = MeasureCenter.getInstance().getMeasureList().get(0);
		assertEquals(PERIMETER, m.getPerimeter(), PERIMETER * 0.005);
		assertEquals(AREA, m.getArea(), AREA * 0.005);
	}

	/**
	 * Areas by walking: a plain area (type 2) left running is saved when the next one starts; a slope
	 * area (type 4, 60°: the slope is 1/cos 60° = 2 times the plan area) and a strip 10 m wide along
	 * the south side (type 3: 190.55 m · 10 m = 1905.5 m²). A slope of 90° is refused.
	 */
	@Test
	public void walkAreasPlainSlopeAndStrip() {
		MeasureActivity list = openList();
		tap(list, "新建测量");
		pick(2);
		back(list);
		walk(W, S, E, S, E, N, W, N);

		list = openList();
		tap(list, "新建测量");
		pick(4);
		press("确定"); // 是否保存正在进行的实时测量？
		answer(list, EditTextInfoActivity.class, new Intent().putExtra("RESULT_VALUE", "矩形"));
		EditNumberActivity slope = open(list, EditNumberActivity.class);
		((TextView) slope.findViewById(R.id.etEditTextInfo)).setText("90");
		tap(slope, "确定");
		assertEquals(slope.getString(R.string.pdjydylxyjsd), ShadowToast.getTextOfLatestToast());
		((TextView) slope.findViewById(R.id.etEditTextInfo)).setText("60");
		tap(slope, "确定");
		back(slope);
		back(list);
		walk(W, S, E, S, E, N, W, N);
		main.findViewById(R.id.btn_realtimearea_close).performClick();
		answer(main, EditTextInfoActivity.class, new Intent().putExtra("RESULT_VALUE", "坡地"));
		MeasureInfoActivity info = openPlain(main, MeasureInfoActivity.class);
		assertEquals("[坡面测量]\n坡地", text(info, R.id.tv_name));
		assertEquals(2 * AREA, number(info, R.id.msinfoview_3), 2 * AREA * 0.005);
		assertEquals(PERIMETER, number(info, R.id.msinfoview_2), PERIMETER * 0.005);

		list = openList();
		tap(list, "新建测量");
		pick(3);
		answer(list, EditNumberActivity.class, new Intent().putExtra("RESULT_VALUE", "10"));
		back(list);
		walk(W, S, E, S);
		main.findViewById(R.id.btn_realtimearea_close).performClick();
		answer(main, EditTextInfoActivity.class, new Intent().putExtra("RESULT_VALUE", "南边"));
		info = openPlain(main, MeasureInfoActivity.class);
		assertEquals("[带宽面积测量]\n南边", text(info, R.id.tv_name));
		assertEquals(EW * 10, number(info, R.id.msinfoview_3), EW * 10 * 0.005);

		List<Measure> saved = MeasureCenter.getInstance().getMeasureList();
		assertEquals(3, saved.size());
		assertEquals("矩形", saved.get(0).getName());
		assertEquals(AREA, saved.get(0).getArea(), AREA * 0.005);
	}

	/**
	 * The list: rename a record, open a length on the map and lengthen it by the east side
	 * (190.55 + 110.87 = 301.42 m), delete the checked one, clear all; deleting from an empty list is refused.
	 */
	@Test
	public void manageSavedMeasurements() {
		seed("甲", 0, W, S, E, S);
		seed("乙", 0, W, N, E, N);
		seed("丙", 1, W, S, E, S, E, N);
		MeasureActivity list = openList();
		ListView lv = list.findViewById(R.id.lvMeasure);
		assertEquals(3, lv.getCount());

		tapRow(lv, 0);
		pick(0); // 重命名
		answer(list, EditTextInfoActivity.class, new Intent().putExtra("RESULT_VALUE", "南线"));
		until(() -> "南线".equals(row(lv, 0, R.id.tv_name)));

		tapRow(lv, 0);
		pick(1); // 在地图上查看
		MeasureMapActivity map = open(list, MeasureMapActivity.class);
		assertEquals(EW, numbers(text(map, R.id.tv_measure_info))[0], EW * 0.005 + 1);
		App.gpsFix(E, N, 5, 1, 0, 5);
		map.findViewById(R.id.btnlocal).performClick();
		map.findViewById(R.id.btn_measure_addone).performClick();
		assertEquals(EW + NS, numbers(text(map, R.id.tv_measure_info))[0], (EW + NS) * 0.005 + 1);
		map.findViewById(R.id.btn_measure_save).performClick();
		back(map);
		until(() -> row(lv, 0, R.id.tv_distance).startsWith("301"));

		tap(list, "菜单");
		answer(list, TopMenuWindow.class, new Intent().putExtra("RESULT_POSITION", 0)); // 删除测量
		tapRow(lv, 2);
		assertEquals(list.getString(R.string.delete), text(list, R.id.bt_do));
		list.findViewById(R.id.bt_do).performClick();
		press("确定");
		until(() -> lv.getCount() == 2);
		assertEquals("乙", row(lv, 1, R.id.tv_name));

		tap(list, "菜单");
		answer(list, TopMenuWindow.class, new Intent().putExtra("RESULT_POSITION", 1)); // 清空测量
		press("确定");
		until(() -> lv.getCount() == 0);
		assertEquals(0, MeasureCenter.getInstance().getMeasurePointListByMeasureId(1L).size());

		tap(list, "菜单");
		answer(list, TopMenuWindow.class, new Intent().putExtra("RESULT_POSITION", 0));
		assertEquals(list.getString(R.string.tnotrackdelete), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Area type, width and slope (MeasureSettingActivity, whose only way in, tv_setting, the map screen
	 * keeps hidden): a 10 m strip along the three sides walked, 491.97 m · 10 m = 4919.7 m², then a 60°
	 * slope over the rectangle, 2 · 21127 m².
	 */
	@Test
	public void areaTypeWidthAndSlopeSettings() {
		seed("丙", 1, W, S, E, S, E, N, W, N);
		MeasureActivity list = openList();
		ListView lv = list.findViewById(R.id.lvMeasure);
		tapRow(lv, 0);
		pick(1);
		MeasureMapActivity map = open(list, MeasureMapActivity.class);
		double[] shown = numbers(text(map, R.id.tv_measure_info));
		assertEquals(PERIMETER, shown[0], PERIMETER * 0.005 + 1);
		assertEquals(AREA, shown[1], AREA * 0.005);
		assertEquals(View.GONE, map.findViewById(R.id.tv_setting).getVisibility());

		map.findViewById(R.id.tv_setting).performClick();
		MeasureSettingActivity set = open(map, MeasureSettingActivity.class);
		set.findViewById(R.id.mapset_0).performClick();
		answer(set, BottomMenuWindow.class, new Intent().putExtra("RESULT_ITEM_ID", 1));
		assertEquals(set.getString(R.string.dkmjcl), text(set, R.id.tv_measuretype));
		set.findViewById(R.id.mapset_1).performClick();
		answer(set, EditNumberActivity.class, new Intent().putExtra("RESULT_VALUE", "10"));
		assertEquals("10 m", text(set, R.id.tv_width));
		tap(set, "返回");
		back(set);
		assertEquals("[带宽面积测量]", text(map, R.id.tv_areatype));
		assertEquals((2 * EW + NS) * 10, numbers(text(map, R.id.tv_measure_info))[1], (2 * EW + NS) * 10 * 0.005);

		map.findViewById(R.id.tv_setting).performClick();
		set = open(map, MeasureSettingActivity.class);
		set.findViewById(R.id.mapset_0).performClick();
		answer(set, BottomMenuWindow.class, new Intent().putExtra("RESULT_ITEM_ID", 2));
		set.findViewById(R.id.mapset_2).performClick();
		answer(set, EditNumberActivity.class, new Intent().putExtra("RESULT_VALUE", "60"));
		assertEquals("60", text(set, R.id.tv_slopeangle));
		tap(set, "返回");
		back(set);
		assertEquals(2 * AREA, numbers(text(map, R.id.tv_measure_info))[1], 2 * AREA * 0.005);
		map.findViewById(R.id.btn_measure_save).performClick();
		back(map);
		until(() -> row(lv, 0, R.id.tv_name).equals("[坡面测量]丙"));
		assertEquals(2 * AREA, numbers(row(lv, 0, R.id.tv_area))[0], 2 * AREA * 0.005);
	}

	/**
	 * Export the checked records as closed tracks to GPX, KML and (through ogr2ogr) SHP; exporting an
	 * empty list is refused.
	 */
	@Test
	public void exportToGpxKmlAndShp() throws Exception {
		MeasureActivity list = openList();
		tap(list, "菜单");
		answer(list, TopMenuWindow.class, new Intent().putExtra("RESULT_POSITION", 2));
		assertEquals(list.getString(R.string.tnotrackexport), ShadowToast.getTextOfLatestToast());
		tap(list, "返回");
		back(list);

		seed("丙", 1, W, S, E, S, E, N, W, N);
		seed("甲", 0, W, S, E, S);
		list = openList();
		String[] made = new String[3];
		for (int style = 0; style < 3; style++) {
			tap(list, "菜单");
			answer(list, TopMenuWindow.class, new Intent().putExtra("RESULT_POSITION", 2)); // 导出测量
			tap(list, "全选");
			assertEquals(list.getString(R.string.daochu), text(list, R.id.bt_do));
			list.findViewById(R.id.bt_do).performClick();
			pick(style);
			if (style < 2) {
				until(() -> ShadowDialog.getLatestDialog() instanceof zuo.biao.library.ui.AlertDialog
						&& ShadowDialog.getLatestDialog().isShowing());
				made[style] = dialogPath();
				press("确定");
			} else {
				until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("SHP："));
				made[style] = ShadowToast.getTextOfLatestToast().substring(4);
			}
		}
		String gpx = new String(Files.readAllBytes(Paths.get(made[0])), StandardCharsets.UTF_8);
		assertEquals(2, gpx.split("<trk>").length - 1);
		assertEquals(5 + 3, gpx.split("<trkpt").length - 1);
		assertTrue(gpx.contains("<name>丙</name>"));
		String kml = new String(Files.readAllBytes(Paths.get(made[1])), StandardCharsets.UTF_8);
		assertTrue(kml.contains("<name>甲</name>"));
		File[] shp = new File(made[2]).listFiles((d, n) -> n.endsWith("_trk.shp"));
		assertEquals(1, shp.length);
		assertTrue(shp[0].length() > 100);
	}

	/** The result screen for an id no record has stays empty. */
	@Test
	public void resultOfAnUnknownMeasurementStaysEmpty() {
		MeasureInfoActivity info = Robolectric.buildActivity(MeasureInfoActivity.class,
				MeasureInfoActivity.createIntent(main, 99L)).setup().get();
		assertEquals("", text(info, R.id.tv_name));
	}

	// ---- the app as a user meets it

	/** A saved record with its points, its figures left for the screens to work out. */
	static void seed(String name, int type, double... lonlat) {
		Measure m = new Measure(name);
		m.setType(type);
		Long id = MeasureCenter.getInstance().saveMeasure(m);
		for (int i = 0; i < lonlat.length; i += 2) {
			MeasureCenter.getInstance().saveMeasurePoint(new MeasurePoint(new LonLat(lonlat[i], lonlat[i + 1]), id));
		}
		m.measurePtList = null; // as read back from the database
	}

	static void tapRow(ListView lv, int i) {
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		App.idle();
	}

	static String row(ListView lv, int i, int id) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	static double[] numbers(String s) {
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(s);
		ArrayList<Double> out = new ArrayList<>();
		while (m.find()) {
			out.add(Double.parseDouble(m.group()));
		}
		return out.stream().mapToDouble(Double::doubleValue).toArray();
	}

	/** The file path the export dialog names. */
	static String dialogPath() {
		ArrayList<View> found = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "：", View.FIND_VIEWS_WITH_TEXT);
		String t = ((TextView) found.get(0)).getText().toString();
		return t.substring(t.lastIndexOf('：') + 1);
	}


	/** GPS fixes at each lon, lat pair in turn, with the map's measuring panel on screen. */
	void walk(double... lonlat) {
		assertTrue(main.findViewById(R.id.ll_realtimearea).isShown());
		for (int i = 0; i < lonlat.length; i += 2) {
			App.gpsFix(lonlat[i], lonlat[i + 1], 5, 1, 0, 5);
		}
	}

	/** The number a TripItemView shows. */
	static double number(Activity a, int id) {
		return Double.parseDouble(((TextView) a.findViewById(id).findViewById(R.id.tvTripItemContent)).getText().toString());
	}


	MeasureActivity openList() {
		App.pass(1000);
		main.findViewById(R.id.llBottomTabTab4).performClick();
		App.pass(1000);
		AdapterView<?> grid = main.findViewById(R.id.lvMoreGird);
		grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
		MeasureActivity list = open(main, MeasureActivity.class);
		until(() -> ((ListView) list.findViewById(R.id.lvMeasure)).getAdapter() != null);
		return list;
	}

	/** Builds the screen that {@code from} started for a result; {@link #back} returns its result. */
	<T extends Activity> T open(Activity from, Class<T> cls) {
		ShadowActivity.IntentForResult r = next(from, cls);
		if (from == main) {
			call(main, "performPause");
			call(main, "performStop", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "t"));
		}
		T a = Robolectric.buildActivity(cls, r.intent).setup().get();
		callers.put(a, new Object[] { from, r.intent });
		App.idle();
		return a;
	}

	/** Builds the screen {@code from} started once its worker thread is done. */
	static <T extends Activity> T openPlain(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, next(from, cls).intent).setup().get();
	}

	/** The screen of this class started last, once a worker thread has started it. */
	static ShadowActivity.IntentForResult next(Activity from, Class<?> cls) {
		until(() -> {
			ShadowActivity.IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
			return r != null && cls.getName().equals(r.intent.getComponent().getClassName());
		});
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** The finished screen's result reaches the screen that started it, which comes to the front again. */
	void back(Activity a) {
		App.idle();
		assertTrue(a.isFinishing());
		Object[] c = callers.get(a);
		Activity from = (Activity) c[0];
		shadowOf(from).receiveResult((Intent) c[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		if (from == main) {
			call(main, "performRestart", ClassParameter.from(boolean.class, true));
			call(main, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "t"));
		}
		App.idle();
	}

	/** A window (menu, text or number editor) answered with OK and the given result. */
	static void answer(Activity from, Class<?> window, Intent data) {
		ShadowActivity.IntentForResult r = next(from, window);
		shadowOf(from).receiveResult(r.intent, Activity.RESULT_OK, data);
		App.idle();
	}

	/** Taps item {@code position} of the ItemDialog on screen. */
	static void pick(int position) {
		ListView lv = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		App.idle();
	}

	/** Taps the button with this text in the dialog on screen. */
	static void press(String button) {
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
		App.idle();
	}

	/** Taps the view showing this text. */
	static void tap(Activity a, String text) {
		withText(a.getWindow().getDecorView(), text).performClick();
		App.idle();
	}

	static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !text.equals(((TextView) v).getText().toString()));
		assertEquals(text, 1, found.size());
		return found.get(0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void call(Activity a, String method, ClassParameter<?>... args) {
		ReflectionHelpers.callInstanceMethod(Activity.class, a, method, args);
	}

	/** Lets worker threads finish, running what they post to the main thread. */
	static void until(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(20_000_000);
			App.idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
