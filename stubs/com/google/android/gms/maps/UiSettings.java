/* Stand-in for Google Maps (a renderer): draws nothing, keeps what the app gives it. */
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Ignores the flag, where the real call shows or hides the my-location button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
