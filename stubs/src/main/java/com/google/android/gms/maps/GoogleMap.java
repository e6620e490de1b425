// Stand-in for Play Services maps at the old API the code calls (not served by any registry): the
// map of a SupportMapFragment, drawn as a plain view. It keeps its camera position and listeners;
// a tap on the view is a map click at the point under the finger, and with my-location on it
// reports the device's last known location (android.location.LocationManager).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Camera moves are applied at once to a stored position, with zoom clamped to 2–21, and then
 * reported to the camera-change listener. Taps become map clicks through a Projection of that
 * position.
 */
public final class GoogleMap {

    private static final float MIN_ZOOM = 2.0F;
    private static final float MAX_ZOOM = 21.0F;

    private final Context context;
    private final FrameLayout view;
    private final Button myLocationButton;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings;
    private final boolean liteMode;

    private CameraPosition cameraPosition;
    private boolean myLocationEnabled;

    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    GoogleMap(Context context, GoogleMapOptions options) {
        this.context = context;
        this.uiSettings = new UiSettings(this, options);
        this.liteMode = options.getLiteMode();
        this.cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0.0D, 0.0D), MIN_ZOOM);

        view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDA));
        view.setOnTouchListener(new TapListener(ViewConfiguration.get(context).getScaledTouchSlop()));

        myLocationButton = new Button(context);
        myLocationButton.setText("\u25CE");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyLocationButtonClicked();
            }
        });
        view.addView(myLocationButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    View getView() {
        return view;
    }

    public void moveCamera(CameraUpdate update) {
        setCameraPosition(update.applyTo(cameraPosition));
    }

    /**
     * The move takes no time here, so the callback hears onFinish as soon as the camera is there.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // This runs on the caller's thread before animateCamera returns, and onCancel is never
            // called. The library calls onFinish later, once the animation ends.
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * For the camera position and view size of this moment.
     */
    public Projection getProjection() {
        return new Projection(cameraPosition, view.getWidth(), view.getHeight(),
                context.getResources().getDisplayMetrics().density);
    }

    /**
     * The library throws SecurityException here when the app holds no location permission, but
     * this stub checks none. It also reports the location once, not again as the device moves.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateMyLocationButton();
        if (enabled) {
            postMyLocation();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
        if (myLocationEnabled) {
            postMyLocation();
        }
    }

    /**
     * The callback gets a picture of the map view, on the main thread.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The picture shows only this plain view, not a drawn map as in the library.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                        Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    void updateMyLocationButton() {
        myLocationButton.setVisibility(myLocationEnabled && !liteMode && uiSettings.isMyLocationButtonEnabled()
                ? View.VISIBLE : View.GONE);
    }

    private void setCameraPosition(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        cameraPosition = CameraPosition.fromLatLngZoom(position.target, zoom);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    /**
     * A listener that answers true has handled the click; otherwise the camera goes to the device.
     */
    private void onMyLocationButtonClicked() {
        if (onMyLocationButtonClickListener != null
                && onMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        Location location = lastKnownLocation();
        if (location != null) {
            animateCamera(CameraUpdateFactory.newLatLng(
                    new LatLng(location.getLatitude(), location.getLongitude())), 0, null);
        }
    }

    /**
     * Reported on the main thread, after the caller has finished setting the map up.
     */
    private void postMyLocation() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Location location = lastKnownLocation();
                if (myLocationEnabled && location != null && onMyLocationChangeListener != null) {
                    onMyLocationChangeListener.onMyLocationChange(location);
                }
            }
        });
    }

    /**
     * The newest last known location of all the device's providers, or null.
     */
    private Location lastKnownLocation() {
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

    /**
     * A press and release that stays within the touch slop is a click on the point under it.
     */
    private class TapListener implements View.OnTouchListener {
        private final int touchSlop;
        private float downX;
        private float downY;

        TapListener(int touchSlop) {
            this.touchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getX() - downX) <= touchSlop
                            && Math.abs(event.getY() - downY) <= touchSlop
                            && onMapClickListener != null) {
                        onMapClickListener.onMapClick(
                                getProjection().fromScreenLocation(event.getX(), event.getY()));
                    }
                    return true;
                default:
                    return true;
            }
        }
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
