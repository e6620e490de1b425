// Stand-in for Play Services maps at the old API the code calls (not served by any registry):
// called with the GoogleMap once a SupportMapFragment has its view.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
