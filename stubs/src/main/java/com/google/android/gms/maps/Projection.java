// Stand-in for Play Services maps at the old API the code calls (not served by any registry): maps
// between the map view's pixels and the earth for one camera position (Web Mercator, 256 dp tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double TILE_SIZE_DP = 256.0D;

    private final CameraPosition camera;
    private final int widthPx;
    private final int heightPx;
    private final float density;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        this.camera = camera;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.density = density;
    }

    /**
     * A view that is not laid out yet shows just the camera target.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(0, heightPx);
        LatLng northeast = fromScreenLocation(widthPx, 0);
        if (widthPx / density >= worldSize()) {
            // The whole width of the earth is in view.
            southwest = new LatLng(southwest.latitude, -180.0D);
            northeast = new LatLng(northeast.latitude, 180.0D - 1e-9D);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /**
     * The point under the given pixel of the map view.
     */
    LatLng fromScreenLocation(float x, float y) {
        double worldSize = worldSize();
        double worldX = longitudeToX(camera.target.longitude) + (x - widthPx / 2.0D) / density;
        double worldY = latitudeToY(camera.target.latitude) + (y - heightPx / 2.0D) / density;
        worldY = Math.max(0.0D, Math.min(worldSize, worldY));

        double longitude = worldX / worldSize * 360.0D - 180.0D;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0D - 2.0D * worldY / worldSize))));
        return new LatLng(latitude, longitude);
    }

    private double worldSize() {
        return TILE_SIZE_DP * Math.pow(2.0D, camera.zoom);
    }

    private double longitudeToX(double longitude) {
        return (longitude + 180.0D) / 360.0D * worldSize();
    }

    private double latitudeToY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878D, Math.min(85.05112878D, latitude))));
        return (0.5D - Math.log((1.0D + sin) / (1.0D - sin)) / (4.0D * Math.PI)) * worldSize();
    }
}
