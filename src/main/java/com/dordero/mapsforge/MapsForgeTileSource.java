/*
 * 离线 mapsforge 地图 (.map) 的 osmdroid 图源：用给定的渲染主题把 .map 数据直接画成瓦片
 * （mapsforge 的 DatabaseRenderer + AndroidGraphicFactory，不经 TileRendererLayer）。
 * 多个文件合成一个数据源；瓦片由 MapsForgeTileProvider 在后台线程里调用 renderTile 生成。
 */
package com.dordero.mapsforge;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.renderer.DatabaseRenderer;
import org.mapsforge.map.layer.renderer.RendererJob;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

public class MapsForgeTileSource extends BitmapTileSourceBase {
	private final MultiMapDataStore mMapDatabase = new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
	private final DisplayModel mModel = new DisplayModel();
	private final RenderThemeFuture mTheme;
	private final DatabaseRenderer mRenderer;

	private MapsForgeTileSource(String name, File[] files, XmlRenderTheme xmlRenderTheme) {
		super(name, 3, 20, 256, ".png");
		for (File file : files)
			mMapDatabase.addMapDataStore(new MapFile(file), false, false);
		mTheme = new RenderThemeFuture(AndroidGraphicFactory.INSTANCE, xmlRenderTheme, mModel);
		mTheme.run();	// 主题在这里解析好，渲染时直接取用
		// 画名称时要看相邻瓦片是否已在缓存中，这里只需一个小缓存
		mRenderer = new DatabaseRenderer(mMapDatabase, AndroidGraphicFactory.INSTANCE, new InMemoryTileCache(2),
				null, true, false, null);
	}

	/** 必须先于 createFromFiles 调用一次 */
	public static void createInstance(Application app) {
		AndroidGraphicFactory.createInstance(app);
	}

	/** themeName 同时作图源名（osmdroid 以它区分缓存） */
	public static MapsForgeTileSource createFromFiles(File[] files, XmlRenderTheme theme, String themeName) {
		return new MapsForgeTileSource(themeName, files, theme);
	}

	/** 画出一块瓦片；取不到数据时返回 null */
	public synchronized Drawable renderTile(MapTile pTile) {
		Tile tile = new Tile(pTile.getX(), pTile.getY(), (byte) pTile.getZoomLevel(), getTileSizePixels());
		TileBitmap bitmap = mRenderer.executeJob(new RendererJob(tile, mMapDatabase, mTheme, mModel, 1f, false, false));
		return bitmap == null ? null : new BitmapDrawable(AndroidGraphicFactory.getBitmap(bitmap));
	}

	public void dispose() {
		mTheme.decrementRefCount();
		mMapDatabase.close();
	}
}
