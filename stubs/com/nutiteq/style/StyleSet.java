// Stand-in for the nutiteq map SDK's per-zoom style set.
package com.nutiteq.style;

import java.util.Map;
import java.util.TreeMap;

public class StyleSet<T> {

    private final TreeMap<Integer, T> styles = new TreeMap<Integer, T>();

    public StyleSet() {
    }

    public StyleSet(T style) {
        styles.put(0, style);
    }

    public void setZoomStyle(int minZoom, T style) {
        styles.put(minZoom, style);
    }

    public T getZoomStyle(int zoom) {
        Map.Entry<Integer, T> e = styles.floorEntry(zoom);
        return e == null ? null : e.getValue();
    }
}
