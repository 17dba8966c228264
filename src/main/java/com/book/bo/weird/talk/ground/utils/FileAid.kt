package com.book.bo.weird.talk.ground.utils

import android.webkit.MimeTypeMap
import java.io.File

object FileAid {
    /**
     * The MIME type for the file's extension, or any type when it has none or an unknown one.
     */
    @JvmStatic
    fun getMIMEType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
}
