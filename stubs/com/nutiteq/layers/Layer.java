// Stand-in for the nutiteq map SDK's layer base class.
package com.nutiteq.layers;

import com.nutiteq.projections.Projection;
import com.nutiteq.renderprojections.RenderProjection;

public class Layer {

    protected Projection projection;
    private final RenderProjection renderProjection = new RenderProjection();

    public Layer(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }

    public RenderProjection getRenderProjection() {
        return renderProjection;
    }
}
