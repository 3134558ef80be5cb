/*
 * Tracks test provider names on top of the inherited location shadow. Every overridden call first
 * asks AppOpsManager for the MOCK_LOCATION mode of this app's uid and package. Every call except
 * add then requires that the name was previously added. Enabling and location updates are
 * delegated to the inherited setProviderEnabled and simulateLocation. Tests must call
 * allowMockLocation(true) before adding a provider, or each call throws SecurityException.
 */
package app.location;

import android.app.AppOpsManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric's ShadowLocationManager has no test providers: this shadow adds them as Android does.
 * Adding, enabling, setting and removing a test provider needs the app op MOCK_LOCATION (the app is
 * the selected mock location app), else SecurityException. A test provider's location becomes the
 * provider's last known location and reaches its listeners; removing it forgets that location.
 */
@Implements(LocationManager.class)
public class TestProviderShadowLocationManager extends ShadowLocationManager {

    /**
     * Holds the names added and not yet removed. Adding the same name twice leaves a single entry.
     */
    private final Set<String> testProviders = new HashSet<String>();

    /**
     * Lets (or forbids) the app mock locations, as the developer option "select mock location app"
     * does.
     */
    public static void allowMockLocation(boolean allowed) {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the mode through the AppOpsManager shadow. checkMockAllowed refuses any mode other
        // than MODE_ALLOWED.
        org.robolectric.Shadows.shadowOf(appOps).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(),
                context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Lets tests ask whether a name is currently registered as a test provider.
     */
    public boolean isTestProvider(String provider) {
        return testProviders.contains(provider);
    }

    private void checkMockAllowed() {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // unsafeCheckOpNoThrow returns the mode instead of throwing, so the refusal message comes
        // from this method.
        if (appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(),
                context.getPackageName()) != AppOpsManager.MODE_ALLOWED) {
            throw new SecurityException(context.getPackageName() + " is not the selected mock location app");
        }
    }

    /**
     * Throws for names that were never added or have already been removed.
     */
    private void checkTestProvider(String provider) {
        if (!testProviders.contains(provider)) {
            throw new IllegalArgumentException("Provider \"" + provider + "\" unknown");
        }
    }

    @Implementation
    protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite,
                                   boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude,
                                   boolean supportsSpeed, boolean supportsBearing, int powerRequirement,
                                   int accuracy) {
        // The capability arguments are ignored and only the name is recorded. The permission is
        // checked first, so a refused call records nothing.
        checkMockAllowed();
        testProviders.add(provider);
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        checkMockAllowed();
        checkTestProvider(provider);
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        checkMockAllowed();
        checkTestProvider(provider);
        // The check runs before simulateLocation, so an incomplete fix never becomes the last
        // known location.
        if (!location.isComplete()) {
            throw new IllegalArgumentException("incomplete location object, missing timestamp or accuracy?");
        }
        simulateLocation(provider, location);
    }

    @Implementation
    protected void removeTestProvider(String provider) {
        checkMockAllowed();
        checkTestProvider(provider);
        testProviders.remove(provider);
        // Clearing the stored location means a later last-known-location lookup for this name
        // gives null.
        setLastKnownLocation(provider, null);
    }
}
