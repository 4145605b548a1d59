// Stand-in for the nutiteq map SDK's online tile source: keeps the URL template, fetches nothing.
package com.nutiteq.rasterdatasources;

import com.nutiteq.projections.Projection;

public class HTTPRasterDataSource implements RasterDataSource {

    private final Projection projection;
    private final String urlTemplate;

    /**
     * The zoom range is ignored in this stub; the SDK's source keeps it.
     */
    public HTTPRasterDataSource(Projection projection, int minZoom, int maxZoom, String urlTemplate) {
        this.projection = projection;
        this.urlTemplate = urlTemplate;
    }

    public Projection getProjection() {
        return projection;
    }

    public String getUrlTemplate() {
        return urlTemplate;
    }
}
