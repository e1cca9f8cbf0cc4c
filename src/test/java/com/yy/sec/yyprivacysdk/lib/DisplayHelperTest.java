package com.yy.sec.yyprivacysdk.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app reads its own version through the privacy guard (Utils.getAppVersion): the host never
 * sets the SDK up, so the guard must call through to the package manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayHelperTest {

    @Test
    public void getPackageInfoGivesTheAppsVersionThroughTheGuard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = DisplayHelper.getPackageInfo(app.getPackageManager(), app.getPackageName(), 0);
        assertEquals("1.0.0", info.versionName);
    }
}
