/*
 * Builds a crash dump as plain text and returns it as bytes. The text is a block of device build
 * properties and the provider's memory, disk and display summaries, followed by the throwable's
 * stack trace.
 */
package com.cynovio.android.crash;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

public class DefaultDumpGenerator implements DumpGenerator {
    private final SystemInfoProvider systemInfoProvider;

    /**
     * Crash dump 생성기를 생성한다.
     *
     * @param systemInfoProvider 시스템 정보 수집기
     */
    public DefaultDumpGenerator(
            @NonNull SystemInfoProvider systemInfoProvider) {
        this.systemInfoProvider = systemInfoProvider;
    }

    /**
     * Dump 의 디바이스 정보를 구성한다.
     *
     * @return 디바이스 정보
     */
    private String buildDeviceInfo() {
        // Every line ends in a newline, including the last provider line, so the stack trace
        // appended in generate starts on a line of its own.
        String info = "Product: " + Build.PRODUCT + '\n' +
                "CPU_ABI: " + Build.CPU_ABI + '\n' +
                "TAGS: " + Build.TAGS + '\n' +
                "VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE + '\n' +
                "MODEL: " + Build.MODEL + '\n' +
                "SDK: " + Build.VERSION.SDK_INT + '\n' +
                "VERSION.RELEASE: " + Build.VERSION.RELEASE + '\n' +
                "DEVICE: " + Build.DEVICE + '\n' +
                "DISPLAY: " + Build.DISPLAY + '\n' +
                "BRAND: " + Build.BRAND + '\n' +
                "BOARD: " + Build.BOARD + '\n' +
                "FINGERPRINT: " + Build.FINGERPRINT + '\n' +
                "ID: " + Build.ID + '\n' +
                "MANUFACTURER: " + Build.MANUFACTURER + '\n' +
                "USER: " + Build.USER + '\n' +
                systemInfoProvider.getRuntimeMemoryInfo() + '\n' +
                systemInfoProvider.getSystemMemoryInfo() + '\n' +
                systemInfoProvider.getDebugMemoryInfo() + '\n' +
                systemInfoProvider.getDiskInfo() + '\n' +
                systemInfoProvider.getDisplayInfo() + '\n';

        return info;
    }

    /**
     * Crash dump 를 직렬화하여 반환한다.
     *
     * @param throwable 예외
     * @return dump 바이너리 데이터
     */
    @Override
    public byte[] generate(@NonNull Throwable throwable) {

        // The provider is queried again on every call, so the values reflect the moment of the
        // crash. The trace is the text that printStackTrace would print.
        String contents = buildDeviceInfo() + Log.getStackTraceString(throwable);

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return contents.getBytes();
    }
}
