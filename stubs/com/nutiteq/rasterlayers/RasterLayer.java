// Stand-in for the nutiteq map SDK's tile layer; without a data source it falls back to EPSG3857.
package com.nutiteq.rasterlayers;

import com.nutiteq.layers.Layer;
import com.nutiteq.projections.EPSG3857;
import com.nutiteq.rasterdatasources.RasterDataSource;

public class RasterLayer extends Layer {

    private final RasterDataSource dataSource;

    /**
     * The id argument is ignored here, unlike the SDK layer, which keeps it.
     */
    public RasterLayer(RasterDataSource dataSource, int id) {
        super(dataSource != null ? dataSource.getProjection() : new EPSG3857());
        this.dataSource = dataSource;
    }

    public RasterDataSource getDataSource() {
        return dataSource;
    }
}
