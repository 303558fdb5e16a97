package com.zenletia.activity_fragment;

import static com.bhc.mapper.App.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.activitys.FreshDb;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.manager.QiyaCenter;
import com.zenletia.database.manager.SystemCenter;
import com.zenletia.model.CoordParmFileHandle;
import com.zenletia.model.CourseInfo;
import com.zenletia.model.LambertParmFileHandle;
import com.zenletia.model.MapSetInfo;
import com.zenletia.model.PoiCollectInfo;
import com.zenletia.model.SensorSetInfo;
import com.zenletia.model.TransParaSevenFileHandle;
import com.zenletia.model.TripDataFileHandle;
import com.zenletia.model.TwoPointsFileHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screens, reached from the start as a user does, and what their settings change on other screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	MainTabActivity main;
	Activity set;

	/** An empty database and the settings singletons as a new process has them, before and after each test. */
	@Before
	@After
	public void freshProcess() {
		FreshDb.open();
		for (Class<?> c : new Class<?>[] { CourseInfo.class, MapSetInfo.class, SensorSetInfo.class, PoiCollectInfo.class,
				CoordParmFileHandle.class, LambertParmFileHandle.class, TwoPointsFileHandle.class,
				TransParaSevenFileHandle.class, TripDataFileHandle.class, QiyaCenter.class }) {
			ReflectionHelpers.setStaticField(c, "instance", ReflectionHelpers.callConstructor(c));
		}
	}

	/** Lets the screens' worker threads finish and runs what they post. */
	static void settle() {
		for (int i = 0; i < 20; i++) {
			LockSupport.parkNanos(5_000_000);
			App.idle();
		}
	}

	/** Builds and shows the screen the caller just started, as the system would. */
	@SuppressWarnings("unchecked")
	static Activity open(Activity caller) throws Exception {
		ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
		assertNotNull("nothing started", r);
		Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(r.intent.getComponent().getClassName()),
				r.intent).setup().get();
		settle();
		return a;
	}

	/**
	 * The user leaves the screen with Back (which ends in finish()) unless it closed itself; its
	 * result reaches the caller, and the main screen, back in front, resumes.
	 */
	static void back(Activity caller, Activity a) {
		if (!a.isFinishing()) {
			a.finish();
		}
		shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		settle();
		if (caller instanceof MainTabActivity) {
			Instrumentation in = ReflectionHelpers.getField(caller, "mInstrumentation");
			in.callActivityOnPause(caller);
			in.callActivityOnStop(caller);
			in.callActivityOnRestart(caller);
			in.callActivityOnStart(caller);
			in.callActivityOnResume(caller);
			App.pass(1000);
		}
	}

	/** Opens the menu window or list the caller started, taps the row showing text, hands the choice back. */
	static void pick(Activity caller, String text) throws Exception {
		Activity w = open(caller);
		click(w, text);
		back(caller, w);
	}

	/** Types a value into the number editor the caller started and confirms it. */
	static void type(Activity caller, String value) throws Exception {
		Activity w = open(caller);
		find(w.getWindow().getDecorView(), EditText.class).setText(value);
		click(w, "确定");
		back(caller, w);
	}

	static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	static void click(View root, String text) {
		assertTrue("no " + text, hit(root, text, true));
	}

	static void answer(String button) {
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
	}

	static boolean shows(Activity a, String text) {
		return hit(a.getWindow().getDecorView(), text, false);
	}

	/**
	 * Finds a shown text (list rows as their adapters make them) and, if asked, taps it: a list row
	 * through its list, anything else through its nearest clickable view.
	 */
	static boolean hit(View v, String text, boolean tap) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
			while (tap && !v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			if (tap) {
				v.performClick();
			}
			return true;
		}
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			for (int i = 0; av.getAdapter() != null && i < av.getAdapter().getCount(); i++) {
				View row = av.getAdapter().getView(i, null, av);
				if (hit(row, text, false)) {
					if (tap) {
						av.performItemClick(row, i, av.getItemIdAtPosition(i));
					}
					return true;
				}
			}
			return false;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (hit(((ViewGroup) v).getChildAt(i), text, tap)) {
				return true;
			}
		}
		return false;
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && v.isShown()) {
			out.add(((TextView) v).getText().toString().trim());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** A start, with a GPS fix at 121.5 E 31.25 N heading east at 1.5 m/s. */
	void start() {
		main = App.start();
		App.gpsFix(121.5, 31.25, 12, 1.5f, 90, 5);
	}

	/** Switches to a tab of the bottom bar: 0 map, 1 trip, 2 satellite, 3 compass, 4 more. */
	void tab(int tab) {
		App.pass(1000);
		main.findViewById(new int[] { R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2,
				R.id.llBottomTabTab3, R.id.llBottomTabTab4 }[tab]).performClick();
		App.pass(1500);
	}

	/** More tab, then the tile with the name. */
	Activity more(String tile) throws Exception {
		tab(4);
		click(main, tile);
		return open(main);
	}

	/** More → 设置, then the row with the name; returns its screen. */
	Activity setting(String row) throws Exception {
		set = more("设置");
		click(set, row);
		return open(set);
	}

	/** Leaves the screen and 设置 for the main screen. */
	void leave(Activity screen) {
		back(set, screen);
		back(main, set);
	}

	/** A trip field tapped: the data type with the name is chosen for it; what it shows. */
	List<String> tripField(String type) throws Exception {
		tab(1);
		View field = main._tripFragment.getView().findViewById(R.id.tripiemview_0);
		field.performClick();
		pick(main, type);
		App.pass(1000);
		return texts(field);
	}

	/** 坐标系统 → the datum; one other than WGS 1984 opens its seven-parameter screen, returned open. */
	static Activity datum(Activity coord, String name) throws Exception {
		click(coord, "坐标系统");
		pick(coord, name);
		return open(coord);
	}

	/** 坐标格式 → the format, then 坐标格式 again and the item of the dialog it brings; returns the screen opened. */
	static Activity format(Activity coord, String format, String item) throws Exception {
		click(coord, "坐标格式");
		pick(coord, format);
		click(coord, "坐标格式");
		answer(item);
		return open(coord);
	}

	/** Leaves 坐标 and 设置; the satellite tab's latitude and longitude. */
	String shown(Activity coord) {
		leave(coord);
		tab(2);
		return text(main, R.id.tv_lat) + " " + text(main, R.id.tv_lon);
	}

	@Test
	public void settingsRowsOpenTheirScreensAndSysSetOpensTheSystemsOwn() throws Exception {
		start();
		set = more("设置");
		String[] rows = set.getResources().getStringArray(R.array.syssetting_names2);
		Class<?>[] screens = { MapSettingActivity.class, NaviTrackSettingActivity.class, PoiCollectionActivity.class,
				UnitActivity.class, CoordSetActivity.class, CourseActivity.class, SensorSetActivity.class,
				NaviSettingActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(set, rows[i]);
			Activity a = open(set);
			assertEquals(rows[i], screens[i], a.getClass());
			back(set, a);
		}

		// nothing in the app starts SysSetActivity: its intent does
		Activity sys = Robolectric.buildActivity(SysSetActivity.class, SysSetActivity.createIntent(main)).setup().get();
		settle();
		List<String> actions = new ArrayList<>();
		for (String row : sys.getResources().getStringArray(R.array.setting_names)) {
			click(sys, row);
			Intent started = shadowOf(sys).getNextStartedActivity();
			actions.add(started.getAction());
		}
		assertEquals(Arrays.asList(Settings.ACTION_LOCALE_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS, Settings.ACTION_DATE_SETTINGS),
				actions);
	}

	/** Datum and format chosen under 坐标 show on the satellite tab; WGS 1984 takes back a projected format. */
	@Test
	public void coordinateSystemAndFormatShowOnTheSatelliteTab() throws Exception {
		start();
		Activity coord = setting("坐标");
		click(coord, "坐标格式");
		pick(coord, "d.ddddd°");
		assertEquals("31.25000° N 121.50000° E", shown(coord));

		coord = setting("坐标");
		Activity parm = datum(coord, "自定义");
		assertEquals("自定义参数设置", text(parm, R.id.tvBaseTitle));
		back(coord, parm);
		click(coord, "坐标格式");
		pick(coord, "UTM");
		// cs2cs +proj=longlat +datum=WGS84 +to +proj=utm +zone=51 gives 357168.262 3458278.820
		assertEquals("3458279.000 N 51R 357168.000 E", shown(coord));

		coord = setting("坐标");
		click(coord, "坐标系统");
		pick(coord, "WGS 1984");
		assertTrue(shows(coord, "d°mm’ss.s”"));
		assertEquals("31°15’00.0” N 121°30’00.0” E", shown(coord));

		// south of the equator and west of Greenwich the letters give the side, the minutes no sign
		App.gpsFix(-70.6483, -33.4569, 500, 0, 0, 5);
		coord = setting("坐标");
		click(coord, "坐标格式");
		pick(coord, "d°mm.mmm’");
		assertEquals("33°27.41400’  S 70°38.89800’  W", shown(coord));
	}

	@Test
	public void sevenParametersShiftThePositionInTheirDatum() throws Exception {
		start();
		Activity coord = setting("坐标");
		Activity parm = datum(coord, "北京 1954");
		click(parm, "DX");
		type(parm, "-15");
		assertEquals("-15.0", text(parm, R.id.tv_DX));
		back(coord, parm);
		// cs2cs +proj=longlat +datum=WGS84 +to +proj=longlat +ellps=krass +towgs84=-15,0,0
		assertEquals("31°15’00.1” N 121°29’59.5” E", shown(coord));
	}

	@Test
	public void customGridShowsWithItsCentralMeridian() throws Exception {
		start();
		Activity coord = setting("坐标");
		back(coord, datum(coord, "自定义"));
		Activity self = format(coord, "自定义", "自定义坐标参数");
		click(self, "中央经线");
		type(self, "121.5");
		assertEquals("121.5", text(self, R.id.tv_ZLON));
		back(coord, self);
		// cs2cs ... +to +proj=tmerc +lon_0=121.5 +k=1 +x_0=500000 +datum=WGS84 gives 500000.000 3458692.228
		assertEquals("3458692.228 N 500000.000 E", shown(coord));
	}

	@Test
	public void lambertShowsWithItsCentralMeridian() throws Exception {
		start();
		Activity coord = setting("坐标");
		back(coord, datum(coord, "自定义"));
		Activity lambert = format(coord, "兰勃特投影", "双标准纬线兰勃特");
		click(lambert, "中央经线");
		type(lambert, "120");
		back(coord, lambert);
		// cs2cs ... +to +proj=lcc +lat_1=60 +lat_2=30 +lon_0=120 +x_0=500000 +datum=WGS84 gives 642131.491 3832303.384
		assertEquals("3832303.384 N 642131.491 E", shown(coord));
	}

	@Test
	public void mgrsShowsInTheChosenPrecision() throws Exception {
		start();
		Activity coord = setting("坐标");
		back(coord, datum(coord, "自定义"));
		Activity mgrs = format(coord, "MGRS", "MGRS参数");
		click(mgrs, "精度");
		pick(mgrs, "100");
		back(coord, mgrs);
		// UTM 51R 357168 3458279: square UQ, to 100 m
		assertEquals("583.000 N 51RUQ 572.000 E", shown(coord));
	}

	@Test
	public void britishGridShowsItsSquareLetters() throws Exception {
		start();
		App.gpsFix(-0.1276, 51.5072, 20, 0, 0, 5);
		Activity coord = setting("坐标");
		back(coord, datum(coord, "自定义"));
		click(coord, "坐标格式");
		pick(coord, "英国网格");
		// cs2cs ... +to +proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000.2 +y_0=-99999.8
		// +datum=WGS84 gives 529943.111 180436.769, to the millimetre: square TQ
		assertEquals("80436.770 N TQ 29943.111 E", shown(coord));
	}

	@Test
	public void obliqueMercatorShowsWithItsCentre() throws Exception {
		start();
		Activity coord = setting("坐标");
		back(coord, datum(coord, "自定义"));
		Activity om = format(coord, "斜轴墨卡托投影", "单点方位角法");
		click(om, "中心经度");
		type(om, "121.5");
		back(coord, om);
		// cs2cs ... +to +proj=omerc +no_uoff +lat_0=10 +lonc=121.5 +alpha=200 +x_0=500000 +datum=WGS84
		assertEquals("2922786.007 S 1405055.202 W", shown(coord));
	}

	/** 航向 put on a trip field shows a direction name, or degrees once 方向 → 显示方式 is 角度. */
	@Test
	public void tripFieldShowsHeadingInTheChosenMode() throws Exception {
		start();
		assertEquals(Arrays.asList("航向", "东"), tripField("航向"));
		Activity course = setting("方向");
		click(course, "显示方式");
		pick(course, "角度");
		leave(course);
		tab(1);
		assertEquals(Arrays.asList("航向", "90", "°"), texts(main._tripFragment.getView().findViewById(R.id.tripiemview_0)));
	}

	/** 单位 → 速度 in m/s: the trip tab's speed field follows. */
	@Test
	public void speedUnitShowsOnTheTripTab() throws Exception {
		start();
		Activity unit = setting("单位");
		click(unit, "速度");
		pick(unit, "米/秒");
		assertTrue(shows(unit, "米/秒"));
		leave(unit);
		tab(1);
		assertEquals(Arrays.asList("当前速度", "1.5", "m/s"), texts(main._tripFragment.getView().findViewById(R.id.tripiemview_4)));
	}

	/** 温度校准 under 传感器 offsets the temperature field; a wrong value and, with no barometer, 气压校准 are refused. */
	@Test
	public void temperatureCalibrationShowsInTheTemperatureField() throws Exception {
		start();
		Activity sensor = setting("传感器");
		click(sensor, "温度校准");
		type(sensor, "-1000");
		assertEquals("错误的温度值", ShadowToast.getTextOfLatestToast());
		click(sensor, "温度校准");
		type(sensor, "25");
		assertEquals("25.0°C", text(sensor, R.id.tv_set3));
		click(sensor, "气压校准");
		assertEquals("设备没有气压传感器不能校准。", ShadowToast.getTextOfLatestToast());
		leave(sensor);
		assertEquals(Arrays.asList("温度", "25.0", "°C"), tripField("温度"));
	}

	/** 气压校准 to a typed altitude: the barometric altitude field then reads it for the same pressure. */
	@Test
	public void barometerCalibratedToATypedAltitude() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor baro = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(sm).addSensor(baro);	// a phone with a barometer
		Runnable reading = () -> shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(baro)
				.setValues(new float[] { 1000f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		start();
		reading.run();
		Activity sensor = setting("传感器");
		click(sensor, "气压校准");
		Activity qiya = open(sensor);
		click(qiya, "输入高度");
		click(qiya, "确定");
		assertEquals("请输入当前准确高度", ShadowToast.getTextOfLatestToast());
		((EditText) qiya.findViewById(R.id.edit_input_1)).setText("50");
		click(qiya, "确定");
		back(sensor, qiya);
		leave(sensor);
		reading.run();
		assertEquals(Arrays.asList("气压高度", "50", "m"), tripField("气压高度"));
	}

	/** 导航设置 → 到达提示距离 20 m: navigating to a tapped point ends 15 m before it (10 m would not). */
	@Test
	public void arrivalDistanceEndsNavigationThatFarFromTheDestination() throws Exception {
		start();
		Activity navi = setting("导航设置");
		click(navi, "到达提示距离");
		pick(navi, "20m");
		assertTrue(shows(navi, "20m"));
		leave(navi);
		tab(0);
		MainMapFragment map = main._mainMapFragment;
		View mv = main.findViewById(R.id.id_mapview);
		main.findViewById(R.id.btnlocal).performClick();
		App.pass(600);
		long t = SystemClock.uptimeMillis();
		float x = mv.getWidth() / 2f + 200, y = mv.getHeight() / 2f;
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		App.pass(50);
		mv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		App.pass(400);
		draw(main.getWindow().getDecorView());
		LonLat dest = map.mTipInfo.getLL();
		App.pass(600);
		main.findViewById(R.id.btnTipman).performClick();
		App.pass(600);
		answer("确定");
		App.pass(2000);
		assertTrue(main.findViewById(R.id.btnnaviover).isShown());

		App.gpsFix(dest.GetLon() - 15 / (111320 * Math.cos(Math.toRadians(31.25))), dest.GetLat(), 12, 1.5f, 90, 5);
		for (int i = 0; i < 50 && map.mCar.navpos_.pos.lon == 121.5; i++) {
			settle();	// the position thread hands the fix to the map
		}
		App.pass(1000);
		assertTrue(ShadowToast.showedToast("您已到达目的地附近"));
	}

	/** 收藏夹: automatic collection every 20 m saves waypoints named auto-… as the phone moves. */
	@Test
	public void automaticCollectionByDistanceSavesWaypoints() throws Exception {
		start();
		Activity poi = setting("收藏夹");
		click(poi, "自动采集");
		click(poi, "采集方式");
		pick(poi, "距离");
		click(poi, "采集间隔");
		pick(poi, "20米");
		assertTrue(shows(poi, "20米"));
		leave(poi);
		for (int i = 1; i <= 4; i++) {
			App.gpsFix(121.5 + i * 0.00013, 31.25, 12, 1.5f, 90, 5);	// 12.4 m a fix
		}
		List<String> rows = texts(more("航点").getWindow().getDecorView());
		assertEquals(2, rows.stream().filter(r -> r.startsWith("auto-")).count());
		assertTrue(rows.containsAll(Arrays.asList("37 m", "12 m")));
	}

	/** Vertical lines b1 has over b0: runs of columns changed along most of their height. */
	static int lines(Bitmap b0, Bitmap b1) {
		int n = 0;
		boolean in = false;
		for (int x = 0; x < b1.getWidth(); x++) {
			int c = 0;
			for (int y = 0; y < b1.getHeight(); y++) {
				c += b0.getPixel(x, y) != b1.getPixel(x, y) ? 1 : 0;
			}
			n += c > b1.getHeight() * 0.8 && !in ? 1 : 0;
			in = c > b1.getHeight() * 0.8;
		}
		return n;
	}

	/** 在线地图 → menu → 地图设置: a grid switched on draws over the map, more lines at a smaller spacing. */
	@Test
	public void mapGridAndItsSpacingShowOnTheMap() throws Exception {
		start();
		View map = main.findViewById(R.id.id_mapview);
		Bitmap plain = draw(map);
		int[] seen = new int[2];
		for (int k = 0; k < 2; k++) {
			Activity select = more("在线地图");
			find(select.getWindow().getDecorView(), ImageView.class).performClick();
			pick(select, "地图设置");
			Activity ms = open(select);
			if (k == 0) {
				click(ms, "显示网格");
			}
			click(ms, "网格间距");
			type(ms, k == 0 ? "200" : "100");
			assertEquals(k == 0 ? "200.00 m" : "100.00 m", text(ms, R.id.tv_wgdistance));
			back(select, ms);
			back(main, select);
			tab(0);
			seen[k] = lines(plain, draw(map));
		}
		assertTrue(seen[0] >= 1);
		assertTrue(seen[1] > seen[0]);
	}

	/** 在线地图 → 高德地图: the map tab shows that online map (with no network here, so no tile is asked for). */
	@Test
	public void onlineMapChosenShowsOnTheMapTab() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		Activity select = more("在线地图");
		click(select, "高德地图");
		back(main, select);
		tab(0);
		assertEquals("高德\n地图", text(main, R.id.tv_tile));
		MapView online = main.findViewById(R.id.id_mapView_online);
		assertTrue(online.isShown());
		assertTrue(((OnlineTileSourceBase) online.getTileProvider().getTileSource()).getTileURLString(tile(15))
				.contains(".is.autonavi.com/appmaptile"));
	}

	/** The tile under 121.5 E 31.25 N at a zoom level. */
	static MapTile tile(int zoom) {
		double n = 1 << zoom, lat = Math.toRadians(31.25);
		return new MapTile(zoom, (int) ((121.5 + 180) / 360 * n),
				(int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n));
	}

	/** 在线地图 → 离线地图 → 栅格地图 → a .zip of tiles in BHCMapper/offline: the map tab shows its tiles. */
	@Test
	public void offlineRasterFileChosenShowsOnTheMapTab() throws Exception {
		File zip = new File(Start.RUNDIR + "offline/hz.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			Bitmap red = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			for (int zoom = 3; zoom <= 18; zoom++) {
				z.putNextEntry(new ZipEntry("hz/" + zoom + "/" + tile(zoom).getX() + "/" + tile(zoom).getY() + ".png"));
				red.compress(Bitmap.CompressFormat.PNG, 100, z);
			}
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);	// as on a phone
		start();
		Activity select = more("在线地图");
		click(select, "离线地图");
		App.pass(500);
		click(select, "栅格地图");
		Activity dir = open(select);
		click(dir, zip.getPath());
		back(select, dir);
		back(main, select);
		tab(0);
		assertEquals("离线\n栅格图", text(main, R.id.tv_tile));
		MapView online = main.findViewById(R.id.id_mapView_online);
		assertTrue(online.isShown());
		Drawable d = null;
		for (int i = 0; i < 100 && d == null; i++) {
			settle();
			d = online.getTileProvider().getMapTile(tile(online.getZoomLevel()));
		}
		assertEquals(Color.RED, ((BitmapDrawable) d).getBitmap().getPixel(128, 128));
	}

	/** A compass field's type chosen; from a trip field's chooser, trip data reset, then the default layout restored. */
	@Test
	public void tripDataResetAndDefaultLayoutRestored() throws Exception {
		start();
		App.gpsFix(121.501, 31.25, 12, 1.5f, 90, 5);
		App.gpsFix(121.502, 31.25, 12, 1.5f, 90, 5);
		tab(3);
		View compass = main._compassFragment.getView().findViewById(R.id.tripiemview_0);
		compass.performClick();
		pick(main, "总里程");
		App.pass(1000);
		assertEquals(Arrays.asList("总里程", "190", "m"), texts(compass));

		tab(1);
		View trip = main._tripFragment.getView();
		assertEquals(Arrays.asList("总里程", "190", "m", "旅行合计"), texts(trip).subList(0, 4));
		trip.findViewById(R.id.tripiemview_1).performClick();
		Activity types = open(main);
		click(types, "菜单");
		pick(types, "重新初始化行程信息");
		answer("确定");
		click(types, "航向");
		back(main, types);
		App.pass(1000);
		assertEquals(Arrays.asList("总里程", "0", "m", "航向", "东"), texts(trip).subList(0, 5));

		trip.findViewById(R.id.tripiemview_1).performClick();
		types = open(main);
		click(types, "菜单");
		pick(types, "恢复出厂设置");
		answer("确定");
		back(main, types);
		App.pass(1000);
		assertEquals(Arrays.asList("总里程", "0", "m", "旅行合计"), texts(trip).subList(0, 4));
	}

	/** A new trip from the trip tab's refresh button climbs and travels from its first fix, not from 0 m or the last trip's end. */
	@Test
	public void newTripClimbCountsFromItsFirstFix() throws Exception {
		start();
		App.gpsFix(121.6, 31.25, 12, 1.5f, 90, 5); // the last trip ended 10 km east
		tab(1);
		main._tripFragment.getView().findViewById(R.id.iv_refresh).performClick();
		answer("确定");
		double[] alts = { 500, 510, 508, 520 };
		for (int i = 0; i < alts.length; i++) {
			App.gpsFix(121.5 + i * 0.0001, 31.25, alts[i], 1.5f, 90, 5);
		}
		assertEquals(Arrays.asList("累计爬升", "20.00", "m"), tripField("累计爬升"));
		assertEquals(Arrays.asList("里程表", "28", "m"), tripField("里程表")); // three legs of 9.52 m
	}

	/** 关于 shows version and device ID; asking the licence server for a code fails politely and licenses nothing. */
	@Test
	public void aboutShowsVersionAndTheLicenceServerGrantsNothing() throws Exception {
		SystemCenter.getInstance().saveSysInfo(new SystemAllInfo(null, "MacCode", "0a1b2c3d4e5f"));
		start();
		Activity about = setting("关于");
		assertEquals("1.0.1", text(about, R.id.tv_version));
		assertEquals("设备号：0a1b2c3d4e5f", text(about, R.id.tv_deviceid));
		assertEquals("未授权", text(about, R.id.tv_license));

		// the request goes through an HTTP proxy on this machine where nothing listens
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			click(about, "获取注册码");
			for (int i = 0; i < 200 && !"请求失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
				settle();
			}
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("未授权", text(about, R.id.tv_license));
		assertTrue(shows(about, "输入注册码"));
	}
}
