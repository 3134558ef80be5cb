package com.quatatec.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatatec.location.dto.VLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * The gcj02 -> wgs84 conversion the mocking rests on: MarkerActivity mocks the wgs84 point whose
 * gcj02 offset is the marked map point.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordinateConversionTest {

    private static VLocation wgs84ToGcj02(double lat, double lng) throws Exception {
        Method method = MarkerActivity.class.getDeclaredMethod("wgs84ToGcj02", double.class, double.class);
        method.setAccessible(true);
        return (VLocation) method.invoke(null, lat, lng);
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians(lat1));
        return 6371000 * Math.hypot(dLat, dLng);
    }

    /**
     * Map points in Beijing (the map screen's starting point) and Hangzhou.
     */
    private static final double[][] MAP_POINTS = {{39.9182645956, 116.3970032689}, {30.2436, 120.1824}};

    @Test
    public void convertedPointShiftsBackOntoTheMarkedPoint() throws Exception {
        for (double[] point : MAP_POINTS) {
            VLocation wgs = MarkerActivity.gcj02ToWgs84(point[0], point[1]);
            VLocation back = wgs84ToGcj02(wgs.latitude, wgs.longitude);

            // Within about two metres of the marked point.
            assertEquals(point[0], back.latitude, 2e-5);
            assertEquals(point[1], back.longitude, 2e-5);
        }
    }

    @Test
    public void convertedPointIsTheGcj02OffsetAway() {
        for (double[] point : MAP_POINTS) {
            VLocation wgs = MarkerActivity.gcj02ToWgs84(point[0], point[1]);

            // The gcj02 offset in eastern China is a few hundred metres.
            double shift = metres(point[0], point[1], wgs.latitude, wgs.longitude);
            assertTrue("shift " + shift, shift > 200 && shift < 1000);
        }
    }
}
