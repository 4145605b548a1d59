/*
 * Runs the extension as the watch's host would, through Host, and checks what OverlayService does
 * with its map. The tests cover refreshing the image, following GPS fixes, finding the parked car,
 * routing to an address, choosing the map source, loading route files, shutting down and the
 * notification. Most tests begin with showMap, which sends START and RESUME and then pulls the
 * running service and its private map view out by reflection. fix feeds a GPS location through the
 * shadowed LocationManager. Positions are compared in the map's Mercator units through assertAt,
 * and work done off the main thread is waited for with await.
 */
package de.belredor.smartwatch2.gpsmap2;

import static de.belredor.smartwatch2.gpsmap2.Host.CONTROL;
import static de.belredor.smartwatch2.gpsmap2.Host.control;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import com.nutiteq.MapView;
import com.nutiteq.components.MapPos;
import com.nutiteq.datasources.raster.MBTilesRasterDataSource;
import com.nutiteq.geometry.Line;
import com.nutiteq.geometry.Marker;
import com.nutiteq.layers.Layer;
import com.nutiteq.projections.EPSG3857;
import com.nutiteq.rasterdatasources.HTTPRasterDataSource;
import com.nutiteq.rasterlayers.RasterLayer;
import com.nutiteq.vectorlayers.GeometryLayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The map's jobs, done by OverlayService as the watch's control starts it. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private final Host host = new Host();
    /**
     * Tests write these preferences before showMap to choose the options the app starts with.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    private final LocationManager locationManager =
            (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
    private OverlayService overlay;
    private MapView map;

    private void showMap() {
        host.send(control("START"));
        host.send(control("RESUME"));
        overlay = host.service(OverlayService.class);
        map = Host.field(overlay, "mapView");
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        // the app asks GPS for a fix each second at most
        host.idleFor(1000);
        // Stamped after the clock advance, so the fix carries the current wall and elapsed time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Dispatches what the location listener posted, and any service requests that followed.
        host.run();
    }

    private void selectMenuItem(int item) {
        host.send(control("MENU_ITEM_SELECTED").putExtra("menu_item_id", item));
    }

    private static void assertAt(double latitude, double longitude, MapPos position) {
        // fromWgs84 takes longitude first; the 1e-6 tolerance is in map units, far below a metre.
        MapPos expected = new EPSG3857().fromWgs84(longitude, latitude);
        assertEquals(expected.getX(), position.getX(), 1e-6);
        assertEquals(expected.getY(), position.getY(), 1e-6);
    }

    private List<MapPos> route() {
        GeometryLayer routeLayer = Host.field(overlay, "routeLayer");
        // Null when no route is drawn; otherwise the points of the layer's first line.
        return routeLayer.getAll().isEmpty() ? null : ((Line) routeLayer.getAll().get(0)).getVertexList();
    }

    /** Runs the main looper until the work on another thread is done, 5 s at most. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // 500 passes of 10 ms bound the wait to about 5 s. On timeout it just returns, and the
        // caller's assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling lets results that the worker thread posted to the main looper take effect.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String statusText() {
        // Expects at least one SEND_TEXT to have been sent.
        return host.last(CONTROL + "SEND_TEXT").getStringExtra("text");
    }

    @Test
    public void refreshSendsTheMapImageAndWarnsWhenGpsIsOff() {
        // With GPS off, the refreshed frame must carry the GPS warning as its status text.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        showMap();
        Intent loading = host.image(R.id.controlImage);

        host.app.sendBroadcast(new Intent("de.belredor.smartwatch2.gpsmap2.REFRESH_SCREEN"));
        host.run();
        Intent frame = host.image(R.id.controlImage);
        // Compared by identity: the refresh must have sent a new image intent, not left the first
        // one as the latest.
        assertFalse(frame == loading);
        assertEquals("220x176", Host.png(frame.getByteArrayExtra("data")));
        assertEquals(host.app.getString(R.string.error_gps_inactive), statusText());
    }

    @Test
    public void focusMenuItemReturnsToThePositionAndFollowsItAgain() {
        showMap();
        fix(52.52, 13.40);
        // Direction 2 scrolls the map away from the fix. The next fix must then leave the very
        // same focus point object in place, showing that following stopped once the user scrolled.
        host.send(control("SWIPE_EVENT").putExtra("swipe_direction", 2));
        MapPos scrolled = map.getFocusPoint();
        fix(52.5201, 13.4001);
        assertSame(scrolled, map.getFocusPoint());

        // Item 0 jumps back to the latest fix and resumes following, which the next fix confirms.
        selectMenuItem(0);
        assertAt(52.5201, 13.4001, map.getFocusPoint());
        fix(52.5202, 13.4002);
        assertAt(52.5202, 13.4002, map.getFocusPoint());
    }

    @Test
    public void findCarShowsTheParkedCarAndTheRouteToIt() {
        showMap();
        Marker car = Host.field(overlay, "carMarker");
        // With neither a fix nor a parked location, finding the car shows no marker and no route.
        selectMenuItem(1);
        assertFalse(car.isVisible());
        assertNull(route());

        fix(52.52, 13.40);
        Location parked = new Location(LocationManager.GPS_PROVIDER);
        parked.setLatitude(52.50);
        parked.setLongitude(13.45);
        // The parked position is served as GPS's last known location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, parked);
        selectMenuItem(1);
        assertTrue(car.isVisible());
        assertAt(52.50, 13.45, car.getMapPos());
        // The route runs from the current fix to the car.
        assertAt(52.52, 13.40, route().get(0));
        assertAt(52.50, 13.45, route().get(1));
    }

    /**
     * Replaces the platform Geocoder: it reports itself present and answers every search with
     * found.
     */
    @Implements(Geocoder.class)
    public static class PlatformGeocoder {
        /**
         * Static so the test can change the answer between searches.
         */
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return found;
        }
    }

    @Test
    @Config(shadows = PlatformGeocoder.class)
    public void routeToTheAddressFoundByThePlatformGeocoder() {
        prefs.edit().putString("address", "Marienplatz, München").commit();
        showMap();
        fix(52.52, 13.40);
        // An empty result makes the first search fail with the get-coordinates message.
        PlatformGeocoder.found.clear();
        selectMenuItem(2);
        assertEquals(host.app.getString(R.string.error_get_coordinates), statusText());

        Address address = new Address(Locale.GERMANY);
        address.setLatitude(48.137);
        address.setLongitude(11.575);
        PlatformGeocoder.found.add(address);
        selectMenuItem(2);
        assertAt(52.52, 13.40, route().get(0));
        assertAt(48.137, 11.575, route().get(1));
    }

    @Test
    public void routeToTheAddressFoundByTheWebServiceWithoutPlatformGeocoder() throws Exception {
        // Without a platform geocoder the app falls back to the web service, here a local server.
        ShadowGeocoder.setIsPresent(false);
        prefs.edit().putString("address", "Marienplatz, München").commit();
        // A one-element array, so the handler lambda sees the answer the test swaps in later.
        String[] answer = {"[{\"lat\":\"48.137\",\"lon\":\"11.575\"}]"};
        List<String> queries = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below to build the service
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/search", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // GetGeoCoding reads this property for its base address.
        System.setProperty(GetGeoCoding.SERVICE_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/search");
        try {
            showMap();
            fix(52.52, 13.40);
            selectMenuItem(2);
            // The lookup runs off the main thread, so the route appears only after waiting.
            await(() -> route() != null);
            // The comma and ü arrive percent-encoded as UTF-8, and the space as +.
            assertEquals("format=json&limit=1&q=Marienplatz%2C+M%C3%BCnchen", queries.get(0));
            assertAt(48.137, 11.575, route().get(1));

            // An empty list yields the no-coordinates message rather than a route.
            answer[0] = "[]";
            selectMenuItem(2);
            String noCoordinates = host.app.getString(R.string.error_no_coordinates);
            await(() -> noCoordinates.equals(statusText()));
            assertEquals(noCoordinates, statusText());
        } finally {
            // Stopped in finally, so a failed assertion doesn't leave the port open.
            server.stop(0);
        }
        // With the server gone the connection fails, and the app reports the get-coordinates
        // error.
        selectMenuItem(2);
        String failed = host.app.getString(R.string.error_get_coordinates);
        await(() -> failed.equals(statusText()));
        assertEquals(failed, statusText());
    }

    @Test
    public void gpsFixesMoveTheMarkerAndTurnTheMapOrTheMarker() {
        showMap();
        Marker position = Host.field(overlay, "posMarker");
        fix(52.52, 13.40);
        // Two fixes give a direction of travel. The second lies about 111 m north and 68 m east of
        // the first, a bearing of about 31°.
        fix(52.521, 13.401);
        assertAt(52.521, 13.401, position.getMapPos());
        assertAt(52.521, 13.401, map.getFocusPoint());
        Location from = new Location("");
        from.setLatitude(52.52);
        from.setLongitude(13.40);
        Location to = new Location("");
        to.setLatitude(52.521);
        to.setLongitude(13.401);
        float bearing = from.bearingTo(to);
        // The map turns by 360 minus the bearing, about 329° here.
        assertEquals(360 - bearing, map.getMapRotation(), 1e-3);

        // The circle is reached through the map listener's package-private field.
        MyLocationCircle circle = ((MyLocationMapEventListener) map.getOptions().getMapListener()).locationCircle;
        assertTrue(circle.visible);
        assertAt(52.521, 13.401, circle.center);

        // With map rotation off, the next fix must leave the map's rotation as it was and turn the
        // marker instead.
        prefs.edit().putBoolean("maprotation", false).commit();
        fix(52.52, 13.40);
        assertEquals(360 - bearing, map.getMapRotation(), 1e-3);
        // The return trip has to.bearingTo(from), about -149°, so the marker is expected at about
        // -149 - 329 - 90 = -567 degrees.
        assertEquals(to.bearingTo(from) - (360 - bearing) - 90, position.getRotation(), 1e-3);
    }

    @Test
    public void mapSourceAndOptionsFollowTheSettings() {
        showMap();
        // By default the base layer loads tiles over HTTP, untilted, with a 50 MiB
        // (52,428,800-byte) persistent cache at the service's mapcache database path.
        Layer base = map.getLayers().getBaseLayer();
        assertTrue(((RasterLayer) base).getDataSource() instanceof HTTPRasterDataSource);
        assertEquals(0, map.getTilt(), 0);
        assertEquals(overlay.getDatabasePath("mapcache").getPath(), map.getOptions().getPersistentCachePath());
        assertEquals(50 * 1024 * 1024, map.getOptions().getPersistentCacheSize());
        // The settings below are applied on the next RESUME, after which the map view is read
        // again from the service.
        host.send(control("PAUSE"));

        File offline = new File(host.app.getFilesDir(), "city.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(offline, null);
        // A tiles table in the usual MBTiles layout gives the offline source a database to open;
        // no tiles are needed for these checks.
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.close();
        prefs.edit().putString("OfflineMapFile", offline.getPath()).putBoolean("maptilt", true).commit();
        host.send(control("RESUME"));
        map = Host.field(host.service(OverlayService.class), "mapView");
        MBTilesRasterDataSource source = (MBTilesRasterDataSource)
                ((RasterLayer) map.getLayers().getBaseLayer()).getDataSource();
        assertEquals(offline.getPath(), source.getPath());
        // With maptilt on, the tilt is 30.
        assertEquals(30, map.getTilt(), 0);
        host.send(control("PAUSE"));

        // A missing offline file falls back to the HTTP tile source.
        prefs.edit().putString("OfflineMapFile", "/missing/city.mbtiles").commit();
        host.send(control("RESUME"));
        map = Host.field(host.service(OverlayService.class), "mapView");
        assertTrue(((RasterLayer) map.getLayers().getBaseLayer()).getDataSource() instanceof HTTPRasterDataSource);
    }

    @Test
    public void repeatedStartKeepsOneLocationListenerAndOneSetOfLayers() {
        showMap();
        // A second RESUME must neither register another location listener nor add layers; two
        // layers remain, as after the first.
        host.send(control("RESUME"));
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertEquals(2, map.getLayers().getLayers().size());
    }

    @Test
    public void routeFileIsShownAsALineLayer() throws IOException {
        // A missing route file at start adds no layer.
        prefs.edit().putString("RouteFile", "/missing/track.gpx").commit();
        showMap();
        List<Layer> layers = map.getLayers().getLayers();
        assertEquals(2, layers.size());

        File track = new File(host.app.getFilesDir(), "track.gpx");
        try (FileWriter out = new FileWriter(track)) {
            out.write("<gpx><trk><trkseg><trkpt lat=\"52.5\" lon=\"13.4\"/><trkpt lat=\"52.6\" lon=\"13.5\"/>"
                    + "</trkseg></trk></gpx>");
        }
        // The broadcast names a GPX file with two track points; its line becomes the last layer.
        host.app.sendBroadcast(new Intent("de.belredor.smartwatch2.gpsmap2.ROUTEFILE")
                .putExtra("filename", track.getPath()));
        host.run();
        GeometryLayer routeFile = (GeometryLayer) layers.get(layers.size() - 1);
        List<MapPos> points = ((Line) routeFile.getAll().get(0)).getVertexList();
        assertEquals(2, points.size());
        assertAt(52.6, 13.5, points.get(1));

        // A missing file adds nothing. The list taken before the broadcasts keeps three layers,
        // the one from the valid file included.
        host.app.sendBroadcast(new Intent("de.belredor.smartwatch2.gpsmap2.ROUTEFILE")
                .putExtra("filename", "/missing/track.gpx"));
        host.run();
        assertEquals(3, layers.size());
    }

    @Test
    public void finishStopsTheMap() {
        showMap();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // The window manager shadow records added views, so finding the map's parent there shows
        // the overlay window is attached.
        ShadowWindowManagerImpl windows = Shadow.extract(host.app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(map.getParent()));
        // FINISH must tear everything down: the service is destroyed, location updates removed,
        // the refresh receiver unregistered, the map listener cleared, the view hidden and the
        // window removed.
        host.app.sendBroadcast(new Intent("de.belredor.smartwatch2.gpsmap2.FINISH"));
        host.run();
        assertNull(host.service(OverlayService.class));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertFalse(shadowOf(host.app).hasReceiverForIntent(new Intent("de.belredor.smartwatch2.gpsmap2.REFRESH_SCREEN")));
        assertNull(map.getOptions().getMapListener());
        assertEquals(View.INVISIBLE, map.getVisibility());
        assertFalse(windows.getViews().contains(map.getParent()));
    }

    @Test
    public void ongoingNotificationOpensTheSettings() {
        showMap();
        Notification notification = shadowOf(overlay).getLastForegroundNotification();
        // The title is the app's fixed name, and FLAG_ONGOING_EVENT keeps the notification from
        // being dismissed; its content intent opens the settings activity.
        assertEquals("GPS Maps 2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MapPreferenceActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
