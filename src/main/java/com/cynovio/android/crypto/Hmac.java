/*
 * Computes an HMAC-SHA256 tag over a byte array. The public method fixes the algorithm name, and
 * the private helper creates a Mac, keys it and digests the data in one call.
 */
package com.cynovio.android.crypto;

import androidx.annotation.NonNull;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hmac.
 */
public class Hmac {
    @NonNull
    public static byte[] hmacSha256(@NonNull byte[] data, @NonNull byte[] key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        return hmac("HmacSHA256", data, key);
    }

    @NonNull
    private static byte[] hmac(@NonNull String algo, @NonNull byte[] data, @NonNull byte[] key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Mac hMac = Mac.getInstance(algo);
        // The key spec is labelled with the same algorithm name that was passed to getInstance.
        hMac.init(new SecretKeySpec(key, algo));
        return hMac.doFinal(data);
    }
}
