// Stand-in for Play Services places at the old API the code calls (not served by any registry): one
// place of the list in places.tsv.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    final String id;
    final String name;
    final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * A place here does not depend on its buffer, so it is its own lasting copy.
     */
    public Place freeze() {
        return this;
    }

    String getFullText() {
        return name + ", " + address;
    }
}
