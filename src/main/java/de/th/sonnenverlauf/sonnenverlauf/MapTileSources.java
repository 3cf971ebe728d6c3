/*
 * Defines the online map tile servers as osmdroid tile sources and keeps a static list of the ones
 * offered for selection. osmdroid asks a source for each tile's URL; the first two sources use the
 * library's default URL layout, while the anonymous subclasses override getTileURLString to
 * arrange zoom, x and y the way each server expects. Callers pick a listed source by its position
 * or by its name string.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourcePolicy;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

//Definition der Tilesequellen
class MapTileSources {


    /**
     * Arguments: the name matched by getTileSourceByName, zoom 2 to 19, 256-pixel tiles, a .png
     * suffix and several mirror hosts that osmdroid spreads requests over; the policy allows at
     * most two concurrent downloads and forbids bulk and preventive downloading.
     */
    static final OnlineTileSourceBase MAPNIK = new XYTileSource("OSM-Mapnik",
            2, 19, 256, ".png", new String[] {
            "https://a.tile.openstreetmap.org/",
            "https://b.tile.openstreetmap.org/",
            "https://c.tile.openstreetmap.org/" },
            "© OpenStreetMap contributors",
            new TileSourcePolicy(2,
                    TileSourcePolicy.FLAG_NO_BULK
                            | TileSourcePolicy.FLAG_NO_PREVENTIVE
                            | TileSourcePolicy.FLAG_USER_AGENT_MEANINGFUL
                            | TileSourcePolicy.FLAG_USER_AGENT_NORMALIZED));


    static final OnlineTileSourceBase HUMANITARIAN = new XYTileSource(
            "OSM-Humanitarian", 2, 19, 256, ".png", new String[] {
            "https://a.tile.openstreetmap.fr/hot/",
            "https://b.tile.openstreetmap.fr/hot/",
            "https://c.tile.openstreetmap.fr/hot/" },
            "© OpenStreetMap contributors",
            new TileSourcePolicy(2,
                    TileSourcePolicy.FLAG_NO_BULK
                            | TileSourcePolicy.FLAG_NO_PREVENTIVE
                            | TileSourcePolicy.FLAG_USER_AGENT_MEANINGFUL
                            | TileSourcePolicy.FLAG_USER_AGENT_NORMALIZED));


    static final OnlineTileSourceBase OpenMapSurfer = new XYTileSource(
            "OSM-OpenMapSurfer Roads", 2, 19, 256, ".png", new String[] {"https://maps.heigit.org/openmapsurfer/tiles/roads/webmercator"
    }) {

        // Builds base/zoom/x/y with no file suffix; for zoom 14, x 8600, y 5600 the URL ends in
        // /14/8600/5600.
        @Override
        public String getTileURLString(final long pMapTileIndex) {
            return getBaseUrl() + "/" + MapTileIndex.getZoom(pMapTileIndex)
                    + "/" + MapTileIndex.getX(pMapTileIndex) + "/" + MapTileIndex.getY(pMapTileIndex);
        }
    };


    //Esri erwartet Zoom/Y/X
    static final OnlineTileSourceBase EsriSatellit = new XYTileSource(
            "Esri-Satellite", 2, 19, 256, ".png", new String[] {
            "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile"
    }) {

        // Same parts as above but with y before x, so that tile ends in /14/5600/8600; swapping
        // them back would request a different tile.
        @Override
        public String getTileURLString(final long pMapTileIndex) {
            return getBaseUrl() + "/" + MapTileIndex.getZoom(pMapTileIndex)
                    + "/" + MapTileIndex.getY(pMapTileIndex) + "/" + MapTileIndex.getX(pMapTileIndex);
        }
    };

    static final OnlineTileSourceBase EsriStreet = new XYTileSource(
            "Esri-Street", 2, 19, 256, ".png", new String[] {
            "https://server.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer/tile"
    }) {

        @Override
        public String getTileURLString(final long pMapTileIndex) {
            return getBaseUrl() + "/" + MapTileIndex.getZoom(pMapTileIndex)
                    + "/" + MapTileIndex.getY(pMapTileIndex) + "/" + MapTileIndex.getX(pMapTileIndex);
        }
    };

    /**
     * GoogleMaps
     * Hybrid: lyrs=y
     * Roads: lyrs=m
     */
    static final OnlineTileSourceBase GoogleHybrid = new XYTileSource(
            "GoogleMaps-Hybrid", 2, 20, 256, ".png", new String[] {
            "https://mts0.google.com",
            "https://mts1.google.com",
            "https://mts2.google.com",
            "https://mts3.google.com"
    }) {

        // Puts the coordinates into query parameters instead of a path; lyrs=y here versus lyrs=m
        // in the roadmap source is the only difference between the two, and both allow zoom up to
        // 20.
        @Override
        public String getTileURLString(final long pMapTileIndex) {
            return getBaseUrl() + "/vt/lyrs=y&x=" + MapTileIndex.getX(pMapTileIndex) +
                    "&y=" + MapTileIndex.getY(pMapTileIndex) + "&z=" + MapTileIndex.getZoom(pMapTileIndex);
        }
    };

    static final OnlineTileSourceBase GoogleRoadmap = new XYTileSource(
            "GoogleMaps-Roadmap", 2, 20, 256, ".png", new String[] {
            "https://mts0.google.com",
            "https://mts1.google.com",
            "https://mts2.google.com",
            "https://mts3.google.com"
    }) {

        @Override
        public String getTileURLString(final long pMapTileIndex) {
            return getBaseUrl() + "/vt/lyrs=m&x=" + MapTileIndex.getX(pMapTileIndex) +
                    "&y=" + MapTileIndex.getY(pMapTileIndex) + "&z=" + MapTileIndex.getZoom(pMapTileIndex);
        }
    };


    //Sichtbare Kartenanbieter
    private static List<ITileSource> mTileSources = new ArrayList<ITileSource>();
    static {
        // Insertion order defines the indices used by getTileSource, 0 to 3 as added.
        // OpenMapSurfer and the two map-service sources below it are not added, so neither lookup
        // method can return them.
        mTileSources.add(MAPNIK);
        mTileSources.add(HUMANITARIAN);
        mTileSources.add(EsriSatellit);
        mTileSources.add(EsriStreet);
    }

    public static List<ITileSource> getTileSources() {
        // Returns the list itself, not a copy, so a caller that adds or removes entries changes
        // what both lookups see.
        return mTileSources;
    }

    public static ITileSource getTileSource(final int aIndex) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException from List.get.
        return mTileSources.get(aIndex);
    }

    public static ITileSource getTileSourceByName(final String aName)
            throws IllegalArgumentException {
        for (ITileSource ts : mTileSources) {
            // Matches the exact name given to the constructor, such as Esri-Street; the comparison
            // is case-sensitive, and no match ends in the exception below.
            if (ts.name().equals(aName)) {
                return ts;
            }
        }
        throw new IllegalArgumentException("No such tile source: " + aName);
    }

}
