package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 로그 전송 요청을 처리하는 클래스
 */
public final class LoggingClient {
    @NonNull
    private final LoggingApi api;
    @NonNull
    private final ExecutorService executor;

    /**
     * Holder idiom: the singleton and its executor are created lazily on the first getInstance()
     * call, with thread-safe class initialization.
     */
    private static class InstanceHolder {
        private static final LoggingClient INSTANCE = new LoggingClient();
    }

    public static LoggingClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private LoggingClient() {
        api = new LoggingApi.LoggingApiFactory().create();
        // A single thread sends every request, so concurrent callers are served one at a time in
        // submit order.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 로그를 전송하고 전송 결과를 반환한다.
     *
     * 해당 메서드는 호출한 쓰레드의 실행을 블로킹하고 웹 서버와 통신을 수행한다.
     * 따라서, UI(main) thread 등에서 호출하면 UI 멈춤 현상이 발생할 수 있다.
     *
     * @param request 로그 전송 요청
     * @return 로그 처리 결과
     * @throws InterruptedException 대기 중 스레드가 인터럽트 된 경우
     * @throws LoggingException     로그 전송 처리 중에 예외가 발생한 경우
     */
    public LoggingResult request(@NonNull LoggingRequest request) throws InterruptedException, LoggingException {
        // The caller blocks on the result anyway; going through the executor keeps API calls
        // serialized.
        Future<LoggingResult> future = executor.submit(new Callable<LoggingResult>() {
            @Override
            public LoggingResult call() throws Exception {
                return api.execute(request);
            }
        });

        try {
            // Interruption of the waiting thread propagates as InterruptedException without
            // cancelling the submitted task.
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();

            // DefaultLoggingApi only throws LoggingException, so any other cause, such as a
            // runtime exception, is rethrown unchecked.
            if (cause instanceof LoggingException) {
                throw (LoggingException) cause;
            }

            // 일어나서는 안되는 상황
            throw new RuntimeException(cause);
        }
    }
}
