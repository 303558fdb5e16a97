/*
 * Builds a TripItemViewLayout under Robolectric and checks that it starts with the dash
 * placeholder in tvTripItemContentmid, then that binding a TripItem fills title, value and unit
 * and hides that placeholder.
 */
package com.zenletia.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.zenletia.model.TripItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripItemViewLayoutTest {
	@Test
	public void showsAnEmptyItemThenTheBoundItem() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TripItemViewLayout layout = new TripItemViewLayout(a);
		TripItemView v = (TripItemView) layout.bv;
		assertEquals("-----", v.tvTripItemContentmid.getText().toString());

		// The three TripItem arguments land in title, content and unit in that order, as the
		// asserts below check.
		layout.bindView(new TripItem("速度", "12.5", "km/h"));
		assertEquals("速度", v.tvTripItemTitle.getText().toString());
		assertEquals("12.5", v.tvTripItemContent.getText().toString());
		assertEquals("km/h", v.tvTripItemUnit.getText().toString());
		assertEquals(View.GONE, v.tvTripItemContentmid.getVisibility());
	}
}
