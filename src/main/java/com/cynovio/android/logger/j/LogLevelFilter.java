package com.cynovio.android.logger.j;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

/**
 * 로그 레벨로 로그를 필터링하는 객체
 */
public class LogLevelFilter extends LogSendResult {

    private static final LogLevel DEFAULT_LEVEL = LogLevel.DEBUG;

    @NonNull
    private LogLevel level;

    /**
     * 로그 레벨 필터 생성자
     *
     * @param name  로그 필터 이름
     * @param level 로그 필터링 할 로그 레벨
     * @param used  로그 필터 사용 여부
     */
    LogLevelFilter(@NonNull String name, @NonNull LogLevel level, boolean used) {
        super(name, used);
        this.level = level;
    }

    /**
     * 로그를 필터링한다.
     * 필터 조건으로 필터링할 경우 1을 반환한다.
     *
     * @param logData {@link LogData}
     * @return 1: 필터링, 0: 필터링 하지 않음
     */
    @Override
    public int filter(@NonNull LogData logData) {
        LogLevel logLevel = logData.getLogLevel();
        // A log without a level is always kept, as is every log while the filter is disabled.
        if (logLevel == null || !isEnabled()) {
            return 0;
        }

        // Drops the log when its level isEnabledFor the configured level.
        return logLevel.isEnabledFor(level) ? 1 : 0;
    }

    /**
     * 설정된 로그 레벨 필터링을 변경한다.
     *
     * @param level 로그 레벨
     */
    public void setLevel(@NonNull LogLevel level) {
        this.level = level;
    }

    public LogLevelFilter(boolean used) {
        // Defaults to DEBUG, which is a separate value from LoggerSettings.DEFAULT_LEVEL.
        this("LogLevelFilter", DEFAULT_LEVEL, used);
    }

}
