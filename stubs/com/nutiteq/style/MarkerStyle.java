// Stand-in for the nutiteq map SDK's marker style (markers are not drawn, so it keeps nothing).
package com.nutiteq.style;

import android.graphics.Bitmap;

public class MarkerStyle {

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

        public Builder setOffset2DY(float offset) {
            return this;
        }

        public MarkerStyle build() {
            return new MarkerStyle();
        }
    }
}
