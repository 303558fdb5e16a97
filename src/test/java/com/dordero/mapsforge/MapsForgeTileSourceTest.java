/*
 * Builds a one-tile mapsforge binary map by hand, with a lake covering the western half of tile
 * (x, y) at zoom 14 around 116.4, 39.9. It renders the map through MapsForgeTileSource and
 * MapsForgeTileProvider and checks the pixel colours on each side. writeMap assembles the way, the
 * tile block, the header and a one-entry index in that order, because each part needs the size of
 * the part before it. vbeU and vbeS write the variable-length numbers the format uses.
 */
package com.dordero.mapsforge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapsForgeTileSourceTest {
	private static final byte ZOOM = 14;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A .map file (format version 3) of one tile at zoom 14 whose western half is a lake. */
	@Test
	public void lakeRendersIntoTile() throws Exception {
		int x = MercatorProjection.longitudeToTileX(116.4, ZOOM), y = MercatorProjection.latitudeToTileY(39.9, ZOOM);
		File map = tmp.newFile("lake.map");
		writeMap(map, x, y);
		Application app = RuntimeEnvironment.getApplication();
		MapsForgeTileSource.createInstance(app);
		MapsForgeTileSource source = MapsForgeTileSource.createFromFiles(new File[] { map },
				new AssetsRenderTheme(app, "renderthemes/", "rendertheme-v4.xml"), "rendertheme-v4");
		MapsForgeTileProvider provider = new MapsForgeTileProvider(new SimpleRegisterReceiver(app), source, null);
		MapTile tile = new MapTile(ZOOM, x, y);
		Drawable d = null;
		// Tiles render asynchronously and getMapTile returns null until one is ready. The test
		// polls up to 100 times, 100 ms apart, so it waits at most about 10 s.
		for (int i = 0; i < 100 && (d = provider.getMapTile(tile)) == null; i++)
			Thread.sleep(100);
		assertNotNull(d);
		Bitmap bmp = ((BitmapDrawable) d).getBitmap();
		assertEquals(256, bmp.getWidth());
		// Pixel 64 lies in the western half, inside the lake; pixel 192 lies in the eastern half.
		// Each colour channel may differ by up to 8.
		assertColor(0xAAD3DF, bmp.getPixel(64, 128));	// water
		assertColor(0xF2EFE9, bmp.getPixel(192, 128));	// land (map background)
		provider.detach();
		source.dispose();
	}

	private static void assertColor(int rgb, int pixel) {
		assertEquals(Color.red(rgb), Color.red(pixel), 8);
		assertEquals(Color.green(rgb), Color.green(pixel), 8);
		assertEquals(Color.blue(rgb), Color.blue(pixel), 8);
	}

	private static int micro(double deg) {
		// Degrees become integer microdegrees; for example, 116.4 becomes 116400000.
		return (int) Math.round(deg * 1e6);
	}

	private static void vbeU(ByteArrayOutputStream out, int v) {
		// Seven bits per byte, low bits first, with the high bit set on every byte but the last.
		// For example, 300 is written as 0xAC then 0x02.
		for (; v > 0x7f; v >>>= 7)
			out.write((v & 0x7f) | 0x80);
		out.write(v);
	}

	private static void vbeS(ByteArrayOutputStream out, int v) {
		int a = Math.abs(v);
		// Like vbeU, but the last byte keeps only six value bits, and its 0x40 bit carries the
		// sign. For example, -100 is written as 0xE4 then 0x40.
		for (; a > 0x3f; a >>>= 7)
			out.write((a & 0x7f) | 0x80);
		out.write(a | (v < 0 ? 0x40 : 0));
	}

	private static void string(DataOutputStream out, String s) throws IOException {
		out.writeByte(s.length());
		out.writeBytes(s);
	}

	public static void writeMap(File file, int x, int y) throws IOException {
		double north = MercatorProjection.tileYToLatitude(y, ZOOM);
		double south = MercatorProjection.tileYToLatitude(y + 1, ZOOM);
		double west = MercatorProjection.tileXToLongitude(x, ZOOM);
		double east = MercatorProjection.tileXToLongitude(x + 1, ZOOM);
		// the lake: a closed way over the western half, offsets from the tile's top-left corner
		int s = micro(south) - micro(north), m = micro((west + east) / 2) - micro(west);
		ByteArrayOutputStream way = new ByteArrayOutputStream();
		way.write(0xff);
		way.write(0xff);	// sub-tile bitmap
		way.write(5 << 4 | 1);	// layer, one tag
		vbeU(way, 0);	// tag natural=water
		way.write(0);	// no name, single-delta coordinates
		vbeU(way, 1);	// one coordinate block
		vbeU(way, 5);	// five nodes
		// Latitude and longitude pairs, each relative to the node before: north-west,
		// north-middle, south-middle, south-west, then back to north-west, which closes the ring.
		int[] deltas = { 0, 0, 0, m, s, 0, 0, -m, -s, 0 };
		for (int d : deltas)
			vbeS(way, d);
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		vbeU(block, 0);	// POIs at zoom 14
		vbeU(block, 1);	// ways at zoom 14
		vbeU(block, 0);	// first way offset
		vbeU(block, way.size());
		way.writeTo(block);

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		// The sub-file is the 5-byte index entry followed by the block. It starts after 24 bytes:
		// the 20-byte magic string and the 4-byte header size.
		long subFileSize = 5 + block.size();
		int headerSize = 86;
		long start = 24 + headerSize;
		h.writeInt(3);
		h.writeLong(start + subFileSize);
		h.writeLong(1500000000000L);
		// The bounding box is pulled 10 microdegrees inward, so its edges fall inside the one tile
		// rather than on its borders.
		h.writeInt(micro(south) + 10);
		h.writeInt(micro(west) + 10);
		h.writeInt(micro(north) - 10);
		h.writeInt(micro(east) - 10);
		h.writeShort(256);
		string(h, "Mercator");
		h.writeByte(0);	// no optional fields
		h.writeShort(0);	// POI tags
		h.writeShort(1);	// way tags
		string(h, "natural=water");
		h.writeByte(1);	// one sub-file: base, min and max zoom 14
		h.writeByte(ZOOM);
		h.writeByte(ZOOM);
		h.writeByte(ZOOM);
		h.writeLong(start);
		h.writeLong(subFileSize);
		// 4 + 8 + 8 + 16 + 2 + 9 ("Mercator") + 1 + 2 + 2 + 14 ("natural=water") + 1 + 3 + 8 + 8 =
		// 86 bytes, the value headerSize must match.
		assertEquals(headerSize, header.size());

		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeBytes("mapsforge binary OSM");
		out.writeInt(headerSize);
		header.writeTo(out);
		out.write(new byte[] { 0, 0, 0, 0, 5 });	// index: the block follows the 5-byte index
		block.writeTo(out);
		out.close();
	}
}
