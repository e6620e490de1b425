/*
 * Maps Android manifest permission names to broad category labels and falls back to "UNKNOWN" for
 * any name not listed.
 */
package com.talmetec.service.tracking.permission;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

public final class PermissionCategories {

    /**
     * The map is filled once in the static initializer, which the JVM completes before getCategory
     * can run, and it is only read after that.
     */
    private static final Map<String, String> permissionCategories = new HashMap<>();

    static {
        permissionCategories.put(Manifest.permission.CAMERA, "camera");
        permissionCategories.put(Manifest.permission.ACCESS_FINE_LOCATION, "location");
        permissionCategories.put(Manifest.permission.ACCESS_COARSE_LOCATION, "location");
        permissionCategories.put(Manifest.permission.RECORD_AUDIO, "microphone");
        permissionCategories.put(Manifest.permission.READ_EXTERNAL_STORAGE, "storage");
        permissionCategories.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "storage");
    }

    public static String getCategory(final String manifestKey) {
        // Several permissions share a label: both location permissions give "location".
        // Manifest.permission.READ_CONTACTS or null is not in the map, so either gives "UNKNOWN".
        return permissionCategories.containsKey(manifestKey) ?
                permissionCategories.get(manifestKey) : "UNKNOWN";
    }
}
