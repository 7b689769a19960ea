package com.cynovio.android.logger.s;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServerZone;
import com.cynovio.android.logger.LogCategory;
import com.cynovio.android.logger.LogLevel;

import java.util.List;

/**
 * Logger 설정 정보
 */
public interface LoggerSettings {

    /**
     * 로거 설정 기본 값 - 로그 레벨
     */
    LogLevel DEFAULT_LEVEL = LogLevel.WARN;

    /**
     * 로거 설정 기본 값 - 로그 타입
     */
    List<String> DEFAULT_TYPES = null;

    /**
     * 로거 설정 기본 값 - 네트워크 인사이트 URL 목록
     */
    List<String> DEFAULT_URLS = null;

    /**
     * 지정된 서버 정보로 설정 정보를 업데이트한다.
     *
     * @param context   {@link Context}
     * @param category  로그 카테고리
     * @param zone      서버 존
     * @param appKey    앱키
     */
    void updateSettings(@NonNull Context context, @NonNull LogCategory category, @NonNull ServerZone zone, @NonNull String appKey);

    /**
     * 설정 이름을 반환한다.
     *
     * @return 설정 이름
     */
    String getName();

    /**
     * 버전을 반환한다.
     *
     * @return 버전
     */
    String getApiVersion();

    /**
     * 일반 로그 사용 여부를 반환한다.
     *
     * @return 사용 여부
     */
    boolean isNormalLogEnabled();

    /**
     * 세션 로그 사용 여부를 반환한다.
     *
     * @return 사용 여부
     */
    boolean isSessionLogEnabled();

    /**
     * Crash 로그 사용 여부를 반환한다.
     *
     * @return 사용 여부
     */
    boolean isCrashLogEnabled();

    /**
     * 로그 레벨 필터 사용 여부를 반환한다.
     *
     * @return 사용 여부
     */
    boolean isLogLevelFilterEnabled();

    /**
     * 필터링할 로그 레벨을 반환한다.
     *
     * @return 로그 레벨
     */
    LogLevel getFilterLogLevel();

    /**
     * 로그 타입 필터 사용 여부를 반환한다.
     *
     * @return 사용 여부
     */
    boolean isLogTypeFilterEnabled();

    /**
     * 필터링할 로그 타입을 반환한다.
     *
     * @return 로그 타입
     */
    List<String> getFilterLogTypes();

    /**
     * 중복 로그 사용 여부를 반환한다.
     *
     * @return 사용 여부
     */
    boolean isDuplicateLogFilterEnabled();

    /**
     * 중복 로그 필터링 만료 시간을 반환한다.
     *
     * @return 만료 시간
     */
    long getDuplicateLogExpireTime();

    /**
     * 네트워크 인사이트 기능 사용 여부를 반환한다.
     *
     * @return 사용 여부
     */
    boolean isNetworkInsightsEnabled();

    /**
     * 설정된 네트워크 인사이트 URL 목록를 반환한다.
     *
     * @return URL 목록
     */
    List<String> getNetworkInsightsUrls();

}
