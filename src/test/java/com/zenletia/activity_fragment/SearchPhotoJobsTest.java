/*
 * Drives the warning-point, search, my-position and photo-album screens, starting each flow from a
 * More tile. The flows reuse the helpers and the fresh state of WaypointJobsTest, with screens
 * opened and closed through App. Tests put data into the database, into a small city table or into
 * photo files, then read the rows the screens show. The distances assume the position
 * WaypointJobsTest sets up, which the my-position screen reads as 40° N, 116° E.
 */
package com.zenletia.activity_fragment;

import static com.bhc.mapper.App.back;
import static com.bhc.mapper.App.open;
import static com.bhc.mapper.App.settle;
import static com.zenletia.activity_fragment.WaypointJobsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.activitys.DMapActivity;
import com.dordero.util.SysUtils;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zuo.biao.library.ui.EditTextInfoWindow;
import zuo.biao.library.ui.PlacePickerWindow;
import zuo.biao.library.ui.ShowPictureActivity;

/** Warning points, search, my position and the photo album, driven from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchPhotoJobsTest {
	@Before
	public void setUp() {
		// Reusing that class's setUp gives both classes the same fresh database and position.
		new WaypointJobsTest().setUp();
	}

	/** A small JPEG in DCIM/ as a camera leaves it, with the place it was taken (EXIF lon, lat) when given. */
	static File photo(String name, String[] dms) throws IOException {
		// Written under DCIM/Camera on external storage, where the album looks for photos.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (dms != null) {
			// The EXIF values are degree/minute/second rationals such as "116/1,18/1,0/1"; the
			// references are always E and N.
			ExifInterface exif = new ExifInterface(f.getPath());
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms[0]);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms[1]);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
			exif.saveAttributes();
		}
		return f;
	}

	static WayPoint warning(String name, double lon, double lat) {
		// Type 1 and a range of 30 mark the point as a warning; it is saved after these are set.
		WayPoint w = point(name, lon, lat, 0, 1000);
		w.setType(1);
		w.setRange(30);
		DBDataCenter.getInstance().saveWayPoint(w);
		return w;
	}

	static void item(int pos) {
		// Taps a row of the list in the dialog that was opened last.
		ListView lv = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		tap(lv, pos);
	}

	@Test
	public void addsAWarningPointFromSearch() {
		// 泉 is 0.001° east of the position, which is 111.3 km × cos 40° × 0.001 ≈ 85 m.
		point("泉", 116.001, 40.0, 0, 1000);
		WarningPointActivity wp = open(more(7), WarningPointActivity.class);
		click(wp, "添加警示点");
		SearchTypeActivity st = open(wp, SearchTypeActivity.class);
		tap(st.findViewById(R.id.lv_searchtype), 0);
		HCSearchActivity hc = open(st, HCSearchActivity.class);
		tap(hc.findViewById(R.id.lv_poilist), 0);
		back(st, hc);
		back(wp, st);
		ListView lv = wp.findViewById(R.id.lv_wp);
		assertEquals(asList("泉"), rows(lv, R.id.tv_wpname));
		// A warning point added from search gets a range of 50 m.
		assertEquals(asList("50.00 m"), rows(lv, R.id.tv_wprange));
		assertEquals(asList("85 m"), rows(lv, R.id.tv_wpdistance));
	}

	@Test
	public void setsTheAlertRadius() {
		warning("崖", 116.0, 40.001);
		WarningPointActivity wp = open(more(7), WarningPointActivity.class);
		ListView lv = wp.findViewById(R.id.lv_wp);
		tap(lv, 0);
		// Item 1 of the row's dialog asks for a new radius, which is typed into the number screen.
		item(1);
		type(wp, EditNumberActivity.class, "120");
		assertEquals(asList("120.00 m"), rows(lv, R.id.tv_wprange));
		assertEquals(120, DBDataCenter.getInstance().getWarningList().get(0).getRange(), 1e-9);
	}

	@Test
	public void showsAWarningPointOnTheMap() {
		warning("崖", 116.0, 40.001);
		WarningPointActivity wp = open(more(7), WarningPointActivity.class);
		tap(wp.findViewById(R.id.lv_wp), 0);
		item(2);
		DMapActivity map = open(wp, DMapActivity.class);
		// The map keeps the point it edits in a private field, so the field is read reflectively.
		assertEquals("崖", ReflectionHelpers.<WayPoint>getField(map, "_makerEdit").getName());
	}

	@Test
	public void cancelsAWarningAndKeepsThePoint() {
		warning("崖", 116.0, 40.001);
		WarningPointActivity wp = open(more(7), WarningPointActivity.class);
		tap(wp.findViewById(R.id.lv_wp), 0);
		// Item 3 cancels the warning: the row disappears, and the stored point stays with type 0.
		item(3);
		settle(wp);
		assertEquals(0, ((ListView) wp.findViewById(R.id.lv_wp)).getAdapter().getCount());
		assertEquals(0, DBDataCenter.getInstance().getWaypointList().get(0).getType());
	}

	@Test
	public void unmarksSelectedAndAll() {
		warning("崖", 116.0, 40.001);
		warning("滩", 116.0, 40.002);
		warning("洞", 116.0, 40.003);
		WarningPointActivity wp = open(more(7), WarningPointActivity.class);
		ListView lv = wp.findViewById(R.id.lv_wp);
		// Item 0 enters selection mode; row 1 is 滩.
		openMenu(wp, 0);
		tap(lv, 1);
		click(wp, "删除");
		dialog("确定");
		settle(wp);
		assertEquals(asList("崖", "洞"), rows(lv, R.id.tv_wpname));
		// Item 1 unmarks all the rest, yet the 3 points themselves remain in the database.
		openMenu(wp, 1);
		dialog("确定");
		settle(wp);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(3, DBDataCenter.getInstance().getWaypointList().size());
		openMenu(wp, 0);
		assertTrue(ShadowToast.showedToast(wp.getString(R.string.tnotrackdelete)));
	}

	@Test
	public void searchesNearbyByCategoryKeywordAndCity() {
		threePoints();
		point("外滩", 121.49, 31.24, 0, 1000);
		File db = RuntimeEnvironment.getApplication().getDatabasePath("city.db");
		db.getParentFile().mkdirs();
		try (SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null)) {
			// The city table is created before the search opens; its two rows give the city picker
			// something to offer.
			d.execSQL("CREATE TABLE city(province TEXT, name TEXT, longitude REAL, latitude REAL)");
			d.execSQL("INSERT INTO city VALUES('北京','北京',116.40,39.90),('上海','上海',121.47,31.23)");
		}
		MainTabActivity main = more(5);
		SearchTypeActivity st = open(main, SearchTypeActivity.class);
		ListView types = st.findViewById(R.id.lv_searchtype);
		tap(types, 2);
		HCSearchActivity pois = open(st, HCSearchActivity.class);
		// Type 2 searches map data, and none is present here.
		assertEquals(0, ((ListView) pois.findViewById(R.id.lv_poilist)).getAdapter().getCount()); // no map data here
		tap(types, 1);
		HCSearchActivity hc = open(st, HCSearchActivity.class);
		ListView lv = hc.findViewById(R.id.lv_poilist);
		// Waypoint results are sorted nearest first; 外滩 in 上海 is left out of this nearby list.
		assertEquals(asList("C", "B", "A"), rows(lv, R.id.tv_name));
		assertEquals(asList("85  m", "1.11  km", "1.71  km"), rows(lv, R.id.tv_distance));
		openMenu(hc, 0);
		type(hc, EditTextInfoWindow.class, "B");
		assertEquals(asList("B"), rows(lv, R.id.tv_name));
		openMenu(hc, 1);
		PlacePickerWindow place = open(hc, PlacePickerWindow.class);
		ListView places = first(place.getWindow().getDecorView(), ListView.class);
		// The first row is tapped at each of the two levels of the picker, which chooses 上海 as the
		// title then shows.
		tap(places, 0);
		tap(first(place.getWindow().getDecorView(), ListView.class), 0);
		back(hc, place);
		assertEquals("上海", text(hc, R.id.tvBaseTitle));
		assertEquals(asList("外滩"), rows(lv, R.id.tv_name));
		tap(lv, 0);
		ShadowActivity.IntentForResult map = shadowOf(hc).getNextStartedActivityForResult();
		assertEquals(DMapActivity.class.getName(), map.intent.getComponent().getClassName());
	}

	@Test
	public void entersACoordinateAndNavigatesToIt() {
		MainTabActivity main = more(5);
		SearchTypeActivity st = open(main, SearchTypeActivity.class);
		tap(st.findViewById(R.id.lv_searchtype), 0);
		EditLonLatActivity ed = open(st, EditLonLatActivity.class);
		EditText paste = ed.findViewById(R.id.etEdit_paste);
		// Bare numbers are refused; the same numbers with E and N are accepted.
		paste.setText("116.5 40.25");
		click(ed, "粘贴");
		assertTrue(ShadowToast.showedToast("错误的经纬度格式！"));
		paste.setText("116.5 E 40.25 N");
		click(ed, "粘贴");
		// 0.5° of longitude is 30 minutes and 0.25° of latitude is 15 minutes.
		assertEquals("30", text(ed, R.id.etEditTextInfo_lon_b));
		assertEquals("15", text(ed, R.id.etEditTextInfo_lat_b));
		click(ed, "导航");
		back(st, ed);
		back(main, st);
		App.pass(1000);
		assertMapNavigatesTo(main, "40°15’00.0” N 116°30’00.0” E", 116.5, 40.25);
	}

	@Test
	public void showsMyPositionInEveryDatum() {
		LocationActivity loc = open(more(3), LocationActivity.class);
		ListView lv = loc.findViewById(R.id.lv_location);
		assertEquals(asList(SysUtils.COORD_0), rows(lv, R.id.tv_citytitle));
		// The first row is datum COORD_0 in degrees; the second row is matched only by its pattern
		// of digits.
		assertEquals("40°00’00.0” N", rows(lv, R.id.tv_lat).get(0));
		assertEquals("116°00’00.0” E", rows(lv, R.id.tv_lon).get(0));
		assertTrue(rows(lv, R.id.tv_lat).get(1).matches("44300\\d\\d\\.\\d{3} N"));
	}

	/**
	 * A small mdpi screen, used by the three album tests.
	 */
	static final String SMALL = "w240dp-h320dp-mdpi";

	/** The phone's media store, as far as a camera intent with a file Uri uses it (targetSdk 23): content://media + path. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + arg));
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	@Config(qualifiers = SMALL)
	public void takesAGeotaggedPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
		// Registered under the authority "media" so the capture flow reaches this provider.
		Robolectric.buildContentProvider(Media.class).create("media");
		PhotoAlbumActivity album = open(more(17), PhotoAlbumActivity.class);
		openMenu(album, 0);
		ShadowActivity.IntentForResult cam = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The album asks the camera to write to a file Uri; the test writes a small JPEG there, as
		// a camera would.
		File shot = new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) { // the camera app writes the picture there
			Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(album).receiveResult(cam.intent, Activity.RESULT_OK, null);
		settle(album);
		assertEquals(1, ((GridView) album.findViewById(R.id.lvPhoneGird)).getAdapter().getCount());
		float[] ll = new float[2];
		// The album tags the new photo with the current position, 40° N 116° E.
		assertTrue(new ExifInterface(shot.getPath()).getLatLong(ll));
		assertEquals(40.0, ll[0], 1e-5);
		assertEquals(116.0, ll[1], 1e-5);
	}

	@Test
	@Config(qualifiers = SMALL)
	public void navigatesToWhereAPhotoWasTaken() throws Exception {
		// 116°18’ is 116.3° and 40°12’ is 40.2°, which the map navigation check then expects.
		photo("far.jpg", new String[] { "116/1,18/1,0/1", "40/1,12/1,0/1" });
		MainTabActivity main = more(17);
		PhotoAlbumActivity album = open(main, PhotoAlbumActivity.class);
		tap(album.findViewById(R.id.lvPhoneGird), 0);
		ShowPictureActivity show = open(album, ShowPictureActivity.class);
		assertNotNull(((ImageView) show.findViewById(R.id.ivPicture)).getDrawable());
		click(show, "导航");
		back(album, show);
		back(main, album);
		App.pass(1000);
		assertMapNavigatesTo(main, null, 116.3, 40.2);
	}

	@Test
	@Config(qualifiers = SMALL)
	public void deletesPhotos() throws Exception {
		File a = photo("a.jpg", null), b = photo("b.jpg", null);
		PhotoAlbumActivity album = open(more(17), PhotoAlbumActivity.class);
		GridView g = album.findViewById(R.id.lvPhoneGird);
		// Item 1 enters selection mode; which file the first cell shows is not fixed, so the check
		// only requires that exactly one file is gone.
		openMenu(album, 1);
		tap(g, 0);
		click(album, "删除");
		dialog("确定");
		settle(album);
		assertEquals(1, g.getAdapter().getCount());
		assertTrue(a.exists() != b.exists());
		openMenu(album, 1);
		click(album, "全选");
		click(album, "删除");
		dialog("确定");
		settle(album);
		assertFalse(a.exists() || b.exists());
		openMenu(album, 1);
		// With no photos left, the delete item only shows a toast.
		assertTrue(ShadowToast.showedToast(album.getString(R.string.swtpksc)));
	}
}
