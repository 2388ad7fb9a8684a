package com.lannodor;

/**
 * Holds the full names of the app's custom permissions as string constants.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lannodor.permission.C2D_MESSAGE";
        public static final String REMOTE_API = "com.lannodor.vpn.REMOTE_API";
    }
}
