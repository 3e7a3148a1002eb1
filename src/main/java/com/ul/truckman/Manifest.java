/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.ul.truckman;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ul.truckman.permission.JPUSH_MESSAGE";
    }
}
