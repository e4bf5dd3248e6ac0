/* Stand-in for Google Maps (a renderer): draws nothing, keeps what the app gives it. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    /**
     * Builds a descriptor with no check, where the real factory throws until Maps has been
     * initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
