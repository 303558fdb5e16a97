/*
 * Keeps one shared in-memory cache of standalone waypoints, routes, trails and warning points,
 * loaded through greenDAO DAOs from AppContext's DaoSession. It also holds the objects the UI is
 * editing, showing or navigating. Every write goes to the database first and then re-runs the
 * matching doQuery method, so each cached list mirrors its table. Getters hand out those live
 * lists, and the sort methods reorder them in place. The recording trail wayTrailThis moves
 * through start, pause, close or save-as, and its ID is kept through SysUtils so init can restore
 * it. Trail statistics are rebuilt from stored track points, and alarmWarning is polled to
 * announce nearby warning points.
 */
package com.zenletia.database.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.dordero.activitys.AppContext;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.StringUtils;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.bhc.mapper.R;
import com.iflytek.tts.TtsService.TtsSpeaker;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.database.greendao.RouteDao;
import com.zenletia.database.greendao.TrackPointDao;
import com.zenletia.database.greendao.WayPointDao;
import com.zenletia.database.greendao.WayTrailDao;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class DBDataCenter {
	/**
	 * Created eagerly, so getInstance never returns null. init must still run once the DaoSession
	 * is available, because every cached list starts empty.
	 */
	private static DBDataCenter instance = new DBDataCenter();

	/**
	 * Slots for the waypoint being edited, navigated to or found by search. Callers set and read
	 * them; no method shown here writes them.
	 */
	public WayPoint makerEdit = null;
	public WayPoint makerNavi = null;
	public WayPoint makerSeach = null;
	
	/**
	 * Route slots filled by callers. routeNaviIndex is only declared here and starts at 0.
	 */
	public Route routeEdit = null;
	public Route routeShow = null;
	public Route routeNavi = null;
	public int routeNaviIndex = 0;
	
	/**
	 * The trail being recorded, or null when none is. startThisWayTrail replaces it,
	 * closeThisWayTrail clears it, and init reloads it from the ID stored in SysUtils.
	 */
	public WayTrail wayTrailThis = null;
	public TrackPoint lastTrackPoint = null;
	public WayTrail wayTrailEdit = null;
	public WayTrail wayTrailNavi = null;

	/**
	 * Each cache is replaced wholesale by its doQuery method. waypointList holds only points with
	 * route id 0, routeList and waytrailList leave out id 0, and warningList holds type 1 points.
	 * A reference taken from a getter can therefore point at an old list after a reload.
	 */
	private ArrayList<WayPoint> waypointList = new ArrayList<WayPoint>();
	private ArrayList<Route> routeList = new ArrayList<Route>();
	private ArrayList<WayTrail> waytrailList = new ArrayList<WayTrail>();
	private ArrayList<WayPoint> warningList = new ArrayList<WayPoint>();

	public static DBDataCenter getInstance() {
		return instance;
	}

	/**
	 * All four caches load before the recording trail is restored. A stored trail ID of 0 means
	 * none was open, and getWayTrailByID turns that into null.
	 */
	public void init() {
		doQueryWayPoint();
		doQueryRoute();
		doQueryWayTrail();
		doQueryWarning();

		wayTrailThis = getWayTrailByID(SysUtils.getInstance().getWaytrailID());
	}

	public void doQueryWayPoint() {
		// Clearing first means a failed query leaves an empty cache rather than stale rows. The
		// cast assumes the query result is an ArrayList.
		waypointList.clear();
		WayPointDao dao = AppContext.getInstances().getDaoSession()
				.getWayPointDao();
		try {
			waypointList = (ArrayList<WayPoint>) dao.queryBuilder()
					.where(WayPointDao.Properties.Routeid.eq(0))
					.orderAsc(WayPointDao.Properties.Id).build().list();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only standalone waypoints are in the cache, so points that belong to routes are not touched
	 * here.
	 */
	public void doDeleteAllPoint() {
		if (waypointList == null || waypointList.size() < 1) {
			return;
		}

		ArrayList<Long> dellist = new ArrayList<Long>();
		for (WayPoint pt : waypointList) {
			dellist.add(pt.getId());
		}

		doDeleteWayPoint(dellist);
	}

	/**
	 * Deletes in one transaction and then reloads the cache. Whenever the cache ends up empty,
	 * even after an empty dellist, the WayPointIndex setting is reset to "0", and it is created if
	 * it does not exist yet.
	 */
	public void doDeleteWayPoint(ArrayList<Long> dellist) {
		if (dellist != null && dellist.size() > 0) {
			WayPointDao dao = AppContext.getInstances().getDaoSession()
					.getWayPointDao();
			dao.deleteByKeyInTx(dellist);

			doQueryWayPoint();
		}

		if (waypointList.size() < 1) {
			SystemAllInfo info = SystemCenter.getInstance().getSysInfo(
					"WayPointIndex");
			if (info == null) {
				info = new SystemAllInfo(null, "WayPointIndex", "0");
			} else {
				info.setContent("0");
			}
			SystemCenter.getInstance().saveSysInfo(info);
		}
	}

	public void doQueryRoute() {
		// This list is not cleared before the query, so a failed query keeps the previous routes.
		RouteDao dao = AppContext.getInstances().getDaoSession().getRouteDao();
		try {
			routeList = (ArrayList<Route>) dao
					.queryBuilder()
					.where(com.zenletia.database.greendao.RouteDao.Properties.Id
							.notEq(0))
					.orderAsc(RouteDao.Properties.Id).build().list();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the ID of every cached route and hands them to doDeleteRoute, which also removes
	 * the waypoints that belong to those routes.
	 */
	public void doDeleteAllRoute() {
		if (routeList != null && routeList.size() >= 1) {
			ArrayList<Long> dx = new ArrayList<Long>();
			for (Route r : routeList) {
				dx.add(r.getId());
			}

			RouteDao daox = AppContext.getInstances().getDaoSession()
					.getRouteDao();
			doDeleteRoute(dx);
		}
	}

	/**
	 * Route rows are deleted in a transaction, then their waypoints are removed with raw SQL. The
	 * IDs are joined with commas, so [3, 7] becomes "3,7" and the statement ends in IN (3,7).
	 */
	public void doDeleteRoute(ArrayList<Long> dellist) {
		if (dellist != null && dellist.size() > 0) {
			RouteDao dao = AppContext.getInstances().getDaoSession()
					.getRouteDao();
			dao.deleteByKeyInTx(dellist);

			String dids = "";
			for (int i = 0; i < dellist.size(); i++) {
				if (i == 0) {
					dids += String.valueOf(dellist.get(i));
				} else {
					dids += "," + String.valueOf(dellist.get(i));
				}
			}

			if (dids.length() > 0) {
				WayPointDao daoPt = AppContext.getInstances().getDaoSession()
						.getWayPointDao();
				try {
					String sql = "DELETE FROM WAY_POINT WHERE ROUTEID IN ("
							+ dids + ");";
					daoPt.getDatabase().execSQL(sql);
				} catch (SQLException e) {
					return;
				}
			}

			doQueryRoute();
		}
	}

	public void doQueryWayTrail() {
		// Reloads trails without clearing the list first, so a failed query keeps the previous
		// list.
		WayTrailDao dao = AppContext.getInstances().getDaoSession()
				.getWayTrailDao();
		try {
			waytrailList = (ArrayList<WayTrail>) dao
					.queryBuilder()
					.where(com.zenletia.database.greendao.WayTrailDao.Properties.Id
							.notEq(0))
					.orderAsc(WayTrailDao.Properties.Id).build().list();

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (wayTrailThis != null) {
			for (WayTrail trail : waytrailList) {
				if (trail.getId().equals(wayTrailThis.getId())) {
					break;
				}
			}
		}
	}

	/**
	 * Reads the database directly rather than the cache. ID 0, a failed query and no matching row
	 * all return null.
	 */
	public WayTrail getWayTrailByID(long trailID) {
		if (trailID == 0)
			return null;

		ArrayList<WayTrail> x = new ArrayList<WayTrail>();
		WayTrailDao dao = AppContext.getInstances().getDaoSession()
				.getWayTrailDao();
		try {
			x = (ArrayList<WayTrail>) dao
					.queryBuilder()
					.where(com.zenletia.database.greendao.WayTrailDao.Properties.Id
							.eq(trailID))
					.orderAsc(WayTrailDao.Properties.Id).limit(1).build()
					.list();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (x.size() > 0) {
			return x.get(0);
		}

		return null;
	}

	/**
	 * 操作当前轨迹对象
	 */

	public boolean startThisWayTrail() {
		// A trail that is still open is saved with bGoing true first. That updates its row without
		// closing it or pruning it.
		if (wayTrailThis != null) {
			saveWayTrail(wayTrailThis, true);
		}

		// An empty name makes saveWayTrail name the trail with the current time string. Because
		// the ID is still null, the trail is inserted and its ID is stored as the current trail in
		// SysUtils.
		wayTrailThis = new WayTrail("");
		wayTrailThis.setColorstyle(1);
		wayTrailThis.setIsshow(true);

		// The returned row ID is copied back so later updates hit the same row. Success means the
		// ID is positive.
		Long id = saveWayTrail(wayTrailThis, true);
		wayTrailThis.setId(id);

		return id > 0;
	}

	/**
	 * Only flips the pause flag on the object in memory; nothing is written to the database here.
	 */
	public boolean pauseThisWayTrail(boolean b) {
		if (wayTrailThis == null)
			return false;

		wayTrailThis.setIsPause(b);
		return true;
	}

	/**
	 * The order matters: pause, recompute the statistics from the stored points, then save with
	 * bGoing false. That save clears the stored current-trail ID and deletes the trail when it has
	 * fewer than 5 points, in which case 0 comes back and the method returns false. wayTrailThis
	 * is null afterwards in both cases.
	 */
	public boolean closeThisWayTrail() {
		if (wayTrailThis == null)
			return false;

		wayTrailThis.setIsPause(true);
		wayTrailThis = reUpdateWayTrail(wayTrailThis);
		wayTrailThis.setIsshow(true);
		Long ret = saveWayTrail(wayTrailThis, false);
		wayTrailThis = null;

		return ret > 0;
	}

	/**
	 * Saves a hidden copy of the recording trail as a separate row and leaves the recording trail
	 * running. The copy's in-memory point list must not be empty.
	 */
	public boolean saveAsThisWayTrail() {
		if (wayTrailThis == null) {
			return false;
		}

		WayTrail wt = new WayTrail();
		wt.clone(wayTrailThis);

		if (wt.trackPointList.size() < 1)
			return false;

		wt.setIsPause(true);
		// Recomputing may replace the copy's point list with the points queried by the copy's ID,
		// but only when at least 2 are found.
		wt = reUpdateWayTrail(wt);

		wt.setIsshow(false);

		long ret = AppContext.getInstances().getDaoSession().getWayTrailDao()
				.insert(wt);
		// Every point in the copy's list gets the new row ID and is written back with
		// insertOrReplace. The trail cache is then reloaded.
		for (int i = 0; i < wt.trackPointList.size(); i++) {
			wt.trackPointList.get(i).setWaytrail_id(ret);
		}

		saveTrackPointList(wt.trackPointList);
		doQueryWayTrail();
		return true;
	}

	/**
	 * Rebuilds the trail statistics from its stored points, read in ID order. With fewer than 2
	 * points the trail comes back unchanged and num is not updated. Total time is the span between
	 * the first and last point in seconds, and it falls back to the point count when that span is
	 * under 1 s.
	 */
	public WayTrail reUpdateWayTrail(WayTrail wayTrail) {
		if (wayTrail == null)
			return null;

		int compareResult = (wayTrail.getStarttime() < 0) ? -1
				: ((wayTrail.getStarttime() == 0) ? 0 : 1);

		ArrayList<TrackPoint> ltp = getTrackPointByWayTrail(wayTrail, null);
		int jl_Point = (int) ltp.size();
		if (jl_Point < 2)
			return wayTrail;
		wayTrail.setNum(jl_Point);

		TrackPoint fPoint = ltp.get(0);
		TrackPoint lPoint = ltp.get(jl_Point - 1);

		LonLat ll1 = fPoint.getLL();
		LonLat ll2 = lPoint.getLL();
		double totaldistance = Start.getInstance().MapKit()
				.getDistance(ll1, ll2);
		wayTrail.setTrail_distance(totaldistance);

		wayTrail.setEndtime(lPoint.getDatetime());
		wayTrail.setTotaltime((int) ((lPoint.getDatetime() - fPoint
				.getDatetime()) / 1000));
		if (wayTrail.getTotaltime() < 1) {
			wayTrail.setTotaltime(jl_Point);
		}

		// Starting values far outside any real altitude, so the first point sets both the minimum
		// and the maximum.
		double m_MaxAlt = -10000000;
		double m_MinAlt = +10000000;

		int jl_MovingTime = 0;

		double ddd = 0;

		boolean isNeedSaveTrk = false;

		ArrayList<LonLat> areaPoint = new ArrayList<LonLat>();

		// Walks consecutive pairs of points and sums their distances. A gap shorter than a second
		// counts as 1 s. A pair counts as moving when distance / seconds * 3.6 >= 1. Example: 5
		// over a 10000 ms gap gives ot 10, speed 0.5 and 1.8 after scaling, so 10 s are added to
		// moving time. 0.2 over 1500 ms gives ot 1 and 0.72, so it is not moving.
		for (int i = 0; i < jl_Point; i++) {
			if (i > 0) {
				fPoint = ltp.get(i - 1);
				lPoint = ltp.get(i);

				ll1 = fPoint.getLL();
				ll2 = lPoint.getLL();

				double distance = Start.getInstance().MapKit()
						.getDistance(ll1, ll2);
				long overTime = lPoint.getDatetime() - fPoint.getDatetime();

				ddd += distance;

				int ot = (int) (overTime / 1000);
				if (ot < 1)
					ot = 1;

				double speed_JL = distance / ot;
				double speed_JS = speed_JL * 3.6;

				if (speed_JS >= 1) {
					jl_MovingTime += ot;

					// A moving point with no stored speed gets the computed one, and the whole
					// list is then marked for a write-back.
					if (lPoint.getSpeed() == 0) {
						lPoint.setSpeed(speed_JL);
						isNeedSaveTrk = true;
					}
				}
			}

			double z = (double) (ltp.get(i).getAltitude());

			if (z < m_MinAlt)
				m_MinAlt = z;
			if (z > m_MaxAlt)
				m_MaxAlt = z;

			areaPoint.add(ltp.get(i).getLL());
		}

		double up = 0;
		double down = 0;

		// Climb and descent come from Utils.getUpDown and stay 0 unless it returns exactly two
		// values.
		double[] updown = Utils.getUpDown(ltp);
		if (updown != null && updown.length == 2) {
			up = updown[0];
			down = updown[1];
		}

		// The trail now carries the freshly queried points. They are written to the database only
		// when at least one speed was filled in.
		wayTrail.trackPointList = ltp;
		if (isNeedSaveTrk) {
			saveTrackPointList(wayTrail.trackPointList);
		}

		wayTrail.setUp(up);
		wayTrail.setDown(down);
		wayTrail.setTrail_distance(ddd);
		wayTrail.setMinalt((int) m_MinAlt);
		wayTrail.setMaxalt((int) m_MaxAlt);
		wayTrail.setArea((int) Utils.calculateArea(areaPoint));
		wayTrail.setMovingtime(jl_MovingTime);
		// Stop time is total time minus moving time. Average speed is total distance divided by
		// moving seconds. When moving time is 0, the earlier average is kept.
		wayTrail.setStoptime(wayTrail.getTotaltime() - jl_MovingTime);
		wayTrail.setMovingdistance((int) ddd);
		if (jl_MovingTime > 0) {
			wayTrail.setAveragevel((float) (ddd / (double) jl_MovingTime));
		}

		return wayTrail;
	}

	/**
	 * Returns 0 rather than null when no trail is being recorded.
	 */
	public Long getThisWayTrailID() {
		if (wayTrailThis == null)
			return (long) 0;

		return wayTrailThis.getId();
	}

	/**
	 * Unlike saveWayTrail, this only does insertOrReplace. It does not name the trail, refresh the
	 * cache or touch the stored current-trail ID.
	 */
	public Long saveWt(WayTrail wt) {
		if (wt == null) {
			return (long) 0;
		}
		long ret = AppContext.getInstances().getDaoSession().getWayTrailDao()
				.insertOrReplace(wt);
		return ret;
	}

	/**
	 * The name must be non-null, and an empty name is replaced by the current time string. A null
	 * ID means insert: the new ID becomes the stored current trail and is returned. An existing ID
	 * means update; with bGoing true the method returns 0.
	 */
	public Long saveWayTrail(WayTrail wayTrail, boolean bGoing) {
		if (wayTrail == null) {
			return (long) 0;
		}

		if (wayTrail.getName().length() < 1) {
			wayTrail.setName(SysUtils.getInstance().getTimeStr(
					System.currentTimeMillis()));
		}

		long ret = 0;

		WayTrailDao dao = AppContext.getInstances().getDaoSession()
				.getWayTrailDao();
		if (wayTrail.getId() == null) {
			ret = dao.insert(wayTrail);
			SysUtils.getInstance().saveWaytrailID(ret);
		} else {
			dao.update(wayTrail);
			// Closing: the stored current-trail ID is cleared, and a trail with fewer than 5
			// stored points is deleted and reported as 0. Deleting only detaches its points;
			// clearTrippt removes them later once they are old enough.
			if (!bGoing) {
				ret = wayTrail.getId();

				SysUtils.getInstance().saveWaytrailID(0L);

				int nnn = getTrackPointByWayTrail(wayTrail, null).size();
				if (nnn < 5) {
					ArrayList<Long> delList = new ArrayList<Long>();
					delList.add(ret);
					doDeleteWayTrail(delList);
					return (long) 0;
				}
			}
		}

		doQueryWayTrail();
		return ret;
	}

	/**
	 * Deletes every cached trail except the one being recorded.
	 */
	public void doDeleteAllWayTrail() {
		WayTrailDao dao = AppContext.getInstances().getDaoSession()
				.getWayTrailDao();

		ArrayList<Long> dellist = new ArrayList<Long>();
		for (WayTrail t : waytrailList) {
			if (getInstance().wayTrailThis != null
					&& t.getId().equals(getInstance().wayTrailThis.getId())) {
				continue;
			}

			dellist.add(t.getId());
		}

		doDeleteWayTrail(dellist);
	}

	/**
	 * Trail rows are deleted in a transaction, and their points are then detached by setting
	 * WAYTRAIL_ID to 0 rather than being deleted. IDs are joined with commas as in doDeleteRoute.
	 * A failing statement returns before the cache is reloaded.
	 */
	public void doDeleteWayTrail(ArrayList<Long> dellist) {
		if (dellist != null && dellist.size() > 0) {
			WayTrailDao dao = AppContext.getInstances().getDaoSession()
					.getWayTrailDao();
			dao.deleteByKeyInTx(dellist);

			String dids = "";
			for (int i = 0; i < dellist.size(); i++) {
				if (i == 0) {
					dids += String.valueOf(dellist.get(i));
				} else {
					dids += "," + String.valueOf(dellist.get(i));
				}
			}

			if (dids.length() > 0) {
				TrackPointDao daoPt = AppContext.getInstances().getDaoSession()
						.getTrackPointDao();
				try {
					String sql = "UPDATE TRACK_POINT SET WAYTRAIL_ID = 0 WHERE WAYTRAIL_ID IN ("
							+ dids + ");";
					daoPt.getDatabase().execSQL(sql);
				} catch (SQLException e) {
					return;
				}
			}

			doQueryWayTrail();
		}
	}

	/**
	 * Detaches one trail's points without deleting the trail row or reloading any cache. SQL
	 * errors are ignored.
	 */
	public void doDeleteWayTrailTP(Long del_id) {
		TrackPointDao daoPt = AppContext.getInstances().getDaoSession()
				.getTrackPointDao();
		try {
			String sql = "UPDATE TRACK_POINT SET WAYTRAIL_ID = 0 WHERE WAYTRAIL_ID = "
					+ del_id + ";";
			daoPt.getDatabase().execSQL(sql);
		} catch (SQLException e) {
		}
	}

	/**
	 * Matching is a case-sensitive substring test on the name. A null or empty keyword returns the
	 * cache list itself, so changes a caller makes to it change the cache.
	 */
	public ArrayList<WayTrail> searchWayTrail(String keyword) {
		ArrayList<WayTrail> result = new ArrayList<WayTrail>();
		if (keyword != null && keyword.length() > 0) {
			for (WayTrail wt : waytrailList) {
				if (wt.getName().contains(keyword)) {
					result.add(wt);
				}
			}
		} else {
			result = waytrailList;
		}
		return result;
	}

	/**
	 * insertOrReplace both adds new points and overwrites existing ones. It returns false only for
	 * null.
	 */
	public boolean saveTrackPoint(TrackPoint point) {
		if (point == null) {
			return false;
		}

		TrackPointDao dao = AppContext.getInstances().getDaoSession()
				.getTrackPointDao();
		dao.insertOrReplace(point);
		return true;
	}

	/**
	 * Writes the whole list in one transaction. It returns false for a null or empty list.
	 */
	public boolean saveTrackPointList(ArrayList<TrackPoint> pointList) {
		if (pointList == null || pointList.size() < 1) {
			return false;
		}

		TrackPointDao dao = AppContext.getInstances().getDaoSession()
				.getTrackPointDao();
		dao.insertOrReplaceInTx(pointList);
		return true;
	}

	public void clearTrippt() {
		// Three days in milliseconds: 1000*60*60*24*3 = 259,200,000, computed as a long. Only
		// detached points (WAYTRAIL_ID 0) older than that cutoff are deleted.
		long ddd = (long) 1000 * 60 * 60 * 24 * 3;

		long oTime = System.currentTimeMillis() - ddd;
		// If the cutoff is zero or below a fixed lower bound, nothing is deleted, so a device
		// clock that reads earlier than that bound purges nothing.
		if (oTime == 0 || oTime < 1497921620000l) {
			return;
		}

		TrackPointDao daoPt = AppContext.getInstances().getDaoSession()
				.getTrackPointDao();
		try {
			String sql = "DELETE FROM TRACK_POINT WHERE WAYTRAIL_ID = 0 AND DATETIME < "
					+ oTime;
			daoPt.getDatabase().execSQL(sql);
		} catch (SQLException e) {

		}

	}

	/**
	 * The recording trail's points, optionally clipped to a map box. It is empty when no trail is
	 * being recorded.
	 */
	public ArrayList<TrackPoint> getThisTrackPoint(double corner[]) {
		return getTrackPointByWayTrail(wayTrailThis, corner);
	}

	/**
	 * Without a corner array of exactly 4 values, returns every point of the trail in ID order.
	 * Otherwise corner holds {max lon, max lat, min lon, min lat}. The first two points are
	 * fetched to measure the sampling interval, and the box is widened by that margin. The result
	 * holds the trail's points whose time is at or after the trail start and that lie inside the
	 * widened box.
	 */
	public ArrayList<TrackPoint> getTrackPointByWayTrail(WayTrail wayTrail,
			double corner[]) {
		ArrayList<TrackPoint> ret = new ArrayList<TrackPoint>();
		if (wayTrail == null) {
			return ret;
		}

		TrackPointDao daoTrs = AppContext.getInstances().getDaoSession()
				.getTrackPointDao();
		try {
			if (corner == null || corner.length != 4) {
				ret = (ArrayList<TrackPoint>) daoTrs
						.queryBuilder()
						.where(com.zenletia.database.greendao.TrackPointDao.Properties.Waytrail_id
								.eq(wayTrail.getId()))
						.orderAsc(TrackPointDao.Properties.Id).build().list();
				return ret;
			}

			ret = (ArrayList<TrackPoint>) daoTrs
					.queryBuilder()
					.where(TrackPointDao.Properties.Waytrail_id
							.eq(wayTrail.getId()))
					.orderAsc(TrackPointDao.Properties.Id).limit(2).build()
					.list();

		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		}

		// widen the box by the sampling interval of the first two points
		double jg = 0.01;
		try {
			int shortLen = ret.size();
			if (shortLen == 2) {
				TrackPoint start = ret.get(0);
				TrackPoint end = ret.get(1);

				// Margin is 0.0002 per second between the first two points, with a floor of 0.01.
				// Example: 100 s apart gives 0.02, while 30 s gives 0.006 and so 0.01 is used.
				// With fewer than two points the margin stays 0.01.
				int s = (int) ((end.getDatetime() - start.getDatetime()) / 1000);
				jg = (s * 0.0002);
				if (jg > 0.01)
					;
				else
					jg = 0.01;
			}

			ret.clear();

			double rightTopLon = (corner[0] + jg);
			double rightTopLat = (corner[1] + jg);
			double leftDownLon = (corner[2] - jg);
			double leftDownLat = (corner[3] - jg);

			QueryBuilder qb = daoTrs.queryBuilder();
			ret = (ArrayList<TrackPoint>) qb
					.where(com.zenletia.database.greendao.TrackPointDao.Properties.Waytrail_id
							.eq(wayTrail.getId()), TrackPointDao.Properties.Datetime
							.ge(wayTrail.getStarttime()),
							TrackPointDao.Properties.Longitude.le(rightTopLon),
							TrackPointDao.Properties.Latitude.le(rightTopLat),
							TrackPointDao.Properties.Longitude.ge(leftDownLon),
							TrackPointDao.Properties.Latitude.ge(leftDownLat)
							 )
					.orderAsc(TrackPointDao.Properties.Id).build().list();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Takes every waypoint of type 1, whatever its route id, unlike doQueryWayPoint.
	 */
	public void doQueryWarning() {
		WayPointDao dao = AppContext.getInstances().getDaoSession()
				.getWayPointDao();
		try {
			warningList = (ArrayList<WayPoint>) dao
					.queryBuilder()
					.where(WayPointDao.Properties.Type
							.eq(1))
					.orderAsc(WayPointDao.Properties.Id).build().list();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "Deleting" a warning only resets its type to 0, so the point stays as an ordinary waypoint.
	 * Both caches are reloaded because the points leave warningList.
	 */
	public void doDeleteAllWarning() {
		WayPointDao dao = AppContext.getInstances().getDaoSession()
				.getWayPointDao();

		ArrayList<Long> dellist = new ArrayList<Long>();
		for (WayPoint pt : warningList) {
			pt.setType(0);
		}

		dao.insertOrReplaceInTx(warningList);
		doQueryWarning();
		doQueryWayPoint();
	}

	/**
	 * Only the listed IDs are reset, but every cached warning row is written back. Both caches are
	 * then reloaded.
	 */
	public void doDeleteWarning(ArrayList<Long> dellist) {
		if (dellist != null && dellist.size() > 0) {
			WayPointDao dao = AppContext.getInstances().getDaoSession()
					.getWayPointDao();
			for (WayPoint pt : warningList) {
				if (dellist.contains(pt.getId())) {
					pt.setType(0);
				}
			}

			dao.insertOrReplaceInTx(warningList);
			doQueryWarning();
			doQueryWayPoint();
		}
	}

	/**
	 * Marks the point as a warning and saves it. saveWayPoint refreshes warningList only when the
	 * point's route id is 0.
	 */
	public boolean setAsWarningPt(WayPoint pt) {
		if (pt == null)
			return false;

		pt.setType(1);
		saveWayPoint(pt);

		return true;
	}

	/**
	 * Reads the database directly. An empty list comes back on error or when nothing matches.
	 */
	public ArrayList<WayPoint> getWaypointListByRouteId(Long routeID) {
		ArrayList<WayPoint> ret = new ArrayList<WayPoint>();
		WayPointDao dao = AppContext.getInstances().getDaoSession()
				.getWayPointDao();
		try {
			ret = (ArrayList<WayPoint>) dao.queryBuilder()
					.where(WayPointDao.Properties.Routeid.eq(routeID))
					.orderAsc(WayPointDao.Properties.Id).build().list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The route's waypoint field is a dash-separated list of IDs, for example "12-5-9". After one
	 * IN query, the result is rebuilt in the field's order (12, 5, 9) rather than ID order. IDs
	 * that are not found are skipped, and a repeated ID appears once for each time it is listed.
	 */
	public ArrayList<WayPoint> getWaypointListByRoute(Route route) {
		ArrayList<WayPoint> result = new ArrayList<WayPoint>();
		if (route == null || route.getWaypoint() == null
				|| route.getWaypoint().length() < 1) {
			return result;
		}

		String ptid = route.getWaypoint();
		String[] sx = ptid.split("-");
		if (sx == null || sx.length < 1) {
			return result;
		}

		ptid.replace("-", ",");

		ArrayList<WayPoint> temp = new ArrayList<WayPoint>();
		WayPointDao dao = AppContext.getInstances().getDaoSession()
				.getWayPointDao();

		try {
			temp = (ArrayList<WayPoint>) dao
					.queryBuilder()
					.where(WayPointDao.Properties.Id.in(Arrays.asList(sx)))
					.orderAsc(WayPointDao.Properties.Id).build().list();
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < sx.length; i++) {
			// A part that is not a number makes Long.parseLong throw NumberFormatException out of
			// this method.
			long x = Long.parseLong(sx[i]);
			for (WayPoint xx : temp) {
				if (xx.getId() == x) {
					result.add(xx);
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Rebuilds the dash-separated ID list without the deleted IDs: [4, 8, 15] minus [8] gives
	 * "4-15". The route is saved before the waypoint rows are deleted. route.waypointList must
	 * already be loaded, and dellist must be non-null.
	 */
	public boolean delWaypointOnRoute(Route route, ArrayList<Long> dellist) {
		if (route == null || route.waypointList == null
				|| route.waypointList.size() < 1) {
			return false;
		}

		String xx = "";
		int xxx = 0;
		int size = route.waypointList.size();
		for (int j = 0; j < size; j++) {
			Long id = route.waypointList.get(j).getId();
			if (dellist.contains(id))
				continue;

			if (xxx > 0) {
				xx += ("-" + id);
			} else {
				xx += id;
			}

			xxx++;
		}

		route.setWaypoint(xx);

		saveRoute(route);
		doDeleteWayPoint(dellist);

		return true;
	}

	/**
	 * Looks only in the cached list and returns null when the ID is not there.
	 */
	public Route getRouteById(long routeID) {
		if (this.routeList == null) {
			return null;
		}

		for (Route r : this.routeList) {
			if (r.getId() == routeID) {
				return r;
			}
		}

		return null;
	}

	/**
	 * The RouteIndex setting counts up one per new route: stored "007" becomes 8 and is formatted
	 * as "008". A missing setting starts at "001", and content that does not parse also gives
	 * "001". The route is named "Route" plus that number and saved, and its row ID is returned.
	 */
	public Long addNewRoute() {
		String routeIndex = "001";
		SystemAllInfo info = SystemCenter.getInstance().getSysInfo(
				"RouteIndex");
		if (info == null) {
			info = new SystemAllInfo(null, "RouteIndex", "001");
		} else {
			try {
				int index = Integer.valueOf(info.getContent()) + 1;
				DecimalFormat formatter = new DecimalFormat("000");
				routeIndex = formatter.format(index);
			} catch (NumberFormatException e) {
			}
		}
		info.setContent(routeIndex);
		SystemCenter.getInstance().saveSysInfo(info);

		Route r = new Route("Route" + routeIndex);

		return saveRoute(r);
	}

	/**
	 * insertOrReplace both creates and updates a route, and routeList is reloaded afterwards.
	 */
	public Long saveRoute(Route r) {
		if (r == null) {
			return (long) 0;
		}

		RouteDao dao = AppContext.getInstances().getDaoSession().getRouteDao();
		long ret = dao.insertOrReplace(r);
		doQueryRoute();

		return ret;
	}

	/**
	 * A null location becomes a default LonLat. The waypoint is only built here, not saved.
	 */
	public WayPoint createNewWayPoint(LonLat ll) {
		LonLat ll_p = ll;
		if (ll_p == null) {
			ll_p = new LonLat();
		}

		String name = getNewWayPointDefaultName();
		WayPoint droppedMarker = new WayPoint(name, ll_p);
		return droppedMarker;
	}

	public String getNewWayPointDefaultName() {
		// Sorting here reorders the shared cache by time as a side effect.
		Collections.sort(waypointList, waypointFunc0);
		// falls back to the first name when all 10000 are taken
		int index = 1;
		int size = waypointList.size();

		// one bit per used name number 1..10000
		byte temp[] = new byte[1250];
		for (int i = 0; i < size; i++) {
			// A parsed value n >= 1 marks bit n-1, so "0003" marks bit 2. A result of 0 marks bit
			// 0, the same as name 1. Numbers above 10000 are ignored.
			int iv = StringUtils.toInt(waypointList.get(i).getName());
			if (iv > 0) {
				iv--;
			}

			if (iv > 9999) {
				continue;
			}

			temp[iv / 8] = (byte) (temp[iv / 8] | (1 << (iv % 8)));
		}

		// Finds the lowest clear bit. For names "0001", "0002" and "0004", bits 0, 1 and 3 are
		// set, so bit 2 is free and the new name is "0003".
		for (int i = 0; i < 10000; i++) {
			if (((temp[i / 8] >> (i % 8)) & 1) != 0) {
				continue;
			}
			
			index = i + 1;
			break;
		}

		DecimalFormat formatter = new DecimalFormat("0000");
		return formatter.format(index);
	}

	/**
	 * Walks waypoints from newest to oldest and finds the most recent name that is exactly a
	 * zero-padded positive four-digit number, then returns the next number. Example: newest
	 * "Camp", then "0012", gives "0013". "12" is skipped because its padded form "0012" does not
	 * match it. With no match the result is "0001".
	 */
	public String getNewWayPointDefaultName2() {
		String ret = "0001";

		Collections.sort(waypointList, waypointFunc0);
		int size = waypointList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				WayPoint jw = waypointList.get(size - 1 - i);

				int index = StringUtils.toInt(jw.getName());
				if (index <= 0)
					continue;

				DecimalFormat formatter = new DecimalFormat("0000");
				String nameStr = formatter.format(index);
				if (nameStr.compareTo(jw.getName()) != 0)
					continue;

				index += 1;
				formatter = new DecimalFormat("0000");
				nameStr = formatter.format(index);

				ret = nameStr;
				break;
			}
		}

		return ret;
	}

	/**
	 * insertOrReplace both adds and updates. Only points with route id 0 reload the caches, and
	 * warningList reloads only when the saved type is 1. A point saved back to type 0 therefore
	 * stays in warningList until the next doQueryWarning.
	 */
	public Long saveWayPoint(WayPoint waypoint) {
		if (waypoint == null) {
			return (long) 0;
		}

		WayPointDao dao = AppContext.getInstances().getDaoSession()
				.getWayPointDao();
		long ret = dao.insertOrReplace(waypoint);

		if (waypoint.getRouteid() == 0) {
			doQueryWayPoint();
			if (waypoint.getType() == 1) {
				doQueryWarning();
			}
		}

		return ret;
	}

	/**
	 * This getter and the ones below return the live cached lists, not copies.
	 */
	public ArrayList<WayPoint> getWaypointList() {
		return waypointList;
	}

	public ArrayList<Route> getRouteList() {
		return routeList;
	}

	/**
	 * Sorts the cache in place: 1 sorts by name ignoring case, any other value by time. A list
	 * with fewer than 2 routes is returned as it is.
	 */
	public ArrayList<Route> getRouteList(int iix) {
		if (routeList.size() < 2) {
			return routeList;
		}

		switch (iix) {
		case 1:
			Collections.sort(routeList, routeFunc1);
			break;
		default:
			Collections.sort(routeList, routeFunc0);
			break;
		}
		return routeList;
	}

	public ArrayList<WayTrail> getWaytrailList() {
		return waytrailList;
	}

	public ArrayList<WayPoint> getWarningList() {
		return warningList;
	}

	/**
	 * Sorts the cache in place, so every holder of the list sees the new order.
	 */
	public ArrayList<WayTrail> getWaytrailListByOrder(int iix) {
		if (waytrailList.size() < 2) {
			return waytrailList;
		}

		switch (iix) {
		case 1: // 按名称排序
			Collections.sort(waytrailList, waytrailFunc1);
			break;
		case 2: // 按距离排序
			Collections.sort(waytrailList, waytrailFunc2);
			break;
		case 3: // 按点数排序
			Collections.sort(waytrailList, waytrailFunc3);
			break;
		default: // 按时间排序
			Collections.sort(waytrailList, waytrailFunc0);
			break;
		}

		return waytrailList;
	}

	/**
	 * First stores each waypoint's distance from the current location, cut to an int, so that sort
	 * 2 and later readers see fresh values. The list is then sorted in place.
	 */
	public ArrayList<WayPoint> getWaypointListByOrder(int iix) {
		LonLat nowLL = SysUtils.getInstance().getLL();
		for (WayPoint w : waypointList) {
			double s = Start.getInstance().MapKit()
					.getDistance(w.getLL(), nowLL);
			w.setDistance((int) s);
		}

		if (waypointList.size() < 2) {
			return waypointList;
		}

		switch (iix) {
		case 1: // 按名称排序
			Collections.sort(waypointList, waypointFunc1);
			break;
		case 2: // 按距离排序
			Collections.sort(waypointList, waypointFunc2);
			break;
		default: // 按时间排序
			Collections.sort(waypointList, waypointFunc0);
			break;
		}

		return waypointList;
	}

	/**
	 * A box of ±0.0001 around ll quickly rules out far points. Each point inside gets its exact
	 * distance stored, and the nearest is returned. ll must be non-null, and null comes back when
	 * nothing is inside the box.
	 */
	public WayPoint getNearWaypt(LonLat ll) {
		if (waypointList == null || waypointList.size() < 1) {
			return null;
		}

		double rightTopLon = (ll.GetLon() + 0.0001);
		double rightTopLat = (ll.GetLat() + 0.0001);
		double leftDownLon = (ll.GetLon() - 0.0001);
		double leftDownLat = (ll.GetLat() - 0.0001);

		ArrayList<WayPoint> result = new ArrayList<WayPoint>();

		for (WayPoint c : waypointList) {
			if (c.getLL().GetLon() > rightTopLon) {
				continue;
			}
			if (c.getLL().GetLat() > rightTopLat) {
				continue;
			}
			if (c.getLL().GetLon() < leftDownLon) {
				continue;
			}
			if (c.getLL().GetLat() < leftDownLat) {
				continue;
			}

			double s = Start.getInstance().MapKit().getDistance(c.getLL(), ll);
			c.setDistance(s);
			result.add(c);
		}

		if (result.size() < 1) {
			return null;
		} else if (result.size() > 1) {
			Collections.sort(result, waypointFunc2);
		}

		return result.get(0);
	}

	public ArrayList<WayPoint> searchWaypt(String keyword, LonLat ll,
			boolean isAll) {
		ArrayList<WayPoint> result = new ArrayList<WayPoint>();

		// A null or invalid search centre always gives an empty list.
		if (ll == null || !ll.IsValid()) {
			return result;
		}

		LonLat nowLL = SysUtils.getInstance().getLL();
		double zjl = Start.getInstance().MapKit().getDistance(ll, nowLL);
		int zjl_i = (int) zjl;

		ArrayList<WayPoint> temp = new ArrayList<WayPoint>();

		// Keyword search matches names by case-sensitive substring and does not update distances,
		// so the sort below uses whatever each point last stored.
		if (keyword != null && keyword.length() > 0) {
			for (WayPoint c : waypointList) {
				if (c.getName().contains(keyword)) {
					temp.add(c);
				}
			}
		} else {
			for (WayPoint c : waypointList) {
				double s = Start.getInstance().MapKit()
						.getDistance(c.getLL(), ll);
				int s_i = (int) s;

				// Without a keyword, points farther than 50000 from ll are dropped unless isAll is
				// set.
				if (!isAll && s_i > 50000) {
					continue;
				}

				c.setDistance(s_i);

				temp.add(c);
			}
		}

		Collections.sort(temp, waypointFunc2);
		return temp;
	}

	/**
	 * Exact match on the icon number, checked among standalone waypoints only.
	 */
	public ArrayList<WayPoint> searchWayptByIcon(int ico) {
		ArrayList<WayPoint> result = new ArrayList<WayPoint>();

		for (WayPoint c : waypointList) {
			if (c.getIcon_num() == ico) {
				result.add(c);
			}
		}

		return result;
	}

	/**
	 * Deletes every standalone waypoint with the given icon number, then reloads the cache.
	 */
	public void doDeleteWayPointByIcon(int ico) {
		if (waypointList == null || waypointList.size() < 1) {
			return;
		}

		ArrayList<Long> dellist = new ArrayList<Long>();
		for (WayPoint pt : waypointList) {
			if (pt.getIcon_num() == ico) {
				dellist.add(pt.getId());
			}
		}

		doDeleteWayPoint(dellist);
		doQueryWayPoint();
	}

	/**
	 * pList must be non-null. The map is first reset to scale 100000 and no rotation. A single
	 * point is centred on its getLL_gcj position.
	 */
	public void showFullRoute(ArrayList<WayPoint> pList) {
		if (pList == null) {
			return;
		}

		Start.getInstance().MapKit().setScale(100000);
		Start.getInstance().MapKit().setRotation(0);

		int size = pList.size();
		if (size == 1) {
			LonLat ll_gcj = pList.get(0).getLL_gcj();
			Start.getInstance().MapKit().setMapCenter(ll_gcj);
			return;
		}

		// Starting values outside any longitude or latitude, so the first point sets all four box
		// edges.
		double left = 10000;
		double down = 10000;
		double right = -1000;
		double up = -1000;

		for (int i = 0; i < size; i++) {
			if (pList.get(i).getLL().GetLon() < left) {
				left = pList.get(i).getLL().GetLon();
			}
			if (pList.get(i).getLL().GetLat() < down) {
				down = pList.get(i).getLL().GetLat();
			}
			if (pList.get(i).getLL().GetLon() > right) {
				right = pList.get(i).getLL().GetLon();
			}
			if (pList.get(i).getLL().GetLat() > up) {
				up = pList.get(i).getLL().GetLat();
			}
		}

		// The box is built from getLL coordinates, and its centre is converted with wgs84togcj02
		// before it is passed to setMapCenter.
		LonLat ll = new LonLat((left + right) / 2, (down + up) / 2);
		LonLat ll_gcj = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
		Start.getInstance().MapKit().setMapCenter(ll_gcj);
		LonLat ll1 = new LonLat(left, down);
		LonLat ll2 = new LonLat(right, up);

		// The box diagonal picks the scale, which halves with each doubling of distance. Example:
		// a diagonal of 3000 is under 4000, so the scale is 10000.
		double s = Start.getInstance().MapKit().getDistance(ll1, ll2);
		if (s < 500) {
			Start.getInstance().MapKit().setScale(100000);
		} else if (s < 1000) {
			Start.getInstance().MapKit().setScale(50000);
		} else if (s < 2000) {
			Start.getInstance().MapKit().setScale(25000);
		} else if (s < 4000) {
			Start.getInstance().MapKit().setScale(10000);
		} else if (s < 8000) {
			Start.getInstance().MapKit().setScale(5000);
		} else if (s < 16000) {
			Start.getInstance().MapKit().setScale(2500);
		} else if (s < 32000) {
			Start.getInstance().MapKit().setScale(1000);
		} else if (s < 64000) {
			Start.getInstance().MapKit().setScale(500);
		} else if (s < 128000) {
			Start.getInstance().MapKit().setScale(250);
		} else if (s < 256000) {
			Start.getInstance().MapKit().setScale(125);
		} else {
			Start.getInstance().MapKit().setScale(50);
		}
	}

	/**
	 * Sums SPEED over points with DATETIME in (start, end], or over all points after start when
	 * start >= end. Rows from every trail are included. The result is 0 when there are no rows or
	 * the query fails.
	 */
	public double getWayTrailDistance(long start, long end) {
		TrackPointDao daoPt = AppContext.getInstances().getDaoSession()
				.getTrackPointDao();
		double ret = 0;
		try {
			Database db = daoPt.getDatabase();

			String sql = "SELECT SUM(SPEED) FROM TRACK_POINT WHERE DATETIME > "
					+ start + " AND DATETIME <= " + end;
			if (start >= end) {
				sql = "SELECT SUM(SPEED) FROM TRACK_POINT WHERE DATETIME > "
						+ start;
			}

			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				ret = cursor.getDouble(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public int getWayTrailMoveTime(long start, long end) {
		TrackPointDao daoPt = AppContext.getInstances().getDaoSession()
				.getTrackPointDao();
		int ret = 0;
		try {
			Database db = daoPt.getDatabase();
			String sql = "SELECT COUNT(*) FROM TRACK_POINT WHERE DATETIME > "
					+ start + " AND DATETIME <= " + end;
			if (start >= end) {
				sql = "SELECT COUNT(*) FROM TRACK_POINT WHERE DATETIME > "
						+ start;
			}
			// Both forms of the query end in a WHERE condition, so the filter can be appended to
			// either one. Only points with speed at least 1 are counted.
			sql += " AND SPEED >= 1 ";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				ret = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Averages SPEED over points with speed at least 1 in the same time window as the methods
	 * above. The result is 0 on error.
	 */
	public double getWayTrailAveragevel(long start, long end) {
		TrackPointDao daoPt = AppContext.getInstances().getDaoSession()
				.getTrackPointDao();

		double ret = 0;
		try {
			Database db = daoPt.getDatabase();
			String sql = "SELECT AVG(SPEED) FROM TRACK_POINT WHERE DATETIME > "
					+ start + " AND DATETIME <= " + end;
			if (start >= end) {
				sql = "SELECT AVG(SPEED) FROM TRACK_POINT WHERE DATETIME > "
						+ start;
			}
			sql += " AND SPEED >= 1 ";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				ret = cursor.getDouble(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	// 报警器专用
	int alarmNum = 0;

	/**
	 * For each warning point, a quick ±0.01 longitude/latitude check rules out far points, and
	 * then the exact distance is compared with the point's range. Inside a range, the names are
	 * collected on count 0, and on other counts divisible by 6 a notify sound plays. Example:
	 * counts 0 speak, 6 to 60 beep, and at 61 the counter resets to 0 and speaks again.
	 */
	public void alarmWarning(Context context) {
		if (warningList == null) {
			return;
		}

		String names = "";

		LonLat currentNP = SysUtils.getInstance().getLL();
		for (WayPoint c : warningList) {
			LonLat ll = c.getLL();
			double dx = ll.GetLon();
			double dy = ll.GetLat();

			double dx1 = currentNP.GetLon();
			double dy1 = currentNP.GetLat();

			double lcx = Math.abs(dx - dx1);
			double lcy = Math.abs(dy - dy1);

			if (lcx > 0.01 || lcy > 0.01) {
				continue;
			}

			double s = Start.getInstance().MapKit().getDistance(ll, currentNP);
			double dis = (double) c.getRange();

			if (s <= dis) {
				// The reset happens only while the position is inside some range. Because the
				// first point inside resets the counter, every point in range that pass is named.
				if (alarmNum > (60 * 1)) {
					alarmNum = 0;
				}

				if (alarmNum == 0) {
					names += (c.getName() + " ");
				} else {
					if (alarmNum % 6 == 0) {
						if (context != null) {
							final MediaPlayer am = MediaPlayer.create(context,
									R.raw.notify);
							am.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
							am.start();
						}
					}
				}
			}
		}

		alarmNum++;
		// Each collected name ends with a space, so any match makes the text longer than 1. The
		// message is both spoken and shown.
		if (names.length() > 1) {
			String word = "\u60a8\u5df2\u8fdb\u5165\u8b66\u544a\u70b9 "
					+ names + "\u7684\u8b66\u544a\u533a\u57df\uff01";
			TtsSpeaker.getInstance().talk(word);

			Toast.makeText(context, word, Toast.LENGTH_LONG).show();
		}
	}

	// -----内部类---------------------------------------------------------------------------------------------------------------------------------------------------
	public static final Comparator<WayTrail> waytrailFunc0 = new Comparator<WayTrail>() {
		// Earliest start time first.
		public int compare(WayTrail o1, WayTrail o2) {
			return Long.compare(o1.getStarttime(), o2.getStarttime());
		}
	};
	public static final Comparator<WayTrail> waytrailFunc1 = new Comparator<WayTrail>() {
		public int compare(WayTrail o1, WayTrail o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	};
	public static final Comparator<WayTrail> waytrailFunc2 = new Comparator<WayTrail>() {
		public int compare(WayTrail o1, WayTrail o2) {
			// Orders by distance, using the difference cut to an int, so distances less than 1
			// apart compare as equal.
			return (int) (o1.getTrail_distance() - o2.getTrail_distance());
		}
	};
	public static final Comparator<WayTrail> waytrailFunc3 = new Comparator<WayTrail>() {
		public int compare(WayTrail o1, WayTrail o2) {
			// Fewest points first.
			return (o1.getNum() - o2.getNum());
		}
	};

	public static final Comparator<Route> routeFunc0 = new Comparator<Route>() {
		public int compare(Route o1, Route o2) {
			// Earliest time first.
			return Long.compare(o1.getDatetime(), o2.getDatetime());
		}
	};
	public static final Comparator<Route> routeFunc1 = new Comparator<Route>() {
		public int compare(Route o1, Route o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	};

	public static final Comparator<WayPoint> waypointFunc0 = new Comparator<WayPoint>() {
		public int compare(WayPoint o1, WayPoint o2) {
			long o11 = o1.getDatetime();
			long o12 = o2.getDatetime();
			// Earliest datetime first; equal times give 0.
			int tempResult = (o11 > o12) ? 1
					: ((o1.getDatetime() < o2.getDatetime()) ? -1
							: ((o11 < o12) ? -1 : (o11 == o12) ? 0 : 1));
			return tempResult;

		}
	};
	public static final Comparator<WayPoint> waypointFunc1 = new Comparator<WayPoint>() {
		public int compare(WayPoint o1, WayPoint o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	};
	public static final Comparator<WayPoint> waypointFunc2 = new Comparator<WayPoint>() {
		public int compare(WayPoint o1, WayPoint o2) {
			// Nearest first by stored distance. As with waytrailFunc2, differences under 1 compare
			// as equal.
			return (int) (o1.getDistance() - o2.getDistance());
		}
	};

}
