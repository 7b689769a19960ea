/*
 * Holds a device registration result parsed from a server JSON object in the constructor and
 * exposed through getters. The constructor throws JSONException when any of pushType, token, uid,
 * country, language, timezoneId or activatedDateTime is missing. The agreement flags are optional
 * and fall back to language-dependent defaults. toString renders the fields back as indented JSON.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.util.ErrorMessages;
import com.cynovio.android.push.util.IsoDateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 등록 결과 값이다.
 */
public class PushResult {
    @NonNull
    private final String pushType;
    @NonNull
    private final String token;
    @NonNull
    private final String userId;
    @NonNull
    private final String country;
    @NonNull
    private final String language;
    @Nullable
    private Date activatedDate;
    @NonNull
    private final String timezoneId;
    @NonNull
    private final AgreementSettings agreement;

    /**
     * JSON {@link JSONObject} 객체로 {@code PushResult}를 생성한다.
     *
     * @param jsonObject JSON 객체
     */
    public PushResult(@NonNull JSONObject jsonObject) throws JSONException {
        // getString throws on an absent key, so an incomplete response fails construction instead
        // of producing empty fields.
        pushType = jsonObject.getString("pushType");
        token = jsonObject.getString("token");
        userId = jsonObject.getString("uid");
        country = jsonObject.getString("country");
        language = jsonObject.getString("language");
        timezoneId = jsonObject.getString("timezoneId");
        activatedDate = IsoDateUtils.parseDate(jsonObject.getString("activatedDateTime"));

        // optBoolean yields false when the key is absent or unreadable, so notification agreement
        // defaults to off.
        AgreementSettings.Builder agreementBuilder = AgreementSettings.newBuilder(
                jsonObject.optBoolean("isNotificationAgreement"));
        // For any language other than "ko", both ad flags are preset to true before the explicit
        // keys are read. Example: "en" with no ad keys gives ads and night ads true, while "ko"
        // with no ad keys keeps the builder's own defaults.
        if (!language.equals("ko")) {
            agreementBuilder.setAllowAdvertisements(true);
            agreementBuilder.setAllowNightAdvertisements(true);
        }

        // has() keeps the language default when the key is absent. getBoolean throws JSONException
        // if the value cannot be read as a boolean.
        if (jsonObject.has("isAdAgreement")) {
            agreementBuilder.setAllowAdvertisements(jsonObject.getBoolean("isAdAgreement"));
        }
        // Read independently of isAdAgreement, so night ads can end up true while ads is false.
        if (jsonObject.has("isNightAdAgreement")) {
            agreementBuilder.setAllowNightAdvertisements(jsonObject.getBoolean("isNightAdAgreement"));
        }
        agreement = agreementBuilder.build();
    }

    /**
     * 단말이 활성화된 일시를 전달한다.
     *
     * @return 단말 활성화 일시
     */
    @Nullable
    public Date getActivatedDate() {
        return activatedDate;
    }

    /**
     * 수신 동의 설정을 전달한다.
     *
     * @return 수신 동의 설정
     */
    @NonNull
    public AgreementSettings getAgreement() {
        return agreement;
    }

    /**
     * 국가 코드를 전달한다.
     *
     * @return 국가코드.
     */
    @NonNull
    public String getCountry() {
        return country;
    }

    /**
     * 언어 코드를 전달한다.
     *
     * @return 언어 코드
     */
    @NonNull
    public String getLanguage() {
        return language;
    }

    /**
     * 푸시 타입을 전달한다.
     */
    @NonNull
    public String getPushType() {
        return pushType;
    }

    /**
     * 시간대 식별자를 전달한다.
     *
     * @return 시간대 식별자
     */
    @NonNull
    public String getTimezoneId() {
        return timezoneId;
    }

    /**
     * 푸시 토큰을 전달한다.
     *
     * @return 푸시 토큰
     */
    @NonNull
    public String getToken() {
        return token;
    }

    /**
     * 사용자 식별자를 전달한다.
     *
     * @return 사용자 식별자
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            // Key names differ from the constructor's ("userId" vs "uid", "timeZone" vs
            // "timezoneId"), so this output cannot be parsed back by the constructor. A null
            // activatedDate drops that key, since org.json put removes a key on null.
            return new JSONObject()
                    .put("pushType", pushType)
                    .put("token", token)
                    .put("userId", userId)
                    .put("country", country)
                    .put("language", language)
                    .put("timeZone", timezoneId)
                    .put("agreement", ErrorMessages.parseJsonOrString(agreement))
                    .put("activatedDateTime", activatedDate)
                    .toString(2);
        } catch (JSONException e) {
            // Falls back to Object.toString when building the JSON throws.
            return super.toString();
        }
    }
}
