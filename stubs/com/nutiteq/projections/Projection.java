// Stand-in for the nutiteq map SDK's projection base class.
package com.nutiteq.projections;

import com.nutiteq.components.MapPos;

public abstract class Projection {

    public abstract MapPos fromWgs84(double lon, double lat);
}
