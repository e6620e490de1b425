/*
 * Lets the user pick a map area, optionally by searching for a place, and returns the visible
 * bounds and zoom to the caller. onCreate wires up the search box and the set-location button and
 * reads the starting bounds and zoom from the intent. onResume calls asyncPermissions for the
 * location permissions, adds the map fragment after a short delay and connects a Places client,
 * which onPause disconnects. When the map arrives, onMapCreated places the camera and setupMap
 * enables the controls, and each camera change refreshes mBounds for the result. Searches run in
 * LoadAutocomplete off the main thread, and picking a suggestion looks up its place and zooms
 * there.
 */
package com.peltevio.pointblank.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.fragment.SupportMapFragment;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.OnSizeChangeFrameLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class SetLocationActivity extends AbstractPointBlankActivity
        implements AdapterView.OnItemClickListener, AbstractPointBlankActivity.PermissionsCallback,
            SupportMapFragment.SupportMapFragmentListener, GoogleApiClient.OnConnectionFailedListener,
            GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationButtonClickListener,
            GoogleMap.OnMyLocationChangeListener {

    private static final String TAG = "MapFragment";
    /**
     * Milliseconds passed to animateCamera for both recentering and search moves.
     */
    private static final int CAMERA_ANIMATION_DURATION = 300;

    /**
     * The same keys are read from the incoming intent in onCreate and written to the result intent
     * by the set-location button.
     */
    public static final String EXTRA_BOUNDS = "EXTRA_BOUNDS";
    public static final String EXTRA_ZOOM_LEVEL = "EXTRA_ZOOM_LEVEL";
    public static final int REQUEST_CODE = 4311;

    @Bind(R.id.map_container) OnSizeChangeFrameLayout mContainer;
    @Bind(R.id.setLocationButton) View mSetLocationButton;
    @Bind(R.id.autocompleteSuggestions) AutoCompleteTextView mSuggestions;
    @Bind(R.id.clearSuggestions) View mClearSuggestions;
    @Bind(R.id.suggestionProgress) ProgressBar mSuggestionProgress;
    @Bind(R.id.searchLayout) View mSearchLayout;
    @Bind(R.id.searchBar) View mSearchBar;

    /**
     * Last visible region recorded by updateBounds, or the bounds passed in. It is null when none
     * were passed and no camera change has happened yet, or right after the my-location button
     * resets it.
     */
    private LatLngBounds mBounds;
    /**
     * Comes from the centre of the passed bounds, else from the stored LOCATION_LAT/LOCATION_LONG
     * prefs, else from the first location fix. Once it is set, later location updates no longer
     * move the camera.
     */
    private LatLng mInitialLatLng;
    /**
     * Used by onMapCreated only when mInitialLatLng is already known. Without EXTRA_ZOOM_LEVEL it
     * defaults to the experiment's max zoom level.
     */
    private float mInitialZoomLevel;

    private GoogleMap map;
    protected GoogleApiClient mGoogleApiClient;

    private SupportMapFragment mMapFragment;
    /**
     * Gates snapshotMap so the map image is captured once, until the set-location button sets the
     * flag again.
     */
    private boolean snapshotNeeded = true;
    /**
     * Maps suggestion display text to place id for the last successful search, in prediction
     * order. If two predictions share a text, the entry keeps its first position but holds the
     * later place id.
     */
    private LinkedHashMap<String, String> mPlaceSuggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        // Must run after setContentView so the views exist, and before the listeners below use the
        // bound fields.
        ButterKnife.bind(this);

        mClearSuggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text counts as a shrinking edit, so the text watcher below also
                // drops the old suggestions.
                mSuggestions.setText(null);
            }
        });

        mSuggestions.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence query = mSuggestions.getText();
                    // doInBackground reads params[0] as the query and params[1] as the bounds, so
                    // the order matters. The search is biased to the region the map currently
                    // shows.
                    new LoadAutocomplete().execute(query, map.getProjection().getVisibleRegion().latLngBounds);

                    // The clear button is swapped for a spinner until onPostExecute swaps them
                    // back.
                    mClearSuggestions.setVisibility(View.GONE);
                    mSuggestionProgress.setVisibility(View.VISIBLE);
                    handled = true;
                }
                return handled;
            }
        });

        mSuggestions.addTextChangedListener(new TextWatcher() {
            // Length before each edit, compared against the length after it.
            private int mPreviousLength;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mPreviousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do now
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a deletion discards the old suggestions. Going from 5 characters to 4
                // removes the adapter and closes the dropdown, while typing a sixth character
                // keeps them.
                if (s.length() < mPreviousLength && mSuggestions.getAdapter() != null) {
                    mSuggestions.setAdapter(null);
                    mSuggestions.dismissDropDown();
                }
            }
        });

        mSetLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snapshotNeeded = true;
                AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT,
                        "Nearby Peak Location set");

                Intent i = new Intent();
                // Returns whatever mBounds holds at this moment, which can be null, together with
                // the zoom read from the live camera.
                i.putExtra(EXTRA_BOUNDS, mBounds);
                i.putExtra(EXTRA_ZOOM_LEVEL, map.getCameraPosition().zoom);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        // The zoom falls back to the experiment's max zoom level when the caller passed none.
        mInitialZoomLevel = getIntent().getFloatExtra(EXTRA_ZOOM_LEVEL, ExperimentManager.getInstance().maxZoomLevel());

        if (getIntent().hasExtra(EXTRA_BOUNDS)) {
            mBounds = getIntent().getParcelableExtra(EXTRA_BOUNDS);
            mInitialLatLng = mBounds != null ? mBounds.getCenter() : null; // initial lat / lng set to center of bounds
        } else {
            mBounds = null;
        }
    }

    private void setupMap() {
        // Shows an error toast instead of enabling the map controls when no map is set.
        if (map == null) {
            Utilities.showToastAtTop(this, getString(R.string.an_internal_server_error_occurred),
                    Toast.LENGTH_SHORT);
        } else {
            // The search UI stays hidden until a map exists, and the bar also needs the experiment
            // flag.
            mSearchLayout.setVisibility(View.VISIBLE);
            if (ExperimentManager.getInstance().searchBarEnabled())
                mSearchBar.setVisibility(View.VISIBLE);
            // This runs after onMapCreated has applied its own settings, so these values win. For
            // example, setMyLocationButtonEnabled ends up true even though onMapCreated set it to false.
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setScrollGesturesEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            // Tapping the map recenters on the tapped point without changing the zoom.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    centerOnPoint(point);
                }
            });
        }
    }

    private void showResults(LinkedHashMap<String, String> places) {
        // Stored here so that onItemClick resolves selections against the same map the adapter is
        // built from in the runnable.
        mPlaceSuggestions = places;
        // When called from onPostExecute this is already the UI thread, so runOnUiThread runs the
        // block immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Initialize a new ArrayAdapter
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        SetLocationActivity.this,
                        android.R.layout.simple_dropdown_item_1line,
                        new ArrayList<String>(mPlaceSuggestions.keySet())
                );

                // Attach the adapter to the AutoCompleteTextView
                mSuggestions.setAdapter(adapter);
                // Opens the list at once instead of waiting for more typing. The click listener is
                // attached again on every result.
                mSuggestions.showDropDown();
                mSuggestions.setOnItemClickListener(SetLocationActivity.this);
            }
        });
    }

    /*
    * Adapter view item clicked (autocomplete result)
    * */
    @Override
    public void onItemClick(
            AdapterView<?> adapterView, View view, int position, long id) {

        // Get the data item associated with the specified position in the data set from the drop-down's list
        String selection = (String) mSuggestions.getAdapter().getItem(position);

        // Display texts are map keys, so each selection resolves to exactly one place id.
        String placeId = mPlaceSuggestions.get(selection);

        // The lookup is asynchronous, and the camera moves only in the callback.
        Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId).setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                // On failure the camera stays put, but the buffer is still released below.
                if (places.getStatus().isSuccess()) {
                    // Get the Place object from the buffer.
                    final Place place = places.get(0);
                    // The keyboard is closed before the camera moves so the map is uncovered.
                    hideKeyboard();
                    centerAndZoom(place.getLatLng());
                }
                // Release the PlaceBuffer to prevent a memory leak
                places.release();
            }
        });
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token, and nothing is hidden.
        if (view != null) {
            InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void centerOnPoint(LatLng point) {
        map.animateCamera(CameraUpdateFactory.newLatLng(point), CAMERA_ANIMATION_DURATION, null);
        // Reads the region as the animation starts. onCameraChange records it again once the
        // camera moves.
        updateBounds();
    }

    private void centerAndZoom(LatLng point) {
        map.animateCamera(CameraUpdateFactory.newLatLng(point), CAMERA_ANIMATION_DURATION, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The zoom is applied only after the pan finishes. If the pan is cancelled, for
                // example by a user gesture, the zoom is skipped.
                map.moveCamera(CameraUpdateFactory.zoomTo(ExperimentManager.getInstance().postSearchZoomLevel()));
            }

            @Override
            public void onCancel() {
                // Do nothing
            }
        });
        updateBounds();
    }

    private void snapshotMap() {
        // Runs only when a capture is wanted and the map exists. The capture is posted to the main
        // looper.
        if (snapshotNeeded && map != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            // Crops a strip from the top-left corner, as wide as the fragment view
                            // and map_spacer pixels tall.
                            Bitmap image = Bitmap.createBitmap(bitmap, 0, 0,
                                    mMapFragment.getView().getWidth(),
                                    getResources().getDimensionPixelSize(R.dimen.map_spacer));
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // JPEG at quality 80, Base64-encoded so it can be stored as a string
                            // pref under NEARBY_MAP_BACKGROUND.
                            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                            byte[] b = baos.toByteArray();
                            String encoded = Base64.encodeToString(b, Base64.DEFAULT);
                            PrefManager.getInstance().setPref("NEARBY_MAP_BACKGROUND", encoded);
                        }
                    });
                    // The flag is cleared once the request is made, before the snapshot callback
                    // fires.
                    snapshotNeeded = false;
                }
            });
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Every camera movement, including the programmatic ones here, refreshes mBounds.
        updateBounds();
    }

    public void updateBounds() {
        // update bounds
        mBounds = map.getProjection().getVisibleRegion().latLngBounds;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        ArrayList<String> perms = new ArrayList<>(Arrays.asList(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION));
        // Asks for the location permissions again before the map moves to the user's position.
        asyncPermissions(perms, this, "nearby_screen");
        mBounds = null; // reset bounds
        // Returning false lets the map carry out its own move to the current location.
        return false; // don't consume the default behavior
    }

    @Override
    public void onAllowed() {
        // Once permission is granted, the application is asked to fetch the device location.
        PointBlankApplication.getInstance().fetchLocation();
    }

    @Override
    public void onDenied() {
        // Without location permission this screen closes.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        ArrayList<String> perms = new ArrayList<>(Arrays.asList(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION));
        asyncPermissions(perms, this, "nearby_screen");

        // On the first resume the fragment is created 150 ms later. The isResumed check skips
        // adding it if the activity has left the resumed state by then.
        if (mMapFragment == null) {
            // Delay the creation of the map fragment a little
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isResumed) {
                        mMapFragment = SupportMapFragment.newInstance();
                        mMapFragment.setListener(SetLocationActivity.this);
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.mapContainer, mMapFragment)
                                .commit();
                    }
                }
            }, 150);
        }

        // Skipped on the first resume, because the fragment exists only after the delayed
        // runnable. On later resumes it requests the map if none has been delivered yet.
        if (mMapFragment != null && map == null) {
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap != null) {
                        onMapCreated(googleMap);
                    }
                }
            });
        }

        // A new client is built and connected on every resume, paired with the disconnect in
        // onPause.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            // Only the first fix, when no start point is known yet, moves the camera, using the
            // max zoom level.
            if (mInitialLatLng == null) {
                mInitialLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(mInitialLatLng, ExperimentManager
                        .getInstance().maxZoomLevel()));
            }
        }
    }

    /**
     * AbstractPointBlankActivity override
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.nearby);
    }

    @Override
    public void onPause() {
        // Disconnects the client before the base class pauses.
        mGoogleApiClient.disconnect();
        super.onPause();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The error code is both logged and shown to the user in a toast.
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());

        Toast.makeText(this,
                "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        // Null maps are ignored. Otherwise this stores the map, registers this activity for
        // location-button, camera and location events, and enables the location layer.
        if (googleMap != null) {
            map = googleMap;

            final UiSettings mapSettings = map.getUiSettings();
            mapSettings.setZoomControlsEnabled(false);
            mapSettings.setCompassEnabled(false);
            mapSettings.setMyLocationButtonEnabled(false);

            map.setOnMyLocationButtonClickListener((GoogleMap.OnMyLocationButtonClickListener) this);
            map.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) this);
            map.setMyLocationEnabled(true);
            map.setOnMyLocationChangeListener((GoogleMap.OnMyLocationChangeListener) this);

            // Stored coordinates are strings parsed as doubles, and either one being null skips
            // this source.
            String latStr = PrefManager.getInstance().getPrefString(
                    "LOCATION_LAT", null);
            String longStr = PrefManager.getInstance().getPrefString(
                    "LOCATION_LONG", null);

            // Order of precedence: the centre of the passed bounds at mInitialZoomLevel, then the
            // stored coordinates at max zoom, and otherwise the camera waits for the first
            // location fix.
            if (mInitialLatLng != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(mInitialLatLng, mInitialZoomLevel));
            } else if (latStr != null && longStr != null) {
                mInitialLatLng = new LatLng(Double.parseDouble(latStr), Double.parseDouble(longStr));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(mInitialLatLng, ExperimentManager
                        .getInstance().maxZoomLevel()));

            }
            // Runs after the settings above, so its UI settings take effect last.
            setupMap();
        }
    }

    @Override
    public String getCurrentScreen() {
        return "CHANGE_LOCATION_MAP_VIEW";
    }

    /**
     * Runs the Places autocomplete query off the UI thread and returns display text mapped to
     * place id, or null.
     */
    private class LoadAutocomplete extends AsyncTask<Object, Void, LinkedHashMap<String, String>> {
        @SuppressWarnings("unchecked")
        @Override
        protected LinkedHashMap<String, String> doInBackground(Object... params) {
            return getAutocomplete((CharSequence) params[0], (LatLngBounds) params[1]);
        }

        private LinkedHashMap<String, String> getAutocomplete(CharSequence query, LatLngBounds bounds) {
            LinkedHashMap<String, String> placeResults = null;
            // If the client is not connected, no query is made and null is returned, so no
            // dropdown appears.
            if (mGoogleApiClient.isConnected()) {
                Log.i(TAG, "Starting autocomplete query for: " + query);
                PendingResult<AutocompletePredictionBuffer> results =
                        Places.GeoDataApi
                                .getAutocompletePredictions(mGoogleApiClient, query.toString(),
                                        bounds, null);
                // Blocks this background thread for up to 60 seconds waiting for predictions.
                AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);

                // Confirm that the query completed successfully, otherwise return null
                final com.google.android.gms.common.api.Status status = autocompletePredictions.getStatus();
                // Status code 9001 sends an analytics event. The success check below still decides
                // the result.
                if (status.getStatusCode() == 9001) {
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT,
                            "Autocomplete usage limit exceeded received");
                }
                // A failed status releases the buffer and returns null.
                if (!status.isSuccess()) {
                    Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                    autocompletePredictions.release();
                    return null;
                } else {
                    Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                    placeResults = new LinkedHashMap<String, String>();
                    while(iterator.hasNext()) {
                        AutocompletePrediction prediction = iterator.next();
                        // Keyed by the full prediction text so the dropdown shows it and
                        // onItemClick can map it back to the place id.
                        placeResults.put(prediction.getFullText(null).toString(), prediction.getPlaceId());
                    }
                    // Buffer release
                    autocompletePredictions.release();
                }
            } else {
                Log.e(TAG, "Google API client is not connected for autocomplete query.");
            }
            return placeResults;
        }

        @Override
        protected void onPostExecute(LinkedHashMap<String, String> placeResults) {
            // Restores the clear button whether or not the search produced results.
            mClearSuggestions.setVisibility(View.VISIBLE);
            mSuggestionProgress.setVisibility(View.GONE);

            if (placeResults != null) {
                showResults(placeResults);
            }
        }
    }
}
