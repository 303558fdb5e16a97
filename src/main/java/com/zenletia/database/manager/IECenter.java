/*
 * Import and export centre: writes waypoints, routes and tracks to GPX (EXDIR_GPX + name +
 * ".gpx") and KML (EXDIR_KML + name + ".KML"), and reads GPX, KML and KMZ files back into the
 * database through DBDataCenter. A file is parsed completely before anything is stored, so a
 * broken file stores nothing and its import returns null; a good one returns the counts of
 * waypoints, routes and tracks stored. In KML, routes sit in sub-folders of the folder KML_ROUTE,
 * each holding its points as Point placemarks; every other Point is a waypoint and every line a
 * track.
 */
package com.zenletia.database.manager;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.dordero.naviframe.Start;
import com.dordero.util.SysUtils;
import com.zenletia.database.dbmodel.Route;
import com.zenletia.database.dbmodel.TrackPoint;
import com.zenletia.database.dbmodel.WayPoint;
import com.zenletia.database.dbmodel.WayTrail;
import com.zenletia.model.Coordinate;
import com.zenletia.model.KMLFolder;
import com.zenletia.model.KMLPlacemark;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IECenter {
	/**
	 * One instance is created when the class loads and getInstance always returns it; the export
	 * directories are static, so init changes them for every caller.
	 */
	private static IECenter instance = new IECenter();

	/** 导出目录，以"/"结尾，init时按运行目录重新计算 */
	public static String EXDIR_GPX = Start.RUNDIR + "/HCMap_EX/GPX/";
	public static String EXDIR_KML = Start.RUNDIR + "/HCMap_EX/KML/";

	/** KML中航线文件夹的名称，导入时据此识别航线 */
	static final String KML_ROUTE = "航线";

	/**
	 * Groups 1 to 3 are year, month and day. Groups 4 to 6 are hour, minute and second, which
	 * appear only together and only after a T or a space. Group 7 is the fraction of a second with
	 * its dot, and group 8 is Z or a sign with hours and minutes, colon optional. parseTime
	 * depends on these group numbers.
	 */
	private static final Pattern TIME = Pattern.compile(
			"(\\d{4})-(\\d\\d)-(\\d\\d)(?:[T ](\\d\\d):(\\d\\d):(\\d\\d)(\\.\\d+)?)?\\s*(Z|[+-]\\d\\d:?\\d\\d)?");

	public static IECenter getInstance() {
		return instance;
	}

	/** 240x320模式下导出到存储卡根目录的GPX、KML文件夹 */
	public void init(Context context) {
		// Both directories are reassigned on every call, so calling init again after the mode
		// changes moves later exports.
		if (SysUtils.getInstance().is240x320) {
			String ext = Environment.getExternalStorageDirectory().getPath();
			EXDIR_GPX = ext + "/GPX/";
			EXDIR_KML = ext + "/KML/";
		} else {
			EXDIR_GPX = Start.RUNDIR + "/HCMap_EX/GPX/";
			EXDIR_KML = Start.RUNDIR + "/HCMap_EX/KML/";
		}
	}

	////////////////////////////////////////////////// 导出

	public boolean export2GPX(String name, ArrayList<WayPoint> pts, ArrayList<Route> routes, ArrayList<WayTrail> trails) {
		// Waypoints are written first, then each route as rte with rtept children, then each track
		// as one trk with a single trkseg. Null lists are skipped, and if the file cannot be
		// opened the method returns false before writing anything.
		PrintWriter w = open(EXDIR_GPX + name + ".gpx");
		if (w == null) {
			return false;
		}
		w.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<gpx version=\"1.1\" creator=\"Android\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
		if (pts != null) {
			for (WayPoint p : pts) {
				gpxPoint(w, "wpt", p.getLatitude(), p.getLongitude(), p.getAltitude(), p.getDatetime(), p.getName(), p.getNote());
			}
		}
		if (routes != null) {
			for (Route r : routes) {
				w.print("<rte><name>" + esc(r.getName()) + "</name>\n");
				for (WayPoint p : routePoints(r)) {
					gpxPoint(w, "rtept", p.getLatitude(), p.getLongitude(), p.getAltitude(), p.getDatetime(), p.getName(), p.getNote());
				}
				w.print("</rte>\n");
			}
		}
		if (trails != null) {
			for (WayTrail t : trails) {
				w.print("<trk><name>" + esc(t.getName()) + "</name><trkseg>\n");
				for (TrackPoint p : trailPoints(t)) {
					// Track points carry no name or note, so passing null keeps both tags out.
					gpxPoint(w, "trkpt", p.getLatitude(), p.getLongitude(), p.getAltitude(), p.getDatetime(), null, null);
				}
				w.print("</trkseg></trk>\n");
			}
		}
		w.print("</gpx>\n");
		// PrintWriter keeps write errors to itself, so close is where any failed print turns into
		// false.
		return close(w);
	}

	public boolean export2KML(String name, ArrayList<WayPoint> pts, ArrayList<Route> routes, ArrayList<WayTrail> trails) {
		// Each list gets a folder only when it is non-empty. Each route's LineString placemark is
		// only a picture of the route; parseKML skips it and rebuilds the route from the Point
		// placemarks written after it.
		PrintWriter w = open(EXDIR_KML + name + ".KML");
		if (w == null) {
			return false;
		}
		w.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document><name>"
				+ esc(name) + "</name>\n"
				+ "<Style id=\"route\"><LineStyle><color>ffff0000</color><width>3</width></LineStyle></Style>\n"
				+ "<Style id=\"track\"><LineStyle><color>ff0000ff</color><width>3</width></LineStyle></Style>\n");
		if (pts != null && pts.size() > 0) {
			w.print("<Folder><name>航点</name>\n");
			for (WayPoint p : pts) {
				kmlPoint(w, p);
			}
			w.print("</Folder>\n");
		}
		if (routes != null && routes.size() > 0) {
			w.print("<Folder><name>" + KML_ROUTE + "</name>\n");
			for (Route r : routes) {
				ArrayList<WayPoint> list = routePoints(r);
				w.print("<Folder><name>" + esc(r.getName()) + "</name>\n<Placemark><name>" + esc(r.getName())
						+ "</name><styleUrl>#route</styleUrl><LineString><coordinates>");
				// Each tuple is written longitude first, as KML requires, and tuples are separated
				// by one space.
				for (WayPoint p : list) {
					w.print(num(p.getLongitude()) + "," + num(p.getLatitude()) + "," + num(p.getAltitude()) + " ");
				}
				w.print("</coordinates></LineString></Placemark>\n");
				for (WayPoint p : list) {
					kmlPoint(w, p);
				}
				w.print("</Folder>\n");
			}
			w.print("</Folder>\n");
		}
		if (trails != null && trails.size() > 0) {
			w.print("<Folder><name>航迹</name>\n");
			for (WayTrail t : trails) {
				ArrayList<TrackPoint> list = trailPoints(t);
				w.print("<Placemark><name>" + esc(t.getName()) + "</name><styleUrl>#track</styleUrl>");
				// The span runs from the first point's time to the last point's time. It is left
				// out when the list is empty or the first point has no time. parseKML keeps only
				// the begin and gives that one time to every point of the line.
				if (list.size() > 0 && list.get(0).getDatetime() > 0) {
					w.print("<TimeSpan><begin>" + time(list.get(0).getDatetime()) + "</begin><end>"
							+ time(list.get(list.size() - 1).getDatetime()) + "</end></TimeSpan>");
				}
				w.print("<LineString><coordinates>");
				for (TrackPoint p : list) {
					w.print(num(p.getLongitude()) + "," + num(p.getLatitude()) + "," + num(p.getAltitude()) + " ");
				}
				w.print("</coordinates></LineString></Placemark>\n");
			}
			w.print("</Folder>\n");
		}
		w.print("</Document>\n</kml>\n");
		return close(w);
	}

	/** 导出今天的航点、航线和航迹到 EXDIR_GPX/yyyyMMdd.gpx；今天没有数据时返回false */
	public boolean export2GPX_today() {
		// The cut-off is the start of today in the default time zone; at 15:20 local time, for
		// example, it is today 00:00:00.000.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long t0 = c.getTimeInMillis();

		DBDataCenter dc = DBDataCenter.getInstance();
		ArrayList<WayPoint> pts = new ArrayList<WayPoint>();
		for (WayPoint p : dc.getWaypointList()) {
			if (p.getDatetime() >= t0) pts.add(p);
		}
		ArrayList<Route> routes = new ArrayList<Route>();
		for (Route r : dc.getRouteList()) {
			if (r.getDatetime() >= t0) routes.add(r);
		}
		ArrayList<WayTrail> trails = new ArrayList<WayTrail>();
		for (WayTrail t : dc.getWaytrailList()) {
			// Tracks are picked by end time, so one that began yesterday and ended today is
			// included. Its points are loaded here, so trailPoints reuses them instead of querying
			// again.
			if (t.getEndtime() >= t0) {
				t.trackPointList = dc.getTrackPointByWayTrail(t, null);
				trails.add(t);
			}
		}
		// Returning false here means no empty file is written.
		if (pts.size() + routes.size() + trails.size() == 0) {
			return false;
		}
		// The file is named after today's date, for example 20170620.gpx, so a second export on
		// the same day replaces the first.
		return export2GPX(new SimpleDateFormat("yyyyMMdd").format(new Date()), pts, routes, trails);
	}

	private ArrayList<WayPoint> routePoints(Route r) {
		// The route's own list is used only when it has points; a null or empty list falls back to
		// the database.
		if (r.waypointList != null && r.waypointList.size() > 0) {
			return r.waypointList;
		}
		return DBDataCenter.getInstance().getWaypointListByRoute(r);
	}

	private ArrayList<TrackPoint> trailPoints(WayTrail t) {
		// Unlike routes, a track list that is non-null but empty is used as it is, with no query.
		if (t.trackPointList != null) {
			return t.trackPointList;
		}
		return DBDataCenter.getInstance().getTrackPointByWayTrail(t, null);
	}

	private static void gpxPoint(PrintWriter w, String tag, double lat, double lon, double alt, long t, String name, String note) {
		// The coordinates and ele are always written. time is written only for a positive
		// timestamp, name for any non-null name even if empty, and desc only for a non-empty note.
		w.print("<" + tag + " lat=\"" + num(lat) + "\" lon=\"" + num(lon) + "\"><ele>" + num(alt) + "</ele>");
		if (t > 0) {
			w.print("<time>" + time(t) + "</time>");
		}
		if (name != null) {
			w.print("<name>" + esc(name) + "</name>");
		}
		if (note != null && note.length() > 0) {
			w.print("<desc>" + esc(note) + "</desc>");
		}
		w.print("</" + tag + ">\n");
	}

	private static void kmlPoint(PrintWriter w, WayPoint p) {
		w.print("<Placemark><name>" + esc(p.getName()) + "</name>");
		if (p.getNote() != null && p.getNote().length() > 0) {
			w.print("<description>" + esc(p.getNote()) + "</description>");
		}
		if (p.getDatetime() > 0) {
			w.print("<TimeStamp><when>" + time(p.getDatetime()) + "</when></TimeStamp>");
		}
		w.print("<Point><coordinates>" + num(p.getLongitude()) + "," + num(p.getLatitude()) + "," + num(p.getAltitude())
				+ "</coordinates></Point></Placemark>\n");
	}

	private static PrintWriter open(String path) {
		try {
			File f = new File(path);
			// Missing directories are created first. If the file still cannot be opened, the
			// method returns null, which the export methods turn into false.
			f.getParentFile().mkdirs();
			return new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean close(PrintWriter w) {
		// checkError flushes the buffer first, so the result also covers the text still buffered.
		boolean ok = !w.checkError();
		w.close();
		return ok;
	}

	/** 不用科学计数法，原值可无损读回 */
	private static String num(double d) {
		// BigDecimal.valueOf goes through Double.toString, which gives the shortest digits that
		// read back to the same double; for example, 1.2E7 becomes 12000000.
		return BigDecimal.valueOf(d).toPlainString();
	}

	private static String esc(String s) {
		if (s == null) return "";
		// The ampersand is replaced first so that the ampersands of the entities added afterwards
		// are not escaped twice. A null string becomes empty text.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** UTC时间，如 2017-06-20T08:30:00Z，有毫秒时带毫秒 */
	private static String time(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Milliseconds are added only when t is not a whole second; a remainder of 500 gives .500.
		String ms = t % 1000 == 0 ? "" : String.format(Locale.US, ".%03d", t % 1000);
		return f.format(new Date(t)) + ms + "Z";
	}

	/** 读取 xsd:dateTime；无时区按UTC；读不出时为0 */
	static long parseTime(String s) {
		// Example: 2017-06-20T16:30:00.5+08:00 gives 16:30:00 UTC plus 500 ms. The +08:00 offset
		// of 28800000 ms is then subtracted, giving 08:30:00.500 UTC. A date alone gives midnight
		// UTC.
		Matcher m = TIME.matcher(s.trim());
		if (!m.matches()) return 0;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear drops the current time, so every field not set below stays zero.
		c.clear();
		c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
		if (m.group(4) != null) {
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
			c.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
			c.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
		}
		long t = c.getTimeInMillis();
		if (m.group(7) != null) {
			t += Math.round(Double.parseDouble(m.group(7)) * 1000);
		}
		String z = m.group(8);
		if (z != null && !z.equals("Z")) {
			// The colon is removed, so +0800 and +08:00 both split into hours 08 and minutes 00.
			String hm = z.substring(1).replace(":", "");
			long off = (Integer.parseInt(hm.substring(0, 2)) * 60 + Integer.parseInt(hm.substring(2))) * 60000L;
			// A positive zone is ahead of UTC, so its offset is subtracted.
			t += z.charAt(0) == '+' ? -off : off;
		}
		return t;
	}

	////////////////////////////////////////////////// 导入

	/** 文件里读出的数据，存库前 */
	private static class Data {
		/**
		 * Holds all that one file yields. Routes keep their points in waypointList and tracks in
		 * trackPointList until save stores them.
		 */
		ArrayList<WayPoint> pts = new ArrayList<WayPoint>();
		ArrayList<Route> routes = new ArrayList<Route>();
		ArrayList<WayTrail> trails = new ArrayList<WayTrail>();
	}

	/** @return {航点数, 航线数, 航迹数}；文件读不了或格式不对时为null，什么也不存 */
	public int[] importGPX(String filePath) {
		try (InputStream in = new FileInputStream(filePath)) {
			return save(parseGPX(in));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public int[] importKML(String filePath) {
		try (InputStream in = new FileInputStream(filePath)) {
			return save(parseKML(in));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** KMZ是zip包，读其中第一个.kml文件 */
	public int[] importKMZ(String filePath) {
		try (ZipFile zip = new ZipFile(filePath)) {
			ZipEntry kml = null;
			Enumeration<? extends ZipEntry> en = zip.entries();
			// Entries are checked in zip order, and the loop stops at the first name ending in
			// .kml in any letter case, such as doc.KML.
			while (kml == null && en.hasMoreElements()) {
				ZipEntry e = en.nextElement();
				if (e.getName().toLowerCase(Locale.US).endsWith(".kml")) kml = e;
			}
			try (InputStream in = zip.getInputStream(kml)) {
				return save(parseKML(in));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static XmlPullParser parser(InputStream in) throws Exception {
		XmlPullParser xp = Xml.newPullParser();
		// With namespaces on, getName returns local names, so gx:coord matches coord. A null
		// encoding makes the parser detect the encoding itself.
		xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		xp.setInput(in, null);
		return xp;
	}

	private Data parseGPX(InputStream in) throws Exception {
		XmlPullParser xp = parser(in);
		Data d = new Data();
		WayPoint pt = null;
		Route rte = null;
		WayTrail trk = null;
		// pt is the point being read, whether wpt, rtept or trkpt; rte and trk are the enclosing
		// route or track. A name goes to the open point, then the open route, then the open track;
		// text outside them all is dropped.
		for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
			String tag = xp.getName();
			if (ev == XmlPullParser.START_TAG) {
				if (tag.equals("wpt") || tag.equals("rtept") || tag.equals("trkpt")) {
					pt = new WayPoint();
					pt.setLL(Double.parseDouble(xp.getAttributeValue(null, "lon")), Double.parseDouble(xp.getAttributeValue(null, "lat")));
				} else if (tag.equals("rte")) {
					rte = new Route("");
				} else if (tag.equals("trk")) {
					trk = new WayTrail("");
					trk.trackPointList = new ArrayList<TrackPoint>();
				} else if (tag.equals("name") || tag.equals("ele") || tag.equals("time") || tag.equals("desc") || tag.equals("cmt")) {
					// nextText leaves the parser on the end tag and the loop then steps past it,
					// so the end tags of these text elements never reach the END_TAG branch.
					String s = xp.nextText().trim();
					if (pt != null) {
						// Whichever of desc or cmt comes first becomes the note; a later one is
						// ignored because the note is no longer empty.
						if (tag.equals("name")) pt.setName(s);
						else if (tag.equals("ele")) pt.setAltitude(Double.parseDouble(s));
						else if (tag.equals("time")) pt.setDatetime(parseTime(s));
						else if (pt.getNote().length() < 1) pt.setNote(s);
					} else if (tag.equals("name") && rte != null) {
						rte.setName(s);
					} else if (tag.equals("name") && trk != null) {
						trk.setName(s);
					}
				}
			} else if (ev == XmlPullParser.END_TAG) {
				if (tag.equals("wpt")) {
					d.pts.add(pt);
					pt = null;
				} else if (tag.equals("rtept")) {
					rte.waypointList.add(pt);
					pt = null;
				} else if (tag.equals("trkpt")) {
					// A track point is read into a WayPoint like any other point, then copied into
					// a TrackPoint with its longitude, latitude, altitude and time.
					trk.trackPointList.add(new TrackPoint(null, pt.getLongitude(), pt.getLatitude(), pt.getAltitude(), 0, 0, 0, pt.getDatetime(), 0L, "", ""));
					pt = null;
				} else if (tag.equals("rte")) {
					d.routes.add(rte);
					rte = null;
				} else if (tag.equals("trk")) {
					d.trails.add(trk);
					trk = null;
				}
			}
		}
		return d;
	}

	private Data parseKML(InputStream in) throws Exception {
		XmlPullParser xp = parser(in);
		ArrayList<KMLFolder> folders = new ArrayList<KMLFolder>();
		LinkedList<KMLFolder> stack = new LinkedList<KMLFolder>();
		KMLFolder root = new KMLFolder();
		// The root, at level -1, holds content outside any Folder. Top-level folders get level 0,
		// their sub-folders level 1, and placemarks outside every folder go to the root.
		root.Folder = -1;
		folders.add(root);
		stack.push(root);
		KMLPlacemark pm = null;
		for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
			String tag = xp.getName();
			if (ev == XmlPullParser.START_TAG) {
				if (tag.equals("Folder")) {
					// A new folder inherits its parent's folder names; its own name is added when
					// its name element arrives.
					KMLFolder up = stack.peek();
					KMLFolder f = new KMLFolder();
					f.Folder = up.Folder + 1;
					f.folder0Name = up.folder0Name;
					f.folder1Name = up.folder1Name;
					f.folder2Name = up.folder2Name;
					folders.add(f);
					stack.push(f);
				} else if (tag.equals("Placemark")) {
					pm = new KMLPlacemark();
				} else if (tag.equals("name")) {
					String s = xp.nextText().trim();
					if (pm != null) {
						pm.name = s;
					} else {
						KMLFolder f = stack.peek();
						f.addName(s);
						// Only a level-1 folder whose inherited folder0Name is KML_ROUTE is marked
						// as a route, with type 1.
						if (f.Folder == 1 && KML_ROUTE.equals(f.folder0Name)) f.type = 1;
					}
				} else if (pm != null) {
					if (tag.equals("Point")) {
						// A Point element sends the placemark to the waypoint branch when the
						// folders are turned into data below.
						pm.haveLineString = false;
					} else if (tag.equals("description")) {
						pm.description = xp.nextText().trim();
					} else if (tag.equals("styleUrl")) {
						pm.styleUrl = xp.nextText().trim();
					} else if (tag.equals("altitudeMode")) {
						pm.altitudeMode = xp.nextText().trim();
					} else if ((tag.equals("when") || tag.equals("begin")) && pm.datetime == 0) {
						pm.datetime = parseTime(xp.nextText());
					} else if (tag.equals("coordinates")) {
						// 元组以空白分隔：经度,纬度[,高度]
						for (String s : xp.nextText().trim().split("\\s+")) {
							// Example: "120.1,30.2,15 120.2,30.3" gives two coordinates, and the
							// second has no altitude.
							if (s.length() > 0) pm.coordList.add(coordinate(s.split(",")));
						}
					} else if (tag.equals("coord")) {
						// gx:Track 的 gx:coord：经度 纬度 高度
						pm.coordList.add(coordinate(xp.nextText().trim().split("\\s+")));
					}
				}
			} else if (ev == XmlPullParser.END_TAG) {
				if (tag.equals("Folder")) {
					stack.pop();
				} else if (tag.equals("Placemark")) {
					// The placemark joins the innermost open folder, or the root when no folder is
					// open.
					stack.peek().placemarkList.add(pm);
					pm = null;
				}
			}
		}

		Data d = new Data();
		// Folders are handled in the order they were opened, and each one makes at most one route,
		// named folder1Name.
		for (KMLFolder f : folders) {
			Route rte = f.type == 1 ? new Route(f.folder1Name) : null;
			for (KMLPlacemark p : f.placemarkList) {
				// Placemarks with no coordinates are dropped, and a point placemark uses only its
				// first coordinate.
				if (p.coordList.size() < 1) continue;
				if (p.haveLineString) {
					// 航线文件夹里的连线只是显示用，航线点另有Point
					if (rte != null) continue;
					WayTrail t = new WayTrail(p.name);
					t.trackPointList = new ArrayList<TrackPoint>();
					for (Coordinate c : p.coordList) {
						t.trackPointList.add(new TrackPoint(null, c.longitude, c.latitude, c.altitude, 0, 0, 0, p.datetime, 0L, "", ""));
					}
					d.trails.add(t);
				} else {
					Coordinate c = p.coordList.get(0);
					WayPoint w = new WayPoint();
					w.setLL(c.longitude, c.latitude);
					w.setAltitude(c.altitude);
					w.setName(p.name);
					w.setNote(p.description);
					w.setDatetime(p.datetime);
					(rte != null ? rte.waypointList : d.pts).add(w);
				}
			}
			// A route folder with no points is still added here; save then skips it.
			if (rte != null) d.routes.add(rte);
		}
		return d;
	}

	private static Coordinate coordinate(String[] v) {
		Coordinate c = new Coordinate();
		// The values are longitude, latitude and an optional altitude. Fewer than two values, or
		// text that is not a number, throws, and the whole import then returns null.
		c.longitude = Double.parseDouble(v[0]);
		c.latitude = Double.parseDouble(v[1]);
		if (v.length > 2) c.altitude = Double.parseDouble(v[2]);
		return c;
	}

	/** 存入数据库：无名航点取默认名，无时间的点取导入时刻 */
	private int[] save(Data d) {
		DBDataCenter dc = DBDataCenter.getInstance();
		long now = System.currentTimeMillis();
		// Waypoints are saved without a route, before routes and tracks.
		for (WayPoint w : d.pts) {
			if (w.getName().length() < 1) w.setName(dc.getNewWayPointDefaultName());
			if (w.getDatetime() <= 0) w.setDatetime(now);
			dc.saveWayPoint(w);
		}

		int nRoute = 0;
		for (Route r : d.routes) {
			if (r.waypointList.size() < 1) continue;
			// The route is created first so that its id can be set on each of its points before
			// they are saved.
			Route route = dc.getRouteById(dc.addNewRoute());
			String name = r.getName().length() > 0 ? r.getName() : route.getName();
			String ids = "";
			int number = 1;
			for (WayPoint w : r.waypointList) {
				// Unnamed route points are numbered by position; for example, the third point in
				// route Hike becomes Hike-3.
				if (w.getName().length() < 1) w.setName(name + "-" + number);
				if (w.getDatetime() <= 0) w.setDatetime(now);
				w.setRouteid(route.getId());
				long id = dc.saveWayPoint(w);
				// The saved ids are joined with dashes; for example, 12, 13 and 14 give 12-13-14,
				// which is stored as the route's point list.
				ids += (ids.length() < 1 ? "" : "-") + id;
				number++;
			}
			route.setName(name);
			route.setWaypoint(ids);
			dc.saveRoute(route);
			nRoute++;
		}

		int nTrail = 0;
		for (WayTrail t : d.trails) {
			ArrayList<TrackPoint> tps = t.trackPointList;
			if (tps.size() < 1) continue;
			for (TrackPoint p : tps) {
				// Points without a time get the import time, so a track with no times starts and
				// ends at the moment of import.
				if (p.getDatetime() <= 0) p.setDatetime(now);
			}
			t.setStarttime(tps.get(0).getDatetime());
			t.setEndtime(tps.get(tps.size() - 1).getDatetime());
			if (t.getName().length() < 1) t.setName(SysUtils.getInstance().getTimeStr(t.getStarttime()));
			// The track is saved first to get the id its points need. After the points are stored,
			// it is passed through reUpdateWayTrail and saved again.
			Long id = dc.saveWt(t);
			for (TrackPoint p : tps) {
				p.setWaytrail_id(id);
			}
			dc.saveTrackPointList(tps);
			dc.saveWt(dc.reUpdateWayTrail(t));
			nTrail++;
		}
		// doQueryWayTrail runs once, after all tracks are stored.
		dc.doQueryWayTrail();
		// The first count is every waypoint read, while the route and track counts leave out the
		// empty ones skipped above.
		return new int[] { d.pts.size(), nRoute, nTrail };
	}
}
