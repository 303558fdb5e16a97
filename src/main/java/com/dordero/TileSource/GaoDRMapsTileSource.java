/*
 * 高德道路：叠加图源，地址规则同 GoogleSRMapsTileSource。
 */
package com.dordero.TileSource;

public class GaoDRMapsTileSource extends GoogleSRMapsTileSource {
	public GaoDRMapsTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding, String[] aBaseUrl) {
		super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
	}
}
