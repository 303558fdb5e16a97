/*
 * 谷歌卫星+天地图道路：自己的基地址是天地图注记层 (DataServer?T=cia_w)，
 * 瓦片地址同天地图。
 */
package com.dordero.TileSource;

public class GTSRMapsTileSource extends TiandituMapsTileSource {
	public GTSRMapsTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding, String[] aBaseUrl) {
		super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
	}
}
