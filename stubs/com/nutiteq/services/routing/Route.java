// Stand-in for the nutiteq map SDK's routing result.
package com.nutiteq.services.routing;

import com.nutiteq.geometry.Line;

public class Route {

    private final int routeResult;
    private final Line routeLine;

    Route(int routeResult, Line routeLine) {
        this.routeResult = routeResult;
        this.routeLine = routeLine;
    }

    public int getRouteResult() {
        return routeResult;
    }

    public Line getRouteLine() {
        return routeLine;
    }
}
