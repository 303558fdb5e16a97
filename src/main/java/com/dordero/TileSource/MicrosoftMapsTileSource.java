/*
 * 微软(必应)卫星瓦片：瓦片号编成 quadkey，地址为 基地址 + a(卫星) + quadkey + 扩展名。
 */
package com.dordero.TileSource;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class MicrosoftMapsTileSource extends OnlineTileSourceBase {
	public MicrosoftMapsTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding, String[] aBaseUrl) {
		super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
	}

	@Override
	public String getTileURLString(MapTile aTile) {
		StringBuilder quadKey = new StringBuilder();
		for (int i = aTile.getZoomLevel(); i > 0; i--) {
			int mask = 1 << (i - 1);
			quadKey.append((char) ('0' + ((aTile.getX() & mask) != 0 ? 1 : 0) + ((aTile.getY() & mask) != 0 ? 2 : 0)));
		}
		return getBaseUrl() + "a" + quadKey + mImageFilenameEnding;
	}
}
