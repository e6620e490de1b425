// Stand-in for Play Services places at the old API the code calls (not served by any registry):
// the Api to add to a GoogleApiClient and the GeoDataApi that answers from a small list of places.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.internal.LocalServiceClient;

public class Places {

    static final Api.zzc<LocalServiceClient> CLIENT_KEY = new Api.zzc<>();

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API =
            new Api<>("Places.GEO_DATA_API", new LocalServiceClient.Builder(), CLIENT_KEY);

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
