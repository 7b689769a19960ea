package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 토큰에 등록된 수신 동의 여부 (알림, 광고성 정보, 야간 광고성 정보).
 */
public class GamebasePushAgreement extends ValueObject {
    public final boolean pushEnabled;
    public final boolean adAgreement;
    /**
     * A separate consent from adAgreement; neither implies the other.
     */
    public final boolean adAgreementNight;

    public GamebasePushAgreement(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
    }
}
