package com.peltevio.pointblank.interfaces;

import com.google.android.gms.maps.i;

/**
 * Contract for hosts that return the object from getMapFragment.
 */
public interface IMapContainer {
	i getMapFragment();
}
