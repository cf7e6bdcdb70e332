/*
 * Holds a single permission name as a string constant for other code to reference.
 */
package com.obdelin.tabandroid.diziizle;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.gcm.permission.C2D_MESSAGE";
    }
}
