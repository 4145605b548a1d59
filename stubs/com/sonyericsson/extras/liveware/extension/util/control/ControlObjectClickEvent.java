// Stand-in for the SmartWatch 2 SDK's object click event (the SDK is not served by any registry).
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlObjectClickEvent {

    private final int mLayoutReference;

    public ControlObjectClickEvent(int layoutReference) {
        mLayoutReference = layoutReference;
    }

    public int getLayoutReference() {
        return mLayoutReference;
    }
}
