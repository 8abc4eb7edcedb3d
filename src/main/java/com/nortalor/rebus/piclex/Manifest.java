/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.nortalor.rebus.piclex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.nortalor.rebus.piclex.permission.C2D_MESSAGE";
    }
}
