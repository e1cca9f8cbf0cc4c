/*
 * Stand-in for the app-tool SDK's AppToolkit (not in the tree, not served): asks the package
 * manager whether an app is installed.
 */
package toolkit;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppToolkit {
    public static final AppToolkit tool = new AppToolkit();

    public boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
