// Stand-in for the nutiteq map SDK's polygon style (polygons are not drawn, so it keeps nothing).
package com.nutiteq.style;

public class PolygonStyle {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setColor(int color) {
            return this;
        }

        public Builder setLineStyle(LineStyle lineStyle) {
            return this;
        }

        public PolygonStyle build() {
            return new PolygonStyle();
        }
    }
}
