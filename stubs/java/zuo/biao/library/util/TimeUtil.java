// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.util;

import java.util.Calendar;

public class TimeUtil {
	/** {年, 月(从0开始), 日} */
	public static int[] getDateDetail(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) };
	}
}
