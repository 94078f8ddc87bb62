/*
 * Holds the single permission name string defined under the app's package.
 */
package com.jalvanor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalvanor.permission.C2D_MESSAGE";
    }
}
