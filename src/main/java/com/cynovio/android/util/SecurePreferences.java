package com.cynovio.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.Log2;
import com.cynovio.android.crypto.Aes;
import com.cynovio.android.digest.Hasher;

import java.security.NoSuchAlgorithmException;

/**
 * Each key is stored as its MD5 hex, and each value is encrypted and then Base64-encoded. int and
 * long values go through their decimal string form.
 */
public class SecurePreferences {
    private final String preferenceName;
    private final String key;
    private final Context context;

    /**
     * SecurePreferences의 새 인스턴스를 초기화합니다.
     *
     * @param context Context입니다.
     */
    public SecurePreferences(@NonNull Context context, @NonNull String preferenceName) {
        // The encryption key is derived from the app's signing signature, so stored values are
        // tied to that signature.
        this(context, preferenceName, getSignatureHash(context));
    }

    /**
     * SecurePreferences의 새 인스턴스를 초기화합니다.
     *
     * @param context Context입니다.
     * @param key     사전 설정을 암호화할 키 값입니다.
     */
    public SecurePreferences(@NonNull Context context, @NonNull String preferenceName, @NonNull String key) {
        this.context = context;
        this.preferenceName = preferenceName;
        this.key = key;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    @SuppressLint("PackageManagerGetSignatures")
    private static @NonNull String getSignatureHash(@NonNull Context context) {
        PackageInfo info = null;

        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Signature[] signatures = null;
        if (info != null) {
            signatures = info.signatures;
        }

        // Only the first signature is hashed. Without a signature, or without MD5, a fixed string
        // is returned instead.
        if (signatures != null && signatures.length > 0) {
            try {
                return Hasher.createMd5().hash(signatures[0].toByteArray()).toString();
            } catch (NoSuchAlgorithmException e) {
                return "5ae24d42f8d84068823a3838c285e9da";
            }
        } else {
            Log2.warn("SecurePreferences", "Failed to get application information or signature.");
            return "5ae24d42f8d84068823a3838c285e9da";
        }
    }

    private @Nullable String encrypt(@NonNull String value) {
        byte[] encrypted = Aes.encrypt(value.getBytes(), this.key.getBytes());
        if (encrypted != null) {
            // NO_WRAP keeps the stored value on one line; decrypt must use the same flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }

        return null;
    }

    private @Nullable String decrypt(@NonNull String value) {
        byte[] bytes;

        try {
            // Malformed Base64 gives null instead of an exception.
            bytes = Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        byte[] decrypted = Aes.decrypt(bytes, key.getBytes());
        if (decrypted != null) {
            // The default charset is used here, matching value.getBytes() in encrypt.
            return new String(decrypted);
        }

        return null;
    }

    /**
     * 설정 값에서 키에 해당하는 값을 반환합니다.
     *
     * @param key          설정 값에서 검색할 키입니다.
     * @param defaultValue 찾지 못하는 경우 반환할 기본 값입니다.
     * @return int형 데이터입니다.
     */
    public int getInt(@NonNull String key, int defaultValue) {
        // A missing, undecryptable or non-numeric value gives defaultValue.
        String value = getString(key, null);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    /**
     * 설정에서 데이터를 검색합니다.
     *
     * @param key          설정 값에서 검색할 키입니다.
     * @param defaultValue 찾지 못할 경우 기본값입니다.
     * @return Long형 데이터입니다.
     */
    public long getLong(@NonNull String key, long defaultValue) {
        String value = getString(key, null);
        // Non-numeric stored text makes Long.parseLong throw NumberFormatException to the caller.
        return value == null ? defaultValue : Long.parseLong(value);
    }

    /**
     * 설정에서 데이터를 검색합니다.
     *
     * @param key          설정 값에서 검색할 키입니다.
     * @param defaultValue 찾지 못할 경우 기본값입니다.
     * @return 설정 값을 반환합니다. 검색된 값이 없는 경우 defaultValue값을 반환합니다.
     */
    public @Nullable String getString(@NonNull String key, @Nullable String defaultValue) {
        SharedPreferences preferences = getPreferences();

        try {
            // put, get and remove hash keys the same way, so one plain key always maps to one
            // entry. A stored value that fails to decrypt returns null, not defaultValue.
            key = Hasher.createMd5().hash(key).toString();

            String value = preferences.getString(key, null);
            if (value != null) {
                return decrypt(value);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * 설정에 데이터를 저장합니다.
     *
     * @param key   설정에 저장할 키입니다.
     * @param value 설정에 저장할 데이터입니다.
     */
    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    /**
     * 설정에 데이터를 저장합니다.
     *
     * @param key   설정에 저장할 키입니다.
     * @param value 설정에 저장할 데이터입니다.
     */
    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    /**
     * 설정과 데이터를 저장합니다.
     * <p>
     * 위 메소드는 데이터를 비동기 업데이트합니다. 호출자는 데이터가 업데이트되었는지 확인할 수 없습니다.
     *
     * @param key   설정 값에서 저장할 키입니다.
     * @param value 설정 값에서 저장할 데이터입니다.
     */
    public void putString(@NonNull String key, @NonNull String value) {
        SharedPreferences.Editor editor = getPreferences().edit();

        try {
            key = Hasher.createMd5().hash(key).toString();
            editor.putString(key, encrypt(value));
            // apply() writes to disk asynchronously, but later reads in this process already see
            // the new value.
            editor.apply();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public void remove(@NonNull String key) {
        try {
            // Hashed the same way as in putString, otherwise the entry would not be found.
            String hashKey = Hasher.createMd5().hash(key).toString();
            getPreferences().edit().remove(hashKey).apply();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
