// Stand-in for the nutiteq map SDK's line: keeps its vertices and style.
package com.nutiteq.geometry;

import com.nutiteq.components.MapPos;
import com.nutiteq.style.LineStyle;
import com.nutiteq.style.StyleSet;
import com.nutiteq.ui.Label;

import java.util.List;

public class Line extends Geometry {

    private final List<MapPos> vertices;
    private final StyleSet<LineStyle> styleSet;

    /**
     * The label and user data are dropped in this stub; the SDK's line keeps both.
     */
    public Line(List<MapPos> vertices, Label label, StyleSet<LineStyle> styleSet, Object userData) {
        this.vertices = vertices;
        this.styleSet = styleSet;
    }

    public List<MapPos> getVertexList() {
        return vertices;
    }

    public StyleSet<LineStyle> getStyleSet() {
        return styleSet;
    }
}
