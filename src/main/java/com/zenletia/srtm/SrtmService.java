/*
 * Gives elevations from SRTM tiles. scanDirectory registers .hgt files under a seven-character
 * tile key. getElevation turns a position into that key, opens the tile on first use, keeps it and
 * asks it for the value. Both methods are synchronized, so scans and lookups on the two maps never
 * overlap.
 */
package com.zenletia.srtm;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按经纬度从已扫描到的 .hgt 文件中取高程，无数据时返回 999999.0
 */
public class SrtmService {
	private static SrtmService instance = new SrtmService();
	private final Map<String, File> files = new HashMap<String, File>();
	private final Map<String, SrtmTile> tiles = new HashMap<String, SrtmTile>();

	public static SrtmService getInstance() {
		return instance;
	}

	/** 登记目录下的所有 .hgt 文件 */
	public synchronized void scanDirectory(String dir) {
		File[] list = new File(dir).listFiles();
		if (list == null) return;
		for (File f : list) {
			String n = f.getName().toUpperCase(Locale.US);
			// Only 11-character names are taken; for example, n27e120.hgt is registered as
			// N27E120. A later scan replaces a file with the same key and keeps the others.
			if (f.isFile() && n.endsWith(".HGT") && n.length() == 11) {
				files.put(n.substring(0, 7), f);
			}
		}
	}

	public synchronized double getElevation(double lon, double lat) {
		int la = (int) Math.floor(lat), lo = (int) Math.floor(lon);
		// The key is the tile's south-west corner. For example, lat 27.5 and lon 120.3 give
		// N27E120, and lat -0.5 and lon -73.2 give S01W074.
		String key = String.format(Locale.US, "%s%02d%s%03d", la < 0 ? "S" : "N", Math.abs(la), lo < 0 ? "W" : "E", Math.abs(lo));
		SrtmTile tile = tiles.get(key);
		if (tile == null) {
			File f = files.get(key);
			if (f == null) return SrtmTile.NODATA;
			// A tile is opened once and kept; one that failed to load stays cached and answers
			// NODATA.
			tile = new SrtmTile(f);
			tiles.put(key, tile);
		}
		return tile.getElevation(lon, lat);
	}
}
