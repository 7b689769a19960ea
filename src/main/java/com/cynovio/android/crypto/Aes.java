package com.cynovio.android.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES.
 */
public class Aes {
    /**
     * Encrypt data by AES/ECB/PKCS5Padding.
     *
     * @param data The data to be encrypted.
     * @param key The encryption key.
     * @return The encrypted data. Return null if invalid.
     */
    @Nullable
    public static byte[] encrypt(@NonNull byte[] data, @NonNull byte[] key) {
        // ECB takes no IV, so null is passed. The key must be 16, 24 or 32 bytes long, or init
        // throws and this method returns null.
        return doEncrypt("AES/ECB/PKCS5Padding", data, key, null);
    }

    /**
     * Decrypt data by AES/ECB/PKCS5Padding.
     *
     * @param data The data to be decrypted.
     * @param key The decryption key.
     * @return The decrypted data. Return null if invalid.
     */
    @Nullable
    public static byte[] decrypt(@NonNull byte[] data, @NonNull byte[] key) {
        return doDecrypt("AES/ECB/PKCS5Padding", data, key, null);
    }

    /**
     * Any failure, such as a bad key length or a transformation the platform lacks, is printed and
     * turned into a null return rather than thrown.
     */
    @Nullable
    private static byte[] doEncrypt(@NonNull String transformation, @NonNull byte[] data,
                                    @NonNull byte[] key, @Nullable byte[] iv) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = null;
            // A null IV leaves ivSpec null, which Cipher.init accepts for modes that take no IV,
            // such as ECB.
            if (iv != null) {
                ivSpec = new IvParameterSpec(iv);
            }

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    private static byte[] doDecrypt(@NonNull String transformation, @NonNull byte[] data,
                                    @NonNull byte[] key, @Nullable byte[] iv) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = null;
            if (iv != null) {
                ivSpec = new IvParameterSpec(iv);
            }

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

            // With PKCS5 padding, doFinal throws on invalid padding in the last block, for example
            // after using the wrong key, and the caller gets null.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
