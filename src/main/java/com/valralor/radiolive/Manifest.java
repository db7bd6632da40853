/*
 * Defines the app's C2D_MESSAGE permission name as a constant.
 */
package com.valralor.radiolive;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valralor.radiolive.permission.C2D_MESSAGE";
    }
}
