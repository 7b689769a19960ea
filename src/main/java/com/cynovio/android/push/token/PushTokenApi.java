package com.cynovio.android.push.token;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServerZone;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.concurrent.DefaultExecutors;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push token API: query, register and unregister a token under an app key. Each request runs
 * on the default executor, and the callback is called there.
 */
public final class PushTokenApi {
    @NonNull
    private final ServerZone zone;

    public PushTokenApi(@NonNull Context context, @NonNull ServerZone zone) {
        this.zone = zone;
    }

    /**
     * Reads the result from the answer's "token" record.
     */
    private interface RecordReader<T> {
        T read(@NonNull JSONObject record) throws JSONException;
    }

    public void queryToken(@NonNull String appKey, @NonNull TokenQuery query, @NonNull ApiCallback<PushResult> callback) {
        // Both values are encoded, so "&" or "=" inside a token cannot split the query.
        send(appKey, "GET", "?token=" + Uri.encode(query.getToken()) + "&pushType=" + Uri.encode(query.getPushType()),
                null, callback, new RecordReader<PushResult>() {
                    @Override
                    public PushResult read(@NonNull JSONObject record) throws JSONException {
                        return new PushResult(record);
                    }
                });
    }

    /**
     * The callback gets the registered token.
     */
    public void registerToken(@NonNull String appKey, @NonNull RegisterRequest request, @NonNull ApiCallback<String> callback) {
        // No query string: the POST goes to ".../tokens" with the JSON body.
        send(appKey, "POST", "", request.toJson(), callback, new TokenReader());
    }

    /**
     * The callback gets the unregistered token.
     */
    public void unregisterToken(@NonNull String appKey, @NonNull UnregisterRequest request, @NonNull ApiCallback<String> callback) {
        send(appKey, "DELETE", "?token=" + Uri.encode(request.getToken()) + "&pushType=" + Uri.encode(request.getPushType()),
                null, callback, new TokenReader());
    }

    /**
     * Register and unregister both answer with the token as a string.
     */
    private static final class TokenReader implements RecordReader<String> {
        @Override
        public String read(@NonNull JSONObject record) throws JSONException {
            return record.getString("token");
        }
    }

    private <T> void send(@NonNull String appKey, @NonNull final String method, @NonNull String query, @Nullable final String body,
                          @NonNull final ApiCallback<T> callback, @NonNull final RecordReader<T> reader) {
        // E.g. getAppUrl(zone, key) + "/tokens?token=T&pushType=P"; the URL is built on the
        // caller's thread, before the request is queued.
        final String url = PushApiUrls.getAppUrl(zone, appKey) + "/tokens" + query;
        DefaultExecutors.getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    JSONObject answer = new PushApiRequest(method, url, body).send();
                    // An answer without a "token" object throws JSONException and ends in
                    // onFailure with -1.
                    result = reader.read(answer.getJSONObject("token"));
                } catch (CynoVioPushException e) {
                    callback.onFailure(e);
                    // Returning here keeps onSuccess from running after a failure.
                    return;
                } catch (MalformedURLException | JSONException e) {
                    callback.onFailure(new CynoVioPushException(-1, String.valueOf(e.getMessage()), e));
                    return;
                }
                // Called outside the try, so an exception thrown by onSuccess is never turned into
                // an onFailure call.
                callback.onSuccess(result);
            }
        });
    }
}
