/*
 * 百度道路瓦片：百度的瓦片号以赤道和本初子午线为原点、y 向北增大，
 * 由 osmdroid 的 x/y 平移换算后以 &x=&y=&z= 接在基地址后。
 */
package com.dordero.TileSource;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class BaiDRMapsTileSource extends OnlineTileSourceBase {
	public BaiDRMapsTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding, String[] aBaseUrl) {
		super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
	}

	@Override
	public String getTileURLString(MapTile aTile) {
		int half = 1 << (aTile.getZoomLevel() - 1);
		return getBaseUrl() + "&x=" + (aTile.getX() - half) + "&y=" + (half - 1 - aTile.getY())
				+ "&z=" + aTile.getZoomLevel();
	}
}
