package com.zenletia.activity_fragment;

import static com.bhc.mapper.App.back;
import static com.bhc.mapper.App.open;
import static com.bhc.mapper.App.settle;
import static com.zenletia.activity_fragment.TrackJobsTest.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bhc.mapper.App;
import com.bhc.mapper.R;
import com.dordero.activitys.FreshDb;
import com.dordero.model.LonLat;
import com.dordero.util.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.cachemanager.CacheManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Offline map download from the map tab's menu; tiles come from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMapJobsTest {
	/**
	 * The phone's network goes through a proxy on this machine, which answers every tile request
	 * with a blank PNG and notes the URL (the tile hosts themselves can't be reached here).
	 */
	static class Tiles implements AutoCloseable {
		final List<String> asked = Collections.synchronizedList(new ArrayList<>());
		final HttpServer server;
		final ProxySelector before = ProxySelector.getDefault();

		Tiles() throws IOException {
			Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, png);
			byte[] body = png.toByteArray();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", x -> {
				asked.add(x.getRequestURI().toString());
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
				x.close();
			});
			server.start();
			Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					return Collections.singletonList(proxy);
				}

				public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				}
			});
		}

		@Override
		public void close() {
			ProxySelector.setDefault(before);
			server.stop(0);
		}
	}

	/** "x/y" of each tile of zoom z in the archive the download wrote (keys as osmdroid's SqlTileWriter makes them). */
	static Set<String> archive(String name, int z) {
		File f = new File(Environment.getExternalStorageDirectory(), "BHCMapper/offline/" + name + ".sqlite");
		Set<String> out = new TreeSet<>();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT key FROM tiles", null)) {
			while (c.moveToNext()) {
				long k = c.getLong(0);
				if (k >> z >> z == z) out.add(((k >> z) - ((long) z << z)) + "/" + (k & ((1L << z) - 1)));
			}
		}
		return out;
	}

	/** "x/y" of the tile of zoom z under a point (WGS-84), on a map in GCJ-02 or not. */
	static String tile(LonLat ll, int z, boolean gcj) {
		if (gcj) ll = Utils.wgs84togcj02(ll.GetLon(), ll.GetLat());
		Point p = CacheManager.getMapTileFromCoordinates(ll.GetLat(), ll.GetLon(), z);
		return p.x + "/" + p.y;
	}

	/** Every tile of zoom z in the box around the points, and the next ones east and south. */
	static Set<String> block(List<LonLat> pts, int z, boolean gcj) {
		Set<String> out = new TreeSet<>();
		int[] min = { Integer.MAX_VALUE, Integer.MAX_VALUE }, max = { 0, 0 };
		for (LonLat ll : pts) {
			String[] xy = tile(ll, z, gcj).split("/");
			for (int i = 0; i < 2; i++) {
				min[i] = Math.min(min[i], Integer.parseInt(xy[i]));
				max[i] = Math.max(max[i], Integer.parseInt(xy[i]));
			}
		}
		for (int x = min[0]; x <= max[0] + 1; x++)
			for (int y = min[1]; y <= max[1] + 1; y++) out.add(x + "/" + y);
		return out;
	}

	/** The screen as the user sees it: drawn once. */
	static void frame(android.app.Activity a) {
		View v = a.getWindow().getDecorView();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		App.idle();
	}

	/** Next, a name and the zoom levels from..to, download; waits for the end of the download. */
	static void download(DownloadMapActivity d, String name, int from, int to) {
		click(d, "下一步");
		DownloadMapSetActivity set = open(d, DownloadMapSetActivity.class);
		for (int k = 0; k < 16; k++)
			((CheckBox) set.findViewById(DownloadMapSetActivity.CheckBox_ID[k])).setChecked(k + 3 >= from && k + 3 <= to);
		click(set, "下载"); // no name yet
		assertTrue(toast(set, R.string.qsrdtmc));
		assertFalse(set.isFinishing());
		((EditText) set.findViewById(R.id.etEditText_name)).setText(name);
		click(set, "下载");
		int shown = ShadowToast.shownToastCount();
		back(d, set);
		for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == shown; i++) {
			LockSupport.parkNanos(10_000_000);
			App.idle();
		}
		assertEquals("已下载完成！", ShadowToast.getTextOfLatestToast());
	}

	@Before
	public void setUp() {
		FreshDb.open();
	}

	/**
	 * The archive holds tiles of the zoom levels from..to only, each one served by the source and
	 * lying at the area (osmdroid takes the tiles along its outline, walking only its slanted
	 * edges, and their next neighbours).
	 */
	static void stored(Tiles tiles, String name, int from, int to, List<LonLat> area, boolean gcj) {
		for (int z = from - 1; z <= to + 1; z++) {
			Set<String> got = archive(name, z);
			assertEquals(z >= from && z <= to, !got.isEmpty());
			for (String t : got) {
				String[] xy = t.split("/");
				String osm = "/" + z + "/" + t + ".png", gaode = "&x=" + xy[0] + "&y=" + xy[1] + "&z=" + z;
				assertTrue(t, tiles.asked.stream().anyMatch(u -> u.endsWith(osm) || u.endsWith(gaode)));
			}
			assertTrue(got + " " + area, block(area, z, gcj).containsAll(got));
		}
	}

	@Test
	public void downloadTheScreenSquareAndADrawnArea() throws Exception {
		try (Tiles tiles = new Tiles()) {
			MainTabActivity main = App.start();
			App.gpsFix(116.39, 39.91, 50, 0, 0, 5);
			TextView layer = main.findViewById(R.id.tv_tile);
			for (int i = 0; i < 9 && !layer.getText().toString().equals("高德\n地图"); i++) { // an online map in GCJ-02
				App.pass(1000);
				layer.performClick();
			}
			main.findViewById(R.id.bt_topinfo_menu).performClick();
			main.findViewById(R.id.bt_menuitem_6).performClick();
			DownloadMapActivity d = open(main, DownloadMapActivity.class);
			frame(d); // the square in the middle of the screen
			List<LonLat> square = new ArrayList<>(d.mMeasurelist);
			assertEquals(4, square.size());
			download(d, "江边", 12, 13);
			LonLat c = d.mMultiMapView.getMapCenter();
			c = Utils.gcj02towgs84(c.GetLon(), c.GetLat());
			assertEquals(c.GetLon(), (square.get(0).GetLon() + square.get(2).GetLon()) / 2, 1e-5);
			assertEquals(c.GetLat(), (square.get(0).GetLat() + square.get(2).GetLat()) / 2, 1e-4);
			stored(tiles, "江边", 12, 13, square, true);

			click(d, "固定屏幕区域");
			for (int p = 0; p < 3; p++) { // the map centre, then twice down and right, the second time flatter
				for (int i = 0; i < 30 * p; i++) {
					d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
					if (p == 1 || i % 3 == 0) d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
				}
				click(d, "加点");
			}
			click(d, "加点");
			click(d, "删点");
			frame(d);
			List<LonLat> drawn = new ArrayList<>(d.mMeasurelist);
			assertEquals(3, drawn.size());
			download(d, "山顶", 15, 15);
			stored(tiles, "山顶", 15, 15, drawn, true);
			for (LonLat ll : drawn) assertTrue(archive("山顶", 15).contains(tile(ll, 15, true)));
		}
	}
}
