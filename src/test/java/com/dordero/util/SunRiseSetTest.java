package com.dordero.util;

import static org.junit.Assert.assertEquals;

import com.dordero.model.LonLat;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class SunRiseSetTest {
	private static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/** Beijing at midsummer: sunrise 04:46 and sunset 19:46 local time (almanac values). */
	@Test
	public void beijingMidsummerMatchesAlmanac() {
		TimeZone old = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			Calendar c = Calendar.getInstance();
			c.set(2024, Calendar.JUNE, 21, 12, 0, 0);
			LonLat beijing = new LonLat(116.40, 39.90);
			assertEquals(4 * 60 + 46, minutes(SunRiseSet.getSunrise(beijing, c.getTimeInMillis())), 3);
			assertEquals(19 * 60 + 46, minutes(SunRiseSet.getSunset(beijing, c.getTimeInMillis())), 3);
		} finally {
			TimeZone.setDefault(old);
		}
	}

	/** In UTC, Beijing's midsummer sunrise is the evening before: 20:46, not a negative hour. */
	@Test
	public void timesWrapIntoTheLocalDay() {
		TimeZone old = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			Calendar c = Calendar.getInstance();
			c.set(2024, Calendar.JUNE, 21, 12, 0, 0);
			assertEquals(20 * 60 + 46, minutes(SunRiseSet.getSunrise(new LonLat(116.40, 39.90), c.getTimeInMillis())), 3);
		} finally {
			TimeZone.setDefault(old);
		}
	}

	/** Longyearbyen at midsummer: the sun neither rises nor sets, and no time is made up. */
	@Test
	public void polarDayHasNoTimes() {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.JUNE, 21, 12, 0, 0);
		LonLat longyearbyen = new LonLat(15.63, 78.22);
		assertEquals("--:--", SunRiseSet.getSunrise(longyearbyen, c.getTimeInMillis()));
		assertEquals("--:--", SunRiseSet.getSunset(longyearbyen, c.getTimeInMillis()));
	}

	@Test
	public void leapYears() {
		assertEquals(true, SunRiseSet.leap_year(2000));
		assertEquals(false, SunRiseSet.leap_year(1900));
		assertEquals(true, SunRiseSet.leap_year(2024));
	}
}
