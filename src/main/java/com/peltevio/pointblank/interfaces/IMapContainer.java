/*
 * Lets a host expose the SupportMapFragment it holds to callers.
 */
package com.peltevio.pointblank.interfaces;

import com.google.android.gms.maps.SupportMapFragment;

public interface IMapContainer {
	SupportMapFragment getMapFragment();
}
