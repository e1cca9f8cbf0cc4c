// Stand-in for Getui's keep-alive service manager: told when its keep-alive activity is created.
package com.igexin.sdk;

import android.app.Activity;

/**
 * Stand-in for Getui's keep-alive service manager: told when its keep-alive activity is created.
 */
public class GTServiceManager {
    private static final GTServiceManager sInstance = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return sInstance;
    }

    public void onActivityCreate(Activity activity) {
    }
}
