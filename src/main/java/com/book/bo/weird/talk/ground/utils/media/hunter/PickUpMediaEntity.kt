/*
 * Holds one picked media result: its type constant, copied file path, source Uri string and video
 * duration, both raw and formatted.
 */
package com.book.bo.weird.talk.ground.utils.media.hunter

/**
 * 外部 entity 对象。
 */
data class PickUpMediaEntity(
    val type: String,
    val path: String,
    /**
     * 来源 Uri 字符串。
     */
    val localUri: String,

    /**
     * 视频时长。
     */
    val mDuration: Long = 0,

    /**
     * 格式化时长。
     */
    val formatDuration: String = ""
) {
    companion object {
        const val IMAGE = "PickUpMedia_Image"
        const val VIDEO = "PickUpMedia_Video"
    }

    override fun toString(): String {
        // The duration fields are left out of this text.
        return "PickUpMediaEntity(type='$type', path='$path', localUri='$localUri')"
    }


}
