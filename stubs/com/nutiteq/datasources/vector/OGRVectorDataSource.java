// Stand-in for the nutiteq map SDK's OGR vector source (OGR is native and can't be had): reads the
// points of a GPX file into one line; other formats load nothing.
package com.nutiteq.datasources.vector;

import com.nutiteq.components.MapPos;
import com.nutiteq.geometry.Geometry;
import com.nutiteq.geometry.Line;
import com.nutiteq.projections.Projection;
import com.nutiteq.style.LineStyle;
import com.nutiteq.style.PointStyle;
import com.nutiteq.style.PolygonStyle;
import com.nutiteq.style.StyleSet;
import com.nutiteq.ui.Label;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public abstract class OGRVectorDataSource {

    private final Projection projection;
    private final List<Geometry> elements = new ArrayList<Geometry>();

    public OGRVectorDataSource(Projection proj, String fileName, String layerName) throws IOException {
        projection = proj;
        File file = new File(fileName);
        if (!file.canRead()) {
            throw new IOException("cannot open " + fileName);
        }
        if (!fileName.toLowerCase(Locale.ROOT).endsWith(".gpx")) {
            return;
        }
        List<MapPos> points = new ArrayList<MapPos>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("*");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e.getTagName().matches("trkpt|rtept|wpt")) {
                    points.add(proj.fromWgs84(Double.parseDouble(e.getAttribute("lon")),
                            Double.parseDouble(e.getAttribute("lat"))));
                }
            }
        } catch (Exception e) {
            throw new IOException("cannot parse " + fileName, e);
        }
        Map<String, String> metaData = new HashMap<String, String>();
        metaData.put("file", file.getName());
        elements.add(new Line(points, createLabel(metaData), createLineStyleSet(metaData, 0), metaData));
    }

    /**
     * This stub builds a single line, so it never calls the polygon and point style factories,
     * which the SDK calls for polygon and point features.
     */
    protected abstract StyleSet<PolygonStyle> createPolygonStyleSet(Map<String, String> metaData, int variantId);

    protected abstract StyleSet<PointStyle> createPointStyleSet(Map<String, String> metaData, int variantId);

    protected abstract StyleSet<LineStyle> createLineStyleSet(Map<String, String> metaData, int variantId);

    protected abstract Label createLabel(Map<String, String> metaData);

    public Projection getProjection() {
        return projection;
    }

    public List<Geometry> getAll() {
        return elements;
    }
}
