package com.dordero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.dordero.NavFrameSDK.CLonLat;
import com.dordero.NavFrameSDK.CPoint;
import com.dordero.NavFrameSDK.CllDegreePreMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine as MapKit calls it (MapKit itself does not compile yet). */
@RunWith(RobolectricTestRunner.class)
public class NavFrameSDKTest {
	private final NavFrameSDK sdk = NavFrameSDK.getInstance();

	private CLonLat ll(double lon, double lat) {
		CLonLat p = sdk.new CLonLat();
		p.lon = lon;
		p.lat = lat;
		return p;
	}

	/** Vincenty's test line Flinders Peak - Buninyong: 54972.271 m; degrees per metre as MapKit asks (lon, lat). */
	@Test
	public void geodesy() {
		int h = sdk.Create("");
		assertNotEquals(0, h);
		assertEquals(54972.271, sdk.GetDistance(h, ll(144.424867889, -37.951033417), ll(143.926495528, -37.652821139)), 0.01);
		CllDegreePreMeter d = sdk.new CllDegreePreMeter();
		sdk.GetUnitDegree(h, 121.47, 60.0, d);
		assertEquals(1000, sdk.GetDistance(h, ll(121.47, 60), ll(121.47 + 1000 * d.londegree, 60)), 0.1);
		assertEquals(1000, sdk.GetDistance(h, ll(121.47, 60), ll(121.47, 60 + 1000 * d.latdegree)), 0.1);
	}

	/** Centre, scale, rotation, LL2XY, XY2LL and MoveMap form one projection. */
	@Test
	public void oneProjection() {
		int h = sdk.Create("");
		sdk.SetMapSize(h, 400, 600);
		sdk.SetMapCenter(h, ll(116.4, 39.9));
		sdk.SetScale(h, 50000);
		sdk.Rotate(h, 30);
		CPoint c = sdk.new CPoint();
		sdk.LL2XY(h, ll(116.4, 39.9), c, 1);
		assertEquals(200, c.x);
		assertEquals(300, c.y);
		sdk.LL2XY(h, ll(116.41, 39.905), c, 1);
		CLonLat back = sdk.new CLonLat();
		sdk.XY2LL(h, c, back);
		assertEquals(116.41, back.lon, 1e-4);
		assertEquals(39.905, back.lat, 1e-4);
		sdk.MoveMap(h, 10, -20);
		sdk.LL2XY(h, ll(116.4, 39.9), c, 1);
		assertEquals(210, c.x);
		assertEquals(280, c.y);
		assertEquals(50000, sdk.GetScale(h), 0);
	}

	@Test
	public void licenceRefused() {
		assertFalse(NavFrameSDK.IsRightUser("0123456789ABCDEF", ""));
	}
}
