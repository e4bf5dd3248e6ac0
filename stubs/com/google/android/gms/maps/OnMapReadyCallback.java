/* Stand-in for Google Maps (a renderer): draws nothing, keeps what the app gives it. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
