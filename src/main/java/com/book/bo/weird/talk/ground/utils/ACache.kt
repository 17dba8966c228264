/*
 * Gives access to the app's cache folder. getDrawable reads a bitmap stored under a key, cacheSize
 * adds up every file under the folder, and clear deletes its contents. get() builds a new instance
 * on each call; an instance holds only the folder, so instances are interchangeable.
 */
package com.book.bo.weird.talk.ground.utils

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.book.bo.weird.talk.bo.Bo
import java.io.File

/**
 * The app's cache folder: entries are files named by their key's hash. Its size and clearing
 * cover the whole folder, so they include what other parts (web pages, images) cache there.
 */
class ACache private constructor(private val mCacheDir: File) {

    fun getDrawable(key: String): Drawable? {
        val file = File(mCacheDir, key.hashCode().toString())
        if (!file.isFile) return null
        // Null when the file is not a decodable image.
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return null
        return BitmapDrawable(Bo.getContext().resources, bitmap)
    }

    fun cacheSize(): Long = mCacheDir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }

    fun clear() {
        // Deletes the folder's contents but keeps the folder itself.
        mCacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object {
        @JvmStatic
        fun get() = ACache(Bo.getContext().cacheDir)
    }
}
