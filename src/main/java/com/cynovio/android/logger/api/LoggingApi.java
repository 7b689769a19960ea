package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

/**
 * 로그 전송 API
 */
interface LoggingApi {
    /**
     * 로그를 전송하고 전송 결과를 반환한다.
     *
     * 본 메소드는 worker 쓰레드에서 호출해야 한다.
     *
     * @param request 로그 전송 요청
     * @return 로그 전송 결과
     * @throws LoggingException 로그 전송에 실패한 경우
     */
    @NonNull
    @WorkerThread
    LoggingResult execute(@NonNull LoggingRequest request) throws LoggingException;


    /**
     * Factory indirection so LoggingClient never names the concrete implementation; create()
     * always returns a new DefaultLoggingApi.
     */
    class LoggingApiFactory {
        public LoggingApi create() {
            return new DefaultLoggingApi();
        }
    }
}
