package com.cynovio.android.logger.j;

import java.util.Arrays;

/**
 * Crash 로그를 필터링하는 객체
 */
public class CrashLogFilter extends LogTypeFilter {

    /**
     * Crash 로그 필터 객체 생성자
     *
     * @param enabled Crash 로그 필터 사용 여부
     */
    public CrashLogFilter(boolean enabled) {
        // These three log types count as crash logs. Matching is exact and case-sensitive.
        super("CrashLogFilter", Arrays.asList("CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"), enabled);
    }

}
