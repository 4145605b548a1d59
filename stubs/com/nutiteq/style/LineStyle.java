// Stand-in for the nutiteq map SDK's line style: keeps width and colour.
package com.nutiteq.style;

public class LineStyle {

    private float width;
    private int color;

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final LineStyle style = new LineStyle();

        public Builder setWidth(float width) {
            style.width = width;
            return this;
        }

        public Builder setColor(int color) {
            style.color = color;
            return this;
        }

        public LineStyle build() {
            return style;
        }
    }
}
