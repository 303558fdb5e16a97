/*
 * 叠加图源（卫星+道路）：基地址是本机的瓦片接口 (127.0.0.1:25412/getnotfake.act?)，
 * 地址带瓦片号 x=&y=&z=；设了第二图源时再带上它同一瓦片的地址 (url2)，由接口合成。
 */
package com.dordero.TileSource;

import java.net.URLEncoder;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class GoogleSRMapsTileSource extends OnlineTileSourceBase {
	private OnlineTileSourceBase mMapsTileSource2;

	public GoogleSRMapsTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding, String[] aBaseUrl) {
		super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
	}

	public void setMapsTileSource2(OnlineTileSourceBase source2) {
		mMapsTileSource2 = source2;
	}

	@Override
	public String getTileURLString(MapTile aTile) {
		String url = getBaseUrl() + "x=" + aTile.getX() + "&y=" + aTile.getY() + "&z=" + aTile.getZoomLevel();
		if (mMapsTileSource2 != null)
			url += "&url2=" + URLEncoder.encode(mMapsTileSource2.getTileURLString(aTile));
		return url;
	}
}
