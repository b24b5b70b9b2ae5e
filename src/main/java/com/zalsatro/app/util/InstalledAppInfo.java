/*
 * Wraps one PackageInfo as an immutable record of package name, version name and a system flag,
 * all taken once in the constructor. PackageComponents builds one for each installed package and
 * uses the package-private isSystem to split user apps from system apps.
 */
package com.zalsatro.app.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * One installed app. A missing applicationInfo counts as a non-system app.
 */
public class InstalledAppInfo {

    private final String packageName;
    private final String versionName;
    private final boolean system;

    public InstalledAppInfo(PackageInfo info) {
        packageName = info.packageName;
        versionName = info.versionName;
        // The bit test is nonzero only when FLAG_SYSTEM is set, whatever other flags are present.
        system = info.applicationInfo != null
                && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public String getPackageName() {
        return packageName;
    }

    boolean isSystem() {
        return system;
    }

    @Override
    public String toString() {
        return "InstalledAppInfo{packageName=" + packageName + ", versionName=" + versionName
                + ", system=" + system + "}";
    }
}
