/*
 * 等高线类在线瓦片（OpenCycleMap、outdooractive、4umaps、sigma）：
 * 标准 z/x/y 路径加扩展名，基地址以 / 结尾。
 */
package com.dordero.TileSource;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class OCMDGXMapsTileSource extends OnlineTileSourceBase {
	public OCMDGXMapsTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding, String[] aBaseUrl) {
		super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
	}

	@Override
	public String getTileURLString(MapTile aTile) {
		return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + mImageFilenameEnding;
	}
}
