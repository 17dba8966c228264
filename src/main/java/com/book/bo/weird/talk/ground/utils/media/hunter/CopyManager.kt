package com.book.bo.weird.talk.ground.utils.media.hunter

/**
 * 文件拷贝管理。
 */
class CopyManager private constructor() {
    /**
     * The getter creates the instance on first read and never returns null, so the !! in
     * getInstance cannot throw.
     */
    companion object {
        private var instance: CopyManager? = null
            @JvmName("instanceOrNew") get() {
                if (field == null) {
                    field = CopyManager()
                }
                return field
            }

        /**
         * 获得管理器的单例 {CopyManager}
         * @return 管理器实例
         */
        fun getInstance(): CopyManager {
            return instance!!
        }
    }

    /**
     * Only one listener is held: setCallback replaces the previous one, and passing null clears
     * it.
     */
    private var callback: CopyCallback? = null

    /**
     * 回调顶层通知 copy 结果
     * @param success 完成标识
     * @param mEntity 数据实体
     */
    fun notifyResult(success: Boolean, mEntity: PickUpMediaEntity?) {
        // With no callback set, the result is dropped.
        callback?.onFinished(success, mEntity)
    }

    /**
     * copy 回调状态。
     */
    interface CopyCallback {
        /**
         * copy 完毕。
         * @param success 字段，true 表示成功，false，表示失败
         * @param mEntity 数据实体
         */
        fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?)
    }

    /**
     * 设置回调。
     * @param callback 回调对象
     */
    fun setCallback(callback: CopyCallback?) {
        this.callback = callback
    }
}
