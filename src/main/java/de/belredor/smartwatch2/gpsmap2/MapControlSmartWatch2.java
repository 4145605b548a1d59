package de.belredor.smartwatch2.gpsmap2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensorType;

import java.util.List;

/**
 * Map control extension for the SmartWatch 2.
 */
public class MapControlSmartWatch2 extends ControlExtension {

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;

    public static final String ACTION_SEND_MAP = "de.belredor.smartwatch2.gpsmap2.SEND_MAP";
    public static final String EXTRA_HOST_APP_PACKAGE = "de.belredor.smartwatch2.gpsmap2.HOST_APP_PACKAGE";

    // whether the options menu is currently shown
    private static boolean menuIsOpen = false;

    /**
     * zoomMap treats any value other than ZOOM_MAP_IN as zoom out.
     */
    private static final int ZOOM_MAP_OUT = 0;
    private static final int ZOOM_MAP_IN = 1;

    /**
     * These must match the menuItemId values that initializeMenus stores in mMenuItemsText.
     */
    private static final int MENU_ITEM_0 = 0;
    private static final int MENU_ITEM_1 = 1;
    private static final int MENU_ITEM_2 = 2;

    private Context globalContext;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Also the refresh interval in milliseconds used when no refresh-rate preference is stored.
     */
    private static final int SENSOR_REFRESH_RATE = 500;
    private static final int SENSOR_SWITCH_RATE = 2000;
    private final int width;
    private final int height;
    /**
     * How long a zoom control shows its selected image before SelectToggler restores the normal
     * one.
     */
    private static final int SELECT_TOGGLER_MS = 2000;
    private static final int ANIMATION_DELTA_MS = 500;

    private String mHostAppPackageName;

    Intent overlayIntent;




    /**
     * The animation refresh rate in milliseconds
     */
    private int refreshRate = SENSOR_REFRESH_RATE;

    /**
     * The UI handler.
     */
    private Handler mHandler;

    /**
     * A bolean flag that indicate if the animation is running.
     */
    private boolean mIsShowingAnimation = false;

    /**
     * A bolean flag that indicate if this extension is visible.
     */
    private boolean mIsVisible = false;

    /**
     * The running map refresh animation.
     */
    private Animation mAnimation = null;

    /**
     * Menu items, instatiated in the constructor
     */
    Bundle[] mMenuItemsText = new Bundle[3];

    /**
     * The control layout
     */
    private ControlViewGroup mLayout = null;

    /**
     * The accessory magnetometer sensor.
     */
    private AccessorySensor mMagnetometer = null;

    /**
     * The accessory accelerometer sensor.
     */
    private AccessorySensor mAccelerometer = null;

    /**
     * The accessory sensor
     */
    private AccessorySensorType mCurrentSensorType = null;

    /**
     * Handler for switching between accelerometer and magnetometer
     */
    private Handler mSensorSwitchHandler;

    /**
     * Status message shown on the watch
     */
    private String statusMessage = "";

    /**
     * Currently rendered roll value
     */
    private float sensorRoll = 0;

    /*
     * Creates a new map extension for the specified host application.
     * 
     * @param hostAppPackageName Package name of host application.
     *
     * @param context The context.
     *
     * @param handler The handler to use
     */
    public MapControlSmartWatch2(final String hostAppPackageName, final Context context,
                                 final Handler handler) {
        super(context, hostAppPackageName);
        // Checked first, because the click listeners and the refresh loop post through this
        // handler.
        if (handler == null) {
            throw new IllegalArgumentException("handler == null");
        }
        mHandler = handler;
        // mLayout must exist before onObjectClick routes clicks into it. The menus read strings
        // through mContext, which the super constructor has set.
        setupClickables(context);
        initializeMenus();
        this.width = getSupportedControlWidth(context);
        this.height = getSupportedControlHeight(context);

        this.globalContext = context;
        this.mHostAppPackageName = hostAppPackageName;

        // get our shared prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = prefs.edit();
        //save the hostAppPackageName for other components of the app
        this.editor.putString("gpsmap2.hostAppPackageName", this.mHostAppPackageName);
        // commit() writes synchronously, so the package name is stored before the constructor
        // returns.
        this.editor.commit();





    }

    /**
     * Builds the three option menu entries. Slot 1 always holds a Bundle but gets an id and text
     * only when the find-car preference is on (default true); otherwise it stays empty.
     */
    private void initializeMenus() {

        // get our shared prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        //Item Text
        mMenuItemsText[0] = new Bundle();
        mMenuItemsText[0].putInt("menuItemId", MENU_ITEM_0);
        mMenuItemsText[0].putString("menuItemText", mContext.getString(R.string.onscreen_focus));
        mMenuItemsText[1] = new Bundle();
        boolean anagogActive = prefs.getBoolean(mContext.getString(R.string.preference_key_anagogactive),true);
        //Anagog active?
        if (anagogActive) {
            mMenuItemsText[1].putInt("menuItemId", MENU_ITEM_1);
            mMenuItemsText[1].putString("menuItemText", mContext.getString(R.string.onscreen_findcar));
        }
        mMenuItemsText[2] = new Bundle();
        mMenuItemsText[2].putInt("menuItemId", MENU_ITEM_2);
        mMenuItemsText[2].putString("menuItemText", mContext.getString(R.string.onscreen_showroute));

    }

    /**
     * Watch control size in pixels, converted from the dimension resource for this context's
     * display density.
     */
    public static int getSupportedControlWidth(final Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.smart_watch_2_control_width);
    }

    public static int getSupportedControlHeight(final Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.smart_watch_2_control_height);
    }

    @Override
    public void onStart() {
        // do nothing
    }

    @Override
    public void onStop() {
        // do nothing
    }

    @Override
    public void onResume() {
        mIsVisible = true;

        // get our shared prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        //get refresh rate
        this.refreshRate = prefs.getInt(mContext.getString(R.string.preference_key_refreshrate), SENSOR_REFRESH_RATE);

        // The layout must be shown before images or text are sent to its elements.
        showLayout(R.layout.image_control_2, null);
        sendImage(R.id.controlImage, R.drawable.loading);

        // Started on every resume and stopped in onPause, so the overlay service runs only while
        // the control is visible.
        this.activateMapService();

        mIsShowingAnimation = true;

        // A new Animation replaces any stopped one. Calling run() directly refreshes at once;
        // later refreshes are posted every refreshRate ms.
        mAnimation = new Animation();
        mAnimation.mIsStopped = false;
        mAnimation.run();
        setScreenState(1);

    }

    @Override
    public void onPause() {
        mIsVisible = false;
        // mAnimation is null until the first onResume.
        if (mAnimation != null) {
            // This only sets a flag. A run() that is already posted still fires once, but it
            // neither refreshes nor reposts.
            mAnimation.stop();
        }
        this.stopMapService();
    }

    @Override
    public void onDestroy() {
        // Clearing the handler also ends the refresh loop, which checks for null before reposting.
        mHandler = null;
    }



    @Override
    public void onTouch(final ControlTouchEvent event) {
        super.onTouch(event);

        long pressTouchTime = 0;
        float x = 0;
        float y = 0;
        boolean touchStarted = false;

        // touch action 0: press
        if (event.getAction() == 0) {
            //we have touched without swipe (userhas quit last menu),
            // so close menu and refresh map
            if (MapControlSmartWatch2.menuIsOpen) {
                // The flag is cleared before refreshing, because refreshMapImage does nothing
                // while the menu is open.
                MapControlSmartWatch2.menuIsOpen = false;
                this.refreshMapImage();
            }
            if (!touchStarted) {
                x = event.getX();
                y = event.getY();
                pressTouchTime = event.getTimeStamp();
            }
            touchStarted = true;
            //clear status message
            if (!statusMessage.isEmpty()) {
                statusMessage = "";
                sendText(R.id.status_message, statusMessage);
            }
            Log.d("onTouch", "Pressed");

        }
        // touch action 2: release
        if (event.getAction() == 2) {
            x = event.getX();
            y = event.getY();
            Log.d("onTouch", "Released");
        }

    }

    @Override
    public void onObjectClick(final ControlObjectClickEvent event) {
        // Events with layout reference -1 are ignored. All others go to the matching ControlView
        // listener.
        if (event.getLayoutReference() != -1) {
            mLayout.onClick(event.getLayoutReference());
        }
    }

    @Override
    public void onSwipe(final int direction) {
        // After the base handler, codes 0 to 3 map to DOWN, UP, RIGHT and LEFT. Any other code
        // scrolls nothing.
        super.onSwipe(direction);

        // map swipe direction codes to scroll directions
        if (1 == direction) {
            this.scrollMap("UP");
        }
        if (direction == 0) {
            this.scrollMap("DOWN");
        }
        if (2 == direction) {
            this.scrollMap("RIGHT");
        }
        if (3 == direction) {
            this.scrollMap("LEFT");
        }
    }

    private void toggleMenu() {

        this.showMenu(mMenuItemsText);

        // While this shared flag is set, map refreshes are skipped, so the refresh loop does not
        // redraw over the menu.
        MapControlSmartWatch2.menuIsOpen = true;
    }

    /**
     * Find the zoom controls in the layout and set their on click listeners.
     *
     * @param context The context.
     */
    private void setupClickables(final Context context) {
        // The layout is inflated here only to build the ControlViewGroup that resolves click
        // references. It is the same resource that onResume shows.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.image_control_2, null);
        this.mLayout = parseLayout(layout);

        // Zoom out (upper left)
        if (mLayout != null) {
            ControlView upperLeft = mLayout.findViewById(R.id.sample_control_object_zoomout);
            upperLeft.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    zoomMap(ZOOM_MAP_OUT);
                    // The selected image is shown at once and reset after SELECT_TOGGLER_MS (2000
                    // ms).
                    sendImage(R.id.sample_control_object_zoomout, R.drawable.left_top_selected);
                    // Delay the toggle so that the user can see it
                    mHandler.postDelayed(
                            new SelectToggler(R.id.sample_control_object_zoomout,
                                    R.drawable.left_top), SELECT_TOGGLER_MS);
                }
            });

            // Zoom in (upper right)
            ControlView upperRight = mLayout.findViewById(R.id.sample_control_object_zoomin);
            upperRight.setOnClickListener(new ControlView.OnClickListener() {
                @Override
                public void onClick() {
                    zoomMap(ZOOM_MAP_IN);
                    sendImage(R.id.sample_control_object_zoomin, R.drawable.right_top_selected);
                    // Delay the toggle so that the user can see it
                    mHandler.postDelayed(
                            new SelectToggler(R.id.sample_control_object_zoomin,
                                    R.drawable.right_top), SELECT_TOGGLER_MS);
                }
            });

        }
    }

    /**
     * A menu item was selected by the user
     *
     * @param menuItem The selected menu item
     */
    @Override
    public void onMenuItemSelected(final int menuItem) {
        // Items are checked independently. Any other value still schedules the menu clear below.
        if (menuItem == MENU_ITEM_0) { //Focus
            clearDisplay();
            focusMap();
        }
        if (menuItem == MENU_ITEM_1) { //Find car
            Intent intent = new Intent("de.belredor.smartwatch2.gpsmap2.PARKING_UPDATE");
            mContext.sendBroadcast(intent);
            Log.i("ANAGOG", "SEND REQUEST TO ANAGOG SERVICE");
            clearDisplay();
            focusMap();
        }
        if (menuItem == MENU_ITEM_2) { //Navigate to address

            String addressDestination;
            // Both coordinates stay 0.0 unless the platform geocoder returns a result.
            double latitude = 0.0, longitude = 0.0;

            // get our shared prefs
            prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            //Get destination address from preferences
            addressDestination = prefs.getString(mContext.getString(R.string.preference_key_address), "");

            // Create geocoder to geocode provided addresses below
            Geocoder geocoder = new Geocoder(mContext);
            // Any geocoder failure, such as an IOException when there is no network, falls back to
            // the web service lookup.
            try {
                //do we have geocoding
                if (Geocoder.isPresent()) {
                    // Get coordinates of destination for the route calculation
                    List<Address> listDestination = geocoder.getFromLocationName(addressDestination, 1);
                    // Only the first result is used, since at most one was requested.
                    if (listDestination.size() > 0) {

                        latitude = listDestination.get(0).getLatitude();
                        longitude = listDestination.get(0).getLongitude();

                        this.navigateAddress(latitude, longitude);

                    } else {
                        statusMessage = mContext.getString(R.string.error_get_coordinates);
                        sendText(R.id.status_message, statusMessage);
                    }

                    //maybe Geocoding is disabled, so try to use JSON WebService instead
                } else {
                    this.navigateAddressWebService(addressDestination);
                }
            }
            catch (Exception e) {
                //exception (e.g. no coordinates could be found), so try to use JSON WebService instead
                this.navigateAddressWebService(addressDestination);
            }

        }

        //clear the go to options menu
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 1000 ms after any selection, even an unknown one. Resetting the shared
                // flag lets map refreshes resume.
                menuIsOpen = false;
                clearDisplay();
            }
        }, 1000);
    }

    /**
     * The web lookup blocks, so it runs on a new thread. Each call starts its own thread.
     */
    private void navigateAddressWebService(final String address) {
        new Thread() {
            public void run() {
                try {
                    //platform geocoding was not usable,
                    //so lets try to connect to the web and get coordinates
                    //if no connection available -> error

                    GetGeoCoding jsonGeo = new GetGeoCoding();
                    jsonGeo.getCoordinates(address);
                    double latitude = jsonGeo.getLatitude();
                    double longitude = jsonGeo.getLongitude();

                    // A value of exactly 0.0 on either axis counts as not found, including real
                    // points on the equator or the prime meridian.
                    if (latitude != 0.0 && longitude != 0.0) {
                        navigateAddress(latitude, longitude);

                    } else {
                        statusMessage = mContext.getString(R.string.error_no_coordinates);
                        sendText(R.id.status_message, statusMessage);
                    }

                } catch (Exception e) {
                    // Any exception, such as a missing connection, shows the get-coordinates error
                    // instead of the no-coordinates message.
                    statusMessage = mContext.getString(R.string.error_get_coordinates);
                    sendText(R.id.status_message, statusMessage);

                }
            }

        }.start();
    }

    private String getPackageName() {
        return this.mHostAppPackageName;
    }

    private ComponentName startService(Intent intent) {
        return mContext.startService(intent);
    }

    /**
     * The accessory button on the Control is clicked.
     *
     * @param action
     *            The key action.
     * @param keyCode
     *            The code representing the pressed key.
     * @param timeStamp
     *            The time (in milliseconds) when the user originally pressed down to start a
     *            stream of position events.
     */
    @Override
    public void onKey(final int action, final int keyCode, final long timeStamp) {
        Log.d(MapExtensionService.LOG_TAG, "onKey()");

        // key action 1 (release) of key code 8 opens the menu
        if (action == 1 && keyCode == 8) {
            // Every qualifying release opens the menu. The flag is cleared later by a press or
            // after a selection.
            this.toggleMenu();
        }
    }


    /**
     * Returns whether the options menu is currently open.
     *
     * @return true if the menu is open
     */
    public static boolean getMenuStatus() {
        // The flag is static, so it is shared by every control instance in the process.
        return MapControlSmartWatch2.menuIsOpen;
    }

    private void activateMapService() {
        // The intent is kept so that stopMapService stops the same service.
        overlayIntent = new Intent(mContext, OverlayService.class);
        overlayIntent.putExtra("hostAppPackageName", this.mHostAppPackageName);
        mContext.startService(overlayIntent);

    }

    private void stopMapService() {
        // overlayIntent is null until the first onResume.
        if (mContext != null && overlayIntent != null) mContext.stopService(overlayIntent);

    }

    private void refreshMapImage() {
        // No status text or refresh request is sent while the menu is open.
        if (!menuIsOpen) {

            // verify GPS active
            boolean gps = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(
                    LocationManager.GPS_PROVIDER);

            // An enabled GPS does not clear an earlier warning. Only a press clears the status
            // message.
            if (!gps) {
                statusMessage = mContext.getString(R.string.error_gps_inactive);
            }
            sendText(R.id.status_message, statusMessage);

            Intent intent = new Intent("de.belredor.smartwatch2.gpsmap2.REFRESH_SCREEN");
            mContext.sendBroadcast(intent);
        }
    }

    private void zoomMap(int inout) {
        Intent intent;
        if (inout == ZOOM_MAP_IN) {
            intent = new Intent("de.belredor.smartwatch2.gpsmap2.ZOOM_IN");
        } else {
            intent = new Intent("de.belredor.smartwatch2.gpsmap2.ZOOM_OUT");
        }
        mContext.sendBroadcast(intent);
    }

    private void focusMap() {
        Intent intent = new Intent("de.belredor.smartwatch2.gpsmap2.FOCUS");
        mContext.sendBroadcast(intent);
    }

    private void scrollMap(String direction) {
        Intent intent = new Intent("de.belredor.smartwatch2.gpsmap2.SCROLL");
        intent.putExtra("DIRECTION", direction);
        mContext.sendBroadcast(intent);
    }

    private void navigateAddress(double lat, double lon) {
        Intent intent = new Intent("de.belredor.smartwatch2.gpsmap2.ADDRESS");
        intent.putExtra("LAT", lat);
        intent.putExtra("LON", lon);
        mContext.sendBroadcast(intent);
    }

    /**
     * Periodically refreshes the map image.
     */
    private class Animation implements Runnable {
        private boolean mIsStopped = false;

        /**
         * Constructor.
         */
        Animation() {
            // Do nothing.
        }

        @Override
        public void run() {
            // The stopped check comes first, so a post left over after stop() neither refreshes
            // nor reschedules.
            if (!mIsStopped) {
                updateAnimation();
            }
            // refreshRate is read on each repost, so the interval follows the value loaded in the
            // latest onResume.
            if (mHandler != null && !mIsStopped) {
                mHandler.postDelayed(this, refreshRate);
            }
        }

        /**
         * Stop the current animation. The animation can be started again using
         * the run() method.
         */
        public void stop() {
            mIsStopped = true;
        }

        /**
         * Update the images.
         */
        private void updateAnimation() {
            refreshMapImage();
        }
    }

    /**
     * Toggles selection.
     */
    private class SelectToggler implements Runnable {
        /**
         * The layout reference.
         */
        private int mLayoutReference;

        /**
         * The image resource to show.
         */
        private int mResourceId;

        /**
         * Creates a toggler that shows the given image in the given layout element.
         *
         * @param layoutReference
         * @param resourceId
         */
        SelectToggler(final int layoutReference, final int resourceId) {
            mLayoutReference = layoutReference;
            mResourceId = resourceId;
        }

        @Override
        public void run() {
            // Each posted toggler restores its image unconditionally, so two quick clicks schedule
            // two resets.
            sendImage(mLayoutReference, mResourceId);
        }
    }

}
