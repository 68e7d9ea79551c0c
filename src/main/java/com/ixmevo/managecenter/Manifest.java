/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.ixmevo.managecenter;

public final class Manifest {

    public static final class permission {
        public static final String XGPUSH_RECEIVE = "com.ixmevo.managecenter.permission.XGPUSH_RECEIVE";
    }
}
