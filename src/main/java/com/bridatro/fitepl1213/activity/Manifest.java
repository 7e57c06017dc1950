/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.bridatro.fitepl1213.activity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bridatro.fitepl1213.activity.permission.C2D_MESSAGE";
    }
}
