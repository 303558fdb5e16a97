/*
 * Round-trips waypoints, a route and a trail through IECenter's GPX and KML export and import,
 * then checks what DBDataCenter holds afterwards. It also checks that broken input imports
 * nothing. setUp initializes Start only while its MapKit is null, initializes IECenter with the
 * application, and then reopens the database. The KML half of the round trip reopens the database
 * again so that GPX results do not mix in. Each import returns counts of waypoints, routes and
 * trails, or null on failure.
 */
package com.zenletia.database.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordero.activitys.FreshDb;
import com.dordero.naviframe.Start;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IECenterTest {
	private final DBDataCenter dc = DBDataCenter.getInstance();
	private final IECenter ie = IECenter.getInstance();
	/**
	 * A fixed base time in milliseconds, so exported and imported datetimes can be compared
	 * exactly.
	 */
	private static final long T0 = 1497921620000L;

	@Before
	public void setUp() {
		// Start is set up once; later tests find MapKit already set and skip this step.
		if (Start.getInstance().MapKit() == null) {
			assertTrue(Start.getInstance().initialize(RuntimeEnvironment.getApplication()));
		}
		ie.init(RuntimeEnvironment.getApplication());
		freshDb();
	}

	private void freshDb() {
		FreshDb.open();
		dc.wayTrailThis = null;
		dc.init();
	}

	/**
	 * Builds an unsaved waypoint with every field that assertPoint compares.
	 */
	private static WayPoint wpt(String name, double lon, double lat, double alt, long t, String note) {
		WayPoint p = new WayPoint();
		p.setName(name);
		p.setLL(lon, lat);
		p.setAltitude(alt);
		p.setDatetime(t);
		p.setNote(note);
		return p;
	}

	/** 航点、航线、航迹导出成GPX和KML，再导入，点位不变 */
	@Test
	public void exportedFilesImportToTheSamePoints() {
		ArrayList<WayPoint> pts = new ArrayList<WayPoint>();
		// The note holds an ampersand and angle brackets, so it only survives if export escapes it
		// and import restores it.
		pts.add(wpt("营地", 116.391275, 39.906217, 52.5, T0, "水源 & <桥>"));
		// A negative longitude and altitude and an empty note check that signs and blanks survive.
		pts.add(wpt("0002", -0.0001, 51.4778, -3, T0 + 1500, ""));
		Route r = new Route("线一");
		// Route points live only in r.waypointList, and the exported route must carry all three.
		for (int i = 0; i < 3; i++) r.waypointList.add(wpt("R" + i, 116.3 + i * 0.01, 39.9, 10 * i, T0 + i * 1000, ""));
		WayTrail t = new WayTrail("迹一");
		t.trackPointList = new ArrayList<TrackPoint>();
		for (int i = 0; i < 4; i++) {
			t.trackPointList.add(new TrackPoint(null, 116.3 + i * 0.001, 39.9 + i * 0.0005, 40.25 + i, 0, 0, 0, T0 + i * 5000, 0L, "", ""));
		}
		ArrayList<Route> routes = new ArrayList<Route>();
		routes.add(r);
		ArrayList<WayTrail> trails = new ArrayList<WayTrail>();
		trails.add(t);

		assertTrue(ie.export2GPX("rt", pts, routes, trails));
		assertTrue(ie.export2KML("rt", pts, routes, trails));
		// Expects 2 waypoints, 1 route and 1 trail; the three route points are not counted as
		// waypoints.
		assertArrayEquals(new int[] { 2, 1, 1 }, ie.importGPX(IECenter.EXDIR_GPX + "rt.gpx"));
		// Per-point track times are compared only for GPX, where each track point keeps its own
		// time.
		assertSame(pts, r, t, true);
		freshDb();
		assertArrayEquals(new int[] { 2, 1, 1 }, ie.importKML(IECenter.EXDIR_KML + "rt.KML"));
		assertSame(pts, r, t, false);
	}

	private void assertSame(ArrayList<WayPoint> pts, Route r, WayTrail t, boolean trackTimes) {
		ArrayList<WayPoint> got = new ArrayList<WayPoint>(dc.getWaypointList());
		assertEquals(pts.size(), got.size());
		for (int i = 0; i < pts.size(); i++) {
			assertPoint(pts.get(i), got.get(i));
			assertEquals(pts.get(i).getNote(), got.get(i).getNote());
		}
		// Exactly one route and one trail must exist, so an import that doubled them would fail
		// here.
		assertEquals(1, dc.getRouteList().size());
		Route rb = dc.getRouteList().get(0);
		assertEquals(r.getName(), rb.getName());
		ArrayList<WayPoint> rpts = dc.getWaypointListByRoute(rb);
		assertEquals(r.waypointList.size(), rpts.size());
		for (int i = 0; i < rpts.size(); i++) {
			assertPoint(r.waypointList.get(i), rpts.get(i));
			// Each imported route point must carry the id of the newly created route.
			assertEquals(rb.getId(), rpts.get(i).getRouteid());
		}
		assertEquals(1, dc.getWaytrailList().size());
		WayTrail tb = dc.getWaytrailList().get(0);
		assertEquals(t.getName(), tb.getName());
		ArrayList<TrackPoint> tps = dc.getTrackPointByWayTrail(tb, null);
		assertEquals(t.trackPointList.size(), tps.size());
		// The trail's stored point count must equal the number of points actually saved.
		assertEquals(tps.size(), tb.getNum());
		for (int i = 0; i < tps.size(); i++) {
			TrackPoint a = t.trackPointList.get(i), b = tps.get(i);
			assertEquals(a.getLongitude(), b.getLongitude(), 0);
			assertEquals(a.getLatitude(), b.getLatitude(), 0);
			assertEquals(a.getAltitude(), b.getAltitude(), 0);
			// KML的线只有起止时间，各点取起始时间
			assertEquals(trackTimes ? a.getDatetime() : T0, b.getDatetime());
		}
	}

	private static void assertPoint(WayPoint a, WayPoint b) {
		assertEquals(a.getName(), b.getName());
		assertEquals(a.getLongitude(), b.getLongitude(), 0);
		assertEquals(a.getLatitude(), b.getLatitude(), 0);
		assertEquals(a.getAltitude(), b.getAltitude(), 0);
		assertEquals(a.getDatetime(), b.getDatetime());
	}

	/** 坏文件（缺纬度的点、不存在的文件）不导入任何东西 */
	@Test
	public void brokenFileImportsNothing() throws Exception {
		File gpx = new File(IECenter.EXDIR_GPX, "bad.gpx");
		gpx.getParentFile().mkdirs();
		// The waypoint is valid but the track point has no lat, and the assertions below show the
		// good waypoint is not kept either.
		Files.write(gpx.toPath(), ("<gpx><wpt lat=\"39.9\" lon=\"116.3\"><name>A</name></wpt>"
				+ "<trk><trkseg><trkpt lon=\"116.3\"/></trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
		assertNull(ie.importGPX(gpx.getPath()));
		// A path that does not exist also yields null instead of an exception.
		assertNull(ie.importKML(IECenter.EXDIR_KML + "none.kml"));
		assertEquals(0, dc.getWaypointList().size());
		assertEquals(0, dc.getWaytrailList().size());
	}
}
