// Stand-in for the nutiteq map SDK's tile source interface.
package com.nutiteq.rasterdatasources;

import com.nutiteq.projections.Projection;

public interface RasterDataSource {

    Projection getProjection();
}
