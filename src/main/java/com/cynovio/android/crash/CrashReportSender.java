package com.cynovio.android.crash;

import androidx.annotation.NonNull;

/**
 * 예외 보고 데이터를 전송하기 위한 인터페이스.
 */
public interface CrashReportSender {
    /**
     * 발생되는 예외 보고 데이터를 전송한다.
     *
     * @param report 예외 보고 데이터
     */
    void onCrashReport(@NonNull CrashReport report);
}
