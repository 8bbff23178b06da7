/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.norvono.bolo;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE = "com.javapapers.android.permission.C2D_MESSAGE";
    }
}
