// Stand-in for the nutiteq map SDK (a renderer, not served by any registry): keeps the state the app sets; draws no tiles.
package com.nutiteq;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.nutiteq.components.Components;
import com.nutiteq.components.Layers;
import com.nutiteq.components.MapPos;
import com.nutiteq.components.Options;

public class MapView extends View {

    private final Layers layers = new Layers();
    private final Options options = new Options();
    private Components components;
    private float zoom;
    private float tilt;
    private float rotation;
    private MapPos focus = new MapPos(0, 0);

    public MapView(Context context) {
        super(context);
    }

    // Stands in for the licence server, which cannot be reached: never accepts a key.
    public static boolean registerLicense(String key, Context c) {
        Log.w("MapView", "no licence server, licence not accepted");
        return false;
    }

    public Components getComponents() {
        return components;
    }

    public void setComponents(Components components) {
        this.components = components;
        components.mapView = this;
    }

    public Layers getLayers() {
        return layers;
    }

    public Options getOptions() {
        return options;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }

    public void zoomIn() {
        zoom++;
    }

    public void zoomOut() {
        zoom--;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public float getTilt() {
        return tilt;
    }

    public void setMapRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getMapRotation() {
        return rotation;
    }

    public void setFocusPoint(MapPos focus) {
        this.focus = focus;
    }

    public MapPos getFocusPoint() {
        return focus;
    }

    // The view's size in pixels: the laid-out size, else the layout params' size.
    public int[] getViewSize() {
        ViewGroup.LayoutParams p = getLayoutParams();
        return getWidth() > 0 ? new int[] {getWidth(), getHeight()} : new int[] {p.width, p.height};
    }

    public MapPos screenToWorld(double x, double y) {
        int[] size = getViewSize();
        double m = 2 * Math.PI * 6378137 / (256 * Math.pow(2, zoom));
        double dx = (x - size[0] / 2.0) * m;
        double dy = (size[1] / 2.0 - y) * m;
        double a = Math.toRadians(rotation);
        return new MapPos(focus.getX() + dx * Math.cos(a) - dy * Math.sin(a),
                focus.getY() + dx * Math.sin(a) + dy * Math.cos(a));
    }

    /**
     * These do nothing in this stub; in the nutiteq SDK they start and stop the map's rendering
     * and request a redraw.
     */
    public void startMapping() {
    }

    public void stopMapping() {
    }

    public void requestRender() {
    }
}
