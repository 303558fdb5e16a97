/*
 * Checks how each tile source turns one tile into a URL. Most append the tile's x, y and zoom to
 * the base URL, each in their own parameter names or path order. The Baidu source renumbers the
 * tile first. The overlay source adds a second source's full URL, percent-encoded.
 */
package com.dordero.TileSource;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/** Each URL scheme once, with base URLs as the map screens pass them. */
public class TileSourcesTest {
	private static final MapTile TILE = new MapTile(3, 3, 5);	// zoom 3, x 3, y 5
	private static final String GOOGLE = "http://mt0.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&scale=2";

	private static String[] base(String url) {
		return new String[] { url };
	}

	@Test
	public void urlSchemes() {
		check(new GoogleMapsTileSource("Google-Sat", 3, 19, 256, ".png", base(GOOGLE)), GOOGLE + "&x=3&y=5&z=3");
		String tdt = "http://t0.tianditu.cn/DataServer?T=img_w";
		check(new TiandituMapsTileSource("Tianditu-Sat", 3, 19, 256, ".png", base(tdt)), tdt + "&x=3&y=5&l=3");
		// The same class given this WMTS base produces WMTS parameters instead: zoom in
		// TILEMATRIX, y in TILEROW and x in TILECOL.
		String wmts = "http://t0.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img"
				+ "&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&tk=K";
		check(new TiandituMapsTileSource("tianditu", 3, 19, 256, ".png", base(wmts)),
				wmts + "&TILEMATRIX=3&TILEROW=5&TILECOL=3");
		String ocm = "http://a.tile.opencyclemap.org/cycle/";
		check(new OCMDGXMapsTileSource("OCM-DGX", 8, 25, 256, ".png", base(ocm)), ocm + "3/3/5.png");
		String arcgis = "http://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/";
		// Here the path order is zoom/y/x with no extension, while the cycle map above uses
		// zoom/x/y plus the extension.
		check(new ArcgisMapsTileSource("Arcgis-Sat", 3, 19, 256, ".jpg", base(arcgis)), arcgis + "3/5/3");
		// quadkey of tile (3,5) at zoom 3 is 213
		String bing = "http://t1.tiles.ditu.live.com/tiles/";
		// Each quadkey digit takes one bit of x and one of y, from the top, as x bit + 2 × y bit.
		// x = 011 and y = 101 give 2, 1, 3; the "a" prefix and ".png" surround the key.
		check(new MicrosoftMapsTileSource("Microsoft-Sat", 3, 19, 256, ".png", base(bing)), bing + "a213.png");
		// Baidu numbers tiles from the equator and the prime meridian, y northwards
		String baidu = "http://online0.map.bdimg.com/onlinelabel/?qt=tile&styles=pl&udt=20151021&scaler=1&p=1";
		// At zoom 5 there are 32 tiles a side, centred on 16. So x = 17 − 16 = 1 and y = 16 − 1 −
		// 14 = 1, counted north from the equator.
		assertEquals(baidu + "&x=1&y=1&z=5", new BaiDRMapsTileSource("Baidu", 3, 18, 256, ".png", base(baidu))
				.getTileURLString(new MapTile(5, 17, 14)));
		// overlay sources go to the local tile endpoint, with the second source's tile URL
		String local = "127.0.0.1:25412/getnotfake.act?";
		GoogleSRMapsTileSource sr = new GGSRMapsTileSource("GG-SR", 3, 19, 256, ".png", base(local));
		check(sr, local + "x=3&y=5&z=3");
		sr.setMapsTileSource2(new GoogleMapsTileSource("Google-DGX", 3, 19, 256, ".png", base(GOOGLE)));
		// url2 carries the second source's own URL for the same tile, percent-encoded so its & and
		// = stay inside one parameter.
		check(sr, local + "x=3&y=5&z=3&url2=http%3A%2F%2Fmt0.google.cn%2Fvt%2Flyrs%3Ds%26hl%3Dzh-CN%26gl%3Dcn"
				+ "%26scale%3D2%26x%3D3%26y%3D5%26z%3D3");
	}

	private static void check(OnlineTileSourceBase source, String url) {
		assertEquals(url, source.getTileURLString(TILE));
	}
}
