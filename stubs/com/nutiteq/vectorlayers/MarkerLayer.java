// Stand-in for the nutiteq map SDK's marker layer.
package com.nutiteq.vectorlayers;

import com.nutiteq.projections.Projection;

public class MarkerLayer extends GeometryLayer {

    public MarkerLayer(Projection projection) {
        super(projection);
    }
}
