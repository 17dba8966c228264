/*
 * Opens a file in whichever installed app handles its type. It gets a shareable content URI for
 * the file from FileProviderHelper, uses FileAid for the MIME type, and starts a view activity
 * through Bo.context.
 */
package com.book.bo.weird.talk.aid

import android.content.Intent
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.utils.FileAid
import com.book.bo.weird.talk.ground.utils.FileProviderHelper
import java.io.File

object GFileUtils {

    /**
     * 用系统应用打开文件
     * @param mFile
     */
    fun openFile(mFile: File) {

        val uri = FileProviderHelper.getUriFromFile(mFile)

        with(Bo.context) {

            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant lets the receiving app open the content URI. NEW_TASK allows starting
            // the activity from Bo.context even if that is not an Activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, FileAid.getMIMEType(mFile))
            startActivity(intent)

        }

    }

}
