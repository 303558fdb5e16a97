/*
 * 离线 mapsforge 图源的 osmdroid 瓦片提供者：
 * 一个单线程模块调用 MapsForgeTileSource.renderTile 生成瓦片。
 * 传入的文件缓存（可为 null）作为 getTileWriter 交给需要写缓存的调用方（如批量下载）。
 */
package com.dordero.mapsforge;

import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class MapsForgeTileProvider extends MapTileProviderArray {
	private final IFilesystemCache mTileWriter;

	public MapsForgeTileProvider(IRegisterReceiver pRegisterReceiver, MapsForgeTileSource pTileSource,
			IFilesystemCache cacheWriter) {
		super(pTileSource, pRegisterReceiver, new MapTileModuleProviderBase[] { new RenderModule(pTileSource) });
		mTileWriter = cacheWriter;
	}

	@Override
	public IFilesystemCache getTileWriter() {
		return mTileWriter;
	}

	private static class RenderModule extends MapTileModuleProviderBase {
		private MapsForgeTileSource mTileSource;

		RenderModule(MapsForgeTileSource tileSource) {
			super(1, 40);
			mTileSource = tileSource;
		}

		@Override
		protected String getName() {
			return "MapsForge Tile Renderer";
		}

		@Override
		protected String getThreadGroupName() {
			return "mapsforge";
		}

		@Override
		protected Runnable getTileLoader() {
			return new TileLoader() {
				@Override
				protected Drawable loadTile(MapTileRequestState pState) {
					return mTileSource.renderTile(pState.getMapTile());
				}
			};
		}

		@Override
		public boolean getUsesDataConnection() {
			return false;
		}

		@Override
		public int getMinimumZoomLevel() {
			return mTileSource.getMinimumZoomLevel();
		}

		@Override
		public int getMaximumZoomLevel() {
			return mTileSource.getMaximumZoomLevel();
		}

		@Override
		public void setTileSource(ITileSource pTileSource) {
			if (pTileSource instanceof MapsForgeTileSource)
				mTileSource = (MapsForgeTileSource) pTileSource;
		}
	}
}
