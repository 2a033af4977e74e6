// Stand-in for Google Maps' BitmapDescriptor: a default marker icon of one hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    // Test hook (the library has no such getter): the marker's hue in degrees.
    public float getHue() {
        return hue;
    }
}
