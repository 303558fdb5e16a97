/*
 * Shows an offline mapsforge map read from a map file in a fixed folder on external storage, with
 * hill shading when a dem folder beside it holds data. onCreate calls intMapsforge, which restores
 * the map model from SharedPreferences named after the class. It then creates a persistent tile
 * cache and a tile renderer layer with the default render theme, and centers the view at fixed
 * coordinates at zoom 16. addOverLays, updateMap, save and destroyMap manage a marker group,
 * redraws, saving the map state and freeing caches; onCreate calls none of them.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.bhc.mapper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Tag;
import org.mapsforge.core.util.Parameters;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidPreferences;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.datastore.PointOfInterest;
import org.mapsforge.map.layer.GroupLayer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.hills.HillsRenderConfig;
import org.mapsforge.map.layer.hills.MemoryCachingHgtReaderTileSource;
import org.mapsforge.map.layer.hills.SimpleShadingAlgorithm;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.common.PreferencesFacade;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;

public class MapsforgeActivity extends Activity {
    private MapView mapView = null;
    private XmlRenderThemeStyleMenu renderThemeStyleMenu;
    /**
     * Holds the caches created in intMapsforge; the renderer layer reads from the first entry.
     */
    private List<TileCache> tileCaches = new ArrayList<>();
    private HillsRenderConfig hillsConfig = null;
    private PreferencesFacade preferencesFacade;
    private GroupLayer groupLayer = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, MapsforgeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapsforge_activity);
        intMapsforge();
    }

    @Override
    protected void onDestroy() {
        this.mapView.destroyAll();
        destroyMap();
        super.onDestroy();
    }

    /**
     * The class simple name keys both the SharedPreferences file and the tile cache id, so both
     * persist across launches.
     */
    private String getPersistableId() {
        return this.getClass().getSimpleName();
    }

    private MapDataStore getMapFile() {
        String fp = Environment.getExternalStorageDirectory() + "/BHCMapper/" + "mapsforge";
        return new MapFile(new File(fp, "china.map"));
    }

    private XmlRenderTheme getRenderTheme() {
        return InternalRenderTheme.DEFAULT;
    }

    /**
     * Returns null, meaning no hill shading, unless dem is a readable directory with at least one
     * entry. Otherwise it builds a memory-caching HGT tile source and starts indexing on a
     * background thread. The result is also kept in hillsConfig.
     */
    private HillsRenderConfig getHillsRenderConfig() {
        File demFolder = new File(Environment.getExternalStorageDirectory() + "/BHCMapper/", "dem");
        if (!demFolder.exists() || !demFolder.isDirectory() || !demFolder.canRead() || demFolder.listFiles().length <= 0) {
            hillsConfig = null;
        } else {
            MemoryCachingHgtReaderTileSource tileSource = new MemoryCachingHgtReaderTileSource(demFolder, new SimpleShadingAlgorithm(), AndroidGraphicFactory.INSTANCE);
            tileSource.setEnableInterpolationOverlap(false);
            hillsConfig = new HillsRenderConfig(tileSource);
            hillsConfig.indexOnThread();
        }

        return hillsConfig;
    }

    private void intMapsforge() {
        mapView = (MapView) findViewById(R.id.id_mapViewM);

        mapView.setVisibility(View.VISIBLE);

        this.preferencesFacade = new AndroidPreferences(this.getSharedPreferences(this.getPersistableId(), MODE_PRIVATE));
        // A static, process-wide mapsforge flag, set before the model is initialised.
        Parameters.FRAME_BUFFER_HA2 = true;
        // The model is restored from saved preferences before layers are built; save() writes it
        // back.
        this.mapView.getModel().init(this.preferencesFacade);

        mapView.setClickable(true);
        this.mapView.getMapScaleBar().setVisible(true);
        this.mapView.setBuiltInZoomControls(true);

        this.mapView.getMapZoomControls().setAutoHide(true);
        this.mapView.getMapZoomControls().setZoomLevelMin(getZoomLevelMin());
        this.mapView.getMapZoomControls().setZoomLevelMax(getZoomLevelMax());

        // The cache is sized from the display tile size, a screen ratio of 1.0 and the frame
        // buffer overdraw factor; the final true makes it persistent.
        TileCache tileCache = AndroidUtil.createTileCache(this, this.getPersistableId(), this.mapView.getModel().displayModel.getTileSize(), this.getScreenRatio(), this.mapView.getModel().frameBufferModel.getOverdrawFactor(), true);
        this.tileCaches.add(tileCache);
        // Hill config is computed in this call, so the dem folder check runs once per onCreate.
        TileRendererLayer tileRendererLayer = AndroidUtil.createTileRendererLayer(this.tileCaches.get(0), this.mapView.getModel().mapViewPosition,
                getMapFile(), getRenderTheme(), false, true, false, this.getHillsRenderConfig());
        this.mapView.getLayerManager().getLayers().add(tileRendererLayer);

        // Setting the center after init overrides any position restored from preferences above.
        mapView.getModel().mapViewPosition.setCenter(new LatLong(32.060729759,118.7629586387));
        mapView.getModel().mapViewPosition.setZoomLevel((byte) 16);

    }

    private float getScreenRatio() {
        return 1.0f;
    }

    private byte getZoomLevelMax() {
        return 24;
    }

    private byte getZoomLevelMin() {
        return 0;
    }

    /**
     * Releases AndroidGraphicFactory's resource memory cache and empties the tileCaches list.
     */
    private void destroyMap() {
        AndroidGraphicFactory.clearResourceMemoryCache();
        this.tileCaches.clear();
    }

    private class MarkerImpl extends Marker {
        private final PointOfInterest pointOfInterest;

        private MarkerImpl(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, PointOfInterest pointOfInterest) {
            super(latLong, bitmap, horizontalOffset, verticalOffset);
            this.pointOfInterest = pointOfInterest;
        }

        @Override
        public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
            // Hit-tests the tap against the marker bitmap at its current pixel position. The toast
            // shows the first tag's value, so pointOfInterest must carry at least one tag.
            if (contains(MapsforgeActivity.this.mapView.getMapViewProjection().toPixels(this.getPosition()), tapPoint)) {
                Toast.makeText(MapsforgeActivity.this, this.pointOfInterest.tags.get(0).value, Toast.LENGTH_SHORT).show();
                return true;
            }
            return false;
        }
    }

    /**
     * Reuses one GroupLayer: an existing one is removed from the map before it is added back, so
     * the map holds it once, and each call appends another marker to the group.
     */
    private void addOverLays() {
        if (groupLayer != null) {
            mapView.getLayerManager().getLayers().remove(groupLayer);
        } else {
            groupLayer = new GroupLayer();
        }

        Bitmap CE = AndroidGraphicFactory.convertToBitmap(this.getResources().getDrawable(R.drawable.center_marker));

        LatLong latLong = new LatLong(32.060729759, 118.7629586387);
        Tag tag = new Tag("name", "家乐福");
        List<Tag> tags = new ArrayList<Tag>();
        tags.add(tag);
        PointOfInterest pointOfInterest = new PointOfInterest((byte) 5, tags, latLong);
        // Marker bitmaps are centred on their position, so a vertical offset of minus half the
        // height lifts the bitmap until its bottom edge sits on the point.
        MarkerImpl marker = new MarkerImpl(latLong, CE, 0, -CE.getHeight() / 2, pointOfInterest);
        groupLayer.layers.add(marker);
        mapView.getLayerManager().getLayers().add(groupLayer);

        this.mapView.getLayerManager().redrawLayers();
    }

    private void updateMap() {
        this.mapView.getLayerManager().redrawLayers();
    }

    private void save() {
        // The model state is written into the facade first, and then the facade is committed.
        this.mapView.getModel().save(this.preferencesFacade);
        this.preferencesFacade.save();
    }
}
