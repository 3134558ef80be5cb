package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestProviderShadowLocationManager.class)
public class MockLocationManagerTest {

    private Context context;
    private LocationManager locationManager;
    private MockLocationManager mockManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mockManager = new MockLocationManager();
        mockManager.init(context);
    }

    @Test
    public void refusedWhenTheAppIsNotTheMockLocationApp() {
        TestProviderShadowLocationManager.allowMockLocation(false);

        assertFalse(mockManager.enableTestProviders(context));
        assertFalse(mockManager.isMocking());
    }

    @Test
    public void mocksThePointUntilStopped() {
        TestProviderShadowLocationManager.allowMockLocation(true);
        TestProviderShadowLocationManager shadow = Shadow.extract(locationManager);

        assertTrue(mockManager.enableTestProviders(context));
        assertFalse(mockManager.isMocking());
        mockManager.startMocking(30.2436, 120.1824);

        assertTrue(mockManager.isMocking());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            assertTrue(shadow.isTestProvider(provider));
            assertTrue(locationManager.isProviderEnabled(provider));
            Location location = locationManager.getLastKnownLocation(provider);
            assertEquals(30.2436, location.getLatitude(), 0);
            assertEquals(120.1824, location.getLongitude(), 0);
        }

        mockManager.stopMocking();

        assertFalse(mockManager.isMocking());
        assertFalse(shadow.isTestProvider(LocationManager.GPS_PROVIDER));
        assertNull(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    @Test
    public void startsAgainAfterStopping() {
        TestProviderShadowLocationManager.allowMockLocation(true);
        assertTrue(mockManager.enableTestProviders(context));
        mockManager.startMocking(39.9, 116.4);
        mockManager.stopMocking();

        assertTrue(mockManager.enableTestProviders(context));
        mockManager.startMocking(31.24, 121.49);

        assertTrue(mockManager.isMocking());
        assertEquals(31.24, locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude(), 0);
    }
}
