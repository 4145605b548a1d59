// Stand-in for the nutiteq map SDK's spherical mercator projection.
package com.nutiteq.projections;

import com.nutiteq.components.MapPos;

public class EPSG3857 extends Projection {

    private static final double R = 6378137;

    @Override
    public MapPos fromWgs84(double lon, double lat) {
        return new MapPos(R * Math.toRadians(lon), R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }
}
