/*
 * Shared settings for the crypto classes: the token delimiter, the digest and key algorithms, the
 * text charset, and the PBKDF2 parameters (1000 iterations, 8-byte salt, 128-bit or 16-byte key).
 */
package com.pridalio.android.gamebase.base.crypto

class CryptoConstants {
    companion object {
        const val TAG = "AESCipher"
        const val DELIMITER = "]"
        const val DIGEST_ALGORITHM = "SHA-256"
        const val STRING_CHARSET_NAME = "UTF-8"
        const val KEY_ALGORITHM = "AES"
        const val KEY_LENGTH_BIT = 128
        const val PBE_ITERATION = 1000
        const val SALT_LENGTH_BYTE = 8
        const val FUNCTION_PBKDF2_WITH_MAC_ALGORITHM_SHA1 = "PBKDF2WithHmacSHA1"
        const val FUNCTION_PBKDF2_WITH_MAC_ALGORITHM_SHA1_PAD = "${FUNCTION_PBKDF2_WITH_MAC_ALGORITHM_SHA1}And8bit"
    }
}
