/*
 * Turns a location fix into a centre in map units and a radius, then draws a translucent filled
 * circle with OpenGL ES as a triangle fan on each frame. The vertex buffer is allocated once and
 * refilled on every draw. setLocation must run before draw is called with visible set, since draw
 * reads center.
 */
package de.belredor.smartwatch2.gpsmap2;

import android.location.Location;

import com.nutiteq.components.MapPos;
import com.nutiteq.projections.Projection;
import com.nutiteq.renderprojections.RenderProjection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Translucent circle around the current position; its radius shows the location accuracy.
 */
public class MyLocationCircle {

    /**
     * 36 segments give one rim point every 10 degrees.
     */
    private static final int SEGMENTS = 36;

    MapPos center;
    float radius;
    boolean visible;

    // The centre plus SEGMENTS + 1 points on the rim (the last closes the fan), x and y each.
    private final FloatBuffer vertices = ByteBuffer.allocateDirect((SEGMENTS + 2) * 2 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    public MyLocationCircle() {
    }

    public void setLocation(Projection proj, RenderProjection renderProj, Location location) {
        // Longitude goes first because the projection takes x, then y. With an accuracy of 20 m at
        // latitude 52.52, the radius below is 20 / 0.609, about 32.9 map units.
        center = proj.fromWgs84(location.getLongitude(), location.getLatitude());
        // Mercator stretches distances by 1 / cos(latitude).
        radius = (float) (location.getAccuracy() / Math.cos(Math.toRadians(location.getLatitude())));
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void draw(GL10 gl) {
        if (!visible) {
            return;
        }
        float x = (float) center.getX();
        float y = (float) center.getY();
        // Each frame writes exactly 38 points from position 0: 76 floats, filling the 304 bytes
        // allocated.
        vertices.clear();
        vertices.put(x).put(y);
        // i runs to SEGMENTS inclusive, so the last rim point, at 2π, repeats the first and closes
        // the fan.
        for (int i = 0; i <= SEGMENTS; i++) {
            double a = 2 * Math.PI * i / SEGMENTS;
            vertices.put(x + radius * (float) Math.cos(a)).put(y + radius * (float) Math.sin(a));
        }
        // Rewinds so GL reads from the first float rather than from past the last put.
        vertices.position(0);

        // Alpha 0.3 leaves the map visible under the circle.
        gl.glColor4f(0.2f, 0.4f, 1.0f, 0.3f);
        // The vertex array is enabled only around this draw, so later drawing in the same frame
        // doesn't pick up this pointer.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, SEGMENTS + 2);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
