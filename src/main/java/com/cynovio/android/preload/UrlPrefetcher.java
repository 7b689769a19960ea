package com.cynovio.android.preload;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.network.ConnectivityInfo;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 미리 로드할 URL을 미리 로드하기 위한 도구입니다.
 */
public class UrlPrefetcher {
    private final @NonNull Context context;
    private final @NonNull Callback callback;

    /**
     * One thread runs every batch in the order prefetch was called, so results from two batches
     * never interleave.
     */
    private final @NonNull ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * UrlPrefetcher의 새 인스턴스 를 초기화합니다.
     *
     * @param context  컨텍스트입니다.
     * @param callback 콜백입니다.
     */
    public UrlPrefetcher(@NonNull Context context, @NonNull Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * URL에 접속합니다.
     *
     * @param url 대상 URL입니다.
     * @return URL 접속 결과입니다.
     */
    @WorkerThread
    private @NonNull Result fetchUrl(@NonNull String url) {
        // Starts as 404, so an IOException while the device is connected reports 404 with the
        // exception's message.
        int code = 404;
        String message = null;

        long start = System.currentTimeMillis();
        long elapsed;

        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            // The request uses the trimmed URL, but the Result keeps the URL exactly as passed.
            builder.setUrl(url.trim());
            builder.setMethod("GET");
            builder.setReadTimeout(10000);
            builder.setConnectTimeout(10000);

            HttpResponse res = HttpClient.execute(builder.build(), HttpResponse.class);

            code = res.getCode();
            message = res.getMessage();
        } catch (IOException e) {
            // An I/O failure becomes -1 only when there is no connection; otherwise the 404
            // default stays.
            if (ConnectivityInfo.isConnected(context)) {
                message = e.getMessage();
            } else {
                code = -1;
                message = "Network is not connected.";
            }
        } finally {
            // Measured in finally so failed requests also get an elapsed time.
            elapsed = System.currentTimeMillis() - start;
        }

        // A request that took the whole timeout is reported as 408 (Request Timeout).
        if (elapsed >= 10000) {
            code = 408;
        }

        Result result = new Result(url);
        result.setElapsed(elapsed);
        result.setCode(code);
        result.setMessage(message);
        return result;
    }

    /**
     * URL을 미리 접속합니다.
     * <p>
     * URL 접속 결과는 콜백을 통해 반환됩니다.
     *
     * @param urls URL 목록입니다.
     */
    @WorkerThread
    public void prefetch(@NonNull List<String> urls) {
        // Returns at once; the URLs are fetched later on the executor thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each URL is fetched and reported before the next one starts. The callback runs
                // on the executor thread, not the caller's thread. An empty list produces no
                // callbacks.
                for (String url : urls) {
                    callback.onPrefetched(fetchUrl(url));
                }
            }
        });
    }

    /**
     * URL 프리페치 작업의 결과를 받는 콜백입니다.
     */
    public interface Callback {
        /**
         * URL 프리페치가 종료될 때 호출됩니다.
         *
         * @param result URL 프리페치 결과입니다.
         */
        void onPrefetched(@NonNull Result result);
    }

    /**
     * URL 프리페치 결과를 나타냅니다.
     */
    public static class Result {
        private final @NonNull String url;
        private int code;
        private long elapsed;
        private @Nullable String message;

        /**
         * Result의 새 인스턴스를 초기화합니다.
         *
         * @param url URL입니다.
         */
        Result(@NonNull String url) {
            this.url = url;
        }

        /**
         * 대상 URL을 반환합니다.
         *
         * @return URL입니다.
         */
        public @NonNull String getUrl() {
            return url;
        }

        /**
         * 상태 코드를 설정합니다.
         *
         * @param code URL 접속 결과 응답 코드입니다. 네트워크 오류인 경우 -1로 설정됩니다.
         */
        public void setCode(int code) {
            this.code = code;
        }

        /**
         * 경과 시간을 설정합니다.
         *
         * @param elapsed 접속 경과 시간입니다.
         */
        public void setElapsed(long elapsed) {
            this.elapsed = elapsed;
        }

        /**
         * 응답 메시지를 설정합니다.
         *
         * @param message 응답 메시지입니다.
         */
        public void setMessage(@Nullable String message) {
            this.message = message;
        }

        /**
         * 응답 코드를 반환합니다.
         *
         * @return URL 접속 결과 응답 코드입니다.
         */
        public int getCode() {
            return code;
        }

        /**
         * 접속 경과 시간을 반환합니다.
         *
         * @return 접속 경과 시간입니다.
         */
        public long getElapsed() {
            return elapsed;
        }

        /**
         * 응답 메시지를 반환합니다.
         *
         * @return 응답 메시지입니다.
         */
        public @Nullable String getMessage() {
            return message;
        }
    }
}
