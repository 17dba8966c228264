/*
 * Hashes text to a 32-character lower-case hex MD5, two digits per digest byte; for example, a
 * byte of -1 gives "ff".
 */
package com.book.bo.weird.talk.ground.utils

import java.security.MessageDigest

object MD5Aid {
    /** Lower-case hex MD5 of the UTF-8 bytes; null counts as "". */
    @JvmStatic
    fun toMd5(text: String?): String =
        MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray()).joinToString("") { "%02x".format(it) }
}
