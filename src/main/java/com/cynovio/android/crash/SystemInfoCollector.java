/*
 * Gathers device state for crash dumps as one-line, readable strings. It reads system memory,
 * per-process debug memory, display size and rotation, internal storage, and the JVM heap through
 * the Context and static platform APIs. Each method queries the platform afresh on every call. It
 * returns a fixed no-information text when a system service or the data directory comes back null.
 * Byte counts are divided by 1024 with integer division, so those kB values are truncated.
 */
package com.cynovio.android.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.io.File;

public class SystemInfoCollector implements SystemInfoProvider {
    private final Context context;

    public SystemInfoCollector(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Android 기기에 설정된 회전 방향의 문자열을 반환한다.
     *
     * @param display Display 정보
     * @return 회전 방향 문자열
     */
    private static String rotationToString(@NonNull Display display) {
        // Values outside the four Surface constants fall through as their plain number, so a
        // rotation of 5 becomes "5".
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return "ROTATION_0";
            case Surface.ROTATION_90:
                return "ROTATION_90";
            case Surface.ROTATION_180:
                return "ROTATION_180";
            case Surface.ROTATION_270:
                return "ROTATION_270";
            default:
                return String.valueOf(rotation);
        }
    }

    @Override
    public String getSystemMemoryInfo() {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // availMem is in bytes, so 3,221,225,472 bytes is shown as 3145728kB.
            return "[MemoryInfo] " + "availMem: " + (memoryInfo.availMem / 1024) + "kB, "
                    + "lowMemory: " + memoryInfo.lowMemory;
        }
        return "[MemoryInfo] " + "No Information";
    }

    @Override
    public String getDebugMemoryInfo() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Debug.MemoryInfo already reports these fields in kB, so they are printed without
        // conversion.
        return "[Debug.MemoryInfo] " + "dalvikPss: " + memoryInfo.dalvikPss + "kB, "
                + "dalvikPrivateDirty: " + memoryInfo.dalvikPrivateDirty + "kB, "
                + "dalvikSharedDirty: " + memoryInfo.dalvikSharedDirty + "kB, "
                + "nativePss: " + memoryInfo.nativePss + "kB, "
                + "nativePrivateDirty: " + memoryInfo.nativePrivateDirty + "kB, "
                + "nativeSharedDirty: " + memoryInfo.nativeSharedDirty + "kB, "
                + "otherPss: " + memoryInfo.otherPss + "kB, "
                + "otherPrivateDirty: " + memoryInfo.otherPrivateDirty + "kB, "
                + "otherSharedDirty: " + memoryInfo.otherSharedDirty + "kB";
    }

    @Override
    public String getDisplayInfo() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            // getSize gives the size usable by the app, which can be smaller than the physical
            // panel. Output looks like "[Display] 0.height: 1920, 0.width: 1080, 0.rotation:
            // ROTATION_0".
            display.getSize(size);
            int id = display.getDisplayId();
            return "[Display] " + id + ".height: " + size.y + ", " + id + ".width: " + size.x + ", "
                    + id + ".rotation: " + rotationToString(display);
        }
        return "[Display] No Information";
    }

    @Override
    public String getDiskInfo() {
        String internalDisk = "Internal Disk";
        File dataDirectory = Environment.getDataDirectory();
        if (dataDirectory != null) {
            StatFs stat = new StatFs(dataDirectory.getPath());

            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            // Multiplies blocks by block size before dividing, in long arithmetic. For example,
            // 1,000,000 blocks of 4,096 bytes with 250,000 free give total 4000000kB, used
            // 3000000kB and free 1000000kB.
            return "[DiskInfo." + internalDisk + "] " +
                    "total: " + (totalBlocks * blockSize / 1024) + "kB, " +
                    "used: " + ((totalBlocks - availableBlocks) * blockSize / 1024) + "kB, " +
                    "free: " + (availableBlocks * blockSize / 1024) + "kB";
        }
        return "[DiskInfo] " + internalDisk + " No information";
    }

    @Override
    public String getRuntimeMemoryInfo() {
        // totalMemory is the heap currently reserved, not the maximum the heap may grow to. Each
        // value is truncated to kB first and used is derived from the truncated numbers, so 8192kB
        // total and 3000kB free give 5192kB used.
        long totalMemSize = Runtime.getRuntime().totalMemory() / 1024;
        long freeMemSize = Runtime.getRuntime().freeMemory() / 1024;
        long usedMemSize = totalMemSize - freeMemSize;

        return "[Runtime memory] total: " + totalMemSize + "kB, used: " + usedMemSize + "kB, free: "
                + freeMemSize + "kB";
    }
}
