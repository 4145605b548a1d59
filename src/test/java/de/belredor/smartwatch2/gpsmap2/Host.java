/*
 * Drives the app under Robolectric as both the watch's host app and Android's service manager.
 * send broadcasts an intent; run then idles the main looper and turns the start and stop requests
 * the app queued into lifecycle calls on ServiceControllers. Running services live in services,
 * keyed by class name, so one instance is reused across starts and removed on destroy. The query
 * methods read the app's broadcasts back, keeping only those addressed to the host package.
 */
package de.belredor.smartwatch2.gpsmap2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfoHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the SmartWatch 2's host app, which sends its intents to ExtensionReceiver, and Android,
 * which starts and stops the services that the app asks for.
 */
class Host {

    static final String SMARTWATCH_2 = DeviceInfoHelper.SMARTWATCH_2_HOST;
    static final String CONTROL = ControlExtension.ACTION_PREFIX;

    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Each intent that a service was started with, oldest first. */
    final List<Intent> started = new ArrayList<>();
    /**
     * Incremented before each start, so every startCommand gets a fresh id, beginning at 1.
     */
    private int startId;

    /** An intent of the host app's, for the extension's control on the SmartWatch 2. */
    static Intent control(String event) {
        return new Intent(CONTROL + event).putExtra(ExtensionService.EXTRA_HOST_APP, SMARTWATCH_2);
    }

    /** Sends the host's intent to ExtensionReceiver, then lets Android do its part. */
    void send(Intent intent) {
        app.sendBroadcast(intent);
        run();
    }

    /** Runs the main looper and starts or stops each service that the app asked for. */
    void run() {
        // Idling first lets the broadcast reach its receivers, which may queue the service starts
        // read next.
        shadowOf(Looper.getMainLooper()).idle();
        // Each poll takes one request off the shadow's queue, so every request is handled once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            start(intent);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            destroy(intent.getComponent().getClassName());
        }
        // Iterates over a copy because destroy removes entries from services while the loop runs.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                destroy(name);
            }
        }
    }

    /** Lets the given time pass on the main looper, then does Android's part. */
    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        run();
    }

    private void start(Intent intent) {
        started.add(intent);
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        try {
            if (service == null) {
                // A service is created only on its first start; later starts reuse it and call
                // startCommand only, as a running service receives.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        service.withIntent(intent).startCommand(0, ++startId);
        // Lets work that onStartCommand posted to the main thread run before the next intent is
        // handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void destroy(String name) {
        ServiceController<? extends Service> service = services.remove(name);
        // A stop for a service that isn't running, or that was already destroyed, is ignored.
        if (service != null) {
            service.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        // Null means the service isn't running under this host.
        return service == null ? null : (T) service.get();
    }

    /**
     * The messages that the host app has received so far, oldest first, read from a copy of the
     * broadcasts, since the app's other threads may be sending.
     */
    List<Intent> received() {
        List<Intent> received = new ArrayList<>();
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            // Only intents addressed to the host package count; the app's own internal broadcasts
            // are left out.
            if (SMARTWATCH_2.equals(intent.getPackage())) {
                received.add(intent);
            }
        }
        return received;
    }

    /** The last message of that action that the host app received, or null. */
    Intent last(String action) {
        Intent last = null;
        for (Intent intent : received()) {
            if (intent.getAction().equals(action)) {
                last = intent;
            }
        }
        return last;
    }

    /** The last image that the host app received for that layout reference, or null. */
    Intent image(int layoutReference) {
        Intent last = null;
        for (Intent intent : received()) {
            // A missing layout_reference reads as 0.
            if (intent.getAction().equals(CONTROL + "SEND_IMAGE")
                    && intent.getIntExtra("layout_reference", 0) == layoutReference) {
                last = intent;
            }
        }
        return last;
    }

    /** How many broadcasts of that action the app has sent. */
    int count(String action) {
        int count = 0;
        // Counts all broadcasts, not only those sent to the host.
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** A PNG's width and height, such as "220x176". */
    static String png(byte[] data) {
        ByteBuffer png = ByteBuffer.wrap(data);
        // The first four bytes must start the PNG signature. Width and height follow at offsets 16
        // and 20, after the 8-byte signature and the IHDR chunk's length and type, as big-endian
        // ints, which ByteBuffer reads by default.
        assertEquals(0x89504E47, png.getInt(0));
        return png.getInt(16) + "x" + png.getInt(20);
    }

    /** A private field of the app's, such as OverlayService's map view. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared on the owner's own class, not inherited
            // ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
