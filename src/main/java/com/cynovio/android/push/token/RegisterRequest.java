package com.cynovio.android.push.token;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.AgreementSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 토큰 등록 요청.
 */
public final class RegisterRequest {
    @NonNull
    private final JSONObject body;

    /**
     * The builder's own JSONObject is kept, not copied, so changing the builder after build()
     * changes the request.
     */
    private RegisterRequest(@NonNull JSONObject body) {
        this.body = body;
    }

    public static @NonNull Builder builder(@NonNull String token) {
        return new Builder(token);
    }

    /**
     * 요청 본문. 이전 토큰은 등록할 토큰과 다를 때만 들어 있다.
     */
    @NonNull
    public String toJson() {
        return body.toString();
    }

    public static final class Builder {
        /**
         * Keys are written in call order; a repeated call replaces the value.
         */
        private final JSONObject body = new JSONObject();

        private Builder(@NonNull String token) {
            put("token", token);
        }

        public @NonNull Builder withAgreement(@NonNull AgreementSettings agreement) {
            put("isNotificationAgreement", agreement.isAllowNotifications());
            put("isAdAgreement", agreement.isAllowAdvertisements());
            // The three agreement flags always go in together.
            return put("isNightAdAgreement", agreement.isAllowNightAdvertisements());
        }

        public @NonNull Builder withCountry(@Nullable String country) {
            return put("country", country);
        }

        public @NonNull Builder withLanguage(@Nullable String language) {
            return put("language", language);
        }

        public @NonNull Builder withDeviceId(@Nullable String deviceId) {
            return put("deviceId", deviceId);
        }

        public @NonNull Builder withPushType(@Nullable String pushType) {
            return put("pushType", pushType);
        }

        public @NonNull Builder withTimezoneId(@Nullable String timezoneId) {
            return put("timezoneId", timezoneId);
        }

        public @NonNull Builder withUid(@Nullable String uid) {
            return put("uid", uid);
        }

        public @NonNull Builder withOldToken(@Nullable String oldToken) {
            return put("oldToken", oldToken);
        }

        public @NonNull RegisterRequest build() {
            return new RegisterRequest(body);
        }

        /**
         * A null value leaves the key out.
         */
        private Builder put(@NonNull String key, @Nullable Object value) {
            try {
                // JSONObject.put removes the key for a null value, so a later null call also drops
                // an earlier value.
                body.put(key, value);
            } catch (JSONException e) {
                // Turned unchecked, with the key as message, so the builder methods declare no
                // exception.
                throw new IllegalArgumentException(key, e);
            }
            return this;
        }
    }
}
