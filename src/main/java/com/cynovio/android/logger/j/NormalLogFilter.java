package com.cynovio.android.logger.j;

/**
 * 일반(NORMAL) 로그를 필터링하는 객체
 */
public class NormalLogFilter extends LogTypeFilter {

    /**
     * 일반 로그 필터 생성자
     *
     * @param enabled 일반 로그 필터 사용 여부
     */
    public NormalLogFilter(boolean enabled) {
        // While enabled, drops logs whose type is exactly "NORMAL".
        super("NormalLogFilter", "NORMAL", enabled);
    }

}
