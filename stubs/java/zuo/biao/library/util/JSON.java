// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.util;

import com.alibaba.fastjson.JSONObject;

/** fastjson 的包装，解析失败返回 null */
public class JSON {
	public static JSONObject parseObject(String json) {
		try {
			return com.alibaba.fastjson.JSON.parseObject(json);
		} catch (Exception e) {
			Log.e("JSON", "parseObject " + e.getMessage());
			return null;
		}
	}

	public static <T> T parseObject(JSONObject object, Class<T> clazz) {
		return object == null ? null : parseObject(object.toJSONString(), clazz);
	}

	public static <T> T parseObject(String json, Class<T> clazz) {
		try {
			return com.alibaba.fastjson.JSON.parseObject(json, clazz);
		} catch (Exception e) {
			Log.e("JSON", "parseObject " + e.getMessage());
			return null;
		}
	}

	public static String toJSONString(Object object) {
		return com.alibaba.fastjson.JSON.toJSONString(object);
	}
}
