/*
 * Holds the custom C2D_MESSAGE permission name as a string constant under Manifest.permission.
 */
package com.peltevio.pointblank;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.peltevio.pointblank.permission.C2D_MESSAGE";
    }
}
