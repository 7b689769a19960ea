/*
 * Produces a text summary of installed apps with their first install time. Apps that have a
 * running process also get start time, memory and, on older Android with the right permission,
 * storage size. getValue calls collectAppUsage. That method lists the apps through
 * queryApplications, drops excluded packages and builds one AppUsage record per package. It then
 * fills those records from ProcessUtils' running processes. formatAppUsage turns the records into
 * text. Null is returned when the package manager or the app list is unavailable, or when the text
 * comes out empty.
 */
package com.cynovio.android.info;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.packagestats.PackageStatsUtils;
import com.cynovio.android.process.ProcessUtils;
import com.cynovio.android.util.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class InstalledAppsProvider implements InfoProvider {

    private static @Nullable List<ApplicationInfo> getInstalledApplications(@NonNull Context context) {
        // The launchable filter is off and excludedFlags is 0, so no app is removed, because
        // (flags & 0) is always 0.
        return queryApplications(context, false, 0);
    }

    private static @Nullable List<ApplicationInfo> queryApplications(@NonNull Context context, boolean onlyLaunchable,
                                                                     int excludedFlags) {
        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            return null;
        }

        List<ApplicationInfo> tmp = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        if (tmp == null) {
            return null;
        }

        // Iterator.remove lets entries be dropped while looping; calling list.remove inside a
        // for-each loop would throw ConcurrentModificationException. The launch-intent lookup runs
        // for every app, even when onlyLaunchable is false.
        for (Iterator<ApplicationInfo> iter = tmp.iterator(); iter.hasNext(); ) {
            ApplicationInfo info = iter.next();

            Intent intent = manager.getLaunchIntentForPackage(info.packageName);
            boolean launchableApp = intent != null;

            if (onlyLaunchable && !launchableApp) {
                iter.remove();
            } else if ((info.flags & excludedFlags) != 0) {
                iter.remove();
            }
        }

        return tmp;
    }

    private static @Nullable Collection<AppUsage> collectAppUsage(@NonNull Context context) {
        List<ApplicationInfo> apps = getInstalledApplications(context);
        if (apps == null) {
            return null;
        }

        List<String> excludedPkgs = Arrays.asList(ExcludedPackages.getExcludedPackages());

        Map<String, AppUsage> tmpMap = new HashMap<>();
        for (ApplicationInfo app : apps) {
            // A package that disappears between listing and lookup throws NameNotFoundException.
            // It is then left out of the map, and the remaining apps are still recorded.
            try {
                String packageName = app.packageName;

                if (excludedPkgs.contains(packageName)) {
                    log(packageName + " is excluded.");
                    continue;
                }

                AppUsage appUsage = new AppUsage();
                appUsage.packageName = packageName;
                appUsage.installTime = getFirstInstallTime(context, packageName);

                // Keying by package name keeps one record per package and lets the process loop
                // below find it.
                tmpMap.put(packageName, appUsage);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Without a process list, the records carry only the name and install time. The other
        // fields stay 0, and formatAppUsage writes them as empty.
        List<ProcessUtils.ProcessInfo> processes = ProcessUtils.getRunningProcesses(context);
        if (processes == null) {
            return tmpMap.values();
        }

        for (ProcessUtils.ProcessInfo process : processes) {
            String processPkgName = process.getPackageName();

            // Processes of excluded or unlisted packages are skipped. When a package has several
            // processes, the last one seen overwrites startTime and memory.
            if (!tmpMap.containsKey(processPkgName)) {
                continue;
            }

            // This is the wall-clock time at boot, and the code treats getStartTime as
            // milliseconds since boot. For example, now 1,000,000 minus 400,000 elapsed gives a
            // boot time of 600,000, and a start of 50,000 then becomes 650,000.
            long baseTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();

            AppUsage usage = tmpMap.get(processPkgName);
            usage.startTime = baseTime + process.getStartTime();
            // Memory is the sum of private and shared dirty values, in the units that ProcessUtils
            // reports.
            usage.memory = process.getPrivateDirty() + process.getSharedDirty();

            // Storage is read only below Android O and only with GET_PACKAGE_SIZE; otherwise it
            // stays 0 and is printed as empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
                PermissionUtils.hasPermission(context, Manifest.permission.GET_PACKAGE_SIZE)) {
                PackageStats stats = PackageStatsUtils.getPackageStats(context, processPkgName);
                if (stats != null) {
                    usage.storage = stats.dataSize + stats.cacheSize;
                }
            }
        }
        return tmpMap.values();
    }

    private static long getFirstInstallTime(@NonNull Context context,
                                            @NonNull String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException for an unknown package, which collectAppUsage catches per
        // app.
        return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
    }

    @Override
    public @Nullable Object getValue(@NonNull Context context) {
        Collection<AppUsage> usages = collectAppUsage(context);
        if (usages == null) {
            return null;
        }

        String value = formatAppUsage(usages);
        // An empty collection yields "", which is mapped to null, so callers never receive an
        // empty string.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return value;
    }

    // Each entry is "package:installTime:startTime:memory:storage," with empty fields for zero values.
    private static @NonNull String formatAppUsage(@NonNull Collection<AppUsage> usages) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared; that
        // class is not thread-safe. Times are printed in the device's default time zone as 14
        // digits.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

        StringBuilder sb = new StringBuilder();
        String installTimeText;
        String startTimeText;
        String memoryText;
        String storageText;

        for (AppUsage usage : usages) {
            String packageName = usage.packageName;

            // A zero in any field means the value was not collected, so it is written as an empty
            // field instead of 0 or an epoch date.
            if (usage.installTime != 0) {
                installTimeText = formatter.format(usage.installTime);
            } else {
                installTimeText = "";
            }

            if (usage.startTime != 0) {
                startTimeText = formatter.format(usage.startTime);
            } else {
                startTimeText = "";
            }

            if (usage.memory != 0) {
                memoryText = Long.toString(usage.memory);
            } else {
                memoryText = "";
            }

            if (usage.storage != 0) {
                storageText = Long.toString(usage.storage);
            } else {
                storageText = "";
            }

            log(packageName + ", " +
                installTimeText + ", " +
                startTimeText + ", " +
                memoryText + ", " +
                storageText);
            // Entries follow HashMap iteration order, which is unspecified. An app with only an
            // install time comes out as "pkg:<14 digits>:::,".
            sb.append(packageName).append(":")
              .append(installTimeText).append(":")
              .append(startTimeText).append(":")
              .append(memoryText).append(":")
              .append(storageText).append(",");
        }

        return sb.toString();
    }

    private static void log(String message) {
    }

    /**
     * Mutable record for one package; each long field stays 0 until the step that fills it
     * succeeds.
     */
    private static final class AppUsage {

        String packageName;

        long installTime;
        long startTime;
        long memory;
        long storage;

    }

}
