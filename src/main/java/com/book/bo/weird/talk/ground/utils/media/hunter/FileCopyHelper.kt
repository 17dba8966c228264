/*
 * Copies a content Uri chosen by the picker into the app's private media_ folder and reports the
 * outcome through CopyManager's callback. onHandleWork first reads the extension and the duration
 * on the calling thread. copyUriToFile then streams the data on a worker thread. Its callback is
 * posted to the main handler, where sendResult wraps the destination path, the source Uri and the
 * duration in a PickUpMediaEntity for CopyManager.notifyResult. clear empties the same media_
 * folder that rootFile creates.
 */
package com.book.bo.weird.talk.ground.utils.media.hunter

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.ThreadUtils
import com.book.bo.weird.talk.ground.bo_context.BoContext
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * 文件拷贝助手。
 */
class FileCopyHelper private constructor() {
    companion object {
        private const val TAG = "FileCopyHelper"
        private var instance: FileCopyHelper? = null
            /**
             * The getter builds the instance on first read, which is why the !! in getInstance
             * holds.
             */
            @JvmName("instanceOrNew") get() {
                if (field == null) {
                    field = FileCopyHelper()
                }
                return field
            }

        /**
         * 获得单例对象 {FileCopyHelper}
         * @return 实例对象
         */
        fun getInstance(): FileCopyHelper {
            return instance!!
        }
    }

    /**
     * 根据给定的 {Uri} 和目标文件，在后台线程将 {Uri} 关联的数据拷贝到目标文件中。
     * 如果拷贝期间发生异常，回调 false。
     * @param uri  Uri 数据来源
     * @param destFile  目标文件
     */
    private fun copyUriToFile(uri: Uri, destFile: File, call: (flag: Boolean) -> Unit) {
        // Work is handed to the library's single-thread pool, and the result is delivered through
        // onSuccess or onFail.
        ThreadUtils.executeBySingle(object : ThreadUtils.Task<Boolean>() {
            override fun doInBackground(): Boolean {
                return try {
                    // use closes both streams even when copyTo throws. A null input stream skips
                    // the copy but still reaches true below.
                    BoContext.getContext().contentResolver.openInputStream(uri)?.use { inputStream ->
                        FileOutputStream(destFile).use { outputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }

            override fun onSuccess(result: Boolean?) {
                // A null result is treated as a failed copy.
                call.invoke(result ?: false)
            }

            // A cancelled task never invokes call, so no result is sent for it.
            override fun onCancel() {}
            override fun onFail(t: Throwable?) {
                Log.d(TAG, "onFail: message " + t?.message)
                call.invoke(false)
            }

        })
    }

    /**
     * 格式化视频时长。
     */
    private fun formatDuration(durationMs: Long): String {
        // Example: 3,725,000 ms gives 5 s, 2 min and 1 h, formatted as "01:02:05". 125,000 ms has
        // no hours and gives "02:05", and 0 gives "00:00".
        val seconds: Long = (durationMs / 1000) % 60
        val minutes: Long = (durationMs / (1000 * 60)) % 60
        val hours: Long = (durationMs / (1000 * 60 * 60))
        return if (hours > 0) {
            String.format(
                Locale.getDefault(),
                "%02d:%02d:%02d",
                hours,
                minutes,
                seconds
            )
        } else {
            String.format(
                Locale.getDefault(),
                "%02d:%02d",
                minutes,
                seconds
            )
        }
    }

    /**
     * 取出 Uri 的文件后缀。
     */
    private fun getExtensionFromUri(mUri: Uri): String {
        // The MIME type is tried first, for example "image/jpeg" maps to "jpg". Without one, the
        // extension is parsed from the Uri string. A null or empty result falls back to "bin".
        val mimeType: String? = BoContext.getContext().contentResolver.getType(mUri)
        val extension: String? = if (mimeType != null) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        } else {
            MimeTypeMap.getFileExtensionFromUrl(mUri.toString())
        }
        return if (extension?.isEmpty() == true) {
            "bin"
        } else extension ?: "bin"
    }

    /**
     * 获取视频时长。
     */
    private fun getVideoDuration(mUri: Uri): Long {
        // Images and unreadable sources leave the duration at 0, because a throw is caught.
        // release in finally frees the retriever on both paths.
        val retriever = MediaMetadataRetriever()
        var duration: Long = 0
        try {
            retriever.setDataSource(BoContext.getContext(), mUri)
            val durationText =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (durationText != null) {
                // Non-numeric text makes toLong throw, which the catch turns into 0.
                duration = durationText.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
        return duration
    }

    /**
     * 获得 media_ 文件，如果文件夹不存在则创建。
     */
    private fun rootFile(): File {
        val parentFolder: File = File(BoContext.getContext().filesDir, "media_")
        if (!parentFolder.exists()) {
            parentFolder.mkdirs()
        }
        return parentFolder
    }

    /**
     * 通知 UI： copy 结束。
     * @param flag copy 结果
     */
    private fun sendResult(
        flag: Boolean,
        type: String,
        path: String?,
        uri: String,
        mDuration: Long = 0,
        formatDuration: String = "00:00"
    ) {
        // A null path is stored as an empty string.
        CopyManager
            .getInstance()
            .notifyResult(
                flag, PickUpMediaEntity(
                    type, path ?: "", uri,
                    mDuration, formatDuration
                )
            )
    }

    /**
     * 删除缓存，即 delete media_ 目录。
     */
    fun clear() {
        // rootFile makes sure the folder exists. mkdirs afterwards recreates it empty so later
        // copies have a target.
        val folder: File = rootFile()
        folder.deleteRecursively()
        folder.mkdirs()
    }

    /**
     * copy 。
     */
    fun onHandleWork(sourceUri: Uri?, type: String) {
        // A null Uri returns silently, and no result is sent.
        if (sourceUri == null) {
            return
        }
        //---from here you start copying the file to your program files
        Log.d(TAG, "onHandleWork: ")
        try {

            //初始化数据
            val originExt = getExtensionFromUri(sourceUri)
            val duration = getVideoDuration(sourceUri)
            val formattedDuration = formatDuration(duration)
            // The name joins the current time in milliseconds with the extension, for example
            // media_<millis>.jpg.
            val destFile = File(rootFile(), "media_${System.currentTimeMillis()}.$originExt")
            copyUriToFile(sourceUri, destFile) { flag: Boolean ->
                ThreadUtils.getMainHandler().post {
                    sendResult(
                        flag,
                        type,
                        destFile.absolutePath,
                        sourceUri.toString(),
                        duration,
                        formattedDuration
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Failures before the copy starts report false at once on the calling thread, with an
            // empty path and a duration of 0 shown as "00:00".
            sendResult(false, type, "", sourceUri.toString())
        }
    }
}
