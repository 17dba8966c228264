package com.book.bo.weird.talk.ground.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.book.bo.weird.talk.ground.bo_keel.BoKeel
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.example.game.network.ext.AppGlobals
import com.google.gson.Gson
import java.util.TreeMap

open class JueParamDecrypt {
    private val source: String = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    protected open fun generateKey(tag: String): String {
        val gameId = BoKeel.getInstance()!!.gameId
        val builder = StringBuilder(gameId)
        val len = (2..8).random()
        val key = getSource().toList().shuffled().subList(0, len).joinToString("")
        val inx = (0 until len).random()
        key.reversed().map { it.toString() }.toMutableList().also {
            it[inx] = tag
            builder.append(it.joinToString("").reversed()).append(inx)
        }
        return builder.toString()
    }

    protected open fun getSource(): String {
        return source
    }

    open fun onEncrypt(url: String,param:Map<String,Any>):Map<String,Any> {
        val gson = Gson()

        val map_ = mutableMapOf<String,Any>()//用于保存原始的参数
        map_.putAll(param)

        val rand = (Math.random() * 10).toInt()

        val m = TreeMap<String, String>(object : Comparator<String> {
            override fun compare(o1: String, o2: String): Int {

                var o11 = o1
                var o22 = o2

                if (o1 == null) {
                    o11 = ""
                }
                if (o2 == null) {
                    o22 = ""
                }

                if (rand % 2 == 0) {
                    return o11.compareTo(o22)
                } else {
                    return o22.compareTo(o11)
                }


            }
        })
        m.put("rand", "${rand}")
        m.put("aps", "${BoKeel.getInstance().gameId}")
        m.put("device", DeviceAid.getUUID(AppGlobals.getContext()))
        m.put("idfa", "${DeviceUtils.getUniqueDeviceId()}")
        if (url=="/auth" || url=="/authorize"){//独站id
            map_.put("onlyident","${DeviceUtils.getUniqueDeviceId()}")
        }
        m.put("game", if (BoKeel.getInstance().gameId==null) "" else BoKeel.getInstance().gameId!!)
        m.put("isPhone", "${if (PhoneUtils.isPhone()) "1" else "0"}")
        m.put("imei", DeviceAid.getUUID(AppGlobals.getContext()))
        m.put("phoneModel", if (TextUtils.isEmpty(Build.BRAND)) "" else "${Build.BRAND}")
        m.put("model", if (TextUtils.isEmpty(Build.MODEL)) "" else "${Build.MODEL}")
        m.put("androidVersion", "${Build.VERSION.SDK_INT}")
        m.put("sdkVersion", "${AppInfo.gameVersion()}")
        m.put("key", "${BoKeel.getInstance()!!.gameKey}")
        m.put("action", "$url")
        m.put("encrypt", "1")
        m.put("uid", "${AuthInfo.getUserid()}")//独站用户id
        m.put("token", "${AuthInfo.getToken()}")//独站用户token

        for (mutableEntry in map_.entries) {
            m.put(mutableEntry.key, "${mutableEntry.value}")
        }

        m.put("time", "${System.currentTimeMillis() / 1000}")


        val builder = StringBuilder()
        for (value in m.values) {
            builder.append(value)
        }
        var result = builder.toString()
        result = Base64.encodeToString(result.toByteArray(), Base64.DEFAULT).replace("\n", "")


        m.remove("action")
        m.remove("key")
        m.remove("game")



        val paramJson = gson.toJson(m)

        var paramMap = ""

        try {
            val gameKey = MD5Aid.toMd5(BoKeel.getInstance()!!.gameId)
            if (gameKey.length>24) {
                val gameIv = MD5Aid.toMd5(BoKeel.getInstance()!!.gameKey)
                paramMap=ApiCrypter.encrypt(paramJson,gameIv,gameKey.substring(5, 24))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val paramRet = HashMap<String, String>()
        paramRet.putAll(mapOf(
                generateKey("g") to "${BoKeel.getInstance()!!.gameId}",
                generateKey("s") to "${MD5Aid.toMd5(result)}",
                generateKey("d") to paramMap
            ))
        return paramRet
    }


}
