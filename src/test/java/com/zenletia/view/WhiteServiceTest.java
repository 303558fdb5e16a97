/*
 * Starts WhiteService under Robolectric and checks that one start command leaves it with a
 * foreground notification.
 */
package com.zenletia.view;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhiteServiceTest {
	@Test
	public void startingKeepsTheServiceInTheForeground() {
		// create then startCommand runs onCreate and onStartCommand with flags 0 and start id 1.
		WhiteService s = Robolectric.buildService(WhiteService.class).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(s).getLastForegroundNotification());
	}
}
