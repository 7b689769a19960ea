package com.cynovio.android.packagestats;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The storage a package uses, through the system's hidden size query, which Android O and later
 * no longer offer.
 */
public final class PackageStatsUtils {
    /**
     * Waits up to a second for the answer; returns null when the query fails or gives none.
     */
    public static @Nullable PackageStats getPackageStats(@NonNull Context context, @NonNull String packageName) {
        // A one-element array lets the callback, which may run on another thread, hand back the
        // stats.
        final PackageStats[] result = new PackageStats[1];
        final CountDownLatch done = new CountDownLatch(1);
        try {
            // Looked up by reflection because the method is hidden. Where it is missing or fails,
            // the catch returns null.
            PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                    .invoke(context.getPackageManager(), packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                            if (succeeded) {
                                result[0] = stats;
                            }
                            done.countDown();
                        }
                    });
            // If the second runs out first, whatever the callback has stored by then is returned,
            // usually null.
            done.await(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
        return result[0];
    }
}
