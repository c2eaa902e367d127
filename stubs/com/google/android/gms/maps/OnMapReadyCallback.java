/*
 * Stand-in for Google Maps (play-services-maps), which needs Google Play services: only what the
 * app calls. Called back by SupportMapFragment.getMapAsync once the map is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
