/*
 * A holder for a target URL and a list of log maps, created only through its builder. The builder
 * gathers maps from any number of addData calls, and build rejects an empty collection, so each
 * LoggingRequest it makes holds at least one map. Package-private getters hand the URL and the
 * list to LoggingPostRequest.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.util.JsonMapper;
import com.cynovio.android.util.Preconditions;

/**
 * 로그 전송 요청을 위한 값을 가지고 있는 클래스.
 */
public class LoggingRequest {
    private final URL url;
    private final List<Map<String, Object>> data;

    private LoggingRequest(@NonNull URL url, @NonNull List<Map<String, Object>> data) {
        this.url = url;
        this.data = data;
    }

    public static LoggingRequestBuilder builder(@NonNull URL url) {
        return new LoggingRequestBuilder(url);
    }

    @NonNull
    URL getUrl() {
        return url;
    }

    @NonNull
    List<Map<String, Object>> getData() {
        return data;
    }

    @Override
    public String toString() {
        try {
            // JsonMapper renders the raw maps for logging; if JSON building fails, the plain
            // Object form is returned.
            return new JSONObject()
                    .putOpt("url", url)
                    .putOpt("data", new JsonMapper(data).getJsonArray())
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }

    /**
     * 로그 전송 요청을 위한 값을 가지고 있는 클래스를 생성하는 클래스
     */
    public static class LoggingRequestBuilder {
        private URL url;
        private List<Map<String, Object>> data = new ArrayList<>();

        private LoggingRequestBuilder(@NonNull URL url) {
            this.url = url;
        }

        /**
         * 로그 데이터를 추가한다.
         *
         * @param data 로그 데이터
         * @return LoggingRequestBuilder
         */
        public LoggingRequestBuilder addData(@NonNull List<? extends Map<String, Object>> data) {
            // Appends the map references themselves, so a map changed after this call is sent in
            // its changed form.
            this.data.addAll(data);
            return this;
        }

        /**
         * LoggingRequest 를 생성한다.
         *
         * @return LoggingRequest 객체
         */
        public LoggingRequest build() {
            // The URL comes from builder(url) and is never reassigned, so this check only catches
            // a null passed there.
            Preconditions.checkNotNull(url, "URL cannot be null.");
            Preconditions.checkNotNull(data, "Data cannot be null.");

            // Calling build without addData, or only with empty lists, ends here.
            if (data.isEmpty()) {
                throw new IllegalArgumentException("Data is empty.");
            }

            return new LoggingRequest(url, data);
        }
    }
}
