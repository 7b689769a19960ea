/*
 * Encrypts a key's own bytes under that key with the given transformation, Base64-encodes the
 * result and exposes it as encodedKey. The three properties initialise top to bottom, each using
 * the one above. If a step fails it logs and becomes null, and the !! in the next step then
 * throws, is caught and also yields null.
 */
package com.pridalio.android.gamebase.base.crypto

import android.util.Base64

import com.pridalio.android.gamebase.base.log.Logger

import javax.crypto.Cipher
import javax.crypto.SecretKey

class SecretKeyEncoder(secretKey: SecretKey, transformation: String) {
    private val cipher = try {
        Cipher.getInstance(transformation)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.w("CipherPassword", "Exception : ${e.message}")
        null
    }

    private val keyBytes: ByteArray? = try {
        cipher!!.run {
            init(Cipher.ENCRYPT_MODE, secretKey)
            doFinal(secretKey.encoded)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.w("CipherPassword", "Exception : ${e.message}")
        null
    }

    val encodedKey: String? = try {
        // The DEFAULT flag adds line breaks and a trailing newline, and those characters become
        // part of the string.
        Base64.encodeToString(keyBytes!!, Base64.DEFAULT)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.w("CipherPassword", "Exception : ${e.message}")
        null
    }
}
