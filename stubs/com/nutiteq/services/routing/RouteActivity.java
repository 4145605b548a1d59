// Stand-in for the nutiteq map SDK's routing callback interface.
package com.nutiteq.services.routing;

import com.nutiteq.components.MapPos;

public interface RouteActivity {

    void showRoute(double fromLat, double fromLon, double toLat, double toLon);

    void setStartMarker(MapPos position);

    void setStopMarker(MapPos position);

    void routeResult(Route route);
}
