/*
 * 天地图在线瓦片（球面墨卡托 _w 图层），两种地址：旧的 DataServer?T=img_w 用 &x=&y=&l=，
 * 新的 WMTS (SERVICE=WMTS) 用 &TILEMATRIX=&TILEROW=&TILECOL=。
 */
package com.dordero.TileSource;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class TiandituMapsTileSource extends OnlineTileSourceBase {
	public TiandituMapsTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding, String[] aBaseUrl) {
		super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
	}

	@Override
	public String getTileURLString(MapTile aTile) {
		String url = getBaseUrl();
		if (url.contains("SERVICE=WMTS"))
			return url + "&TILEMATRIX=" + aTile.getZoomLevel() + "&TILEROW=" + aTile.getY()
					+ "&TILECOL=" + aTile.getX();
		return url + "&x=" + aTile.getX() + "&y=" + aTile.getY() + "&l=" + aTile.getZoomLevel();
	}
}
