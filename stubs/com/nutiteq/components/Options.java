// Stand-in for the nutiteq map SDK's options: keeps the few the app reads back, ignores the rest.
package com.nutiteq.components;

import android.graphics.Color;

import com.nutiteq.ui.MapListener;

public class Options {

    private MapListener mapListener;
    private int clearColor = Color.BLACK;
    private String persistentCachePath;
    private int persistentCacheSize;

    public void setMapListener(MapListener l) {
        mapListener = l;
    }

    public MapListener getMapListener() {
        return mapListener;
    }

    public void setClearColor(int color) {
        clearColor = color;
    }

    public int getClearColor() {
        return clearColor;
    }

    public void setPersistentCachePath(String path) {
        persistentCachePath = path;
    }

    public String getPersistentCachePath() {
        return persistentCachePath;
    }

    public void setPersistentCacheSize(int size) {
        persistentCacheSize = size;
    }

    public int getPersistentCacheSize() {
        return persistentCacheSize;
    }

    /**
     * This setter and those below it keep nothing in this stub, unlike the SDK, where each option
     * changes how the map loads, pans or caches.
     */
    public void setPreloading(boolean b) {
    }

    public void setSeamlessHorizontalPan(boolean b) {
    }

    public void setTileFading(boolean b) {
    }

    public void setKineticPanning(boolean b) {
    }

    public void setDoubleClickZoomIn(boolean b) {
    }

    public void setDualClickZoomOut(boolean b) {
    }

    public void setTextureMemoryCacheSize(int size) {
    }

    public void setCompressedMemoryCacheSize(int size) {
    }
}
