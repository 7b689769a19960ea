package com.cynovio.android.crash.ndk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.Log2;
import com.cynovio.android.crash.CrashModule;
import com.cynovio.android.crash.CrashReport;
import com.cynovio.android.crash.CrashReportSender;
import com.cynovio.android.storage.ContextDirectoryProvider;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class that handles the NDK crash report.
 * <p>
 * First, it initializes breakpad to detect crashes from native modules. At this time, you need to specify a path where the dump file will be stored.
 * <p>
 * This class manages an AtomicBoolean that is set while a crash is being reported.
 */
public class NdkCrashReporter implements CrashModule {
    /**
     * Logging tag differs from the class name.
     */
    private static final String TAG = "NativeCrashReporter";

    @NonNull private final NativeCrashHandler crashHandler;
    @NonNull private final DumpDirProvider dumpDirProvider;
    @NonNull private final DumpFileStore dumpFileStore;
    @NonNull private final CrashReportSender reporter;
    @NonNull private final AtomicBoolean reporting;

    NdkCrashReporter(@NonNull NativeCrashHandler crashHandler, @NonNull DumpDirProvider dumpDirProvider,
                     @NonNull DumpFileStore dumpFileStore, @NonNull CrashReportSender reporter) {
        this.crashHandler = crashHandler;
        this.dumpDirProvider = dumpDirProvider;
        this.dumpFileStore = dumpFileStore;
        this.reporter = reporter;
        this.reporting = new AtomicBoolean(false);
    }

    /**
     * Create an NdkCrashReporter.
     *
     * @param context  사용중인 애플리케이션 컨텍스트 {@link Context}
     * @param reporter CrashReport 를 전송하기 위한 Reporter
     * @return The NDK Crash Reporter
     */
    public static CrashModule create(@NonNull Context context, @NonNull CrashReportSender reporter) {
        ContextDirectoryProvider dirProvider = new ContextDirectoryProvider(context);
        return new NdkCrashReporter(
                new JniNativeCrashApi(),
                new CacheDumpDirProvider(dirProvider),
                new DumpFileIo(), reporter);
    }

    /**
     * Throws NullPointerException if listFiles returns null (directory missing or unreadable);
     * start only catches IOException. Only regular files ending in ".dmp" are removed.
     */
    private void deleteDumpFiles(@NonNull File directory) {
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                continue;
            }

            if (!file.getName().endsWith(".dmp")) {
                continue;
            }

            if (file.delete()) {
                Log2.info(TAG, "Dump file has been deleted: " + file.getName());
            } else {
                Log2.warn(TAG, "Failed to delete dump file.");
            }
        }
    }

    /**
     * Any step that fails returns early, so an unreadable dump file stays on disk.
     */
    private void reportDumpFile(@NonNull String dumpPath) {
        File dumpFile = new File(dumpPath);
        if (!dumpFile.exists()) {
            Log2.warn(TAG, "Dump file does not exist.");
            return;
        }

        // 1. read dump file.
        byte[] dump = dumpFileStore.read(dumpFile);
        if (dump == null) {
            Log2.warn(TAG, "Dump file reading failed.");
            return;
        }

        // 2. send crash data.
        CrashReport.CrashReportBuilder builder = CrashReport.newBuilder();
        builder.setMessage("Native uncaught exception.");
        builder.setCrashStyle("android-cpp");
        builder.setSymbolMethod("breakpad");
        builder.setDump(dump);
        CrashReport crashReport = builder.build();

        // The file is deleted right after send returns, whatever send did with the report.
        reporter.onCrashReport(crashReport);

        // 3. delete dump file.
        if (dumpFileStore.delete(dumpFile)) {
            Log2.info(TAG, "Dump file has been deleted: " + dumpFile.getName());
        } else {
            Log2.warn(TAG, "Failed to delete dump file.");
        }
    }

    @Override
    public void start() {
        // A null directory means native crash reporting is never initialized.
        File dumpDir = dumpDirProvider.getDumpDir();
        if (dumpDir != null) {
            try {
                // 1. delete all pending crashes.
                deleteDumpFiles(dumpDir);

                // 2. initialize native crash handler.
                NativeCrashListener listener = new NativeCrashListener() {
                    @Override
                    public void onCrash(String dumpPath) {
                        // reporting is true only while the callback is inside reportDumpFile; an
                        // exception there leaves it true.
                        reporting.set(true);
                        reportDumpFile(dumpPath);
                        reporting.set(false);
                    }
                };
                // getCanonicalPath may throw IOException, which skips initialization; the boolean
                // result of initialize is ignored.
                crashHandler.initialize(dumpDir.getCanonicalPath(), listener);
            } catch (IOException e) {
                Log2.error(TAG,"Failed to initialize native crash reporter.", e);
            }
        }
    }
}
