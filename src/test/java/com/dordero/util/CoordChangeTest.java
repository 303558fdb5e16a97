/*
 * Converts a point to UTM through CoordChange and back again, then checks a point in the southern
 * hemisphere, after FreshDb.open has reset the database.
 */
package com.dordero.util;

import static org.junit.Assert.assertEquals;

import com.dordero.activitys.FreshDb;
import com.dordero.model.LonLat;
import com.zenletia.model.HCLocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordChangeTest {
	/** UTM on the WGS-84 datum (index 4), in whole metres; PROJ's cs2cs gives 448494.084 4417864.261 and 407059.393 6298377.117. */
	@Test
	public void utmBothWaysMatchesProj() {
		FreshDb.open();
		CoordChange cc = CoordChange.getInstance();
		// With format 4 and last argument 3, the easting and northing come back in the lon and lat
		// slots, and the zero deltas require whole metres. The "lon" text shows zone 50S and three
		// decimals that are all zero.
		HCLocationInfo h = cc.getHCL(4, new LonLat(116.3974, 39.9093), 3);
		assertEquals(448494, h.getLL().GetLon(), 0);
		assertEquals(4417864, h.getLL().GetLat(), 0);
		assertEquals("50S 448494.000 E", h.getLLStr().get("lon"));
		// The inverse takes easting, northing, zone number, band letter, datum index and the same
		// last argument, and must land within 1e-7 degrees.
		LonLat ll = cc.getLL(448494.084, 4417864.261, 50, "S", 4, 3);
		assertEquals(116.3974, ll.GetLon(), 1e-7);
		assertEquals(39.9093, ll.GetLat(), 1e-7);

		// At latitude -33.45 the northing is still positive, which matches UTM's false northing
		// for the south.
		LonLat south = cc.getHCL(4, new LonLat(-70.0, -33.45), 3).getLL();
		assertEquals(407059, south.GetLon(), 0);
		assertEquals(6298377, south.GetLat(), 0);
	}
}
