/*
 * ArcGIS REST 瓦片服务 (MapServer/tile/)：顺序为 z/y/x，
 * 地址不带扩展名（扩展名只用于缓存文件名）。
 */
package com.dordero.TileSource;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class ArcgisMapsTileSource extends OnlineTileSourceBase {
	public ArcgisMapsTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding, String[] aBaseUrl) {
		super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
	}

	@Override
	public String getTileURLString(MapTile aTile) {
		return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getY() + "/" + aTile.getX();
	}
}
