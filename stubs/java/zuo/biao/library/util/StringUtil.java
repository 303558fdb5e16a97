// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.util;

import android.widget.TextView;

import java.io.File;

public class StringUtil {
	/** null 变为 "" */
	public static String getTrimedString(String s) {
		return s == null ? "" : s.trim();
	}

	public static String getTrimedString(CharSequence s) {
		return s == null ? "" : s.toString().trim();
	}

	public static String getTrimedString(TextView tv) {
		return tv == null ? "" : getTrimedString(tv.getText());
	}

	public static boolean isNotEmpty(String s, boolean trim) {
		return s != null && (trim ? s.trim() : s).length() > 0;
	}

	/** 是已存在的文件 */
	public static boolean isFilePath(String path) {
		return isNotEmpty(path, true) && new File(path.trim()).isFile();
	}

	/** 只保留数字 */
	public static String getNumber(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** 只保留开头的负号、数字和第一个小数点 */
	public static String getNumberD(String s) {
		StringBuilder sb = new StringBuilder();
		boolean dot = false;
		for (char c : getTrimedString(s).toCharArray()) {
			if ((c >= '0' && c <= '9') || (c == '-' && sb.length() == 0) || (c == '.' && !dot)) {
				dot |= c == '.';
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 只保留字母和数字 */
	public static String getNumberOrAlpha(String s) {
		return s == null ? "" : s.replaceAll("[^0-9A-Za-z]", "");
	}
}
