/*
 * Shows nearby questions in a list and lets the user choose another area. onCreate sets up the
 * list, swipe refresh and NearbyQuestionsAdapter, then asks for location permissions. Either
 * answer refreshes the adapter, and granting also starts a location fetch. The lite-mode map comes
 * from getMapFragment, and onMapReady centres the camera on whatever latLngObs emits, which is
 * either the stored point or a fresh lookup. Tapping the map or the adapter's set-location control
 * opens SetLocationActivity, and the bounds it returns update the adapter, the point and the zoom.
 */
package com.peltevio.pointblank.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.NearbyQuestionsAdapter;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.interfaces.IMapContainer;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.util.LocUtilities;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.decoration.BottomSpaceDec;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NearbyActivity extends AbstractPointBlankActivity implements OnMapReadyCallback, IMapContainer, AbstractPointBlankActivity.PermissionsCallback {

    @Bind(R.id.recyclerView) RecyclerView recyclerView;
    @Bind(R.id.swipeRefreshLayout) SwipeRefreshLayout sRLayout;

    protected NearbyQuestionsAdapter nearbyAdapter;

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private Observable<LatLng> latLngObs;
    private LatLng point;
    /**
     * This zoom is applied to the map and passed to SetLocationActivity. A value of -1 means no
     * zoom, which happens when the picker's result carries none, and the camera then keeps its
     * current zoom.
     */
    private float zoomLevel = 13.0F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new BottomSpaceDec(getResources().getDimensionPixelSize(R.dimen.spacing_normal)));
        // No point is known yet, so this is a location lookup. onActivityResult replaces it once a
        // point has been picked.
        latLngObs = useExistingCoord();

        sRLayout.setColorSchemeResources(Utilities.loadingColors);
        sRLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Data is cleared before the refresh. The adapter's refreshFinished callback stops
                // the spinner.
                nearbyAdapter.emptyDataOnRefresh();
                nearbyAdapter.refreshAdapter();
            }
        });

        nearbyAdapter = new NearbyQuestionsAdapter(this, getSupportFragmentManager(), this,
                new NearbyQuestionsAdapter.SetLocationListener() {
                    @Override
                    public void onSetLocationClicked() {
                        setLocation();
                    }
                });
        nearbyAdapter.setListener(new PgListAdapter.PgListAdapterListener() {
            @Override
            public void refreshFinished() {
                sRLayout.setRefreshing(false);
            }

            @Override
            public void empty() {

            }

            @Override
            public void notEmpty() {

            }
        });
        recyclerView.setAdapter(nearbyAdapter);
        // This runs last because both permission callbacks use nearbyAdapter, which must already
        // exist.
        requestLocationPerms();
    }

    void requestLocationPerms() {
        asyncPermissions(new ArrayList<>(Arrays.asList(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION
        })), this, "nearby_screen");
    }

    @Override
    public void onAllowed() {
        // The location fetch starts before the refresh. In onDenied the refresh still runs, just
        // without the fetch.
        PointBlankApplication.getInstance().fetchLocation();
        nearbyAdapter.refreshAdapter();
    }

    @Override
    public void onDenied() {
        nearbyAdapter.refreshAdapter();
    }

    /**
     * Checks the location permissions again before opening the picker. If they are denied, nothing
     * happens.
     */
    private void setLocation() {
        asyncPermissions(new ArrayList<>(Arrays.asList(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION
        })), new PermissionsCallback() {
            @Override
            public void onAllowed() {
                Intent intent = new Intent(NearbyActivity.this, SetLocationActivity.class);
                // Bounds, and the zoom unless it is -1, are passed only when the adapter has
                // bounds, so the picker can start from the area currently shown.
                if (nearbyAdapter.getBounds() != null) {
                    intent.putExtra("EXTRA_BOUNDS", nearbyAdapter.getBounds());
                    if (zoomLevel != -1.0F) {
                        intent.putExtra("EXTRA_ZOOM_LEVEL", zoomLevel);
                    }
                }
                // SetLocationActivity.REQUEST_CODE must match the request code checked in onActivityResult.
                startActivityForResult(intent, SetLocationActivity.REQUEST_CODE);
            }

            @Override
            public void onDenied() {

            }
        }, "nearby_screen");
    }

    @Override
    public SupportMapFragment getMapFragment() {
        // The fragment is created lazily with the toolbar off and lite mode on, and the same
        // fragment is reused on later calls.
        if(mapFragment == null) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.mapToolbarEnabled(false);
            options.liteMode(true);
            mapFragment = SupportMapFragment.newInstance(options);
        }

        // getMapAsync is requested on every call, so onMapReady can run more than once and
        // subscribe to latLngObs again each time.
        mapFragment.getMapAsync(this);

        return mapFragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                setLocation();
            }
        });
        // Panning is disabled, and a tap on the map opens the location picker instead.
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        // The location is obtained on the io scheduler and the camera is moved on the main thread.
        // Errors are only reported.
        latLngObs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<LatLng>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.report(e);
            }

            @Override
            public void onNext(LatLng latLng) {
                // Storing the point lets useExistingCoord reuse it without another lookup.
                point = latLng;
                moveMapToPoint(latLng);
            }
        });
    }

    private void moveMapToPoint(LatLng latLng) {
        // Does nothing until onMapReady has stored the map.
        if(map != null) {
            if (zoomLevel != -1.0F) {
                // The zoom is applied first, then the camera is centred on the point. When
                // zoomLevel is -1, only the centre changes.
                map.moveCamera((CameraUpdateFactory.zoomTo(zoomLevel)));
            }
            map.moveCamera((CameraUpdateFactory.newLatLng(latLng)));
        }
    }

    public Observable<LatLng> useExistingCoord() {
        // Builds a fresh observable each call, picking between the stored point and a new lookup
        // at the moment it is called.
        return (point != null)
                ? Observable.just(point)
                : LocUtilities.getLatLng();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case SetLocationActivity.REQUEST_CODE:
                // A cancelled or failed pick leaves all state unchanged. data is read only after
                // RESULT_OK.
                if(resultCode != Activity.RESULT_OK) break;
                LatLngBounds bounds = data.getParcelableExtra("EXTRA_BOUNDS");
                if(bounds != null) {
                    // Example: bounds returned with zoom 15 set zoomLevel to 15, hand the new
                    // bounds to the adapter and centre point on them. Without the zoom extra,
                    // zoomLevel becomes -1. The REFRESH_NEARBY preference is also set to true.
                    PrefManager.getInstance().setPref("REFRESH_NEARBY", true);
                    zoomLevel = data.getFloatExtra("EXTRA_ZOOM_LEVEL", -1.0F);
                    nearbyAdapter.updateBounds(bounds);
                    point = bounds.getCenter();
                    // latLngObs now emits the new centre directly. This method does not move the
                    // camera itself. The new point is used when onMapReady next subscribes.
                    latLngObs = useExistingCoord();
                }
                break;

        }
    }


    @Override
    protected String getActionBarTitle() {
        return getString(R.string.nearby);
    }

    @Override
    public String getCurrentScreen() {
        return "NEARBY";
    }

    @OnClick(R.id.ask_fab)
    void onFabClicked() {
        // Opens the compose screen with an empty question model, tagged as coming from the nearby
        // screen.
        AskQuestionParcelableModel question = new AskQuestionParcelableModel();
        startActivity(AskPublicQuestionActivity.getLaunchIntent(this,
                question, AskPublicQuestionActivity.Screen.ASK_COMPOSE_NEARBY));
    }

}
