// Stand-in for the nutiteq map SDK's event listener; the stand-in renderer never calls it.
package com.nutiteq.ui;

import javax.microedition.khronos.opengles.GL10;

public abstract class MapListener {

    // Called by the real renderer on each frame.
    public abstract void onDrawFrame(GL10 gl);
}
