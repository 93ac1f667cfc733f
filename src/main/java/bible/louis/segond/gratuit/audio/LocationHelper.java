/*
 * One shared instance owns at most one framework listener at a time. Starting removes any earlier
 * listener, checks that the network provider exists, sends the last known fix at once, then
 * registers for further fixes. Each Location is wrapped in a one-element LocationResult for the
 * caller's listener.
 */
package bible.louis.segond.gratuit.audio;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;

/**
 * Coarse location updates from the network provider, each handed on as a LocationResult. The
 * caller holds ACCESS_COARSE_LOCATION before it starts the updates.
 */
public class LocationHelper {

    public interface LocationListener {
        void onLocationResult(LocationResult result);
    }

    /**
     * requestLocationUpdates treats both values as minimums, so updates come at most once a minute
     * and only after a move of at least 100 metres.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 100;

    private static LocationHelper instance;

    private LocationManager locationManager;
    private android.location.LocationListener updates;

    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void startLocationUpdates(Context context, final LocationListener listener) {
        // Removing the earlier listener first keeps a second start from leaving two registrations
        // that both deliver fixes.
        stopLocationUpdates();
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Without the network provider nothing is delivered and no error is raised; the listener
        // simply never hears back.
        if (locationManager == null || !locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            return;
        }

        // The last known location is delivered at once, the updates follow
        Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            listener.onLocationResult(LocationResult.create(Collections.singletonList(last)));
        }

        updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        // Fixes arrive on the main looper, so the listener runs on the UI thread whichever thread
        // called start.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M,
                updates, Looper.getMainLooper());
    }

    public void stopLocationUpdates() {
        if (locationManager != null && updates != null) {
            locationManager.removeUpdates(updates);
        }
        // The field is cleared even when nothing was registered, so a repeated stop does nothing.
        updates = null;
    }
}
