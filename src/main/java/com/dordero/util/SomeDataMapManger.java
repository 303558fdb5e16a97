/*
 * Chooses what a MapView draws: mapsforge .map files found on storage, a fixed china.map file, or
 * a list of offline archive files, falling back to the MAPNIK source when no local map is found.
 * initmapViewData2 keeps the mapsforge source and provider it creates in static fields. detach
 * releases exactly those and clears the mapsforge graphic cache. findMapFiles and scan collect the
 * .map files that initmapViewData2 feeds into one mapsforge source rendered with the asset theme
 * rendertheme-v4.xml.
 */
package com.dordero.util;

import android.app.Activity;
import android.content.Context;

import com.dordero.mapsforge.MapsForgeTileProvider;
import com.dordero.mapsforge.MapsForgeTileSource;
import com.dordero.naviframe.Start;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.tileprovider.util.StorageUtils;
import org.osmdroid.views.MapView;

public class SomeDataMapManger {
    /**
     * Last provider and source made by initmapViewData2, shared so that detach can release them;
     * both are null before the first load and after detach.
     */
    static MapsForgeTileProvider forge;
    static MapsForgeTileSource fromFiles;

    /**
     * 初始化地图
     *
     * @param mapView
     */
    public static void initmapViewData2(MapView mapView, Activity activity) {

        Set<File> files = findMapFiles();

        File[] fs = (File[]) files.toArray(new File[files.size()]);

        if (fs == null || fs.length == 0) {
            mapView.setTileSource(TileSourceFactory.MAPNIK);
            return;
        }

        try {

            // createInstance must run before createFromFiles. Any exception is only printed, and
            // the MapView keeps its previous tile provider.
            MapsForgeTileSource.createInstance(activity.getApplication());
            fromFiles = MapsForgeTileSource.createFromFiles(fs, new AssetsRenderTheme(activity.getApplicationContext(), "renderthemes/", "rendertheme-v4.xml"), "rendertheme-v4");
            forge = new MapsForgeTileProvider(new SimpleRegisterReceiver(activity), fromFiles, null);

            mapView.setTileProvider(forge);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void initmapViewData(MapView mapView, Activity activity) {

        String mapOrDBName = Start.RUNDIR + "/mapsforge/" + "china.map";
        File file = new File(mapOrDBName);
        String filename = "china.map";

        if (!file.exists() || !(filename.contains("."))) {
            mapView.setTileSource(TileSourceFactory.MAPNIK);
            return;
        }

        //地图格式
        if (filename.contains(".map")) {

            File[] files = new File[1];
            files[0] = file;
            try {

                AssetsRenderTheme theme = new AssetsRenderTheme(activity, "renderthemes/", "rendertheme-v4.xml");
                MapsForgeTileSource.createInstance(activity.getApplication());

                // Unlike in initmapViewData2, this provider and its source are not stored in the
                // static fields, so detach does not dispose them.
                mapView.setTileProvider(new MapsForgeTileProvider(new SimpleRegisterReceiver(activity), MapsForgeTileSource.createFromFiles(files, theme, "rendertheme-v4"), null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        final String extension = filename.substring(filename.lastIndexOf(".") + 1);
        if (extension.length() == 0)
            return;
        // use a tile provider if any are registered


        if (ArchiveFileFactory.isFileExtensionRegistered(extension)) {
            try {
                final OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(activity),
                        new File[]{file});
                mapView.setTileProvider(tileProvider);
                final IArchiveFile[] archives = tileProvider.getArchives();
                if (archives.length > 0) {
                    final Set<String> tileSources = archives[0].getTileSources();
                    if (!tileSources.isEmpty()) {
                        // Choose a tile source which is available
                        String validTileSource = tileSources.iterator().next();
                        mapView.setTileSource(FileBasedTileSource.getSource(validTileSource));
                    } else {
                        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                    }
                } else {
                    mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

    }

    public static void initmapViewData3(MapView mapView, Context context,String mapperPath) {
        // Paths are separated by ';', so "/x/a.zip;/x/b.zip" becomes two File objects. An empty
        // string, or one made only of separators such as ";", which splits to an empty array,
        // returns without touching the MapView.
        if (mapperPath.length() < 1) return;
        String[] mapPathList = mapperPath.split(";");
        if (mapPathList == null || mapPathList.length < 1) {
            return;
        }
        int size = mapPathList.length;
        File[] files = new File[size];
        for (int index = 0; index < size; index++) {
            String path = mapPathList[index];
            files[index] = new File(path);
        }

        try {
            mapView.setTileProvider(new OfflineTileProvider(new SimpleRegisterReceiver(context), files));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void detach(){
        // Each part is released only if present, then both fields are cleared, so a second call
        // only clears the graphic resource cache again.
        if(fromFiles != null){
            fromFiles.dispose();
        }
        if(forge != null){
            forge.detach();
        }
        fromFiles=null;
        forge=null;
        AndroidGraphicFactory.clearResourceMemoryCache();
    }

    protected static Set<File> findMapFiles() {


        // A set, so the same path found through two storage entries is kept once.
        final Set<File> mapFiles = new HashSet<>();


        List<StorageUtils.StorageInfo> list = StorageUtils.getStorageList();
        for (int i = 0; i < list.size(); i++) {
            StorageUtils.StorageInfo info = list.get(i);
            File file = new File(info.path + File.separator + "com_map" + File.separator);
            if (file.exists()) {
                mapFiles.addAll(scan(file));
            }
        }
        // The fixed card path is searched only when no storage's com_map folder yielded a .map
        // file.
        if (mapFiles.size() < 1) {
            File file = new File("/storage/5105-1902/" + "com_map/map/");
            if (file.exists()) {
                mapFiles.addAll(scan(file));
            }
        }
        return mapFiles;
    }

    private static Collection<? extends File> scan(File file) {
        List<File> mapFiles = new ArrayList<>();
        // Lists only the folder itself, not its subfolders, and matches names ending in .map in
        // any letter case. listFiles returns null for a missing or unreadable folder, which yields
        // an empty list.
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.getName().toLowerCase().endsWith(".map")) {
                    return true;
                }
                return false;
            }
        });
        if (files != null) {
            for (int j = 0; j < files.length; j++) {
                mapFiles.add(files[j]);
            }
        }
        return mapFiles;
    }
}
