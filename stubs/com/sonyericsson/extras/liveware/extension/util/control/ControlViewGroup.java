// Stand-in for the SmartWatch 2 SDK's control view group (the SDK is not served by any registry):
// the views of a layout by id, routing the host's object clicks to them.
package com.sonyericsson.extras.liveware.extension.util.control;

import android.util.SparseArray;

public class ControlViewGroup {

    private final SparseArray<ControlView> mViews = new SparseArray<ControlView>();

    void addView(int id, ControlView view) {
        mViews.put(id, view);
    }

    public ControlView findViewById(int id) {
        return mViews.get(id);
    }

    public void onClick(int id) {
        ControlView view = mViews.get(id);
        if (view != null) {
            view.onClick();
        }
    }
}
