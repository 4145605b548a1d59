// Stand-in for the nutiteq map SDK's marker: keeps position, visibility and rotation.
package com.nutiteq.geometry;

import com.nutiteq.components.MapPos;
import com.nutiteq.style.MarkerStyle;
import com.nutiteq.style.StyleSet;
import com.nutiteq.ui.Label;

public class Marker extends Geometry {

    private MapPos mapPos;
    private boolean visible = true;
    private float rotation;

    /**
     * The label, style set and user data are dropped in this stub; the SDK's marker keeps them.
     */
    public Marker(MapPos mapPos, Label label, StyleSet<MarkerStyle> styleSet, Object userData) {
        this.mapPos = mapPos;
    }

    public void setMapPos(MapPos mapPos) {
        this.mapPos = mapPos;
    }

    public MapPos getMapPos() {
        return mapPos;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }
}
