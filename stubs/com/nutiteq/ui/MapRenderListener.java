// Stand-in for the nutiteq map SDK's frame capture callback.
package com.nutiteq.ui;

import android.graphics.Bitmap;

public interface MapRenderListener {

    void onMapRendered(Bitmap bitmap);
}
