package com.cynovio.android.crash;

/**
 * Crash 보고 모듈 인터페이스.
 */
public interface CrashModule {
    /**
     * crash 보고 기능이 시작됩니다.
     */
    void start();
}
