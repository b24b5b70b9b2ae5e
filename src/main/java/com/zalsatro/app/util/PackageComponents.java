/*
 * Queries the PackageManager for installed packages and for the activities, services, receivers or
 * providers that one package declares. Each of the four component getters passes one GET_* flag to
 * getComponents, which fetches PackageInfo with that flag and reads back the matching array. The
 * app-list methods wrap each PackageInfo in InstalledAppInfo, and filterApps splits them by the
 * system flag. All methods are static and share no state, so each call asks the PackageManager
 * afresh.
 */
package com.zalsatro.app.util;

import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads installed packages and their declared components through the PackageManager.
 */
public class PackageComponents {

    public static List<ComponentInfo> getActivities(PackageManager pm, String packageName) {
        return getComponents(pm, packageName, PackageManager.GET_ACTIVITIES);
    }

    public static List<ComponentInfo> getServices(PackageManager pm, String packageName) {
        return getComponents(pm, packageName, PackageManager.GET_SERVICES);
    }

    public static List<ComponentInfo> getReceivers(PackageManager pm, String packageName) {
        return getComponents(pm, packageName, PackageManager.GET_RECEIVERS);
    }

    public static List<ComponentInfo> getProviders(PackageManager pm, String packageName) {
        return getComponents(pm, packageName, PackageManager.GET_PROVIDERS);
    }

    /**
     * True when the package is installed.
     */
    public static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            // Flags 0 asks for no component data; only whether the lookup throws
            // NameNotFoundException matters here.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static List<InstalledAppInfo> getInstalledApps(PackageManager pm) {
        List<InstalledAppInfo> apps = new ArrayList<>();
        // Flags 0 here as well, since InstalledAppInfo reads only packageName, versionName and
        // applicationInfo.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            apps.add(new InstalledAppInfo(info));
        }
        return apps;
    }

    public static List<InstalledAppInfo> getUserApps(PackageManager pm) {
        return filterApps(pm, false);
    }

    public static List<InstalledAppInfo> getSystemApps(PackageManager pm) {
        return filterApps(pm, true);
    }

    /**
     * Each call lists every installed package again and keeps those whose isSystem equals the
     * argument, so true yields system apps and false user apps; a package without applicationInfo
     * lands in the user list.
     */
    private static List<InstalledAppInfo> filterApps(PackageManager pm, boolean system) {
        List<InstalledAppInfo> apps = new ArrayList<>();
        for (InstalledAppInfo app : getInstalledApps(pm)) {
            if (app.isSystem() == system) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * The components of one kind, chosen by the GET_* flag; empty when the package declares none
     * or is not installed.
     */
    private static List<ComponentInfo> getComponents(PackageManager pm, String packageName, int flag) {
        List<ComponentInfo> components = new ArrayList<>();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package yields an empty list rather than an exception, so callers
            // cannot tell it from a package that declares nothing of that kind.
            return components;
        }
        ComponentInfo[] array;
        // The flag picks the array to read, and any value other than the first three falls through
        // to providers, so callers must pass one of the four GET_* constants used above.
        if (flag == PackageManager.GET_ACTIVITIES) {
            array = info.activities;
        } else if (flag == PackageManager.GET_SERVICES) {
            array = info.services;
        } else if (flag == PackageManager.GET_RECEIVERS) {
            array = info.receivers;
        } else {
            array = info.providers;
        }
        // PackageInfo leaves the array null when the package declares no component of that kind,
        // which also ends as an empty list.
        if (array != null) {
            components.addAll(Arrays.asList(array));
        }
        return components;
    }
}
