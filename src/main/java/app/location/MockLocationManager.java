package app.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

/**
 * Mocks the device location through Android's test location providers. Both the GPS and the
 * network provider are replaced, since the map screen asks for fixes from both. The app must be the
 * selected mock location app (developer options), otherwise adding a test provider is refused.
 */
public class MockLocationManager {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * Accuracy in metres given to every mocked fix.
     */
    private static final float ACCURACY = 50f;

    private LocationManager locationManager;

    private boolean mocking;

    public void init(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isMocking() {
        return mocking;
    }

    /**
     * Adds and enables the test providers. Returns false when the app may not add them (it is not
     * the selected mock location app).
     */
    public boolean enableTestProviders(Context context) {
        try {
            for (String provider : PROVIDERS) {
                try {
                    boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
                    locationManager.addTestProvider(provider, !gps, gps, false, false, true, true, true,
                            Criteria.POWER_LOW, gps ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
                } catch (IllegalArgumentException e) {
                    // Already added by an earlier run: it is reused.
                }
                locationManager.setTestProviderEnabled(provider, true);
            }
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Sets the given wgs84 point on every test provider. enableTestProviders must have returned
     * true.
     */
    public void startMocking(double latitude, double longitude) {
        for (String provider : PROVIDERS) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(ACCURACY);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locationManager.setTestProviderLocation(provider, location);
        }
        mocking = true;
    }

    /**
     * Removes the test providers, so the real ones report again.
     */
    public void stopMocking() {
        for (String provider : PROVIDERS) {
            locationManager.removeTestProvider(provider);
        }
        mocking = false;
    }
}
