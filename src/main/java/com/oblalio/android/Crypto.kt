package com.oblalio.android

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES for the "secret" payload of the rewards app's deep links: AES/ECB/PKCS5Padding, Base64
 * text. AESKEY is a placeholder; the key shared with the rewards app is not part of this code.
 */
object Crypto {
    const val AESKEY = "PLACEHOLDER_KEY_"

    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    fun encrypt(plainText: String, key: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.encodeToString(cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Null when the text is null, not Base64, or not encrypted with this key.
     */
    fun decrypt(encrypted: String?, key: String): String? {
        if (encrypted == null) return null
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
            String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }
}
