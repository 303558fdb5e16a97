package com.dordero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import com.bhc.mapper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	/** Ids the code computes from a first name: marker01 + i and compass00 + i, at their first-commit values 2131034403 and 2131034287, next0 + i and marker1 + i up to their caps. */
	@Test
	public void computedDrawableIds() {
		for (int i = 0; i < 15; i++) {
			assertEquals(String.format("marker%02d", i + 1), res.getResourceEntryName(2131034403 + i));
			assertTrue(res.getDrawable(2131034403 + i) instanceof BitmapDrawable);
		}
		for (int i = 0; i < 32; i++)
			assertEquals(String.format("compass%02d", i), res.getResourceEntryName(2131034287 + i));
		for (int i = 0; i < 16; i++) {
			assertEquals("next" + i, res.getResourceEntryName(R.drawable.next0 + i));
			assertTrue(res.getDrawable(R.drawable.next0 + i) instanceof BitmapDrawable);
		}
		for (int id = R.drawable.marker1; id <= R.drawable.marker15; id++)
			assertTrue(res.getDrawable(id) instanceof BitmapDrawable);
	}

	/** SysUtils takes its label tables from the arrays: every format getHCL converts (0..15) can be chosen, and the mu unit is a string. */
	@Test
	public void sysUtilsLabels() {
		SysUtils su = SysUtils.getInstance();
		su.init(RuntimeEnvironment.getApplication());
		assertEquals(16, SysUtils.COORD_1.length);
		su.coord_format = 15;
		assertEquals("英国网格", su.getCoordFormatStr());
		su.area_mode = 6;
		assertEquals(" 亩", su.getAreaStr(2000)[1]);
		assertEquals("共导出航点1个、航线2条、航迹3条，文件保存在：/a.gpx",
				String.format(res.getString(R.string.daochu_format), 1, 2, 3, "/a.gpx"));
		assertEquals("北纬31°30'0\"", res.getString(R.string.location_north, "31°30'0\""));
	}
}
