// Stand-in for Play Services places at the old API the code calls (not served by any registry):
// the type of the filter argument of GeoDataApi.getAutocompletePredictions; the code passes null.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
