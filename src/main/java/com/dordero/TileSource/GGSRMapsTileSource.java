/*
 * 谷歌卫星+高德道路：叠加图源，地址规则同 GoogleSRMapsTileSource。
 */
package com.dordero.TileSource;

public class GGSRMapsTileSource extends GoogleSRMapsTileSource {
	public GGSRMapsTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding, String[] aBaseUrl) {
		super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
	}
}
