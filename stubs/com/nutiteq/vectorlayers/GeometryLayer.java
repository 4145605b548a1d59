// Stand-in for the nutiteq map SDK's vector layer: keeps its elements, draws nothing.
package com.nutiteq.vectorlayers;

import com.nutiteq.datasources.vector.OGRVectorDataSource;
import com.nutiteq.geometry.Geometry;
import com.nutiteq.layers.Layer;
import com.nutiteq.projections.Projection;

import java.util.ArrayList;
import java.util.List;

public class GeometryLayer extends Layer {

    private final List<Geometry> elements;

    public GeometryLayer(Projection projection) {
        super(projection);
        elements = new ArrayList<Geometry>();
    }

    // The data source's elements.
    public GeometryLayer(OGRVectorDataSource dataSource) {
        super(dataSource.getProjection());
        elements = dataSource.getAll();
    }

    public List<Geometry> getAll() {
        return elements;
    }

    public void add(Geometry element) {
        elements.add(element);
    }

    public void clear() {
        elements.clear();
    }
}
