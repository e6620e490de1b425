// Stand-in for Play Services location at the old API the code calls (not served by any registry):
// the Api to add to a GoogleApiClient and the fused location provider, which reads the device's
// last known location from android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.internal.LocalServiceClient;

public class LocationServices {

    static final Api.zzc<LocalServiceClient> CLIENT_KEY = new Api.zzc<>();

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<>("LocationServices.API", new LocalServiceClient.Builder(), CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
