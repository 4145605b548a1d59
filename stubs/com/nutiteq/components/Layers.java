// Stand-in for the nutiteq map SDK's layer list: keeps the layers the app sets.
package com.nutiteq.components;

import com.nutiteq.layers.Layer;

import java.util.ArrayList;
import java.util.List;

public class Layers {

    private List<Layer> layers = new ArrayList<Layer>();
    private Layer baseLayer;

    public void setBaseLayer(Layer layer) {
        baseLayer = layer;
    }

    public Layer getBaseLayer() {
        return baseLayer;
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public void setLayers(List<Layer> layers) {
        this.layers = layers;
    }

    public List<Layer> getLayers() {
        return layers;
    }
}
