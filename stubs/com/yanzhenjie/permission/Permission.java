/*
 * Stand-in for AndPermission's permission groups.
 */
package com.yanzhenjie.permission;

import android.Manifest;

public final class Permission {
    public static final class Group {
        public static final String[] CAMERA = new String[]{Manifest.permission.CAMERA};
    }
}
