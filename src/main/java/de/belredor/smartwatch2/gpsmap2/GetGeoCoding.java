/*
 * Builds a search URL from the service base (the system property, else the default), reads the
 * whole JSON answer and stores the first place's coordinates in two fields. The getters only read
 * those fields, so getCoordinates must run first. An empty answer list leaves both fields
 * unchanged, so a fresh instance still reports 0.0.
 */
package de.belredor.smartwatch2.gpsmap2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Looks up an address with a JSON geocoding web service when the platform geocoder can't. The
 * service answers a list of places with "lat" and "lon"; its base address is the system property
 * SERVICE_PROPERTY, by default the public OpenStreetMap search.
 */
public class GetGeoCoding {

    public static final String SERVICE_PROPERTY = "gpsmap2.geocoding.url";
    private static final String DEFAULT_SERVICE = "https://nominatim.openstreetmap.org/search";

    // 0.0 stands for "no result"
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * Asks the service for the address and keeps the first result's coordinates.
     *
     * @throws IOException when the service can't be reached or answers no JSON list
     */
    public void getCoordinates(String address) throws IOException {
        // The address is URL-encoded as UTF-8, so "Marienplatz, München" becomes
        // "Marienplatz%2C+M%C3%BCnchen"; limit=1 asks for a single place.
        URL url = new URL(System.getProperty(SERVICE_PROPERTY, DEFAULT_SERVICE)
                + "?format=json&limit=1&q=" + URLEncoder.encode(address, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            JSONArray places = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            if (places.length() > 0) {
                JSONObject place = places.getJSONObject(0);
                // getDouble also parses the service's quoted numbers such as "48.137".
                latitude = place.getDouble("lat");
                longitude = place.getDouble("lon");
            }
        } catch (JSONException e) {
            // Malformed JSON is wrapped, so callers see one IOException type for every failure.
            throw new IOException(e);
        } finally {
            // Runs after success or failure, so the connection is released either way.
            connection.disconnect();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
