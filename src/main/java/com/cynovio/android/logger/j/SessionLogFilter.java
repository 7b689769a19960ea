package com.cynovio.android.logger.j;

/**
 * 세션(SESSION) 로그를 필터링하는 객체
 */
public class SessionLogFilter extends LogTypeFilter {

    /**
     * 세션 로그 필터 생성자
     *
     * @param enabled 세션 로그 필터 사용 여부
     */
    public SessionLogFilter(boolean enabled) {
        // While enabled, drops logs whose type is exactly "SESSION".
        super("SessionLogFilter", "SESSION", enabled);
    }

}
