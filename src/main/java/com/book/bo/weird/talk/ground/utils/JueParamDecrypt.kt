/*
 * Builds the parameter map sent with an API call. onEncrypt merges the caller's params with
 * device, app and session fields in a TreeMap whose key order is ascending or descending at
 * random. It joins the values in that order, Base64-encodes the result and MD5-hashes it into a
 * signature. It then drops action, key and game, turns the rest into JSON and encrypts it with
 * ApiCrypter, using MD5-derived keys from gameKey and gameId. The returned map has three entries
 * whose names come from generateKey.
 */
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

    /**
     * Example: gameId "G1", key "aBc7", index 1: reversed list [7,c,B,a] gets tag "g" at position
     * 1, giving "7gBa", which reverses to "aBg7", so the result is "G1aBg71". The tag replaces the
     * character at len-1-index and the index is appended last.
     */
    protected open fun generateKey(tag: String): String {
        val gameId = BoKeel.getInstance()!!.gameId
        val builder = StringBuilder(gameId)
        // len is 2 to 8 inclusive; shuffling the distinct source characters means the random part
        // never repeats a character.
        val len = (2..8).random()
        val key = getSource().toList().shuffled().subList(0, len).joinToString("")
        val index = (0 until len).random()
        key.reversed().map { it.toString() }.toMutableList().also {
            it[index] = tag
            builder.append(it.joinToString("").reversed()).append(index)
        }
        return builder.toString()
    }

    protected open fun getSource(): String {
        return source
    }

    open fun onEncrypt(url: String,param:Map<String,Any>):Map<String,Any> {
        val gson = Gson()

        val params = mutableMapOf<String,Any>()//用于保存原始的参数
        params.putAll(param)

        // rand is 0 to 9, and its parity picks ascending (even) or descending (odd) key order;
        // rand is itself sent, so that order can be rebuilt from the payload.
        val rand = (Math.random() * 10).toInt()

        val signParams = TreeMap<String, String>(object : Comparator<String> {
            override fun compare(o1: String, o2: String): Int {

                if (rand % 2 == 0) {
                    return o1.compareTo(o2)
                } else {
                    return o2.compareTo(o1)
                }


            }
        })
        signParams.put("rand", "${rand}")
        signParams.put("aps", "${BoKeel.getInstance().gameId}")
        signParams.put("device", DeviceAid.getUUID(AppGlobals.getContext()))
        signParams.put("idfa", "${DeviceUtils.getUniqueDeviceId()}")
        // onlyident goes into params only for /auth and /authorize, and so enters both the
        // signature and the JSON.
        if (url=="/auth" || url=="/authorize"){//独站id
            params.put("onlyident","${DeviceUtils.getUniqueDeviceId()}")
        }
        signParams.put("game", if (BoKeel.getInstance().gameId==null) "" else BoKeel.getInstance().gameId!!)
        signParams.put("isPhone", if (PhoneUtils.isPhone()) "1" else "0")
        signParams.put("imei", DeviceAid.getUUID(AppGlobals.getContext()))
        signParams.put("phoneModel", if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND)
        signParams.put("model", if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL)
        signParams.put("androidVersion", "${Build.VERSION.SDK_INT}")
        signParams.put("sdkVersion", "${AppInfo.gameVersion()}")
        signParams.put("key", "${BoKeel.getInstance()!!.gameKey}")
        signParams.put("action", url)
        signParams.put("encrypt", "1")
        signParams.put("uid", "${AuthInfo.getUserid()}")//独站用户id
        signParams.put("token", "${AuthInfo.getToken()}")//独站用户token

        // Caller params go in after the fixed fields, so a caller key such as uid or token
        // overwrites the built-in value; values are turned into strings with templates.
        for (mutableEntry in params.entries) {
            signParams.put(mutableEntry.key, "${mutableEntry.value}")
        }

        // time is written last, in whole seconds, so it replaces any caller-supplied time.
        signParams.put("time", "${System.currentTimeMillis() / 1000}")


        val builder = StringBuilder()
        // Values are joined with no separator in the chosen order, e.g. ascending {a:"1", b:"2"}
        // gives "12" and descending gives "21".
        for (value in signParams.values) {
            builder.append(value)
        }
        var result = builder.toString()
        // Base64.DEFAULT wraps its output with line breaks, which are stripped so the MD5 covers
        // one continuous string.
        result = Base64.encodeToString(result.toByteArray(), Base64.DEFAULT).replace("\n", "")


        // These three fields count toward the signature but are left out of the JSON that gets
        // encrypted.
        signParams.remove("action")
        signParams.remove("key")
        signParams.remove("game")



        val paramJson = gson.toJson(signParams)

        // If the gameId digest is not longer than 24 characters, or encryption throws, the d entry
        // is sent as an empty string.
        var encryptedParams = ""

        try {
            val gameIdMd5 = MD5Aid.toMd5(BoKeel.getInstance()!!.gameId)
            if (gameIdMd5.length>24) {
                val gameKeyMd5 = MD5Aid.toMd5(BoKeel.getInstance()!!.gameKey)
                encryptedParams=ApiCrypter.encrypt(paramJson,gameKeyMd5,gameIdMd5.substring(5, 24))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The s entry carries the MD5 of the Base64 string, and each entry name comes from a fresh
        // generateKey call with tag g, s or d.
        val paramRet = HashMap<String, String>()
        paramRet.putAll(mapOf(
                generateKey("g") to "${BoKeel.getInstance()!!.gameId}",
                generateKey("s") to "${MD5Aid.toMd5(result)}",
                generateKey("d") to encryptedParams
            ))
        return paramRet
    }


}
