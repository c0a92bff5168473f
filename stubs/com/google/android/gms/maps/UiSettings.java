// Stand-in for Google Maps' UiSettings: the map's on-screen controls.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    /** Shows or hides the my-location button. */
    public void b(boolean enabled) {
        // Only stored; no my-location button is drawn here.
        myLocationButtonEnabled = enabled;
    }
}
