/*
 * Reads the app's target SDK version into a static field on first construction and tells whether
 * it is 24 or higher. scriptTag puts an mraid.js script element in front of the MRAID setup
 * snippet.
 */
package app.consent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SdkVersionInfo {

    public static final String scriptTag = new StringBuilder("<script src=\"mraid.js\"></script>")
            .append(HtmlSnippets.mraidSetup)
            .toString();
    public static int targetSdkVersion = 0;

    public SdkVersionInfo(final Context context) {

        // Zero means the version has not been read yet, so the lookup runs once per process. If
        // the package lookup fails, the value stays 0 and isApi24OrLater returns false.
        if (targetSdkVersion == 0) {
            try {
                final PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean isApi24OrLater() {
        return (targetSdkVersion >= 24);
    }
}
