/*
 * Forwards each rendered map bitmap to a SmartWatch host app as a PNG image broadcast. The
 * GLSurfaceView renderer callbacks do nothing here, so onMapRendered does all the work: it calls
 * sendImage, which builds a SEND_IMAGE intent, and sendToHostApp then addresses and broadcasts
 * that intent.
 */
package de.belredor.smartwatch2.gpsmap2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.nutiteq.ui.MapRenderListener;
import com.sonyericsson.extras.liveware.extension.util.Dbg;

import java.io.ByteArrayOutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyMapRenderer implements GLSurfaceView.Renderer, MapRenderListener {


    Bitmap mapBitmap;
    private Context mContext;
    private String mHostAppPackageName;

    public MyMapRenderer(Context context, String hostAppPackageName) {
        super();
        this.mContext = context;
        this.mHostAppPackageName = hostAppPackageName;
    }

    public void onDrawFrame(GL10 gl) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }


    @Override
    public void onMapRendered(Bitmap bitmap) {
        // Null or recycled bitmaps are dropped, because compressing a recycled bitmap would throw.
        if (bitmap != null && !bitmap.isRecycled()) {
            sendImage(R.id.controlImage, bitmap);
        }
    }

    protected void sendToHostApp(Intent intent) {
        intent.putExtra("aea_package_name", mContext.getPackageName());
        intent.setPackage(mHostAppPackageName);
        // Only the host package set above, holding the host-app permission, can receive the image.
        mContext.sendBroadcast(intent, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
    }

    protected void sendImage(int layoutReference, Bitmap bitmap) {
        Dbg.d("sendImage");
        Intent intent = new Intent("com.sonyericsson.extras.aef.control.SEND_IMAGE");
        intent.putExtra("layout_reference", layoutReference);
        // 256 is just the starting capacity, and the buffer grows as PNG bytes are written.
        ByteArrayOutputStream os = new ByteArrayOutputStream(256);
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        byte[] bytes = os.toByteArray();
        intent.putExtra("data", bytes);
        sendToHostApp(intent);
    }

}
