/*
 * Runs the app once under Robolectric on a fixed 360×640 dp hdpi screen and feeds it one GPS fix.
 * It then clicks through the five bottom tabs in order, passing time before and after each click,
 * and prints the path of the file App.screen returns for each tab.
 */
package com.bhc.mapper;

import com.zenletia.activity_fragment.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Starts the app from its launcher icon and writes each tab to target/screens/tabN.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartProgram {
	@Test
	public void run() {
		MainTabActivity main = App.start();
		App.gpsFix(121.4737, 31.2304, 8, 1.2f, 45, 6);
		int[] tabs = { R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab3,
				R.id.llBottomTabTab4 };
		for (int i = 0; i < tabs.length; i++) {
			App.pass(1000);
			main.findViewById(tabs[i]).performClick();
			App.pass(1500);
			System.out.println(App.screen(main, "tab" + i).getAbsolutePath());
		}
	}
}
