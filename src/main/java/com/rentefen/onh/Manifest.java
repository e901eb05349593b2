/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package com.rentefen.onh;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE="com.rentefen.onh.permission.MAPS_RECEIVE";
    }
}
