package com.dordero.util;

public class StringUtils {
	/** 转为整数，非数字、null 或负数返回 0 */
	public static int toInt(String s) {
		try {
			int v = Integer.parseInt(s.trim());
			return v > 0 ? v : 0;
		} catch (Exception e) {
			return 0;
		}
	}
}
