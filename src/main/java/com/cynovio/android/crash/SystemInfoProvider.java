/*
 * Supplies the text summaries of device state that go into each crash dump.
 */
package com.cynovio.android.crash;

public interface SystemInfoProvider {
    String getSystemMemoryInfo();

    String getDebugMemoryInfo();

    String getDisplayInfo();

    String getDiskInfo();

    String getRuntimeMemoryInfo();
}
