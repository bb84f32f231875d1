/*
 * Holds the app's own cloud-to-device messaging permission name as a constant.
 */
package com.cyleto.starmon.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.cyleto.starmon.android.permission.C2D_MESSAGE";
    }
}
