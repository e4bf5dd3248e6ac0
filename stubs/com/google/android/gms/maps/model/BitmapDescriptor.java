/* Stand-in for Google Maps (a renderer): draws nothing, keeps what the app gives it. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
