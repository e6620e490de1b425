/*
 * Because mListener is read inside the callback rather than when getMapAsync is called, a listener
 * set after the view exists but before the map is ready still receives the map.
 */
package com.peltevio.pointblank.fragment;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * The Play Services map fragment, telling its listener when its map has been created (once per
 * view, after the view exists).
 */
public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {

    private SupportMapFragmentListener mListener;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public void setListener(SupportMapFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // If no listener is set when the map arrives, the map is not kept, and setting a
                // listener later does not deliver it.
                if (mListener != null) {
                    mListener.onMapCreated(googleMap);
                }
            }
        });
    }

    public interface SupportMapFragmentListener {
        void onMapCreated(GoogleMap googleMap);
    }
}
