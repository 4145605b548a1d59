/*
 * Robolectric tests that drive the app from the outside through Host, sending the broadcasts a
 * watch host sends (registration requests and control START, RESUME, PAUSE, clicks, swipes, keys
 * and touches). They then check what the app sent back, what it stored in the default preferences
 * and the private fields of the running OverlayService. Most tests begin with showMap, and
 * host.idleFor advances the clock so that scheduled refreshes and image resets run. The menu's
 * open flag is static and is shared across tests, so any test that opens the menu must close it
 * again before it ends.
 */
package de.belredor.smartwatch2.gpsmap2;

import static de.belredor.smartwatch2.gpsmap2.Host.CONTROL;
import static de.belredor.smartwatch2.gpsmap2.Host.control;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.nutiteq.MapView;
import com.nutiteq.components.MapPos;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;

/** The jobs that the watch's host app starts through ExtensionReceiver and MapExtensionService. */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {

    /**
     * Action of the map-refresh broadcast. Tests count it with host.count to measure how often the
     * map is redrawn over a stretch of idle time.
     */
    private static final String REFRESH = "de.belredor.smartwatch2.gpsmap2.REFRESH_SCREEN";

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own Host.
     */
    private final Host host = new Host();
    /**
     * The same default preference store the app reads, so tests can seed values before START and
     * read back what START stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

    /**
     * Request carrying the watch's display size. Only the 220 by 176 size gets a registration
     * reply, as the first test checks.
     */
    private Intent registrationRequest(int width, int height) {
        return new Intent(ExtensionService.REGISTRATION_PREFIX + "EXTENSION_REGISTER_REQUEST")
                .putExtra(ExtensionService.EXTRA_HOST_APP, Host.SMARTWATCH_2)
                .putExtra("display_width", width).putExtra("display_height", height);
    }

    /**
     * START must come before RESUME. After both, an OverlayService is running, and its private
     * mapView is returned so tests can read zoom and focus.
     */
    private MapView showMap() {
        host.send(control("START"));
        host.send(control("RESUME"));
        return Host.field(host.service(OverlayService.class), "mapView");
    }

    /**
     * Raw bytes of a drawable, so that image extras can be compared byte for byte with what the
     * app sent.
     */
    private byte[] drawable(int id) throws IOException {
        try (InputStream in = host.app.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void registersWithTheHostOfTheWatchScreenOnly() {
        // A 128 by 128 display is not the SmartWatch 2 screen, so the app answers with no
        // registration at all.
        host.send(registrationRequest(128, 128));
        assertNull(host.last(ExtensionService.REGISTRATION_PREFIX + "EXTENSION_REGISTER"));

        host.send(registrationRequest(220, 176));
        Intent registration = host.last(ExtensionService.REGISTRATION_PREFIX + "EXTENSION_REGISTER");
        assertEquals("de.belredor.smartwatch2.gpsmap2.key", registration.getStringExtra("extension_key"));
        assertEquals("GPS Maps 2", registration.getStringExtra("name"));
        assertEquals("android.resource://de.belredor.smartwatch2.gpsmap2/" + R.drawable.icon,
                registration.getStringExtra("iconLargeUri"));
        assertEquals(MapPreferenceActivity.class.getName(), registration.getStringExtra("configurationActivity"));
        assertEquals(2, registration.getIntExtra("required_control_api_version", 0));
    }

    @Test
    public void controlStartsForTheSmartWatch2Only() {
        // START with the SmartWatch 2 host package stores that package in the preferences.
        host.send(control("START"));
        assertEquals(Host.SMARTWATCH_2, prefs.getString("gpsmap2.hostAppPackageName", null));

        // Any other host package makes the app throw while handling START.
        Intent other = new Intent(CONTROL + "START").putExtra(ExtensionService.EXTRA_HOST_APP, "com.example.watch");
        Exception e = assertThrows(IllegalArgumentException.class, () -> host.send(other));
        assertEquals("No control for: com.example.watch", e.getMessage());
    }

    @Test
    public void resumeShowsTheMapAndRefreshesItUntilPause() throws IOException {
        showMap();
        assertEquals(R.layout.image_control_2, host.last(CONTROL + "SHOW_LAYOUT").getIntExtra("data_xml_layout", 0));
        // The first SEND_IMAGE after RESUME is the loading image, sent before any map frame.
        Intent loading = host.received().stream()
                .filter(i -> i.getAction().equals(CONTROL + "SEND_IMAGE")).findFirst().get();
        assertEquals(R.id.controlImage, loading.getIntExtra("layout_reference", 0));
        assertArrayEquals(drawable(R.drawable.loading), loading.getByteArrayExtra("data"));
        assertEquals(1, host.last(CONTROL + "SET_SCREEN_STATE").getIntExtra("screen_state", 0));
        assertEquals(Host.SMARTWATCH_2, Host.field(host.service(OverlayService.class), "hostAppPackageName"));

        // The count is taken after RESUME, so only refreshes scheduled by the running map are
        // counted: two within 1000 ms.
        int refreshes = host.count(REFRESH);
        host.idleFor(1000);
        assertEquals(refreshes + 2, host.count(REFRESH));

        // After PAUSE no refresh follows, even over 2000 ms, and the overlay service is gone.
        host.send(control("PAUSE"));
        host.idleFor(2000);
        assertEquals(refreshes + 2, host.count(REFRESH));
        assertNull(host.service(OverlayService.class));
    }

    @Test
    public void zoomButtonsZoomAndShowTheirSelectedImageFor2Seconds() throws IOException {
        MapView map = showMap();
        // The map starts at zoom 15: one zoom-in gives 16, and two zoom-outs after it give 14.
        assertEquals(15, map.getZoom(), 0);

        host.send(control("OBJECT_CLICK_EVENT").putExtra("layout_reference", R.id.sample_control_object_zoomin));
        assertEquals(16, map.getZoom(), 0);
        byte[] shown = host.image(R.id.sample_control_object_zoomin).getByteArrayExtra("data");
        assertArrayEquals(drawable(R.drawable.right_top_selected), shown);
        // The selected image is still shown at 1900 ms and is replaced by the plain one at 2000
        // ms.
        host.idleFor(1900);
        assertArrayEquals(shown, host.image(R.id.sample_control_object_zoomin).getByteArrayExtra("data"));
        host.idleFor(100);
        assertArrayEquals(drawable(R.drawable.right_top),
                host.image(R.id.sample_control_object_zoomin).getByteArrayExtra("data"));

        host.send(control("OBJECT_CLICK_EVENT").putExtra("layout_reference", R.id.sample_control_object_zoomout));
        host.send(control("OBJECT_CLICK_EVENT").putExtra("layout_reference", R.id.sample_control_object_zoomout));
        assertEquals(14, map.getZoom(), 0);
        assertArrayEquals(drawable(R.drawable.left_top_selected),
                host.image(R.id.sample_control_object_zoomout).getByteArrayExtra("data"));
    }

    @Test
    public void swipesScrollTheMapToThatScreenEdge() {
        MapView map = showMap();
        // swipe directions 0 to 3: down, up, right, left
        int[][] edges = {{110, 176}, {110, 0}, {220, 88}, {0, 88}};
        for (int direction = 0; direction < 4; direction++) {
            // The target is computed before each swipe, from the focus at that moment, because
            // every swipe moves the focus. In the stub at zoom 15, one pixel is
            // 2π·6378137/(256·2^15) ≈ 4.78 m, so with no rotation the down swipe moves the focus
            // 88 px ≈ 420 m south.
            MapPos edge = map.screenToWorld(edges[direction][0], edges[direction][1]);
            host.send(control("SWIPE_EVENT").putExtra("swipe_direction", direction));
            assertEquals(edge.getX(), map.getFocusPoint().getX(), 1e-6);
            assertEquals(edge.getY(), map.getFocusPoint().getY(), 1e-6);
        }
        // After the swipes, the service's focusPosition flag is cleared.
        assertFalse(Host.<Boolean>field(host.service(OverlayService.class), "focusPosition"));
    }

    @Test
    public void menuKeyOpensTheMenuAndAPressClosesIt() {
        showMap();
        // The menu key with action 0 alone opens nothing; the same key with action 1 opens the
        // menu.
        host.send(control("KEY_EVENT").putExtra("key_action", 0).putExtra("key_code", 8));
        assertNull(host.last(CONTROL + "SHOW_MENU"));

        host.send(control("KEY_EVENT").putExtra("key_action", 1).putExtra("key_code", 8));
        Parcelable[] items = host.last(CONTROL + "SHOW_MENU").getParcelableArrayExtra("menu_items");
        // Item ids run from 0 to 2 in the order of these texts.
        String[] texts = {"Focus", "Find car", "Show route"};
        for (int i = 0; i < 3; i++) {
            assertEquals(i, ((Bundle) items[i]).getInt("menuItemId", -1));
            assertEquals(texts[i], ((Bundle) items[i]).getString("menuItemText"));
        }
        assertTrue(MapControlSmartWatch2.getMenuStatus());
        // While the menu is open, no refresh is sent, even over 500 ms.
        int refreshes = host.count(REFRESH);
        host.idleFor(500);
        assertEquals(refreshes, host.count(REFRESH));

        // A touch closes the menu and triggers exactly one refresh.
        host.send(control("TOUCH_EVENT").putExtra("touch_action", 0));
        assertFalse(MapControlSmartWatch2.getMenuStatus());
        assertEquals(refreshes + 1, host.count(REFRESH));
    }

    @Test
    public void findCarOffStopsTheParkingServiceAndEmptiesItsMenuItem() {
        // commit writes the value synchronously, so START already sees the parking service
        // switched off.
        prefs.edit().putBoolean("anagogactive", false).commit();
        host.send(control("START"));
        // The second intent the app started is the stop request aimed at the parking service.
        Intent stop = host.started.get(1);
        assertEquals("anagog.pd.service.StopMobilityService", stop.getAction());
        assertEquals("anagog.pd.service.MobilityService", stop.getComponent().getClassName());

        host.send(control("KEY_EVENT").putExtra("key_action", 1).putExtra("key_code", 8));
        Parcelable[] items = host.last(CONTROL + "SHOW_MENU").getParcelableArrayExtra("menu_items");
        // With the parking service off, the Find car item at index 1 is an empty bundle.
        assertTrue(((Bundle) items[1]).isEmpty());
        // a press closes the menu again: its open flag is static and would outlive this test
        host.send(control("TOUCH_EVENT").putExtra("touch_action", 0));
    }
}
