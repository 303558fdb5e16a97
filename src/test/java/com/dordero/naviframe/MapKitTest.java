/*
 * Checks MapKit's geodesic distance against a reference line, starting the shared engine through
 * Start only when it has no MapKit yet.
 */
package com.dordero.naviframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordero.model.LonLat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapKitTest {
	/** Vincenty's test line Flinders Peak - Buninyong is 54972.271 m on the WGS-84 ellipsoid. */
	@Test
	public void distanceBetweenKnownPoints() {
		// Start is a process-wide singleton that another test may already have set up, so
		// initialize runs only while MapKit() is still null, and it must report success.
		if (Start.getInstance().MapKit() == null) {
			assertTrue(Start.getInstance().initialize(RuntimeEnvironment.getApplication()));
		}
		MapKit mk = Start.getInstance().MapKit();
		// LonLat takes longitude first, and the 0.01 delta allows one centimetre.
		assertEquals(54972.271, mk.getDistance(new LonLat(144.424867889, -37.951033417),
				new LonLat(143.926495528, -37.652821139)), 0.01);
	}
}
