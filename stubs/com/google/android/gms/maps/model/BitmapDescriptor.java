/*
 * Stand-in for Google Maps (play-services-maps): a marker's image, a drawable resource (0 for a
 * bitmap).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
