/*
 * Checks the trial path of VCodeFileHandle: with a MacCode stored and no licence, getRightState
 * records the first-use time and returns 0, then returns -1 once that time is moved 31 days back.
 */
package com.zenletia.model;

import static org.junit.Assert.assertEquals;

import com.dordero.activitys.FreshDb;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.manager.SystemCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCodeFileHandleTest {
	/** No licence: the first use starts the 30-day trial (state 0); after 31 days it is over (-1). */
	@Test
	public void trialRunsThirtyDaysFromFirstUse() {
		FreshDb.open();
		SystemCenter sc = SystemCenter.getInstance();
		sc.saveSysInfo(new SystemAllInfo(null, "MacCode", "0a1b2c3d4e5f"));
		long before = System.currentTimeMillis();

		assertEquals(0, new VCodeFileHandle().getRightState());
		SystemAllInfo first = sc.getSysInfo("firstuse");
		// firstuse holds the time in milliseconds as text; a minute of slack covers the time the
		// test takes.
		assertEquals(before, Long.parseLong(first.getContent()), 60000);

		first.setContent(String.valueOf(before - 31L * 24 * 3600 * 1000));
		sc.saveSysInfo(first);
		assertEquals(-1, new VCodeFileHandle().getRightState());
	}
}
