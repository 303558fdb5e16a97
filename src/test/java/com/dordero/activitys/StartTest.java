/*
 * Robolectric tests of a start from the launcher on a freshly emptied database: reaching the
 * five-tab main screen, what each tab shows, and the licence dialog once the trial has run out.
 * firstInstall runs before each test, empties every table and stores a MAC code. A test can then
 * write more system info before App.start. withText finds a dialog's views by their text.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.bhc.mapper.ShadowAppExit;
import com.dordero.naviframe.Start;
import com.zenletia.activity_fragment.AboutActivity;
import com.zenletia.activity_fragment.CompassFragment;
import com.zenletia.activity_fragment.MainMapFragment;
import com.zenletia.activity_fragment.MainTabActivity;
import com.zenletia.activity_fragment.MoreFragment;
import com.zenletia.activity_fragment.SatelliteFragment;
import com.zenletia.activity_fragment.TripFragment;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.manager.SystemCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A start from the launcher icon: WelcomeActivity, the engine, the licence check and the five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void firstInstall() {
		FreshDb.open();
		// The MAC code is saved before any start, so each test begins with the same device
		// identity.
		SystemCenter.getInstance().saveSysInfo(new SystemAllInfo(null, "MacCode", "0a1b2c3d4e5f"));
	}

	@Test
	public void launcherReachesMainTabWithTrialToast() {
		MainTabActivity main = App.start();
		// The start unpacks a run directory containing this version file and gives the map kit a
		// non-zero GIS handle.
		assertTrue(new File(Start.RUNDIR + "BHCMap/rundirVersion_1.0.1").isFile());
		assertNotEquals(0, Start.getInstance().MapKit().mGIS);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.csbmysqnyygydsyq)));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * For each tab it checks the title from tab_names, the selected state of the tab's second
	 * child, and that each fragment's own view is shown only when its fragment belongs to the tab
	 * just tapped.
	 */
	@Test
	public void eachTabShowsItsOwnViews() {
		MainTabActivity main = App.start();
		App.gpsFix(121.5, 31.25, 12, 1.5f, 90, 5);
		int[] tabs = { R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab3,
				R.id.llBottomTabTab4 };
		Class<?>[] fragments = { MainMapFragment.class, TripFragment.class, SatelliteFragment.class,
				CompassFragment.class, MoreFragment.class };
		int[] own = { R.id.id_multimap, R.id.iv_refresh, R.id.view_gps_xz, R.id.compass_pointer, R.id.lvMoreGird };
		String[] names = main.getResources().getStringArray(R.array.tab_names);
		for (int i = 0; i < tabs.length; i++) {
			App.pass(1000);
			main.findViewById(tabs[i]).performClick();
			App.pass(1000);
			assertEquals(names[i], ((TextView) main.findViewById(R.id.tvBaseTitle)).getText().toString());
			assertTrue(((ViewGroup) main.findViewById(tabs[i])).getChildAt(1).isSelected());
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				int k = Arrays.asList(fragments).indexOf(f.getClass());
				assertEquals("tab " + i + " shows " + f, i == k, f.getView().findViewById(own[k]).isShown());
			}
		}
		main.findViewById(tabs[2]).performClick();
		App.pass(1000);
		// The satellite tab shows the fix. A latitude of 31.25 becomes 31° plus 0.25 × 60 = 15
		// minutes, 0 seconds.
		assertEquals("6 | 8", ((TextView) main.findViewById(R.id.tvgpsnum_c)).getText().toString());
		assertEquals("31°15’00.0” N", ((TextView) main.findViewById(R.id.tv_lat)).getText().toString().trim());
	}

	@Test
	public void expiredTrialAsksAndNoEndsTheApp() {
		// The first use is set 31 days back. The 31L keeps the product in long arithmetic, because
		// 2,678,400,000 ms does not fit in an int.
		SystemCenter.getInstance().saveSysInfo(new SystemAllInfo(null, "firstuse",
				String.valueOf(System.currentTimeMillis() - 31L * 24 * 3600 * 1000)));
		MainTabActivity main = App.start();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		withText(d, main.getString(R.string.nygydsyqydqgmzbddt));
		d.onBackPressed(); // Back does not pass the check
		assertTrue(d.isShowing());

		withText(d, "确定").performClick();
		ShadowActivity.IntentForResult about = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AboutActivity.class.getName(), about.intent.getComponent().getClassName());
		// Returning from AboutActivity with result 0 brings the licence dialog back, unresolved.
		shadowOf(main).receiveResult(about.intent, 0, new Intent());
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());

		// Cancel ends the app. The shadow turns that into an AppExit exception, and the task has
		// been moved to the back.
		try {
			withText(d, "取消").performClick();
			fail("the app went on");
		} catch (ShadowAppExit.AppExit e) {
			assertTrue(shadowOf(main).isTaskMovedToBack());
		}
	}

	private static View withText(Dialog d, String text) {
		ArrayList<View> found = new ArrayList<>();
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view must carry the text, so ambiguous labels fail the test.
		assertEquals(text, 1, found.size());
		return found.get(0);
	}
}
