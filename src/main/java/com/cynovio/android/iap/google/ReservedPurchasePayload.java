package com.cynovio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구글 스토어 결제에서 사용된 예약된 결제 서버 데이터의 복원 데이터 클래스.
 */
public class ReservedPurchasePayload extends PurchasePayload {

    @NonNull
    private final String appKey;

    @NonNull
    private final String paymentSequence;

    ReservedPurchasePayload(@NonNull String payload) throws JSONException {
        // The payload is JSON text encoded as Base64 without line wrapping. The decoded bytes
        // become a String in the platform default charset before parsing.
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    private ReservedPurchasePayload(@NonNull JSONObject obj) throws JSONException {
        super(obj);

        // Both keys are required. A missing one throws JSONException, and the parser then tries
        // the unreserved form.
        this.appKey = obj.getString("appKey");
        // The JSON key is "paymentSeq", and toJsonObject writes the same key.
        this.paymentSequence = obj.getString("paymentSeq");
    }

    /**
     * 결제 서버의 예약된 결제 식별자를 획득합니다.
     *
     * @return 결제 서버의 예약된 결제 작업의 식별자
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @NonNull
    @Override
    protected JSONObject toJsonObject() throws JSONException {
        return super.toJsonObject()
                .putOpt("appKey", appKey)
                .putOpt("paymentSeq", paymentSequence);
    }

    @NonNull
    @Override
    public String toString() {
        return "ReservedPurchasePayload: " + toJsonString();
    }
}
