// Stand-in for Play Services location at the old API the code calls (not served by any registry):
// the fused location provider, answering with the newest last known location of the device's
// providers (android.location.LocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * The client must be connected with LocationServices.API. Null when no provider has a
     * location.
     */
    public Location getLastLocation(GoogleApiClient client) {
        Context context = client.zza(LocationServices.CLIENT_KEY).getContext();
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
