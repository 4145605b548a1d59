// Stand-in for the nutiteq map SDK's label style (labels are not drawn, so it keeps nothing).
package com.nutiteq.style;

import android.graphics.Typeface;

public class LabelStyle {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setEdgePadding(int padding) {
            return this;
        }

        public Builder setLinePadding(int padding) {
            return this;
        }

        public Builder setTitleFont(Typeface font, int size) {
            return this;
        }

        public Builder setDescriptionFont(Typeface font, int size) {
            return this;
        }

        public LabelStyle build() {
            return new LabelStyle();
        }
    }
}
