package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 푸시 서버에 등록된 토큰 정보.
 */
public class GamebasePushTokenInfo extends ValueObject {
    public final String pushType;
    public final String token;
    public final String userId;
    public final String deviceCountryCode;
    public final String timezone;
    /**
     * Kept as text, not parsed into a date.
     */
    public final String registeredDateTime;
    public final String languageCode;
    public final GamebasePushAgreement agreement;

    /**
     * Fields are public and final, so a token info cannot change after this constructor.
     */
    public GamebasePushTokenInfo(String pushType, String token, String userId, String deviceCountryCode,
                                 String timezone, String registeredDateTime, String languageCode,
                                 GamebasePushAgreement agreement) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.deviceCountryCode = deviceCountryCode;
        this.timezone = timezone;
        this.registeredDateTime = registeredDateTime;
        this.languageCode = languageCode;
        this.agreement = agreement;
    }
}
