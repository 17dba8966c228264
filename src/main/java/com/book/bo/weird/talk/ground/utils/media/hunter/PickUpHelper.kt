package com.book.bo.weird.talk.ground.utils.media.hunter

import android.net.Uri
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

/**
 * 拾取助手。
 */
class PickUpHelper {
    /**
     * This stays empty until setType is called. launch treats any unknown value as image.
     */
    private var mType: String = ""

    companion object {
        private const val TAG = "PickUpHelper"
    }

    /**
     * 生成注册 key。
     */
    private fun createKey(): String {
        // The key is "PickUpHelper_" plus the type, the same on every registration, so a page that
        // is recreated while the picker is open registers under it again and gets the result.
        return "PickUpHelper_$mType"
    }

    /**
     * The copy is tagged with mType as it is when the result arrives.
     */
    private fun handleUri(uri: Uri) {
        FileCopyHelper.getInstance().onHandleWork(uri, mType)
    }

    /**
     * On API 33 and above the system photo picker is used. Older devices use GetContent.
     */
    private fun shouldUsePhotoPicker(): Boolean {
        //if the device is on Android 13 or later, use the new picker
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }


    /**
     * 注册接口回调。
     */
    fun onGetContent(
        activity: AppCompatActivity,
        callback: ((Uri?) -> Unit)
    ): ActivityResultLauncher<String> {
        // Registering through the registry with an explicit key works after onCreate, unlike
        // registerForActivityResult.
        return activity.activityResultRegistry.register(
            createKey(),
            ActivityResultContracts.GetContent()
        ) {
            // The Uri is null when the user backs out without choosing.
            callback.invoke(it)
        }
    }

    /**
     * 注册接口回调。
     */
    fun onPickVisualMedia(
        activity: AppCompatActivity,
        callback: ((Uri?) -> Unit)
    ): ActivityResultLauncher<PickVisualMediaRequest> {
        return activity.activityResultRegistry.register(
            createKey(),
            ActivityResultContracts.PickVisualMedia()
        ) {
            callback.invoke(it)
        }
    }

    /**
     * 启动。With isRestored (the page is recreated while its picker is open) it only registers again,
     * so the picker's result still arrives and no second picker opens.
     */
    fun launch(activity: AppCompatActivity, isAutoFinish: Boolean = false, isRestored: Boolean = false) {

        if (shouldUsePhotoPicker()) {
            // Any type other than VIDEO picks images.
            val mediaType: ActivityResultContracts.PickVisualMedia.VisualMediaType = when (mType) {
                PickUpMediaEntity.IMAGE -> { //pick Image only
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                }

                PickUpMediaEntity.VIDEO -> { //pick Video only
                    ActivityResultContracts.PickVisualMedia.VideoOnly
                }

                else -> { //pick Image only
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                }
            }
            val pickMedia =
                onPickVisualMedia(activity) {
                    it?.let {

                        handleUri(it)
                    }
                    //是否需要自动关闭
                    if (isAutoFinish) {
                        activity.finish()
                    }
                }
            if (!isRestored) pickMedia.launch(PickVisualMediaRequest(mediaType))
        } else {

            val getContent = onGetContent(activity) {
                it?.let {
                    handleUri(it)
                }
                //是否需要自动关闭
                if (isAutoFinish) {
                    activity.finish()
                }
            }

            if (!isRestored) getContent.launch(
                if (mType == PickUpMediaEntity.IMAGE) "image/*"
                else if (mType == PickUpMediaEntity.VIDEO) "video/*" else "image/*"
            )
        }
    }

    /**
     * 设置类型。
     */
    fun setType(type: String): PickUpHelper {
        // Returns this so launch can be chained.
        mType = type
        return this
    }
}
