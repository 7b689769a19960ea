/*
 * Turns password chars and a salt into a 128-bit AES key using PBKDF2 over HMAC-SHA1 with 1000
 * iterations. Every failure, from bad input to an unavailable algorithm, ends as a null key plus a
 * logged warning, so callers must handle null rather than exceptions.
 */
package com.pridalio.android.gamebase.base.crypto

import android.os.Build

import com.pridalio.android.gamebase.base.log.Logger

import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object KeyDerivation {

    fun deriveKey(chars: CharArray?, salt: ByteArray?): SecretKey? {
        return derivePbkdf2(chars, salt)
    }

    private fun derivePbkdf2(chars: CharArray?, salt: ByteArray?): SecretKey? {
        // Null or empty chars or salt return null at once, before any factory is created.
        if (chars == null || chars.isEmpty() || salt == null || salt.isEmpty()) {
            return null
        }

        return try {
            // From API level 19 (KITKAT) the And8bit variant of the algorithm name is requested;
            // older levels use the plain name.
            val factory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SecretKeyFactory.getInstance(CryptoConstants.FUNCTION_PBKDF2_WITH_MAC_ALGORITHM_SHA1_PAD)
            } else {
                SecretKeyFactory.getInstance(CryptoConstants.FUNCTION_PBKDF2_WITH_MAC_ALGORITHM_SHA1)
            }
            val spec = PBEKeySpec(chars, salt, CryptoConstants.PBE_ITERATION, CryptoConstants.KEY_LENGTH_BIT)
            try {
                val key = factory.generateSecret(spec)
                // The raw PBKDF2 secret is rewrapped with the AES algorithm name so that
                // Cipher.init accepts it as an AES key.
                SecretKeySpec(key.encoded, CryptoConstants.KEY_ALGORITHM)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.w(CryptoConstants.TAG, "Exception : ${e.message}")
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(CryptoConstants.TAG, "Exception : ${e.message}")
            null
        }
    }
}
