package com.cynovio.android.http;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends an {@link HttpRequest} and waits for its answer.
 */
public final class HttpClient {
    /**
     * Each call derives its own client from this one, which shares the pool and dispatcher but has
     * its own timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Sends the request on the calling thread. Any status code is an answer; only a failure to
     * reach the server or to read its answer throws.
     */
    public static <T extends HttpResponse> @NonNull T execute(@NonNull HttpRequest request, @NonNull Class<T> clazz)
            throws IOException {
        Map<String, String> headers = request.getHeaders();
        // The header key must be exactly "Content-Type"; any other case gives a body with no media
        // type.
        String contentType = headers != null ? headers.get("Content-Type") : null;
        RequestBody body = request.getBody() == null ? null
                : RequestBody.create(request.getBody(), contentType == null ? null : MediaType.parse(contentType));

        // The body must fit the method. OkHttp throws for a GET with a body, or a POST without
        // one.
        Request.Builder builder = new Request.Builder().url(request.getUrl()).method(request.getMethod(), body);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }

        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();

        T response;
        try {
            // Made before the call so that a class without a no-argument constructor fails before
            // anything is sent.
            response = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No public no-argument constructor in " + clazz.getName(), e);
        }

        // The body is read whole into a string and the answer is closed, even when reading fails.
        try (Response answer = callClient.newCall(builder.build()).execute()) {
            ResponseBody responseBody = answer.body();
            response.code = answer.code();
            response.message = answer.message();
            response.body = responseBody != null ? responseBody.string() : null;
        }
        return response;
    }
}
