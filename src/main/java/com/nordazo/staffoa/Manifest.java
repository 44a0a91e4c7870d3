/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.nordazo.staffoa;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.nordazo.staffoa.permission.JPUSH_MESSAGE";
    }
}
