/*
 * Computes an HMAC-SHA256 over the URL (plus the body for Request objects) and encodes it in
 * Base64 with no line breaks. The key comes from the app key and the request time read in UTC, so
 * the result depends on the exact millisecond and not on the device time zone. sign passes the key
 * from buildSignatureKey, a time-stamped string rotated by computeTimeOffset, to hmacBase64.
 */
package com.cynovio.android.iap.mobill;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.crypto.Hmac;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

class RequestSigner {

    static int computeTimeOffset(long requestTime) {
        Calendar calendar = getUtcCalendar(requestTime);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The sign comes from minute minus second and the size from day-of-month minus hour. Day
        // 15, hour 9, minute 10, second 30 gives -1 * 6 = -6, and a day equal to the hour gives 0.
        return (calendar.get(Calendar.MINUTE) - calendar.get(Calendar.SECOND) < 0 ? -1 : 1)
                * Math.abs(day - hour);
    }

    static @NonNull String signRequest(@NonNull Request request, long requestTime)
            throws NoSuchAlgorithmException, InvalidKeyException {
        // String concatenation turns a null body into the text null.
        return sign(request.getUrl() + request.getBody(), request.getAppKey(), requestTime);
    }

    static @NonNull String signBaseRequest(@NonNull BaseRequest request, long requestTime)
            throws NoSuchAlgorithmException, InvalidKeyException {
        return sign(request.getUrl().toString(), request.getAppKey(), requestTime);
    }

    @VisibleForTesting
    static @NonNull String rotateLeft(String source, int distance) {
        // Distance wraps modulo the length: rotating abcdef left by 8 uses start 2 and gives
        // cdefab. An empty source would divide by zero, but buildSignatureKey always appends
        // digits.
        int start = distance % source.length();
        return source.substring(start) + source.substring(0, start);
    }

    // The HMAC key is the app key plus the request time, rotated by a time-derived offset.
    @VisibleForTesting
    static @NonNull String buildSignatureKey(@NonNull String appKey, long requestTime) {
        Calendar calendar = getUtcCalendar(requestTime);
        // The last term is a numeric sum appended as digits; hour 9, minute 10, second 30 appends
        // 49.
        String source = appKey + requestTime
                + (calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND));
        int offset = computeTimeOffset(requestTime);

        if (offset < 0) {
            return rotateLeft(source, Math.abs(offset));
        } else {
            return rotateRight(source, Math.abs(offset));
        }
    }

    @VisibleForTesting static @NonNull String hmacBase64(@NonNull String source, @NonNull String key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] digest = Hmac.hmacSha256(source.getBytes(), key.getBytes());
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    @VisibleForTesting static @NonNull String sign(
            @NonNull String source, @NonNull String appKey, long requestTime)
            throws InvalidKeyException, NoSuchAlgorithmException {
        String signature = buildSignatureKey(appKey, requestTime);
        return hmacBase64(source, signature);
    }


    @VisibleForTesting
    static @NonNull String rotateRight(String source, int distance) {
        // Rotating abcdef right by 2 gives seed 4 and efabcd; a distance of 0 gives a seed equal
        // to the length and returns the source unchanged.
        int seed = source.length() - (distance % source.length());
        return source.substring(seed) + source.substring(0, seed);
    }

    private static Calendar getUtcCalendar(long timeMillis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(timeMillis);
        return calendar;
    }
}
