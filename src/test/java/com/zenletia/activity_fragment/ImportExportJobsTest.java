/*
 * Runs the import and export screens end to end under Robolectric. It covers the daily export from
 * the More tab, importing ticked GPX, KML and KMZ files, exporting ticked items as SHP, KML or a
 * shared GPX, and opening a GPX from outside through the welcome screen. Each test starts on a
 * fresh database, and the export folders under Start.RUNDIR are emptied before and after.
 * Background work is awaited with until, which drains the main looper until a condition yields a
 * result. Dialog rows and buttons are found by their visible text.
 */
package com.zenletia.activity_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.activitys.FreshDb;
import com.dordero.activitys.WelcomeActivity;
import com.dordero.naviframe.Start;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.manager.DBDataCenter;
import com.zenletia.database.manager.IECenter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.ui.ItemDialog;

/** 导入导出：More → 导入导出 的每日导出、导入、导出和分享，以及从外部用本应用打开文件 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportJobsTest {
	/** 另一程序写的GPX：一个航点、一条两点航线、一条两点航迹 */
	private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<gpx version=\"1.1\" creator=\"x\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
			+ "<wpt lat=\"39.9\" lon=\"116.3\"><ele>50</ele><name>桥头</name></wpt>"
			+ "<wpt lat=\"39.95\" lon=\"116.35\"><name>水源</name></wpt>"
			+ "<rte><name>上山</name><rtept lat=\"39.91\" lon=\"116.31\"/><rtept lat=\"39.92\" lon=\"116.32\"/></rte>"
			+ "<trk><name>早上</name><trkseg><trkpt lat=\"39.9\" lon=\"116.3\"><time>2017-06-20T01:00:00Z</time></trkpt>"
			+ "<trkpt lat=\"39.901\" lon=\"116.301\"><time>2017-06-20T01:00:05Z</time></trkpt></trkseg></trk></gpx>";
	/**
	 * The app's own singleton; the tests read imported and saved data straight from it.
	 */
	private final DBDataCenter dc = DBDataCenter.getInstance();

	@Before
	public void freshDb() {
		FreshDb.open();
		// Cleared together with the database so that no current trail from earlier state carries
		// into the test.
		dc.wayTrailThis = null;
		// Emptied here as well, so the file checks below see only this test's output.
		dropExports();
	}

	/** 数据目录在各测试间保留：前后都清掉导出目录 */
	@After
	public void dropExports() {
		// Only the three export folders are removed; imported data lives in the database.
		for (String d : new String[] { "GPX", "KML", "SHP" }) delete(new File(Start.RUNDIR, "HCMap_EX/" + d));
	}

	/** 每日导出只写今天的数据；导入、导出两项打开各自的界面，导出完成(RESULT_OK)后本界面关闭 */
	@Test
	public void moreTabExportsTodayAndOpensImportAndExport() throws Exception {
		MainTabActivity main = App.start();
		// One waypoint with an old fixed time and one stamped now; the daily export must keep only
		// the second.
		dc.saveWayPoint(wpt("旧", 1497921620000L));
		dc.saveWayPoint(wpt("新", System.currentTimeMillis()));
		// The fourth bottom tab shows the More grid, whose item 10 starts ImportExportActivity for
		// a result.
		main.findViewById(R.id.llBottomTabTab4).performClick();
		App.idle();
		GridView grid = main.findViewById(R.id.lvMoreGird);
		shadowOf(grid).performItemClick(10);
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		// Robolectric only records started activities, so the intent is replayed here to build the
		// screen.
		Activity ie = Robolectric.buildActivity(ImportExportActivity.class, next.intent).setup().get();

		ie.findViewById(R.id.ll_export2).performClick();
		// The export runs off the main thread, so until polls for its toast.
		until(() -> ShadowToast.showedToast("已导出每日数据！"));
		// The daily file is named by today's date in yyyyMMdd form inside the GPX export folder.
		String gpx = read(IECenter.EXDIR_GPX + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".gpx");
		assertTrue(gpx.contains("<name>新</name>"));
		assertFalse(gpx.contains("<name>旧</name>"));

		ie.findViewById(R.id.ll_import).performClick();
		// Import is a plain start, while export is a start for result.
		assertEquals(DaoruActivity.class.getName(), shadowOf(ie).getNextStartedActivity().getComponent().getClassName());
		ie.findViewById(R.id.ll_export).performClick();
		next = shadowOf(ie).getNextStartedActivityForResult();
		assertEquals(DaochuActivity.class.getName(), next.intent.getComponent().getClassName());
		assertFalse(ie.isFinishing());
		// Feeding RESULT_OK back is what makes this screen finish.
		shadowOf(ie).receiveResult(next.intent, Activity.RESULT_OK, null);
		assertTrue(ie.isFinishing());
	}

	/** 今天没有数据：提示无数据，不写文件 */
	@Test
	public void todayExportWithNothingNewWritesNoFile() {
		App.start();
		dc.saveWayPoint(wpt("旧", 1497921620000L));
		Activity ie = Robolectric.buildActivity(ImportExportActivity.class,
				ImportExportActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
		ie.findViewById(R.id.ll_export2).performClick();
		until(() -> ShadowToast.showedToast("无数据导出！"));
		// No file may be created for today when nothing is new.
		assertFalse(new File(IECenter.EXDIR_GPX + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".gpx").exists());
	}

	/** 数据目录里的GPX、KML、KMZ列出来，勾选的导入，完成后显示各类数量 */
	@Test
	public void importScreenImportsTheTickedFiles() throws Exception {
		App.start();
		// A GPX with two waypoints, a route and a track; a KML with one placemark; and a KMZ built
		// below.
		write(IECenter.EXDIR_GPX + "a.gpx", GPX);
		write(IECenter.EXDIR_KML + "b.kml", "<kml><Document><Placemark><name>不要</name>"
				+ "<Point><coordinates>116,40</coordinates></Point></Placemark></Document></kml>");
		// 其它软件的KMZ：zip里的kml，时间带时区，gx:Track航迹
		File kmz = new File(IECenter.EXDIR_KML, "c.kmz");
		// The zip's first entry is not KML, so the importer has to find doc.kml among the entries.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
			zip.putNextEntry(new ZipEntry("files/readme.txt"));
			zip.write("x".getBytes());
			zip.putNextEntry(new ZipEntry("doc.kml"));
			zip.write(("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document>"
					+ "<Folder><name>收藏</name><Placemark><name>山顶</name><TimeStamp><when>2017-06-20T09:30:00+08:00</when></TimeStamp>"
					+ "<Point><coordinates> 116.5,40.1,800 </coordinates></Point></Placemark></Folder>"
					+ "<Placemark><name>走</name><gx:Track><when>2017-06-20T01:00:00Z</when><when>2017-06-20T01:00:10Z</when>"
					+ "<gx:coord>116.5 40.1 800</gx:coord><gx:coord>116.501 40.1 801</gx:coord></gx:Track></Placemark>"
					+ "</Document></kml>").getBytes(StandardCharsets.UTF_8));
		}
		Activity a = Robolectric.buildActivity(DaoruActivity.class, DaoruActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
		ListView lv = a.findViewById(R.id.lv_all);
		// One row per file found in the GPX and KML folders.
		assertEquals(3, lv.getAdapter().getCount());
		a.findViewById(R.id.bt_selectall).performClick();
		// After select-all, tapping row 1 unticks it; the counts and names below show the single
		// placemark from b.kml is left out.
		shadowOf(lv).performItemClick(1);
		a.findViewById(R.id.bt_daoru).performClick();
		// The result dialog appears only once the background import ends.
		Dialog d = until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
		// 3 waypoints (2 from the GPX, 1 from the KMZ), 1 route, and 2 tracks (one per file).
		for (String s : new String[] { "航点：3", "航线：1", "航迹：2" }) {
			withText(d, s);
		}
		withText(d, "确定").performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		assertEquals("[桥头, 水源, 山顶]", names(dc.getWaypointList()));
		// The third waypoint comes from the KMZ, and its timestamp's +08:00 offset must be applied
		// to reach this instant.
		assertEquals(1497922200000L, dc.getWaypointList().get(2).getDatetime());
		// Route points are stored as waypoints named after the route with a suffix counting from
		// 1.
		assertEquals("[上山-1, 上山-2]", names(dc.getWaypointListByRoute(dc.getRouteList().get(0))));
		// Track 1 is the KMZ's gx:Track. Its second gx:coord is longitude, latitude and altitude
		// separated by spaces.
		ArrayList<TrackPoint> tps = dc.getTrackPointByWayTrail(dc.getWaytrailList().get(1), null);
		assertEquals(116.501, tps.get(1).getLongitude(), 0);
		assertEquals(801, tps.get(1).getAltitude(), 0);
	}

	/** 去掉一个航点，导出SHP(先写GPX，再转换)和KML；KML的结果对话框确定后返回RESULT_OK */
	@Test
	public void exportScreenWritesTheTickedItemsAsShpAndKml() throws Exception {
		App.start();
		Activity a = exportScreenWithData();
		ListView lv = a.findViewById(R.id.lv_all);
		// Row 0's name is read before it is unticked, so that the KML can later be checked not to
		// contain it.
		String dropped = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name)).getText().toString();
		shadowOf(lv).performItemClick(0);

		a.findViewById(R.id.bt_daochu).performClick();
		pick("SHP");
		// The SHP result is reported only as a toast, so until waits for one that starts with SHP.
		String shp = until(() -> ShadowToast.getTextOfLatestToast().startsWith("SHP") ? ShadowToast.getTextOfLatestToast() : null);
		String dir = Start.RUNDIR + "/HCMap_EX/SHP/";
		assertTrue(shp, shp.startsWith("SHP：" + dir));
		// The text after the four-character prefix is the output folder, whose last element also
		// names the files inside it.
		String stamp = new File(shp.substring(4)).getName();
		// A point shapefile with one record is 128 bytes: a 100-byte header, an 8-byte record
		// header, and 20 bytes for the shape type and two doubles.
		assertEquals(128, new File(dir + stamp + "/" + stamp + "_wpt.shp").length()); // 一个点
		assertTrue(new File(dir + stamp + "/" + stamp + "_trk.shp").isFile());

		a.findViewById(R.id.bt_daochu).performClick();
		pick("KML");
		Dialog d = until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
		withText(d, "共导出航点1个、航线1条、航迹1条");
		// Exactly one KML exists because the export folders were emptied before the test.
		File[] kml = new File(IECenter.EXDIR_KML).listFiles();
		assertEquals(1, kml.length);
		String s = read(kml[0].getPath());
		assertFalse(s.contains(dropped));
		assertTrue(s.contains("上山") && s.contains("早上"));
		// RESULT_OK is set only when the KML result dialog is confirmed.
		withText(d, "确定").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	/** 分享：选GPX后导出并发出带该文件的 ACTION_SEND_MULTIPLE */
	@Test
	public void shareSendsTheExportedGpx() throws Exception {
		App.start();
		Activity a = exportScreenWithData();
		a.findViewById(R.id.bt_share).performClick();
		pick("GPX");
		// The send intent starts only after the export finishes, so until waits for it too.
		Intent send = until(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, uris.size());
		String gpx = read(uris.get(0).getPath());
		assertTrue(uris.get(0).getPath().startsWith(new File(IECenter.EXDIR_GPX).getPath()));
		assertTrue(gpx.contains("<name>水源</name>") && gpx.contains("<rte><name>上山</name>"));
		// Sharing leaves the export screen open, unlike a confirmed export.
		assertFalse(a.isFinishing());
	}

	/** 在文件管理器里用本应用打开GPX：经启动页到主界面，数据存入数据库 */
	@Test
	public void openingAGpxWithTheAppImportsIt() throws Exception {
		// The file name has a space and non-ASCII characters, which must survive the file Uri.
		File f = new File(Environment.getExternalStorageDirectory(), "Download/我的 路线.gpx");
		write(f.getPath(), GPX);
		// ACTION_VIEW aimed at WelcomeActivity; App.start follows it through to the main tab
		// screen.
		MainTabActivity main = App.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		// This toast marks the end of the import, after which the database is read.
		until(() -> ShadowToast.showedToast(main.getString(R.string.daoru_toast_2)));
		assertEquals("[桥头, 水源]", names(dc.getWaypointList()));
		assertEquals("上山", dc.getRouteList().get(0).getName());
		assertEquals("早上", dc.getWaytrailList().get(0).getName());
	}

	/** 库里有GPX里的数据，打开导出界面，列表载入后返回 */
	private Activity exportScreenWithData() throws Exception {
		// Written to the cache folder, outside the export folders, so it is never counted as an
		// export.
		String f = RuntimeEnvironment.getApplication().getCacheDir() + "/d.gpx";
		write(f, GPX);
		// Imported directly, without going through the import screen.
		IECenter.getInstance().importGPX(f);
		Activity a = Robolectric.buildActivity(DaochuActivity.class, DaochuActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
		ListView lv = a.findViewById(R.id.lv_all);
		// The list fills in asynchronously; two rows mean it has loaded.
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2 ? lv : null);
		return a;
	}

	/** 在格式对话框里点一项 */
	private static void pick(String format) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ItemDialog);
		// Idling first lets the dialog's list lay out its rows before they are searched.
		App.idle();
		View row = withText(d, format);
		ListView lv = (ListView) row.getParent();
		// Clicking through the ListView runs its item listener with the row's real position.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
	}

	private static WayPoint wpt(String name, long t) {
		WayPoint p = new WayPoint();
		p.setName(name);
		// Longitude first, then latitude.
		p.setLL(116.3, 39.9);
		p.setDatetime(t);
		return p;
	}

	private static String names(ArrayList<WayPoint> list) {
		ArrayList<String> n = new ArrayList<>();
		for (WayPoint p : list) n.add(p.getName());
		return n.toString();
	}

	/** 等工作线程：运行主线程上到期的任务，直到得到结果 */
	private static <T> T until(Callable<T> c) {
		try {
			// Up to 200 polls 50 ms apart, about ten seconds in all.
			for (int i = 0; i < 200; i++) {
				App.idle();
				T t = c.call();
				// Both null and Boolean.FALSE mean not yet; any other value is returned.
				if (t != null && !Boolean.FALSE.equals(t)) return t;
				LockSupport.parkNanos(50_000_000);
			}
		} catch (Exception e) {
			// Checked exceptions from the condition are rethrown unchecked.
			throw new RuntimeException(e);
		}
		throw new AssertionError("timed out");
	}

	private static View withText(Dialog d, String text) {
		ArrayList<View> found = new ArrayList<>();
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view may match, so the text looked for must be unique in the dialog.
		assertEquals(text, 1, found.size());
		return found.get(0);
	}

	private static void delete(File f) {
		File[] in = f.listFiles();
		// Children are deleted before their folder. listFiles returns null for a plain file or a
		// missing path, which ends the recursion.
		for (int i = 0; in != null && i < in.length; i++) delete(in[i]);
		f.delete();
	}

	private static void write(String path, String s) throws Exception {
		// Parent folders are created first, because Files.write does not create them.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
