package com.cynovio.android.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The processes of the apps that run a service, as far as the system tells them.
 */
public final class ProcessUtils {
    /**
     * Returns null when the activity manager is not available.
     */
    public static @Nullable List<ProcessInfo> getRunningProcesses(@NonNull Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ProcessInfo> processes = new ArrayList<>();
        // Integer.MAX_VALUE asks for every running service. A process running several services
        // appears once per service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Debug.MemoryInfo[] memory = manager.getProcessMemoryInfo(new int[]{service.pid});
            // Where the memory info is missing, both sizes are reported as 0.
            boolean known = memory != null && memory.length > 0 && memory[0] != null;
            processes.add(new ProcessInfo(service.service.getPackageName(), service.activeSince,
                    known ? memory[0].getTotalPrivateDirty() : 0, known ? memory[0].getTotalSharedDirty() : 0));
        }
        return processes;
    }

    /**
     * One entry per running service, not per process.
     */
    public static final class ProcessInfo {
        private final @NonNull String packageName;
        private final long startTime;
        private final int privateDirty;
        private final int sharedDirty;

        ProcessInfo(@NonNull String packageName, long startTime, int privateDirty, int sharedDirty) {
            this.packageName = packageName;
            this.startTime = startTime;
            this.privateDirty = privateDirty;
            this.sharedDirty = sharedDirty;
        }

        public @NonNull String getPackageName() {
            return packageName;
        }

        /**
         * The time the process started, in milliseconds since boot.
         */
        public long getStartTime() {
            return startTime;
        }

        /**
         * In kilobytes.
         */
        public int getPrivateDirty() {
            return privateDirty;
        }

        /**
         * In kilobytes.
         */
        public int getSharedDirty() {
            return sharedDirty;
        }
    }
}
