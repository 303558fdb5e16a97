/*
 * Exercises the DBDataCenter instance against a freshly opened database: waypoints, routes, trails
 * with their track points, and the purge of stale track points. Each test starts from setUp, which
 * reopens the store, clears the current trail and calls init, so nothing carries over through the
 * shared instance. A route refers to its waypoints through a string of ids joined by dashes. A
 * trail owns track points through their trail id, and deleting the trail sets that id to 0 while
 * keeping the rows.
 */
package com.zenletia.database.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordero.activitys.AppContext;
import com.dordero.activitys.FreshDb;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.greendao.TrackPointDao;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBDataCenterTest {
	/**
	 * Every test works on this same instance, so its cached lists and current trail must be reset
	 * in setUp.
	 */
	private final DBDataCenter dc = DBDataCenter.getInstance();

	@Before
	public void setUp() {
		FreshDb.open();
		// Cleared before init so that a trail started by an earlier test does not carry over into
		// init.
		dc.wayTrailThis = null;
		dc.init();
	}

	@Test
	public void waypointsAreSavedReadBackAndNamedByLowestFreeNumber() {
		// The names leave a gap at 0003, which getNewWayPointDefaultName must find further down.
		for (String n : new String[] { "0001", "0002", "0004", "Camp" }) {
			WayPoint p = new WayPoint(n, new LonLat(116.3, 39.9));
			p.setAltitude(52.5);
			dc.saveWayPoint(p);
		}
		WayPoint onRoute = new WayPoint("R", new LonLat(116.4, 39.9));
		// A waypoint with a route id belongs to a route and is kept out of the waypoint list: five
		// are saved and four are listed.
		onRoute.setRouteid(7L);
		dc.saveWayPoint(onRoute);

		dc.doQueryWayPoint();
		assertEquals(4, dc.getWaypointList().size());
		WayPoint first = dc.getWaypointList().get(0);
		assertEquals("0001", first.getName());
		assertEquals(116.3, first.getLongitude(), 0);
		assertEquals(52.5, first.getAltitude(), 0);
		// 0001, 0002 and 0004 are taken, so the lowest free number is 3, padded to four digits.
		assertEquals("0003", dc.getNewWayPointDefaultName());

		ArrayList<Long> all = new ArrayList<Long>();
		for (WayPoint p : dc.getWaypointList()) all.add(p.getId());
		dc.doDeleteWayPoint(all);
		assertEquals(0, dc.getWaypointList().size());
		// Deleting every waypoint also resets the stored WayPointIndex counter to 0.
		assertEquals("0", SystemCenter.getInstance().getSysInfo("WayPointIndex").getContent());
	}

	@Test
	public void routesKeepTheirWaypointOrderAndDeleteTheirWaypoints() {
		// New routes are named Route plus a three-digit sequence number: first Route001, then
		// Route002.
		long rid = dc.addNewRoute();
		assertEquals("Route001", dc.getRouteById(rid).getName());
		assertEquals("Route002", dc.getRouteById(dc.addNewRoute()).getName());

		Route r = dc.getRouteById(rid);
		WayPoint a = new WayPoint("A", new LonLat(116.1, 39.1));
		WayPoint b = new WayPoint("B", new LonLat(116.2, 39.2));
		a.setRouteid(rid);
		b.setRouteid(rid);
		long ida = dc.saveWayPoint(a), idb = dc.saveWayPoint(b);
		// The waypoint string gives the route order; b comes before a here, so the read-back order
		// follows the string and not the save order.
		r.setWaypoint(idb + "-" + ida);
		dc.saveRoute(r);

		ArrayList<WayPoint> pts = dc.getWaypointListByRoute(dc.getRouteById(rid));
		assertEquals(2, pts.size());
		assertEquals("B", pts.get(0).getName());
		assertEquals("A", pts.get(1).getName());

		dc.doDeleteRoute(new ArrayList<Long>(Arrays.asList(rid)));
		assertEquals(1, dc.getRouteList().size());
		// Deleting one route also removes the waypoints carrying its id, and the other route
		// remains.
		assertEquals(0, dc.getWaypointListByRouteId(rid).size());
	}

	@Test
	public void trackPointsBelongToTheirTrailUntilItIsDeleted() {
		assertTrue(dc.startThisWayTrail());
		WayTrail t = dc.wayTrailThis;
		ArrayList<TrackPoint> pts = new ArrayList<TrackPoint>();
		for (int i = 0; i < 5; i++) {
			// Points are 0.02 degrees of longitude and 10 s apart, with altitudes 40 to 44, so
			// index 3 is 116.36, 43 m and start plus 30 s.
			pts.add(new TrackPoint(null, 116.30 + i * 0.02, 39.90, 40 + i, 1.5, 90, 5,
					t.getStarttime() + i * 10000L, t.getId(), "", ""));
		}
		dc.saveTrackPointList(pts);

		// A null box returns every point of the trail. The boxed query below widens
		// 116.295..116.335 to 116.285..116.345, which holds 116.30, 116.32 and 116.34, hence 3.
		ArrayList<TrackPoint> back = dc.getTrackPointByWayTrail(t, null);
		assertEquals(5, back.size());
		assertEquals(43, back.get(3).getAltitude(), 0);
		assertEquals(t.getStarttime() + 30000L, back.get(3).getDatetime());
		// map box {east, north, west, south}, widened by 0.01
		assertEquals(3, dc.getTrackPointByWayTrail(t, new double[] { 116.335, 39.95, 116.295, 39.85 }).size());

		dc.doDeleteWayTrail(new ArrayList<Long>(Arrays.asList(t.getId())));
		assertEquals(0, dc.getTrackPointByWayTrail(t, null).size());
		TrackPointDao dao = AppContext.getInstances().getDaoSession().getTrackPointDao();
		// The points outlive the trail, detached with trail id 0, the state that clearTrippt
		// purges once such points are old.
		assertEquals(5, dao.queryBuilder().where(TrackPointDao.Properties.Waytrail_id.eq(0)).count());
	}

	/** Closing recomputes the trail from its stored points: 4 legs of 855.18 m (PROJ geod), 10 s each. */
	@Test
	public void closingATrailStoresItsStatistics() {
		Start.getInstance().initialize(AppContext.getInstances());
		dc.startThisWayTrail();
		WayTrail t = dc.wayTrailThis;
		// Steps are +5, -2, +7 and 0, so the climb is 12 m and the drop 2 m; the minimum is 40 and
		// the maximum 50.
		double[] alt = { 40, 45, 43, 50, 50 };
		ArrayList<TrackPoint> pts = new ArrayList<TrackPoint>();
		for (int i = 0; i < 5; i++) {
			pts.add(new TrackPoint(null, 116.30 + i * 0.01, 39.90, alt[i], 0, 90, 5,
					t.getStarttime() + i * 10000L, t.getId(), "", ""));
		}
		dc.saveTrackPointList(pts);
		assertTrue(dc.closeThisWayTrail());

		// Clearing the session cache makes the trail come from the database, so the checks cover
		// what was stored, not the object in memory.
		AppContext.getInstances().getDaoSession().clear();
		WayTrail back = dc.getWayTrailByID(t.getId());
		assertEquals(4 * 855.183, back.getTrail_distance(), 1);
		assertEquals(12, back.getUp(), 1e-9);
		assertEquals(2, back.getDown(), 1e-9);
		// Four 10 s legs give 40 s in total; every leg covers distance, so moving time is 40 as
		// well.
		assertEquals(40, back.getTotaltime());
		assertEquals(40, back.getMovingtime());
		assertEquals(40, back.getMinalt());
		assertEquals(50, back.getMaxalt());
		// The speed stored on point 1 is the length of its leg divided by its 10 s.
		assertEquals(855.183 / 10, dc.getTrackPointByWayTrail(back, null).get(1).getSpeed(), 0.1);
	}

	@Test
	public void onlyOldDetachedTrackPointsArePurged() {
		// Four days back, which the test expects to count as stale; the fresh point below uses the
		// current time.
		long old = System.currentTimeMillis() - 4L * 24 * 3600 * 1000;
		TrackPointDao dao = AppContext.getInstances().getDaoSession().getTrackPointDao();
		dao.insert(new TrackPoint(null, 116.3, 39.9, 0, 0, 0, 0, old, 0L, "", ""));
		dao.insert(new TrackPoint(null, 116.3, 39.9, 0, 0, 0, 0, old, 9L, "", ""));
		TrackPoint fresh = new TrackPoint();
		fresh.setDatetime(System.currentTimeMillis());
		dao.insert(fresh);
		dc.clearTrippt();
		// Of the three rows only the old one with trail id 0 is removed; the old point on trail 9
		// and the fresh point stay.
		assertEquals(2, dao.count());
		assertEquals(0, dao.queryBuilder().where(TrackPointDao.Properties.Waytrail_id.eq(0),
				TrackPointDao.Properties.Datetime.eq(old)).count());
	}
}
