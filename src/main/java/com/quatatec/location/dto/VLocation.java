/*
 * Plain coordinate holder. The no-argument constructor leaves all fields zero, and the
 * two-argument one leaves accuracy at zero.
 */
package com.quatatec.location.dto;

/**
 * A point to mock. MarkerActivity stores it as JSON (gson) in the virtualLocation preference, with
 * the map (gcj02) coordinates, and hands its wgs84 conversion to MockLocationManager.
 */
public class VLocation {
    public double latitude;
    public double longitude;
    /**
     * Accuracy in metres.
     */
    public float accuracy;

    /**
     * Lets gson create instances when decoding.
     */
    public VLocation() {
    }

    public VLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
