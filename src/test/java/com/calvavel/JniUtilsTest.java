package com.calvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JniUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A GPX with a waypoint and a track becomes point and line shapefiles at the -o base; a missing GPX fails. */
	@Test
	public void gpxToShapefiles() throws Exception {
		File gpx = tmp.newFile("t.gpx");
		FileOutputStream out = new FileOutputStream(gpx);
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\" creator=\"t\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
				+ "<wpt lat=\"31.2317\" lon=\"121.4764\"><name>起点</name></wpt><trk><name>轨迹</name><trkseg>"
				+ "<trkpt lat=\"31.23\" lon=\"121.47\"/><trkpt lat=\"31.24\" lon=\"121.48\"/></trkseg></trk></gpx>").getBytes("UTF-8"));
		out.close();
		String base = tmp.getRoot() + "/s";
		assertEquals(0, JniUtils.getInstance().receiveCMD("shp -o " + base + " " + gpx));
		// a shapefile is a 100-byte header plus its records: one point (28 bytes), one 2-point line (48+32 bytes)
		assertEquals(128, new File(base + "_wpt.shp").length());
		assertEquals(188, new File(base + "_trk.shp").length());
		assertTrue(new File(base + "_trk.dbf").exists());
		assertNotEquals(0, JniUtils.getInstance().receiveCMD("shp -o " + base + "2 " + tmp.getRoot() + "/none.gpx"));
	}
}
