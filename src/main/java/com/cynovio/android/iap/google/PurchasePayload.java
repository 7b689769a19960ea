package com.cynovio.android.iap.google;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구글 스토어 결제에 필요한 데이터를 담고 있는 객체입니다.
 */
public abstract class PurchasePayload {

    @NonNull
    private final String productType;

    @NonNull
    private final String userId;

    PurchasePayload(@NonNull String productType, @NonNull String userId) {
        this.productType = productType;
        this.userId = userId;
    }

    /**
     * getString throws JSONException when productType or userId is missing. The parser catches
     * this to reject payloads of the wrong shape.
     */
    PurchasePayload(@NonNull JSONObject obj) throws JSONException {
        this(obj.getString("productType"), obj.getString("userId"));
    }

    /**
     * 인앱 상품의 타입을 획득합니다.
     *
     * @return 인앱 상품의 타입
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 어플리케이션의 사용자 구분 식별자를 획득합니다.
     *
     * @return 어플리케이션의 사용자 구분 식별자
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Subclasses must call super and add their keys to the object it returns, so the base fields
     * appear in every payload's JSON.
     */
    @CallSuper
    @NonNull
    protected JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt("productType", productType)
                .putOpt("userId", userId);
    }

    /**
     * 결제 데이터를 JSON 문자열 형식으로 변환한다.
     *
     * @return 결제 데이터의 JSON 문자열, 변환에 실패하면 null
     */
    @Nullable
    public String toJsonString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
