package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.digest.Hasher;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP 사용자 객체입니다.
 * 어플리케이션 사용자를 식별하는 {@code accountId}를 포함하며, 이를 해시로 난독화시킨 {@code obfuscatedAccountId}를 포함합니다.
 */
public class IapUser {

    @NonNull
    private final String accountId;

    @NonNull
    private final String obfuscatedAccountId;

    private IapUser(@NonNull String accountId, @NonNull String obfuscatedAccountId) {
        this.accountId = accountId;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /**
     * 어플리케이션 사용자 정보를 생성합니다.
     *
     * @param accountId 어플리케이션 사용자를 식별하는 {@code accountId}
     * @return IAP 사용자 객체
     * @throws IapException 사용자의 해시 난독화 ID를 생성하는 과정에서 에러 발생시
     */
    public static IapUser create(@NonNull String accountId) throws IapException {
        String obfuscatedAccountId = hashAccountId(accountId);
        return new IapUser(accountId, obfuscatedAccountId);
    }

    @NonNull
    private static String hashAccountId(@NonNull String accountId) throws IapException {
        try {
            // NoSuchAlgorithmException from the digest is rethrown as an IapException, so callers
            // handle one exception type.
            return Hasher.createMd5()
                    .hash(accountId)
                    .toString();
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.fromParseError(e);
        }
    }

    @NonNull
    private JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt("accountId", accountId)
                .putOpt("obfuscatedAccountId", obfuscatedAccountId);
    }

    /**
     * 어플리케이션 사용자를 식별하는 {@code accountId}를 획득합니다.
     *
     * @return IAP 결제에서 사용하는 accountId
     */
    @NonNull
    public String getAccountId() {
        return accountId;
    }

    /**
     * {@code accountId}를 난독화시킨 ID를 획득합니다.
     *
     * @return IAP 결제에서 사용하는 난독화된 accountId
     */
    @NonNull
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    /**
     * IAP 사용자 객체를 JSON 문자열 형식으로 변환합니다.
     *
     * @return JSON 문자열로 변환된 IAP 사용자 객체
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

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // The class must match exactly, so a subclass instance never equals an IapUser. This keeps
        // equals symmetric.
        Class<?> oClass = o.getClass();
        if (IapUser.class != oClass) {
            return false;
        }

        if (this == o) {
            return true;
        }

        IapUser castedO = (IapUser) o;
        // Compares both fields, matching hashCode, which also uses both. Equal users therefore
        // always have equal hash codes.
        return accountId.equals(castedO.accountId)
                && obfuscatedAccountId.equals(castedO.obfuscatedAccountId);
    }

    @Override
    public int hashCode() {
        // Standard combination: start at 17, then multiply by 31 and add each field's hash in
        // turn.
        int hashcode = 17;
        hashcode = 31 * hashcode + accountId.hashCode();
        hashcode = 31 * hashcode + obfuscatedAccountId.hashCode();

        return hashcode;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints "IapAccount: null" if JSON conversion fails.
        return "IapAccount: " + toJsonString();
    }
}
