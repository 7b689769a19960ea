/*
 * Encrypts strings into a text token and decrypts such tokens with a key tied to a password. At
 * construction the password is hashed with SHA-256, passed through SecretKeyEncoder, and the
 * Base64 result is kept as chars. Each encrypt call draws a fresh IV and salt, stretches those
 * chars with KeyDerivation into an AES key, and joins ciphertext, IV and salt with the delimiter.
 * Decrypt splits the token and repeats the same derivation, so it needs the same password and
 * transformation. Both methods reinitialise the one shared Cipher before use.
 */
package com.pridalio.android.gamebase.base.crypto

import android.util.Base64

import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class CryptoCipher(password: String, private val transformation: String) {

    private val cipher = Cipher.getInstance(transformation)
    /**
     * Becomes null if hashing or encoding fails; KeyDerivation then returns a null key on every
     * call.
     */
    private val keyChars = deriveKey(password, CryptoConstants.KEY_ALGORITHM)?.let { key ->
        SecretKeyEncoder(key, CryptoConstants.KEY_ALGORITHM).encodedKey?.toCharArray()
    }
    private var iv: ByteArray? = null
    private var salt: ByteArray? = null

    fun getSalt(): ByteArray? {
        return this.salt
    }

    fun setSalt(salt: ByteArray?) {
        this.salt = salt
    }

    private fun deriveKey(password: String, algorithm: String): SecretKey? {
        return try {
            MessageDigest.getInstance(CryptoConstants.DIGEST_ALGORITHM).run {
                update(password.toByteArray())
                SecretKeySpec(digest(), algorithm)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Throws(Exception::class)
    fun encrypt(plainText: String): String? {
        // The IV length follows the cipher's block size. The IV and salt are also stored in the
        // fields, replacing any salt given through setSalt.
        val randomSource = SecureRandom()
        val iv = ByteArray(cipher.blockSize).apply {
            randomSource.nextBytes(this)
            this@CryptoCipher.iv = this
        }
        val salt = ByteArray(CryptoConstants.SALT_LENGTH_BYTE).apply {
            randomSource.nextBytes(this)
            this@CryptoCipher.salt = this
        }
        val ivParamSpec = IvParameterSpec(iv)
        val key = KeyDerivation.deriveKey(this.keyChars, salt)
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParamSpec)
        // The token is ciphertext]iv]salt, each part unpadded Base64; for example, an 8-byte salt
        // becomes 11 characters. Base64 never produces the delimiter, so the token splits cleanly.
        return cipher.doFinal(plainText.toByteArray(charset(CryptoConstants.STRING_CHARSET_NAME))).let { data ->
            StringBuilder().apply {
                append(Base64.encodeToString(data, Base64.NO_WRAP or Base64.NO_PADDING))
                append(CryptoConstants.DELIMITER)
                append(Base64.encodeToString(iv, Base64.NO_WRAP or Base64.NO_PADDING))
                append(CryptoConstants.DELIMITER)
                append(Base64.encodeToString(salt, Base64.NO_WRAP or Base64.NO_PADDING))
            }.toString()
        }
    }

    @Throws(Exception::class)
    fun decrypt(encodedData: String): String? {
        val parts = encodedData.split(CryptoConstants.DELIMITER)
        // Fewer than three parts is not a token made by encrypt; any parts after the third are
        // ignored.
        if (parts.size < 3) {
            return null
        }

        // Base64 decode.
        val (encrypt, iv, salt) = parts.take(3).map { Base64.decode(it, Base64.DEFAULT) }

        val ivParamSpec = IvParameterSpec(iv)
        val key = KeyDerivation.deriveKey(this.keyChars, salt)
        cipher.init(Cipher.DECRYPT_MODE, key, ivParamSpec)
        return cipher.doFinal(encrypt).toString(charset = charset(CryptoConstants.STRING_CHARSET_NAME))
    }
}
