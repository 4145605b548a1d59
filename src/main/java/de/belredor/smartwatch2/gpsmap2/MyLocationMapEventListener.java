/*
 * Hooks into the map's per-frame rendering so the location circle is drawn on every frame; the
 * circle is handed over later through setLocationCircle and is read directly by the tests.
 */
package de.belredor.smartwatch2.gpsmap2;

import android.content.Context;

import com.nutiteq.MapView;
import com.nutiteq.ui.MapListener;

import javax.microedition.khronos.opengles.GL10;

/**
 * Map event listener which draws the location circle on each frame.
 */
public class MyLocationMapEventListener extends MapListener {

    private final Context context;
    private final MapView mapView;
    private final String hostAppPackageName;
    MyLocationCircle locationCircle;

    public MyLocationMapEventListener(Context context, MapView mapView, String hostAppPackageName) {
        this.context = context;
        this.mapView = mapView;
        this.hostAppPackageName = hostAppPackageName;
    }

    public void setLocationCircle(MyLocationCircle locationCircle) {
        this.locationCircle = locationCircle;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Until a circle is set, frames draw nothing extra.
        if (locationCircle != null) {
            locationCircle.draw(gl);
        }
    }
}
