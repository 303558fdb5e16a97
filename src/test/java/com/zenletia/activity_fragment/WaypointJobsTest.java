/*
 * Drives the waypoint list and the waypoint editor through their real views under Robolectric,
 * then checks the rows, the saved database records, the written files and the map's navigation
 * target. Before every test, setUp resets the static database and navigation state; tests that
 * need points save them straight through DBDataCenter before any screen opens. more() starts the
 * app with a GPS fix and opens a tile of the More tab, and fromMap() opens the editor for a new
 * point. Child windows are never really run: menu(), type() and dialog() answer them, and
 * settle()/back() hand the result to the caller.
 */
package com.zenletia.activity_fragment;

import static com.bhc.mapper.App.back;
import static com.bhc.mapper.App.open;
import static com.bhc.mapper.App.settle;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.NavFrameSDK;
import com.dordero.activitys.FreshDb;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zuo.biao.library.ui.EditTextInfoWindow;
import zuo.biao.library.ui.SelectPictureActivity;

/** Waypoint list and waypoint editor, driven from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class WaypointJobsTest {
	/** An empty database and no navigation, as on a new install (statics outlive a test). */
	@Before
	public void setUp() {
		App.REQ.clear();
		FreshDb.open();
		// FreshDb.open() runs first, and only then is a new DBDataCenter put in the static
		// instance, so no lists cached in an earlier test survive against the empty database.
		ReflectionHelpers.setStaticField(DBDataCenter.class, "instance", ReflectionHelpers.callConstructor(DBDataCenter.class));
		// Clears the navigation flag so the map doesn't start out navigating along a path left by
		// an earlier test.
		Start.getInstance().setHavePath(false);
	}

	/** Starts the app at (116.0, 40.0) and opens tile N of the More tab. */
	static MainTabActivity more(int tile) {
		MainTabActivity main = App.start();
		// The fix at (116.0, 40.0) is the point from which the list measures its distances and
		// directions.
		App.gpsFix(116.0, 40.0, 50, 0, 0, 5);
		main.findViewById(R.id.llBottomTabTab4).performClick();
		// Waits so the grid has laid out its children; otherwise getChildAt(tile) would give null.
		App.pass(1000);
		GridView g = main.findViewById(R.id.lvMoreGird);
		// The position and the id are both the tile's index.
		g.performItemClick(g.getChildAt(tile), tile, tile);
		return main;
	}

	/** Answers the top (or bottom) menu window the caller opened with item pos. */
	static void menu(Activity caller, int pos) {
		ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
		assertTrue(r.intent.getComponent().getClassName().endsWith("MenuWindow"));
		// Answers with RESULT_OK and sets the choice in both RESULT_POSITION and RESULT_ITEM_ID,
		// so the caller reads it whichever of the two extras it uses.
		shadowOf(caller).receiveResult(r.intent, Activity.RESULT_OK,
				new Intent().putExtra("RESULT_POSITION", pos).putExtra("RESULT_ITEM_ID", pos));
		settle(caller);
	}

	/** The title bar's menu button. */
	static void openMenu(Activity a, int pos) {
		click(a, "菜单");
		menu(a, pos);
	}

	static View view(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches any text that contains the wanted one, ignoring case, so only
		// a view whose whole text is equal is taken; if none is, the test fails and the return
		// below is never reached.
		for (View v : found) if (((TextView) v).getText().toString().equals(text)) return v;
		fail("no view shows " + text);
		return null;
	}

	static void click(Activity a, String text) {
		// performClick returns true only when a click listener ran, so a button that does nothing
		// fails here.
		assertTrue(view(a.getWindow().getDecorView(), text).performClick());
		settle(a);
	}

	/** Answers the latest dialog with its button. */
	static void dialog(String button) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The dialog is not settled here, so callers call settle() themselves after the click.
		view(d.getWindow().getDecorView(), button).performClick();
	}

	/** Types text into the text (or number) editor the caller opened, and confirms it. */
	static <T extends Activity> void type(Activity caller, Class<T> cls, String text) {
		T ed = open(caller, cls);
		// The editor's field is the first EditText found in a depth-first walk of its window.
		EditText et = first(ed.getWindow().getDecorView(), EditText.class);
		et.setText(text);
		click(ed, "确定");
		back(caller, ed);
	}

	static <V extends View> V first(View v, Class<V> cls) {
		// A pre-order, depth-first search in which the root itself counts; it returns null when no
		// view of that class exists.
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				V f = first(g.getChildAt(i), cls);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The texts of view id in each row of the list. */
	static List<String> rows(AdapterView<?> lv, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row each time, so the texts come
			// from the adapter's data and not from rows already on screen.
			View row = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return out;
	}

	static void tap(AdapterView<?> lv, int pos) {
		// No row view is passed, so the list's item listener must work from the position alone.
		lv.performItemClick(null, pos, pos);
	}

	static WayPoint point(String name, double lon, double lat, int icon, long time) {
		WayPoint w = new WayPoint(name, new LonLat(lon, lat));
		w.setIcon_num(icon);
		w.setDatetime(time);
		// Saved straight to the database, so a screen opened afterwards finds the point.
		DBDataCenter.getInstance().saveWayPoint(w);
		return w;
	}

	static void threePoints() {
		// Seen from (116, 40): B is 0.01° north, about 1.11 km; C is 0.001° of longitude east,
		// about 85 m at latitude 40; A is 0.02° east, about 1.71 km. B and A have icon 1, C has
		// icon 2, and the times order them B, C, A.
		point("B", 116.0, 40.01, 1, 1000);
		point("C", 116.001, 40.0, 2, 2000);
		point("A", 116.02, 40.0, 1, 3000);
	}

	@Test
	public void listShowsDistanceAndDirectionAndSorts() {
		threePoints();
		NaviPtActivity np = open(more(0), NaviPtActivity.class);
		ListView lv = np.findViewById(R.id.lv_navipt);
		assertEquals(asList("B", "C", "A"), rows(lv, R.id.tv_naviptname));
		assertEquals(asList("1.11 km", "85 m", "1.71 km"), rows(lv, R.id.tv_naviptdistance));
		assertEquals(asList("北", "东", "东"), rows(lv, R.id.tv_naviptdir));
		// Menu choice 0 sorts by name (A, B, C), choice 1 by distance (85 m, 1.11 km, 1.71 km, so
		// C, B, A) and choice 2 by time back to B, C, A.
		openMenu(np, 0);
		assertEquals(asList("A", "B", "C"), rows(lv, R.id.tv_naviptname));
		openMenu(np, 1);
		assertEquals(asList("C", "B", "A"), rows(lv, R.id.tv_naviptname));
		openMenu(np, 2);
		assertEquals(asList("B", "C", "A"), rows(lv, R.id.tv_naviptname));
	}

	@Test
	public void findsByIconAndByKeyword() {
		threePoints();
		NaviPtActivity np = open(more(0), NaviPtActivity.class);
		ListView lv = np.findViewById(R.id.lv_navipt);
		openMenu(np, 3);
		SelectIconActivity icons = open(np, SelectIconActivity.class);
		// Grid position 1 is icon 1, so only B and A stay listed.
		tap(icons.findViewById(R.id.lvIconGird), 1);
		back(np, icons);
		assertEquals(asList("B", "A"), rows(lv, R.id.tv_naviptname));
		openMenu(np, 4);
		type(np, EditTextInfoWindow.class, "C");
		assertEquals(asList("C"), rows(lv, R.id.tv_naviptname));
	}

	@Test
	public void deletesSelectedByIconAndAll() {
		threePoints();
		NaviPtActivity np = open(more(0), NaviPtActivity.class);
		ListView lv = np.findViewById(R.id.lv_navipt);
		// Choice 6 lets rows be selected for deletion; tapping row 1 selects C.
		openMenu(np, 6);
		tap(lv, 1);
		click(np, "删除");
		dialog("确定");
		settle(np);
		assertEquals(asList("B", "A"), rows(lv, R.id.tv_naviptname));
		// D is saved straight to the database while the list is open, so it only shows below if
		// the screen reloads from the database after deleting.
		point("D", 116.0, 40.0, 3, 4000);
		// Choice 5 deletes by icon; picking icon 1 removes B and A, which leaves D with icon 3.
		openMenu(np, 5);
		SelectIconActivity icons = open(np, SelectIconActivity.class);
		tap(icons.findViewById(R.id.lvIconGird), 1);
		back(np, icons);
		dialog("确定");
		settle(np);
		assertEquals(asList("D"), rows(lv, R.id.tv_naviptname));
		// Choice 7 deletes every point; choosing 6 again afterwards finds nothing to select and
		// shows the tnotrackdelete toast.
		openMenu(np, 7);
		dialog("确定");
		settle(np);
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(DBDataCenter.getInstance().getWaypointList().isEmpty());
		openMenu(np, 6);
		assertTrue(ShadowToast.showedToast(np.getString(R.string.tnotrackdelete)));
	}

	@Test
	public void opensOneFromTheListToRenameAndChangeItsIcon() {
		threePoints();
		NaviPtActivity np = open(more(0), NaviPtActivity.class);
		ListView lv = np.findViewById(R.id.lv_navipt);
		tap(lv, 0);
		MarkerPointActivity mp = open(np, MarkerPointActivity.class);
		assertEquals("B", text(mp, R.id.tv_npname));
		mp.findViewById(R.id.npdetail_1).performClick();
		// The name is typed with spaces around it, and the list is expected to show it trimmed as
		// 营地.
		type(mp, EditTextInfoWindow.class, "  营地 ");
		mp.findViewById(R.id.npdetail_0).performClick();
		SelectIconActivity icons = open(mp, SelectIconActivity.class);
		// Grid position 4 gives the point icon_num 4, checked once the editor is closed.
		tap(icons.findViewById(R.id.lvIconGird), 4);
		back(mp, icons);
		click(mp, "返回");
		back(np, mp);
		assertEquals(asList("营地", "C", "A"), rows(lv, R.id.tv_naviptname));
		WayPoint w = DBDataCenter.getInstance().getWaypointList().get(0);
		assertEquals(4, w.getIcon_num());
	}

	/** The map's add-mark button opens the editor for a new point at the GPS position. */
	static MarkerPointActivity fromMap(MainTabActivity main) {
		App.gpsFix(116.0, 40.0, 50, 0, 0, 5);
		main.findViewById(R.id.ibt_addmark).performClick();
		// Runs the queued work so the editor has been started before open() looks for it.
		App.idle();
		return open(main, MarkerPointActivity.class);
	}

	/** Types a coordinate as degrees, minutes and seconds. */
	static void dms(Activity ed, String... v) {
		int[] ids = { R.id.etEditTextInfo_lon_a, R.id.etEditTextInfo_lon_b, R.id.etEditTextInfo_lon_c,
				R.id.etEditTextInfo_lat_a, R.id.etEditTextInfo_lat_b, R.id.etEditTextInfo_lat_c };
		// The six fields are filled in order: longitude degrees, minutes and seconds, then
		// latitude degrees, minutes and seconds.
		for (int i = 0; i < 6; i++) ((EditText) ed.findViewById(ids[i])).setText(v[i]);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static WayPoint saved(String name) {
		for (WayPoint w : DBDataCenter.getInstance().getWaypointList()) if (w.getName().equals(name)) return w;
		fail("no waypoint " + name);
		return null;
	}

	@Test
	public void editsCoordinatesAltitudeAndNoteAndSaves() {
		MarkerPointActivity mp = fromMap(App.start());
		// A new point from the map is named 0001.
		assertEquals("0001", text(mp, R.id.tv_npname));
		mp.findViewById(R.id.npdetail_2).performClick();
		EditLonLatActivity ed = open(mp, EditLonLatActivity.class);
		assertEquals("116", text(ed, R.id.etEditTextInfo_lon_a));
		// 116°15'0" is 116.25 and 39°30'0" is 39.5; the click on tv_lat_t1 that follows is what
		// makes the latitude negative, as the saved -39.5 shows.
		dms(ed, "116", "15", "0", "39", "30", "0");
		ed.findViewById(R.id.tv_lat_t1).performClick();
		click(ed, "保存");
		back(mp, ed);
		mp.findViewById(R.id.npdetail_3).performClick();
		type(mp, EditNumberActivity.class, "1234.5");
		// The altitude is shown with two decimals and an m unit.
		assertEquals("1234.50 m", text(mp, R.id.tv_npaltitude));
		mp.findViewById(R.id.npdetail_6).performClick();
		type(mp, EditTextInfoWindow.class, "泉水边");
		click(mp, "保存");
		assertTrue(mp.isFinishing());
		WayPoint w = saved("0001");
		assertEquals(116.25, w.getLongitude(), 1e-9);
		assertEquals(-39.5, w.getLatitude(), 1e-9);
		assertEquals(1234.5, w.getAltitude(), 1e-9);
		assertEquals("泉水边", w.getNote());
	}

	@Test
	public void invalidCoordinateIsRefused() {
		MarkerPointActivity mp = fromMap(App.start());
		mp.findViewById(R.id.npdetail_2).performClick();
		EditLonLatActivity ed = open(mp, EditLonLatActivity.class);
		// A latitude of 95 degrees lies outside -90..90, so saving must fail with the zbsrcw toast
		// and keep the editor open.
		dms(ed, "116", "0", "0", "95", "0", "0");
		click(ed, "保存");
		assertTrue(ShadowToast.showedToast(ed.getString(R.string.zbsrcw)));
		assertFalse(ed.isFinishing());
	}

	@Test
	public void attachesAPhotoFromTheAlbumAndWritesItsPositionIntoIt() throws Exception {
		File photo = SearchPhotoJobsTest.photo("a.jpg", null);
		MarkerPointActivity mp = fromMap(App.start());
		mp.findViewById(R.id.npdetail_5).performClick();
		Activity pick = open(mp, SelectPictureActivity.class);
		// Row 1 of the picture chooser leads to the phone's album, where grid item 0 is the photo
		// made above.
		tap(first(pick.getWindow().getDecorView(), ListView.class), 1);
		back(mp, pick);
		PhotoAlbumActivity album = open(mp, PhotoAlbumActivity.class);
		tap(album.findViewById(R.id.lvPhoneGird), 0);
		back(mp, album);
		assertNotNull(((ImageView) mp.findViewById(R.id.iv_image)).getDrawable());
		click(mp, "保存");
		assertEquals(photo.getPath(), saved("0001").getPicurl());
		float[] ll = new float[2];
		// Saving writes the point's position into the photo's Exif data; getLatLong fills latitude
		// first, then longitude.
		assertTrue(new ExifInterface(photo.getPath()).getLatLong(ll));
		assertEquals(40.0, ll[0], 1e-5);
		assertEquals(116.0, ll[1], 1e-5);
	}

	@Test
	public void averagesThePositionFromRepeatedFixes() {
		MarkerPointActivity mp = fromMap(App.start());
		click(mp, "平均");
		App.gpsFix(116.0003, 40.0003, 50, 0, 0, 5);
		App.pass(1000);
		App.gpsFix(116.0006, 40.0006, 50, 0, 0, 5);
		App.pass(1000);
		// 116.01 lies 0.01° of longitude east, about 850 m at latitude 40, far from the other
		// fixes, and the test expects it to be refused with the taddpterr toast.
		App.gpsFix(116.01, 40.0, 50, 0, 0, 5);
		App.pass(1000);
		assertTrue(ShadowToast.showedToast(mp.getString(R.string.taddpterr)));
		// a fix at once (116, 40), then one each 2 s; the far one is refused
		assertEquals(mp.getString(R.string.pingjun_t0) + "3)", text(mp, R.id.bt_pinjun));
		click(mp, "保存");
		WayPoint w = saved("0001");
		assertEquals(116.000225, w.getLongitude(), 1e-6); // with the point itself: (2 * 116 + 116.0009) / 4
		assertEquals(40.000225, w.getLatitude(), 1e-6);
	}

	@Test
	public void designsANewPointByDistanceCompassBearingAndElevation() {
		MarkerPointActivity mp = fromMap(App.start());
		openMenu(mp, 2);
		MarkerPointActivity design = open(mp, MarkerPointActivity.class);
		design.findViewById(R.id.ll_makerdesign_0).performClick();
		type(design, EditNumberActivity.class, "100");
		design.findViewById(R.id.ll_makerdesign_1).performClick();
		menu(design, 0);
		SensorManager sm = design.getSystemService(SensorManager.class);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// The sensors are added before the compass opens so that it finds both of them when it
		// registers its listener.
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		CompassActivity compass = open(design, CompassActivity.class);
		for (int i = 0; i < 30; i++) { // the phone lies flat, its top to the east
			// Gravity along +z means the phone lies flat.
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.81f }).build());
			// The field's horizontal part points along -x, toward the phone's left, so north is to
			// the left and the top faces east, which is azimuth 90°.
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] { -20, 0, -40 }).build());
		}
		App.pass(200);
		click(compass, "确定");
		back(design, compass);
		assertEquals("90" + mp.getString(R.string.ddu), text(design, R.id.tv_dir));
		design.findViewById(R.id.ll_makerdesign_2).performClick();
		type(design, EditNumberActivity.class, "30");
		click(design, "保存");
		assertTrue(ShadowToast.showedToast(mp.getString(R.string.daddptok)));
		WayPoint w = saved("0001" + mp.getString(R.string.newdesign));
		assertEquals(40.0, w.getLatitude(), 1e-5);
		// 86.6 m is 100 × cos 30°, the level part of a 100 m sight raised by 30°; because the
		// bearing is due east the latitude stays 40.0.
		assertEquals(86.6, Start.getInstance().MapKit().getDistance(new LonLat(116.0, 40.0), w.getLL()), 0.5);
		assertEquals(100, w.getAltitude(), 0.01);
	}

	/** In feet a design distance reopens as typed, so confirming it again keeps it. */
	@Test
	public void designDistanceInFeetKeepsItsValue() {
		MarkerPointActivity mp = fromMap(App.start());
		// dis_mode 1 makes the screens show distances in feet, as the ft text below shows.
		SysUtils.getInstance().dis_mode = 1;
		openMenu(mp, 2);
		MarkerPointActivity design = open(mp, MarkerPointActivity.class);
		design.findViewById(R.id.ll_makerdesign_0).performClick();
		type(design, EditNumberActivity.class, "328");
		design.findViewById(R.id.ll_makerdesign_0).performClick();
		EditNumberActivity ed = open(design, EditNumberActivity.class);
		click(ed, "确定");
		back(design, ed);
		assertEquals("328.00 ft", text(design, R.id.tv_distance));
	}

	@Test
	public void makesItAWarningPoint() {
		MarkerPointActivity mp = fromMap(App.start());
		// The warning row stays hidden until menu choice 3 gives the point a range.
		assertFalse(mp.findViewById(R.id.ll_warning).isShown());
		openMenu(mp, 3);
		type(mp, EditNumberActivity.class, "80");
		assertTrue(mp.findViewById(R.id.ll_warning).isShown());
		assertEquals("80.00 m", text(mp, R.id.tv_warningrange));
		click(mp, "保存");
		WayPoint w = DBDataCenter.getInstance().getWarningList().get(0);
		assertEquals("0001", w.getName());
		assertEquals(80, w.getRange(), 1e-9);
	}

	@Test
	public void addsItToARoute() {
		// An empty route is made first, so it is row 0 of the route list opened below.
		long route = DBDataCenter.getInstance().addNewRoute();
		MarkerPointActivity mp = fromMap(App.start());
		openMenu(mp, 1);
		NaviLineActivity lines = open(mp, NaviLineActivity.class);
		tap(lines.findViewById(R.id.lvNaviline), 0);
		back(mp, lines);
		Route r = DBDataCenter.getInstance().getRouteById(route);
		assertTrue(ShadowToast.showedToast(mp.getString(R.string.addpttoline0) + r.getName() + mp.getString(R.string.addpttoline1)));
		List<WayPoint> pts = DBDataCenter.getInstance().getWaypointListByRouteId(route);
		assertEquals("0001", pts.get(0).getName());
		// The route keeps its points as an id string; with one point it is just that point's id.
		assertEquals(String.valueOf(pts.get(0).getId()), r.getWaypoint());
	}

	@Test
	public void sharesItAsGpx() throws Exception {
		MarkerPointActivity mp = fromMap(App.start());
		openMenu(mp, 4);
		Intent send = shadowOf(mp).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		Uri uri = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		// The shared GPX file is read back from the path in the stream's Uri and is expected to
		// hold the point's latitude and name.
		String gpx = new String(Files.readAllBytes(new File(uri.getPath()).toPath()), "UTF-8");
		assertTrue(gpx, gpx.contains("lat=\"40.0") && gpx.contains("0001"));
	}

	@Test
	public void navigatesToItFromTheList() {
		threePoints();
		MainTabActivity main = more(0);
		NaviPtActivity np = open(main, NaviPtActivity.class);
		// Row 2 is A, since the list starts in time order B, C, A.
		tap(np.findViewById(R.id.lv_navipt), 2);
		MarkerPointActivity mp = open(np, MarkerPointActivity.class);
		click(mp, "导航");
		back(np, mp);
		back(main, np);
		App.pass(1000);
		assertMapNavigatesTo(main, "A", 116.02, 40.0);
	}

	/** The map tab is shown and the engine's destination is the point. */
	static void assertMapNavigatesTo(MainTabActivity main, String name, double lon, double lat) {
		assertTrue(main.findViewById(R.id.id_multimap).isShown());
		// makerNavi is expected to be cleared once the map has taken the destination.
		assertNull(DBDataCenter.getInstance().makerNavi);
		NavFrameSDK.NavDest d = Start.getInstance().MapKit().mNavDest[0];
		if (name != null) assertEquals(name, d.name);
		// The engine stores the destination in GCJ-02, so it is converted back to WGS-84; that
		// conversion is approximate, hence the 1e-4 tolerance.
		LonLat wgs = Utils.gcj02towgs84(d.pos.lon, d.pos.lat);
		assertEquals(lon, wgs.GetLon(), 1e-4);
		assertEquals(lat, wgs.GetLat(), 1e-4);
	}
}
