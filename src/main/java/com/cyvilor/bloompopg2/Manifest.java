/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.cyvilor.bloompopg2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cyvilor.bloompopg2.permission.C2D_MESSAGE";
    }
}
