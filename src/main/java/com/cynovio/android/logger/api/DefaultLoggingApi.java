/*
 * Sends one log request over HTTP and turns the reply into a LoggingResult or a coded
 * LoggingException. The request is wrapped as a POST, logged, run through HttpClient, and the
 * response is logged. A non-successful HTTP response becomes code 2, a JSON error becomes code 9,
 * and an I/O error becomes code 1.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

import com.cynovio.android.http.HttpClient;

class DefaultLoggingApi implements LoggingApi {
    @NonNull
    @WorkerThread
    private LoggingResponse executeRequest(@NonNull LoggingPostRequest request) throws IOException {
        return HttpClient.execute(request, LoggingResponse.class);
    }

    @NonNull
    @Override
    @WorkerThread
    public LoggingResult execute(@NonNull LoggingRequest request) throws LoggingException {
        try {
            // The constructor serializes the log maps into JSON here, so a value JSON cannot hold
            // fails as JSONException before any network call.
            LoggingPostRequest postRequest = new LoggingPostRequest(request);

            ApiLogger.log("LoggingClient", "Logging request: " + postRequest);

            LoggingResponse response = executeRequest(postRequest);

            ApiLogger.log("LoggingClient", "Logging response: " + response);

            if (!response.isSuccessful()) {
                // For example, a response message "Bad Request" with code 400 becomes "Bad Request
                // (400)", and the body is not parsed.
                String message = String.format(Locale.getDefault(), "%s (%d)", response.getMessage(), response.getCode());
                throw new LoggingException(2, message);
            }

            return response.toResult();
        } catch (JSONException e) {
            throw new LoggingException(9, e.toString(), e);
        } catch (IOException e) {
            throw new LoggingException(1, e.toString(), e);
        }
    }
}
