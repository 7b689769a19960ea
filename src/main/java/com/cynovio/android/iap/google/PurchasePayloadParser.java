package com.cynovio.android.iap.google;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

/**
 * 구글 스토어 결제에 사용된 데이터를 복원합니다.
 */
public class PurchasePayloadParser {

    /**
     * 구글 스토어 결제 데이터를 복원한다.
     * {@link #parseReserved(String)} 가 성공할 경우 그 객체를 반환한다.
     * 실패할 경우(예약 결제 데이터가 아닌 경우) {@link #parseUnreserved(String)} 으로 생성된 객체를 반환한다.
     *
     * @param purchase 구글 스토어 결제 데이터
     * @return 구글 스토어 결제 데이터가 없으면 null
     */
    @Nullable
    public static PurchasePayload parse(@NonNull Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        // Null and empty payloads both return null without trying to decode.
        if (TextUtils.isEmpty(payload)) {
            return null;
        }

        // Reserved is tried first, so a payload carrying both the reserved keys and the price keys
        // is read as reserved. The unreserved form is tried only when the reserved parse fails.
        PurchasePayload reservedPurchasePayload = parseReserved(payload);
        if (reservedPurchasePayload != null) {
            return reservedPurchasePayload;
        } else {
            // Returns null if this parse fails too.
            return parseUnreserved(payload);
        }
    }

    /**
     * 결제 서버의 결제 예약 데이터를 복원한다.
     * 사용자 식별자(userId)와 결제 요청 식별자(payment sequence)와 결제 요청하는 상품의 타입 정보를 복원할 수 있다.
     *
     * @param payload 구글 스토어 결제 요청 시 {@link Purchase#getDeveloperPayload()} 에서 반환된 데이터
     * @return 예약 결제 데이터가 아니면 null, 아니면 복원된 객체
     */
    @Nullable
    private static PurchasePayload parseReserved(@NonNull String payload) {
        // Base64.decode throws IllegalArgumentException on malformed input. JSONException covers
        // text that is not JSON or that lacks a required key.
        try {
            return new ReservedPurchasePayload(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 결제 서버의 일반 결제 데이터를 복원한다.
     * 사용자 식별자(userId)와 가격, 통화 코드와 결제 요청하는 상품의 타입 정보를 복원할 수 있다.
     *
     * @param payload 구글 스토어 결제 요청 시 {@link Purchase#getDeveloperPayload()} 에서 반환된 데이터
     * @return 일반 결제 데이터가 아니면 null, 아니면 복원된 객체
     */
    @Nullable
    private static PurchasePayload parseUnreserved(@NonNull String payload) {
        try {
            return new UnreservedPurchasePayload(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
