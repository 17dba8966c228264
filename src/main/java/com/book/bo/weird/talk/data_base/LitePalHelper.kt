/*
 * Stores each online message list in LitePal as one JSON string per indexId and reads it back as
 * typed OnLineMsgBean subclasses. saveOnLineMsg serializes the whole collection, and findOnLineMsg
 * parses it and picks each item's class by itemType. withLitePalHelper hands out one shared
 * instance.
 */
package com.book.bo.weird.talk.data_base

import android.util.Log

import com.blankj.utilcode.util.GsonUtils
import com.book.bo.weird.talk.souvenir.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.example.litepal.crud.LitePalSupport
import com.example.litepal.withKotlin.LitePal
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class LitePalHelper {
    private fun baseSave(model: LitePalSupport) {
        model.saveOrUpdate()
        model.saveAsync().listen {
            Log.d(TAG, "baseSave: $it")
        }
    }

    /**
     * 查询search
     * **/
    fun findOnLineMsg(mId: String, res: (List<OnLineMsgBean>) -> Unit) {
        val ret = arrayListOf<OnLineMsgBean>()
        Log.d(TAG, "findOnLineMsg: mId $mId")
        // Parsing runs inside findAsync's callback, and res is called once from there, with an
        // empty list when no row matches.
        LitePal.where("indexId = ?",mId).findAsync(OnLineMsgBeanWrapper::class.java).listen { list ->
            Log.d(TAG, "findOnLineMsg: it $list")
            if (list.isNotEmpty()) {
                // Only the first matching row is read.
                val data = list.first().data
                Log.d(TAG, "findOnLineMsg: $data")
                try {
                    val parser = JsonParser().parse(data)
                    if (parser is JsonArray) {
                        parser.forEach {
                            if (it is JsonObject) {
                                val itemType = it["itemType"].asInt
                                var model: OnLineMsgBean? = null
                                // The loop does not stop at a match, so if several prototypes
                                // share an itemType the last one wins; items with no match are
                                // dropped.
                                OnLineMsgBean.modelList().forEach {
                                    if (itemType == it.itemType) {
                                        model = it
                                    }
                                }
                                val modelCls = model?.javaClass
                                if (modelCls != null) {
                                    // Re-serializing the element and reading it into the chosen
                                    // subclass fills in that subclass's own fields.
                                    ret += GsonUtils.fromJson(
                                        GsonUtils.toJson(it),
                                        modelCls
                                    ) as OnLineMsgBean
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A parse failure or an object without itemType stops parsing; items converted
                    // before it stay in ret and are still returned.
                    e.printStackTrace()
                }
            }
            res(ret)
        }
    }

    fun saveOnLineMsg(mId: String, co: Collection<OnLineMsgBean>) {
        // saveOrUpdateAsync updates the row whose indexId equals mId or inserts one, so each mId
        // keeps a single row holding the latest collection.
        OnLineMsgBeanWrapper()
            .setIndexId(mId)
            .setData(GsonUtils.toJson(co))
            .saveOrUpdateAsync("indexId = ?", mId)
            .listen { isSaveOk ->
                Log.d(TAG, "saveOnLineMsg: it $isSaveOk")
            }
    }

    companion object {
        private const val TAG = "LitePalHelper"
        @Volatile
        private var mInstance: LitePalHelper? = null
        @Synchronized
        fun withLitePalHelper(): LitePalHelper {
            // The method is synchronized, so concurrent first calls create only one instance.
            mInstance?.let { return it }
            val helper = LitePalHelper()
            mInstance = helper
            return helper
        }
    }
}
