/*
 * Tests start-up state on a fresh database. The id of a trail being recorded survives
 * DBDataCenter.init, a paused trail is not restored, and the icon font loads from assets.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zenletia.database.manager.DBDataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
	/** After init the settings are live, so a trail being recorded is picked up again on the next start. */
	@Test
	public void recordingTrailIsRestoredAfterRestart() {
		FreshDb.open();
		AppContext.getInstances().init();
		DBDataCenter dc = DBDataCenter.getInstance();
		dc.wayTrailThis = null;
		dc.startThisWayTrail();
		long id = dc.wayTrailThis.getId();

		dc.wayTrailThis = null;
		dc.init();
		assertEquals(id, (long) dc.wayTrailThis.getId());

		// Once the trail is paused and saved, init finds no trail to resume, so wayTrailThis stays
		// null.
		dc.wayTrailThis.setIsPause(true);
		dc.saveWayTrail(dc.wayTrailThis, false);
		dc.init();
		assertNull(dc.wayTrailThis);
	}

	@Test
	public void iconFontLoadsFromAssets() {
		assertNotNull(AppContext.getInstances().getIconfont());
	}
}
