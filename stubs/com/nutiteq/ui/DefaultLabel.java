// Stand-in for the nutiteq map SDK's default label (labels are not drawn, so it keeps nothing).
package com.nutiteq.ui;

import com.nutiteq.style.LabelStyle;

public class DefaultLabel extends Label {

    public DefaultLabel(String title) {
    }

    public DefaultLabel(String title, String description, LabelStyle style) {
    }
}
