// Stand-in for the nutiteq map SDK's components: the renderer hands back a blank frame of the map's size.
package com.nutiteq.components;

import android.graphics.Bitmap;

import com.nutiteq.MapView;
import com.nutiteq.ui.MapRenderListener;

public class Components {

    public final MapRenderers mapRenderers = new MapRenderers();
    // Set by MapView.setComponents.
    public MapView mapView;

    public class MapRenderers {
        private final MapRenderer renderer = new MapRenderer();

        public MapRenderer getMapRenderer() {
            return renderer;
        }
    }

    public class MapRenderer {
        public void captureRendering(MapRenderListener l) {
            int[] size = mapView.getViewSize();
            Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(mapView.getOptions().getClearColor());
            l.onMapRendered(bitmap);
        }
    }
}
