package com.pridalio.android.gamebase.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.crypto.CryptoCipher;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Utility class about encrypt.
 *
 */
public final class EncryptUtil {
    /**
     * Set once by either initialize overload and never reset; a later initialize replaces the
     * cipher for all callers.
     */
    private static boolean initialized = false;
    private static CryptoCipher encryptor;

    private EncryptUtil() {
    }

    /**
     * 초기화를 수행한다.
     * <p>encrypt, decrypt 등의 기능을 수행하기 위해서는 이 함수를 반드시 호출하여야 한다.</p>
     *
     * @param seed encrypt 에 사용될 seed 값
     * @param packageName android package name(context)
     */
    public static void initialize(@NonNull String packageName, @NonNull String seed) {
        initEncryptor(packageName, seed);
    }

    private static void initEncryptor(@NonNull String packageName, @NonNull String seed) {
        // The cipher is keyed on package name plus seed, so data encrypted under one pair can only
        // be decrypted with the same pair.
        encryptor = new CryptoCipher(packageName, seed);
        initialized = true;
    }

    /**
     * 초기화를 수행한다.
     * <p>encrypt, decrypt 등의 기능을 수행하기 위해서는 이 함수를 반드시 호출하여야 한다.</p>
     *
     * @param context android context
     * @param seed encrypt 에 사용될 seed 값
     */
    public static void initialize(@NonNull Context context, @NonNull String seed) {
        initEncryptor(context.getPackageName(), seed);
    }

    /**
     * Decrypts the givend encrypted data.
     *
     * @param encryptedData encrypted string
     * @return decrypted string
     */
    public static String decrypt(final String encryptedData) {
        // Until initialize runs this logs a warning and returns null instead of throwing.
        if (!initialized) {
            Logger.w("EncryptUtil", "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        // Null and empty input both give null, so callers cannot tell them apart from a failed
        // decrypt.
        if (encryptedData == null || encryptedData.length() == 0) {
            return null;
        }

        String decryptedString = null;
        // Any cipher failure, such as malformed input or a key mismatch, is swallowed and reported
        // as null.
        try {
            decryptedString = encryptor.decrypt(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }

        return decryptedString;
    }

    /**
     * Encrypts using the given data.
     *
     * @param plainData string to be encrypted
     * @return encrypted string
     */
    public static String encrypt(final String plainData) {
        if (!initialized) {
            Logger.w("EncryptUtil", "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        // Empty plaintext gives null rather than an encrypted empty string, so it does not
        // round-trip.
        if (plainData == null || plainData.length() == 0) {
            return null;
        }

        String encryptedString = null;
        // Failures are logged and null is returned; the exception never reaches the caller.
        try {
            encryptedString = encryptor.encrypt(plainData);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }

        return encryptedString;
    }
}
