// Stand-in for the nutiteq map SDK's point style (points are not drawn, so it keeps nothing).
package com.nutiteq.style;

import android.graphics.Bitmap;

public class PointStyle {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setSize(float size) {
            return this;
        }

        public Builder setColor(int color) {
            return this;
        }

        public Builder setPickingSize(float size) {
            return this;
        }

        public PointStyle build() {
            return new PointStyle();
        }
    }
}
