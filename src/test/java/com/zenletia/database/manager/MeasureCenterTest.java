/*
 * Checks that MeasureCenter names new measures with a numbered prefix, stores a measure's points
 * and area, reads them back in order, and deletes a measure together with its points.
 */
package com.zenletia.database.manager;

import static org.junit.Assert.assertEquals;

import com.dordero.activitys.FreshDb;
import com.dordero.model.LonLat;
import com.dordero.util.Utils;
import com.zenletia.database.dbmodel.Measure;
import com.zenletia.database.dbmodel.MeasurePoint;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasureCenterTest {
	@Test
	public void measuresAndTheirPointsAreSavedReadBackAndDeletedTogether() {
		FreshDb.open();
		MeasureCenter mc = MeasureCenter.getInstance();
		Long id = mc.addNewMeasure();
		assertEquals("测量001", mc.getMeasureById(id).getName());
		assertEquals("测量002", mc.getMeasureById(mc.addNewMeasure()).getName());

		// A square 0.01 degrees on a side, saved in this order, so index 2 is the corner at
		// 116.31, 39.91.
		ArrayList<LonLat> sq = new ArrayList<LonLat>(Arrays.asList(new LonLat(116.30, 39.90),
				new LonLat(116.31, 39.90), new LonLat(116.31, 39.91), new LonLat(116.30, 39.91)));
		for (LonLat ll : sq) mc.saveMeasurePoint(new MeasurePoint(ll, id));
		Measure m = mc.getMeasureById(id);
		m.setType(1);
		m.setArea(Utils.calculateArea(sq));
		mc.saveMeasure(m);

		mc.doQueryMeasure();
		// The area read back is compared with the same Utils.calculateArea call that set it.
		assertEquals(Utils.calculateArea(sq), mc.getMeasureById(id).getArea(), 1e-6);
		ArrayList<MeasurePoint> pts = mc.getMeasurePointListByMeasureId(id);
		assertEquals(4, pts.size());
		assertEquals(116.31, pts.get(2).getLongitude(), 0);
		assertEquals(39.91, pts.get(2).getLatitude(), 0);
		// Each saved point gets a geohash of 10 characters.
		assertEquals(10, pts.get(2).getGeohash().length());

		mc.doDeleteMeasure(new ArrayList<Long>(Arrays.asList(id)));
		// Only the deleted measure goes; the second one remains.
		assertEquals(1, mc.getMeasureList().size());
		assertEquals(0, mc.getMeasurePointListByMeasureId(id).size());
	}
}
