/*
 * Compares dotted numeric version strings and uses the result to decide whether an update exists.
 * The running version comes from GalneDexApplication, and the latest known version comes from the
 * value SharedPref stores. Views are shown only when the running version is lower than that stored
 * one.
 */
package com.yy.yyudbsec.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;

public class PackageVersionUtil {
    /**
     * Returns <0 if 'versionA' is less than 'versionB';
     * <p/>=0 if they are both the same;
     * <p/>>0 if 'versionA' is greater than 'versionB' or 'versionB' is empty.
     *
     * @param versionA version to compare
     * @param versionB version to compare against
     * @return comparison result
     */
    public static int compareVersion(String versionA, String versionB) {
        // An empty versionB short-circuits to 1, so callers comparing the running version against
        // an empty latest version never see an update.
        if (TextUtils.isEmpty(versionB)) {
            return 1;
        }
        int ret = 0;

        try {
            String regex = "\\.";
            // Anything from the first hyphen onward is dropped, for example "1.2.3-beta" becomes
            // "1.2.3".
            if (!TextUtils.isEmpty(versionA)&&versionA.contains("-")){
                versionA = versionA.split("-")[0];
            }
            if (!TextUtils.isEmpty(versionB)&&versionB.contains("-")){
                versionB = versionB.split("-")[0];
            }
            String[] aiA = versionA.split(regex);
            String[] aiB = versionB.split(regex);
            // Missing segments count as 0, so "1.2" vs "1.2.0" gives 0, while "1.2" vs "1.2.1"
            // reaches i=2 with 0 < 1 and gives -1.
            int length = Math.max(aiA.length, aiB.length);
            for (int i=0; i<length; i++) {
                // A non-numeric segment or a null versionA throws here; ret is still 0 at that
                // point because every nonzero assignment breaks immediately.
                int intA = i < aiA.length ? Integer.parseInt(aiA[i]) : 0;
                int intB = i < aiB.length ? Integer.parseInt(aiB[i]) : 0;

                if (intA < intB) {
                    ret = -1;
                    break;
                }

                if (intA > intB) {
                    ret = 1;
                    break;
                }
            }
        } catch (Throwable tr) {
            // Errors are only logged, so a malformed version compares as equal and is never
            // reported as an update.
            Log.e("galnedex", "compareVersion error:" + tr.getMessage(), tr);
        }
        return ret;
    }

    public static boolean hasNewVersion(Activity activity) {
        String strNewVer = SharedPref.instance().getCheckedVersion();
        String strThisVer = GalneDexApplication.getVersionName();
        // The stored version defaults to "0.0.0", so before any check is saved a real running
        // version compares greater and this is false.
        int ct = compareVersion(strThisVer, strNewVer);

        return ct < 0;
    }

    /**
     * True only when newVer is strictly newer and forceUpgrade is 1 or 2; any other flag value
     * means no update is required.
     */
    public static boolean needUpdate(String curVer, String newVer, int forceUpgrade) {
        int c = PackageVersionUtil.compareVersion(curVer, newVer);
        if (c >= 0) {
            return false;
        }

        return forceUpgrade == 1 || forceUpgrade == 2;
    }

    public static void setNewVersionTips(View view, Activity activity) {
        String strNewVer = SharedPref.instance().getCheckedVersion();
        String strThisVer = GalneDexApplication.getVersionName();
        int n = compareVersion(strThisVer, strNewVer);
        // The tips view is only ever made visible here, never hidden, so it stays as the layout
        // set it when there is no newer version.
        if (n < 0) {
            view.findViewById(R.id.new_pwoer_notes_text).setVisibility(View.VISIBLE);
        }
    }

    public static void setSetNewVersionPoint(Activity activity) {
        ImageView imageView = null;

        imageView = (ImageView) activity.findViewById(R.id.set_notes);
        imageView.setVisibility(View.VISIBLE);
    }
}
