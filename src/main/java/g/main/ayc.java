/*
 * Reads the app's versionName from its own package info. Both a missing package and a null
 * versionName come back as an empty string.
 */
package g.main;

import android.content.Context;
import android.content.pm.PackageManager;

import timber.log.Timber;

public class ayc {

    /**
     * The app's version name, empty when it can't be read.
     */
    public static String cP(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return "";
        }
    }
}
