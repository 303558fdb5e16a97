/*
 * Checks the coordinate helpers in Utils: WGS-84 to GCJ-02 shifting both ways, geodesic length,
 * perimeter and area of a small square, point-in-polygon, clipping of screen segments,
 * segment-rectangle tests, and TrackPoint geohashes.
 */
package com.dordero.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordero.model.LonLat;
import com.zenletia.database.dbmodel.TrackPoint;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class UtilsTest {
	/** Published coordtransform example: WGS-84 (116.404, 39.915) is GCJ-02 (116.4102445, 39.9164043). */
	@Test
	public void gcj02KnownOffsetAndRoundTrip() {
		LonLat g = Utils.wgs84togcj02(116.404, 39.915);
		assertEquals(116.41024449916938, g.GetLon(), 1e-6);
		assertEquals(39.91640428150164, g.GetLat(), 1e-6);
		// The inverse must bring the shifted point back within 1e-7 degrees, about a centimetre.
		LonLat w = Utils.gcj02towgs84(g.GetLon(), g.GetLat());
		assertEquals(116.404, w.GetLon(), 1e-7);
		assertEquals(39.915, w.GetLat(), 1e-7);
		// outside China nothing is shifted
		LonLat paris = Utils.wgs84togcj02(2.35, 48.85);
		assertEquals(2.35, paris.GetLon(), 0);
		assertEquals(48.85, paris.GetLat(), 0);
	}

	/** A 0.01° square at Beijing; geodesic sides from PROJ geod, area from an equal-area projection. */
	@Test
	public void lengthPerimeterAndAreaOfKnownSquare() {
		ArrayList<LonLat> sq = new ArrayList<LonLat>(Arrays.asList(new LonLat(116.30, 39.90),
				new LonLat(116.31, 39.90), new LonLat(116.31, 39.91), new LonLat(116.30, 39.91)));
		// calculateLen sums the open path of three sides, about 854 + 1110 + 854 m.
		// calculatePerimeter also closes the ring, adding the fourth side. Each tolerance is 0.5%.
		assertEquals(2820.570, Utils.calculateLen(sq), 2820.570 * 0.005);
		assertEquals(3930.898, Utils.calculatePerimeter(sq), 3930.898 * 0.005);
		assertEquals(949464.5, Utils.calculateArea(sq), 949464.5 * 0.005);
		ArrayList<LonLat> reversed = new ArrayList<LonLat>(sq);
		java.util.Collections.reverse(reversed);
		// Area must not depend on winding order, so the reversed ring gives the same value.
		assertEquals(Utils.calculateArea(sq), Utils.calculateArea(reversed), 1e-6);
		assertTrue(Utils.pointInPolygonforLL(new LonLat(116.305, 39.905), sq));
		assertFalse(Utils.pointInPolygonforLL(new LonLat(116.315, 39.905), sq));
	}

	@Test
	public void segmentsAreClippedToTheView() {
		// A segment across a 100x100 view with both ends outside is clipped in place to x = 0 and
		// x = 100, and the call returns true.
		int[] pts = { -50, 50, 150, 50 };
		assertTrue(Utils.revisePt(pts, 100, 100));
		assertArrayEquals(new int[] { 0, 50, 100, 50 }, pts);
		// Both ends lie above the view at negative y, so the call returns false and leaves the
		// array unchanged.
		int[] out = { -50, -10, 150, -20 };
		assertFalse(Utils.revisePt(out, 100, 100));
		assertArrayEquals(new int[] { -50, -10, 150, -20 }, out);
		// rect = {east, north, west, south}; a segment crossing it with both ends outside
		double[] rect = { 117, 40, 116, 39 };
		// This segment runs at latitudes 39.5 to 39.6, inside the box's span, while the second one
		// passes north of it.
		assertTrue(Utils.isLineIntersectRectangle(rect, new double[] { 115, 39.5, 118, 39.6 }));
		assertFalse(Utils.isLineIntersectRectangle(rect, new double[] { 115, 41, 118, 41.5 }));
	}

	/** Wikipedia's example: (57.64911, 10.40744) is u4pruydqqvj; shorter hashes are its prefixes. */
	@Test
	public void trackPointGeohashIsStandardAndPrefixed() {
		// Here the constructor takes longitude before latitude.
		TrackPoint tp = new TrackPoint(null, 10.40744, 57.64911, 0, 0, 0, 0, 0, 0L, "", "");
		assertEquals("u4pruydqqv", tp.getGeohash(10));
		assertEquals("u4pru", tp.getGeohash(5));
		// Asking for 17 characters gives the same 10-character hash, so the length is capped at
		// 10.
		assertEquals("u4pruydqqv", tp.getGeohash(17));
	}
}
