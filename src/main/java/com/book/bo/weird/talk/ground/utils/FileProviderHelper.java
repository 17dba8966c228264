/*
 * Turns a File into a content URI through androidx FileProvider, with an authority made from the
 * running app's package name plus a fixed suffix.
 */
package com.book.bo.weird.talk.ground.utils;

import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.book.bo.weird.talk.ground.bo_context.BoContext;

import java.io.File;

public class FileProviderHelper {

    public static Uri getUriFromFile(File file){
        return getUriFromFileByAndroidN(file);
    }

    private static Uri getUriFromFileByNormal(File file){
        return Uri.fromFile(file);
    }

    private static Uri getUriFromFileByAndroidN(File file){

        String packageName = BoContext.getContext().getApplicationInfo().packageName;

        // FileProvider.getUriForFile throws IllegalArgumentException if no provider with this
        // authority is declared or the file lies outside its configured paths.
        String authority = packageName + ".com.blankj.utilcode.util.Utils.FileProvider4UtilCode";

        Log.d("getFormFile","authority: " + authority);
        return FileProvider.getUriForFile(BoContext.getContext(), authority, file);
    }
}
