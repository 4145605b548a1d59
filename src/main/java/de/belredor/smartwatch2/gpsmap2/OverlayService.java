/*
 * Runs the smartwatch map as a foreground service that draws a map into a hidden system window.
 * Other components drive it through broadcasts for zoom, scroll, focus, routing and parking.
 * onCreate builds the window and registers the receiver, and it must run before onStartCommand,
 * which configures layers, markers and caches and then starts location tracking. Location fixes
 * move the position marker and can rotate the map, while the receiver moves the focus point.
 * Routes come back asynchronously through routeResult, and onDestroy undoes the registration steps
 * in reverse.
 */
package de.belredor.smartwatch2.gpsmap2;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nutiteq.MapView;
import com.nutiteq.components.Components;
import com.nutiteq.components.MapPos;
import com.nutiteq.datasources.raster.MBTilesRasterDataSource;
import com.nutiteq.datasources.vector.OGRVectorDataSource;
import com.nutiteq.geometry.Marker;
import com.nutiteq.layers.Layer;
import com.nutiteq.projections.EPSG3857;
import com.nutiteq.projections.Projection;
import com.nutiteq.rasterdatasources.HTTPRasterDataSource;
import com.nutiteq.rasterdatasources.RasterDataSource;
import com.nutiteq.rasterlayers.RasterLayer;
import com.nutiteq.renderprojections.RenderProjection;
import com.nutiteq.services.routing.MapQuestDirections;
import com.nutiteq.services.routing.Route;
import com.nutiteq.services.routing.RouteActivity;
import com.nutiteq.style.LabelStyle;
import com.nutiteq.style.LineStyle;
import com.nutiteq.style.MarkerStyle;
import com.nutiteq.style.PointStyle;
import com.nutiteq.style.PolygonStyle;
import com.nutiteq.style.StyleSet;
import com.nutiteq.ui.DefaultLabel;
import com.nutiteq.ui.Label;
import com.nutiteq.utils.UnscaledBitmapLoader;
import com.nutiteq.vectorlayers.GeometryLayer;
import com.nutiteq.vectorlayers.MarkerLayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Main service class which manages everything. Creates map window and reacts on user input
 * and Anagog service communication. Registers a GPS location listener and shows the position marker.
 *
 */
public class OverlayService extends Service implements RouteActivity {

	// Package name of the host application which started this service.
	private String hostAppPackageName;

	/**
	 * Set in onCreate and cleared in onDestroy; it holds the window that contains the map view.
	 */
	private WindowManager windowManager;
	/**
	 * Created in onCreate, so every later callback assumes it is non-null until onDestroy clears
	 * it.
	 */
	private MapView mapView;
	Intent anagogIntent;

	/**
	 * Marks the device's own position; it sits at map origin (0,0) until the first location fix
	 * moves it.
	 */
	private Marker posMarker;
	private SharedPreferences prefs;
	private GeometryLayer routeLayer;
	private MarkerLayer markerLayer;
	/**
	 * Marker size in map units; the car marker uses twice this value, and both markers are shifted
	 * down by this amount.
	 */
	private static final float MARKER_SIZE = 0.1f;
	private static final String MAPQUEST_KEY = "YOUR_MAPQUEST_KEY";
	/**
	 * The latest fix in WGS84 degrees. It is used as the route start and as the FOCUS target, and
	 * it stays 0.0 before any fix arrives.
	 */
	private double currentLat;
	private double currentLon;
	static final int notificationID = 1988;
	/**
	 * Shows the parked car; it stays hidden until a parking broadcast carries a valid position.
	 */
	private Marker carMarker;
	private double oldLongitude;
	private double oldLatitude;
	private MyLocationMapEventListener mapListener;
	private MyMapRenderer mapRenderListener;
	private float scrollSpeed = 100.0f;
	private float scrollSpeedStep = scrollSpeed / 16;

	private Location oldLocation = null;

	/**
	 * True while the map follows and rotates with the user's position; SCROLL clears it and FOCUS
	 * sets it again.
	 */
	private boolean focusPosition = true;

	public OverlayService() {
	}


	private void setScrollSpeedFromZoom(float zoom) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Loaded here because initGps and the location listener read preferences later on.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// A null intent means the system restarted the service, so the host package is taken from
		// preferences, with this app's own package as the default.
		if (intent != null) {
			hostAppPackageName = intent.getStringExtra("hostAppPackageName");
		} else {
			hostAppPackageName = prefs.getString("gpsmap2.hostAppPackageName", getPackageName());
		}

		boolean anagogActive = prefs.getBoolean(getApplicationContext().getString(R.string.preference_key_anagogactive), true);
		// The mobility service is addressed by class name inside this app's package, so it only
		// starts if that class is declared here.
		if (anagogActive) {
			anagogIntent = new Intent();
			anagogIntent.setAction("anagog.pd.service.MobilityService");
			anagogIntent.setClassName(getPackageName(), "anagog.pd.service.MobilityService");
			startService(anagogIntent);
		}

		// Components are attached only once, so a repeated start reuses the renderers of the first
		// start.
		if (mapView.getComponents() == null) {
			Components components = new Components();
			mapView.setComponents(components);
		}

		// Rendered frames are handed to MyMapRenderer together with the host package, because the
		// map window itself is never shown on screen.
		mapRenderListener = new MyMapRenderer(this, hostAppPackageName);
		mapView.getComponents().mapRenderers.getMapRenderer().captureRendering(mapRenderListener);

		String offlineMapFilePath = prefs.getString("OfflineMapFile", "");

		RasterLayer mapLayer;
		// A missing or unreadable offline map falls back to the online map.
		if (offlineMapFilePath.isEmpty() || !new File(offlineMapFilePath).canRead()) {
			RasterDataSource dataSource = new HTTPRasterDataSource(new EPSG3857(), 0, 20,
					"http://otile1.mqcdn.com/tiles/1.0.0/osm/{zoom}/{x}/{y}.png");
			// The online layer always has id 11.
			mapLayer = new RasterLayer(dataSource, 11);
		} else {
			MBTilesRasterDataSource dataSource = null;
			try {
				dataSource = new MBTilesRasterDataSource(new EPSG3857(), 0, 19, offlineMapFilePath, false, this);
			} catch (IOException e) {
				e.printStackTrace();
			}
			File mapFile = new File(offlineMapFilePath);
			// The layer id comes from the file path's hash, so each offline file gets its own id
			// rather than the fixed 11.
			mapLayer = new RasterLayer(dataSource, mapFile.hashCode());
		}

		// A repeated start replaces the layers of the previous one.
		mapView.getLayers().setLayers(new ArrayList<Layer>());
		// The base layer must be set before initGps, showRouteFile and showRoute run, because they
		// read its projection.
		mapView.getLayers().setBaseLayer(mapLayer);

		mapListener = new MyLocationMapEventListener(this, mapView, hostAppPackageName);
		mapView.getOptions().setMapListener(mapListener);

		// Default zoom 15, and optional 30-degree tilt, are reapplied on every start.
		mapView.setZoom(15);

		boolean defaultTilt = prefs.getBoolean(getApplicationContext().getString(R.string.preference_key_maptilt), false);
		if (defaultTilt) {
			mapView.setTilt(30);
		}

		// marker layer
		Bitmap posMarkerImg = UnscaledBitmapLoader.decodeResource(getResources(), R.drawable.arrow2);

		StyleSet<MarkerStyle> startMarkerStyleSet = new StyleSet<MarkerStyle>(MarkerStyle
				.builder().setBitmap(posMarkerImg).setSize(MARKER_SIZE).setOffset2DY(-MARKER_SIZE).build());
		// The label is only shown if the marker is picked; the position starts at the origin and
		// is replaced on each fix.
		posMarker = new Marker(new MapPos(0, 0), new DefaultLabel("Pos"), startMarkerStyleSet, null);
		markerLayer = new MarkerLayer(new EPSG3857());
		mapView.getLayers().addLayer(markerLayer);
		markerLayer.add(posMarker);

		// car position marker
		Bitmap carMarkerImg = UnscaledBitmapLoader.decodeResource(getResources(), R.drawable.car);

		StyleSet<MarkerStyle> carMarkerStyleSet = new StyleSet<MarkerStyle>(MarkerStyle
				.builder().setBitmap(carMarkerImg).setSize(MARKER_SIZE * 2).setOffset2DY(-MARKER_SIZE).build());
		carMarker = new Marker(new MapPos(0, 0), new DefaultLabel("Car"), carMarkerStyleSet, null);
		markerLayer.add(carMarker);
		// Hidden until the parking broadcast sets a valid position.
		carMarker.setVisible(false);

		routeLayer = new GeometryLayer(new EPSG3857());
		mapView.getLayers().addLayer(routeLayer);

		mapView.getOptions().setPreloading(true);
		mapView.getOptions().setSeamlessHorizontalPan(false);
		mapView.getOptions().setTileFading(false);
		// Kinetic panning and click zoom are turned off so the map moves only through the
		// broadcast commands.
		mapView.getOptions().setKineticPanning(false);
		mapView.getOptions().setDoubleClickZoomIn(false);
		mapView.getOptions().setDualClickZoomOut(false);

		// 40 MB becomes 41,943,040 bytes of texture cache; the compressed cache gets 8 MB.
		mapView.getOptions().setTextureMemoryCacheSize(40 * 1024 * 1024);
		mapView.getOptions().setCompressedMemoryCacheSize(8 * 1024 * 1024);

		mapView.getOptions().setPersistentCachePath(this.getDatabasePath("mapcache").getPath());
		// The preference is in megabytes and defaults to 50, so the persistent cache gets
		// 52,428,800 bytes.
		int cachesize = prefs.getInt(getApplicationContext().getString(R.string.preference_key_cachesize), 50);
		mapView.getOptions().setPersistentCacheSize(cachesize * 1024 * 1024);

		mapView.getOptions().setClearColor(Color.BLACK);

		// Mapping starts before the location listener is registered, so the first fix lands on a
		// running map.
		mapView.startMapping();

		// register location listener
		MyLocationCircle locationCircle = new MyLocationCircle();
		// The same circle goes to the map listener and to the location listener, so both work on
		// one object.
		mapListener.setLocationCircle(locationCircle);
		initGps(locationCircle);

		// Always show latest selected route by default
		String routeFilePath = prefs.getString("RouteFile", "");
		Log.d("GPX", "LOADING GPX FILE: " + routeFilePath);
		// An empty path means no route file has been chosen yet, so no file layer is added.
		if (!routeFilePath.isEmpty()) {
			Log.d("GPX", "2 LOADING GPX FILE: " + routeFilePath);
			showRouteFile(routeFilePath);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private MapQuestDirections directionsService;

    /**
     * Vector data source for displaying route files.
     */
	private OGRVectorDataSource vectorDataSource;

	/**
	 * Action of the parking broadcast; the receiver reads the car position from its extras.
	 */
	String ANAGOG_PARK = "anagog.pd.service.intent.PARKING_UPDATE";

	/**
	 * Asks the mobility service in this package for a fresh parking update; the receiver handles
	 * the parking broadcast it registered for.
	 */
	private void requestParkingUpdate() {
		Intent i = new Intent();
		i.setAction("anagog.pd.service.GET_PARKING_UPDATE");
		i.setClassName(getPackageName(), "anagog.pd.service.MobilityService");
		startService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is controlled only through start intents and
		// broadcasts.
		return null;
	}

	@Override
	public void onCreate() {

		// The license is registered before any MapView is built; a rejected license is only logged
		// and setup continues.
		if (MapView.registerLicense("YOUR_NUTITEQ_LICENSE_KEY", getApplicationContext())) {
			Log.i("license", "license ok");
		} else {
			Log.e("license", "license not accepted");
		}

		super.onCreate();

		Intent notificationIntent = new Intent(getApplicationContext(),
				MapPreferenceActivity.class);
        // Request code 224 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the
        // preferences screen.
        PendingIntent notificationContentIntent = PendingIntent.getActivity(
                getApplicationContext(), 224, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

		Notification notification = (new Notification.Builder(this))
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("GPS Maps 2")
				.setOngoing(true).setPriority(Notification.PRIORITY_HIGH)
				.setContentIntent(notificationContentIntent)
				.build();

		// Foreground state with an ongoing notification keeps the service running while the watch
		// app uses it.
		startForeground(notificationID, notification);

		//Setup the window that the map is displayed in
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        // The window is sized to the watch control, so captured frames match the watch display.
        int width = MapControlSmartWatch2.getSupportedControlWidth(getApplicationContext());
        int height = MapControlSmartWatch2.getSupportedControlHeight(getApplicationContext());

		RelativeLayout mapWindow = new RelativeLayout(this);
		mapView = new MapView(this);
		mapWindow.addView(mapView, width, height);

		// With top-left gravity the window sits 500 pixels up and left of the origin, and
		// FLAG_LAYOUT_NO_LIMITS lets it stay there past the screen edge.
		int xPos = -500;
		int yPos = -500;
		// TYPE_SYSTEM_ALERT with the not-focusable and not-touchable flags means the window never
		// takes user input.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				width,
				height,
				xPos,
				yPos,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT
		);

		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;		//Treat the top left corner of the active window as the origin when positioning it

		// The RelativeLayout is the view that is added, so onDestroy removes the map view's
		// parent, not the map view itself.
		windowManager.addView(mapWindow, layoutParams);

		//Setup callbacks to respond to interactions with the map
		IntentFilter filter = new IntentFilter();
		filter.addAction("de.belredor.smartwatch2.gpsmap2.REFRESH_SCREEN");
		filter.addAction("de.belredor.smartwatch2.gpsmap2.FINISH");
		filter.addAction("de.belredor.smartwatch2.gpsmap2.ZOOM_IN");
		filter.addAction("de.belredor.smartwatch2.gpsmap2.ZOOM_OUT");
		filter.addAction("de.belredor.smartwatch2.gpsmap2.FOCUS");
		filter.addAction("de.belredor.smartwatch2.gpsmap2.SCROLL");
		filter.addAction("de.belredor.smartwatch2.gpsmap2.ADDRESS");
		filter.addAction("de.belredor.smartwatch2.gpsmap2.ROUTEFILE");

		filter.addAction("de.belredor.smartwatch2.gpsmap2.PARKING_UPDATE");
		filter.addAction(ANAGOG_PARK);

		// Registered once per service instance and unregistered in onDestroy, which keeps the two
		// calls paired.
		registerReceiver(receiver, filter);
	}

	LocationManager locationManager;
	LocationListener locationListener;

    /**
     * Register a location listener in order to modify the position circle and marker.
     */
	protected void initGps(final MyLocationCircle locationCircle) {
		// Requires the base layer to be set, since its projections are captured once here and
		// reused by every fix.
		if (mapView != null) {
			final Projection proj = mapView.getLayers().getBaseLayer().getProjection();
			final RenderProjection renderProj = mapView.getLayers().getBaseLayer().getRenderProjection();

			// A repeated start replaces the listener of the previous one.
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}

			locationListener = new LocationListener() {
				float bearing = 0.0f;

				public void onLocationChanged(Location location) {
					// Null fixes are ignored; each valid fix moves the circle and the position
					// marker and records currentLat and currentLon.
					if (locationCircle != null && location != null) {
						locationCircle.setLocation(proj, renderProj, location);
						locationCircle.setVisible(true);
						if (mapView != null) {
							MapPos mapPos = mapView.getLayers().getBaseLayer().getProjection()
									.fromWgs84(location.getLongitude(), location.getLatitude());
							posMarker.setMapPos(mapPos);
						}

						currentLat = location.getLatitude();
						currentLon = location.getLongitude();

						// On the first fix the old location is the fix itself, so the distance is
						// 0 and no rotation happens yet.
						if (oldLocation == null) {
							oldLocation = location;
						}

						// Bearing changes only after more than 10 metres of movement, which keeps
						// the map from spinning while standing still.
						if (oldLocation.distanceTo(location) > 10) {

							if (location.getLatitude() != oldLocation.getLatitude() ||
									location.getLongitude() != oldLocation.getLongitude()) {

								// bearingTo gives degrees east of north; a bearing of 90 rotates
								// the map to 270 so the direction of travel points up.
								bearing = oldLocation.bearingTo(location);

								boolean mapRotation = prefs.getBoolean(getApplicationContext().getString(R.string.preference_key_maprotation), true);

								// When the map does not rotate, the marker turns instead: bearing
								// 90 with map rotation 0 gives a marker rotation of 0.
								if (mapRotation && focusPosition) {
									mapView.setMapRotation(360 - bearing);
								} else {
									float currentMapRotation = mapView.getMapRotation();
									posMarker.setRotation(bearing - currentMapRotation - 90);
								}

								oldLocation = location;
							}
						}

						// The map recenters only while following is on, so a manual scroll holds
						// its position until FOCUS arrives.
						if (mapView != null && focusPosition) {
							mapView.setFocusPoint(mapView.getLayers().getBaseLayer().getProjection().fromWgs84(location.getLongitude(), location.getLatitude()));
                        }
					}
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
					Log.d("MapService", "GPS onStatusChanged " + provider + " to " + status);
				}

				public void onProviderEnabled(String provider) {
					Log.d("MapService", "GPS onProviderEnabled");
				}

				public void onProviderDisabled(String provider) {
					Log.d("MapService", "GPS onProviderDisabled");
				}
			};

			// Register the listener with the Location Manager to receive location updates
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			// use both network and gps provider
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 100, locationListener);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);

		}
	}

    /**
     * Receive map updates, movement commands for map panning and zooming and route info.
     */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			// The actions are checked one by one without else, and each intent matches at most one
			// of them.
			String action = i.getAction();

			// Triggers a fresh capture, so the current map image is delivered again.
			if (action.equals("de.belredor.smartwatch2.gpsmap2.REFRESH_SCREEN")) {
				mapView.getComponents().mapRenderers.getMapRenderer().captureRendering(mapRenderListener);
			}

			if (action.equals("de.belredor.smartwatch2.gpsmap2.FINISH")) {
				stopSelf();
			}

			// The zoom level is read back after zooming and passed to setScrollSpeedFromZoom.
			if (action.equals("de.belredor.smartwatch2.gpsmap2.ZOOM_IN")) {
				mapView.zoomIn();
				setScrollSpeedFromZoom(mapView.getZoom());
			}
			if (action.equals("de.belredor.smartwatch2.gpsmap2.ZOOM_OUT")) {
				mapView.zoomOut();
				setScrollSpeedFromZoom(mapView.getZoom());
			}
			if (action.equals("de.belredor.smartwatch2.gpsmap2.FOCUS")) {
				// Following resumes and the map centers on the last fix, which is (0,0) before any
				// fix has arrived.
				focusPosition = true;
				mapView.setFocusPoint(mapView.getLayers().getBaseLayer().getProjection().fromWgs84(currentLon, currentLat));
			}
			// A scroll stops following and moves the focus by half a screen: on a 200x100 control,
			// RIGHT focuses on screen point (200,50), 100 pixels right of the centre at (100,50).
			if (action.equals("de.belredor.smartwatch2.gpsmap2.SCROLL")) {
				focusPosition = false;
				int width = MapControlSmartWatch2.getSupportedControlWidth(getApplicationContext());
				int height = MapControlSmartWatch2.getSupportedControlHeight(getApplicationContext());

				// DIRECTION must be present and be RIGHT, LEFT, UP or DOWN; any other value
				// changes nothing but following is still turned off.
				String direction = i.getStringExtra("DIRECTION");

				if (direction.equals("RIGHT")) {
					MapPos newMapPos = mapView.screenToWorld(width, height / 2);
					mapView.setFocusPoint(newMapPos);
				}
				if (direction.equals("LEFT")) {
					MapPos newMapPos = mapView.screenToWorld(0, height / 2);
					mapView.setFocusPoint(newMapPos);
				}
				if (direction.equals("UP")) {
					MapPos newMapPos = mapView.screenToWorld(width / 2, 0);
					mapView.setFocusPoint(newMapPos);
				}
				if (direction.equals("DOWN")) {
					MapPos newMapPos = mapView.screenToWorld(width / 2, height);
					mapView.setFocusPoint(newMapPos);
				}
			}

			if (action.equals("de.belredor.smartwatch2.gpsmap2.ADDRESS")) {
				double latitude  = i.getDoubleExtra("LAT", 0.0);
				double longitude = i.getDoubleExtra("LON", 0.0);
				// A coordinate of exactly 0.0 on either axis counts as missing, so no route is
				// requested.
				if (latitude != 0.0 && longitude != 0.0) {
					showRoute(currentLat, currentLon, latitude, longitude);
				}
			}

			if (action.equals("de.belredor.smartwatch2.gpsmap2.ROUTEFILE")) {
				String filename  = i.getStringExtra("filename");
				// Each ROUTEFILE broadcast adds another layer; earlier file layers stay until the
				// next start clears the layers.
				showRouteFile(filename);
			}

			if (action.equals("de.belredor.smartwatch2.gpsmap2.PARKING_UPDATE")) {
				requestParkingUpdate();
			}

			if (action.equals(ANAGOG_PARK)) {
				Log.i("ANAGOG", "ANAGOG PARKING ACTION RECEIVED");
				Bundle extras = i.getExtras();
				if (extras != null) {
					double lat = extras.getDouble("Lat");
					double lon = extras.getDouble("Long");
					float acc = extras.getFloat("Accuracy");
					long dur = extras.getLong("Duration");
					// A value of -1000 on either axis means there is no car position, so the
					// marker and route are left unchanged.
					if (lat != -1000 && lon != -1000) {
						Log.i("ANAGOG", "ANAGOG PARKING ACTION RECEIVED SUCCESSFULLY");
						MapPos pos = mapView.getLayers().getBaseLayer().getProjection()
								.fromWgs84(lon, lat);
						carMarker.setMapPos(pos);
						carMarker.setVisible(true);
						// The route runs from the last fix to the car, and its result arrives in
						// routeResult.
						showRoute(currentLat, currentLon, lat, lon);
					}
				}
			}
		}
	};

	/**
	 * ROUTING RELATED REGION STARTS
	 */
	@Override
	public void showRoute(double fromLat, double fromLon, double toLat, double toLon) {
		// Preferences are re-read so a changed travel mode applies to the next route; the default
		// is pedestrian.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String transportType = prefs.getString(getApplicationContext().getString(R.string.preference_key_travelmode), "pedestrian");

		Projection proj = mapView.getLayers().getBaseLayer().getProjection();
		// Every route line gets the same brown 0.05-wide style.
		StyleSet<LineStyle> routeLineStyle = new StyleSet<LineStyle>(LineStyle.builder().setWidth(0.05f).setColor(0xFF9D7050).build());

		Map<String, String> options = new HashMap<String, String>();
		options.put("unit", "K"); // K for kilometers, M for miles
		options.put("routeType", transportType); // fastest, pedestrian (bicycle)
		options.put("doReverseGeocode", "false");
		options.put("narrativeType", "none");

		float dpi = getResources().getDisplayMetrics().density;
		LabelStyle labelStyle = LabelStyle.builder().setEdgePadding((int) (12 * dpi))
				.setLinePadding((int) (6 * dpi))
				.setTitleFont(Typeface.create("Arial", Typeface.BOLD), (int) (16 * dpi))
				.setDescriptionFont(Typeface.create("Arial", Typeface.NORMAL), (int) (13 * dpi))
				.build();

		// The request runs asynchronously and this service receives the result as RouteActivity,
		// so a route can only be shown after routeResult runs.
		directionsService = new MapQuestDirections(this,
				new MapPos(fromLon, fromLat),
				new MapPos(toLon, toLat), options, MAPQUEST_KEY, proj, routeLineStyle,
				labelStyle);
		directionsService.route();
	}

	@Override
	public void setStartMarker(MapPos position) {
	}

	@Override
	public void setStopMarker(MapPos position) {
	}

	/**
	 * Loads a vector file through OGR and draws every feature in one blue style from zoom 5 up,
	 * whatever its metadata says.
	 */
	public void showRouteFile(String filename) {
		Projection proj = mapView.getLayers().getBaseLayer().getProjection();
		float dpi = getResources().getDisplayMetrics().density;
        int minZoom=5;
        final int lineColor = 0xFF0000FF;


        try {
			final LabelStyle labelStyle = LabelStyle.builder().setEdgePadding((int) (12 * dpi))
					.setLinePadding((int) (6 * dpi))
					.setTitleFont(Typeface.create("Arial", Typeface.BOLD), (int) (16 * dpi))
					.setDescriptionFont(Typeface.create("Arial", Typeface.NORMAL), (int) (13 * dpi))
					.build();

			final StyleSet<PointStyle> pointStyleSet = new StyleSet<PointStyle>();
            Bitmap pointMarkerImg = UnscaledBitmapLoader.decodeResource(getResources(), R.drawable.point);
            PointStyle pointStyle = PointStyle.builder().setBitmap(pointMarkerImg).setSize(0.05f).setColor(lineColor).setPickingSize(0.2f).build();
            pointStyleSet.setZoomStyle(minZoom, pointStyle);

			final StyleSet<LineStyle> lineStyleSet = new StyleSet<LineStyle>();
            LineStyle lineStyle = LineStyle.builder().setWidth(0.05f).setColor(lineColor).build();
			lineStyleSet.setZoomStyle(minZoom, lineStyle);

			// Polygons get a half-transparent blue fill with the same outline as lines.
			final StyleSet<PolygonStyle> polygonStyleSet = new StyleSet<PolygonStyle>(null);
			PolygonStyle polygonStyle = PolygonStyle.builder().setColor(0x800000FF).setLineStyle(lineStyle).build();
			polygonStyleSet.setZoomStyle(minZoom, polygonStyle);

			vectorDataSource = new OGRVectorDataSource(proj, filename, null) {

				@Override
				protected StyleSet<PolygonStyle> createPolygonStyleSet(Map<String, String> metaData, int variantId) {
					return polygonStyleSet;
				}

				@Override
				protected StyleSet<PointStyle> createPointStyleSet(Map<String, String> metaData, int variantId) {
					return pointStyleSet;
				}

				@Override
				protected StyleSet<LineStyle> createLineStyleSet(Map<String, String> metaData, int variantId) {
					return lineStyleSet;
				}

				// Each feature's label lists all of its metadata, one "key: value" line per entry,
				// so a name field gives "name: Track".
				@Override
				protected Label createLabel(Map<String, String> metaData) {
					StringBuffer userDataTxt = new StringBuffer();
					for (Map.Entry<String, String> entry : metaData.entrySet()) {
						final String str = entry.getKey() + ": " + entry.getValue() + "\n";
						userDataTxt.append(str);
					}
					Label popUpLabel = new DefaultLabel("Data:", userDataTxt.toString(), labelStyle);
					return popUpLabel;
				}
			};
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

		GeometryLayer ogrLayer = new GeometryLayer(vectorDataSource);
		mapView.getLayers().addLayer(ogrLayer);
	}

	@Override
	public void routeResult(Route route) {
		// 0 means the route was calculated successfully
		if (route.getRouteResult() == 0) {
            // Clearing first keeps only one route line on the layer at a time.
            routeLayer.clear();
			routeLayer.add(route.getRouteLine());

            // Requests a redraw so the new line shows even when the map has not moved.
            mapView.requestRender();
		}
	}

	@Override
	public void onDestroy() {
		// Location updates stop first, so no fix can reach the map view after it is cleared below.
		locationManager.removeUpdates(locationListener);
		locationListener = null;
		locationManager = null;
		unregisterReceiver(receiver);
		mapView.getOptions().setMapListener(null);
		mapView.stopMapping();
        mapView.setVisibility(View.INVISIBLE);
		// Removes the window added in onCreate; mapView's parent is the layout that was given to
		// the window manager.
		windowManager.removeView((View) mapView.getParent());
		mapView = null;
		windowManager = null;
		// Passing true also removes the ongoing notification.
		stopForeground(true);
		super.onDestroy();
	}
}
