/*
 * Encrypts a string for the API with AES in CBC mode and returns it as single-line Base64.
 */
package com.book.bo.weird.talk.ground.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object ApiCrypter {
    /** AES/CBC/PKCS5Padding; key and iv are the UTF-8 bytes of the strings; result in Base64 without line breaks. */
    @JvmStatic
    fun encrypt(data: String, key: String, iv: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // AES needs a 16, 24 or 32 byte key, and CBC needs a 16 byte IV; other lengths make init
        // throw.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        // Padding rounds up to whole 16-byte blocks. So 5 input bytes give 16 cipher bytes and 24
        // Base64 characters, and 16 input bytes give 32 cipher bytes.
        return Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }
}
