// Stand-in for Play Services maps at the old API the code calls (not served by any registry): the
// options a SupportMapFragment makes its GoogleMap with.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    private boolean liteMode;
    private boolean mapToolbarEnabled = true;

    public GoogleMapOptions() {
    }

    /**
     * A lite-mode map is a still picture of the map: it has no my-location button.
     */
    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }

    boolean getLiteMode() {
        return liteMode;
    }

    boolean getMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
