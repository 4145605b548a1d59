// Stand-in for the parking detection service (it needs the phone's motion sensors, a device): it
// reports the last known location as the parked car and stops on request.
package anagog.pd.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

public class MobilityService extends Service {

    /** The value of Lat and Long when no car is parked. */
    public static final double NO_CAR = -1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("anagog.pd.service.StopMobilityService".equals(action)) {
            stopSelf();
        } else if ("anagog.pd.service.GET_PARKING_UPDATE".equals(action)) {
            Location car = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Intent update = new Intent("anagog.pd.service.intent.PARKING_UPDATE");
            update.putExtra("Lat", car == null ? NO_CAR : car.getLatitude());
            update.putExtra("Long", car == null ? NO_CAR : car.getLongitude());
            update.putExtra("Accuracy", car == null ? 0f : car.getAccuracy());
            update.putExtra("Duration", car == null ? 0L : System.currentTimeMillis() - car.getTime());
            sendBroadcast(update);
        }
        return START_STICKY;
    }
}
