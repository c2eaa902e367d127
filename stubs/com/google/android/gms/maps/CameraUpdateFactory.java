/*
 * Stand-in for Google Maps (play-services-maps): the camera changes the app asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Needs no maps initialization first, unlike the real factory.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(position -> new CameraPosition(latLng, position.zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(position -> new CameraPosition(position.target, zoom));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(position -> cameraPosition);
    }
}
