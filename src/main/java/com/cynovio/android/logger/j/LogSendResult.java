/*
 * Abstract base for log filters: holds a fixed name and an enabled flag set at construction, and
 * leaves filter to subclasses, which return 1 to drop a log and 0 to keep it.
 */
package com.cynovio.android.logger.j;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;

abstract public class LogSendResult {

    @NonNull
    private final String name;

    private boolean enabled;

    public LogSendResult(@NonNull String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * @return 필터 이름을 반환한다.
     */
    @NonNull
    public String getName() {
        return name;
    }

    public abstract int filter(@NonNull LogData logData);

    /**
     * @return 필터 사용 여부를 반환한다.
     */
    public boolean isEnabled() {
        return enabled;
    }

}
