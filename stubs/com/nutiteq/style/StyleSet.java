// Stand-in for the nutiteq map SDK's per-zoom style set: keeps each style by its minimum zoom.
package com.nutiteq.style;

import java.util.HashMap;
import java.util.Map;

public class StyleSet<T> {

    private final Map<Integer, T> styles = new HashMap<Integer, T>();

    public StyleSet() {
    }

    public StyleSet(T style) {
        styles.put(0, style);
    }

    public void setZoomStyle(int minZoom, T style) {
        styles.put(minZoom, style);
    }
}
