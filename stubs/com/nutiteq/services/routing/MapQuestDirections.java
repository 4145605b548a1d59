// Stand-in for the nutiteq map SDK's MapQuest routing (the routing server can't be had): answers at
// once with a straight line from start to end.
package com.nutiteq.services.routing;

import com.nutiteq.components.MapPos;
import com.nutiteq.geometry.Line;
import com.nutiteq.projections.Projection;
import com.nutiteq.style.LabelStyle;
import com.nutiteq.style.LineStyle;
import com.nutiteq.style.StyleSet;

import java.util.Arrays;
import java.util.Map;

public class MapQuestDirections {

    private final RouteActivity act;
    private final MapPos start;
    private final MapPos end;
    private final Projection proj;
    private final StyleSet<LineStyle> lineStyle;

    /**
     * The options, key and label style are ignored here, and no request is sent; the SDK class
     * passes the options and key to MapQuest.
     */
    public MapQuestDirections(RouteActivity act, MapPos start, MapPos end, Map<String, String> options,
            String key, Projection proj, StyleSet<LineStyle> lineStyle, LabelStyle labelStyle) {
        this.act = act;
        this.start = start;
        this.end = end;
        this.proj = proj;
        this.lineStyle = lineStyle;
    }

    // start and end are MapPos(lon, lat) in WGS84.
    public void route() {
        Line line = new Line(Arrays.asList(proj.fromWgs84(start.getX(), start.getY()),
                proj.fromWgs84(end.getX(), end.getY())), null, lineStyle, null);
        act.routeResult(new Route(0, line));
    }
}
