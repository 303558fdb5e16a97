// Replacement for the outside library zuo.biao.library (served nowhere), written from this project's callers.
package zuo.biao.library.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.model.City;

/**
 * 城市库：应用数据库目录下的 city.db，表 city(province TEXT, name TEXT, longitude REAL, latitude REAL)。
 * 没有该文件时查不到任何城市。
 */
public class CityDB {
	private final File file;

	private CityDB(Context context) {
		file = context.getDatabasePath("city.db");
	}

	public static CityDB getInstance(Context context, String packageName) {
		return new CityDB(context);
	}

	/** 没有该城市时返回 null */
	public City getCity(String name) {
		if (!file.isFile()) {
			return null;
		}
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT name, longitude, latitude FROM city WHERE name = ?", new String[] { name })) {
			return c.moveToFirst() ? new City(c.getString(0), c.getDouble(1), c.getDouble(2)) : null;
		}
	}

	/** province 为 null 时列出省份，否则列出该省的城市 */
	public List<String> getPlaceList(String province) {
		List<String> list = new ArrayList<>();
		if (!file.isFile()) {
			return list;
		}
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = province == null
						? db.rawQuery("SELECT DISTINCT province FROM city ORDER BY province", null)
						: db.rawQuery("SELECT name FROM city WHERE province = ? ORDER BY name", new String[] { province })) {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		}
		return list;
	}
}
