/*
 * Turns a request's path and parameters into a signed, encrypted payload for the game API, and
 * builds tagged keys. onEncrypt merges device, app, account and role fields with the caller's
 * parameters into one sorted map. It signs the concatenated values, then AES-style encrypts the
 * remaining fields as JSON with keys derived from the game id and key. Only game, sign and data
 * are returned.
 */
package com.book.bo.weird.talk.aid

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.book.bo.weird.talk.bear.GamePartDelegate
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.utils.ApiCrypter
import com.book.bo.weird.talk.ground.utils.AppInfo
import com.book.bo.weird.talk.ground.utils.DeviceAid
import com.book.bo.weird.talk.ground.utils.JueParamDecrypt
import com.book.bo.weird.talk.ground.utils.MD5Aid
import com.example.game.network.ext.AppGlobals
import com.google.gson.Gson
import java.util.TreeMap
import java.util.WeakHashMap

class GameParamDecrypt : JueParamDecrypt() {


    /**
     * Result is gameId, then count random source characters (2 to 8) with tag placed at index pos,
     * then pos. Example: picked "abc", pos 1, tag "T": reversed "cba", becomes "cTa", reversed
     * back gives "aTc", so the result is gameId + "aTc1".
     */
    override fun generateKey(tag: String): String {
        val stringBuilder = StringBuilder(Bo.configurator.gameId)
        val count = (2..8).random()
        var genKey = getSource().map { it.toString() }.shuffled().subList(0, count).joinToString("")
        val pos = (0 until count).random()
        genKey = genKey.reversed()
        val chars = genKey.map { it.toString() }.toMutableList()
        chars[pos] = tag
        genKey = chars.joinToString("")
        genKey = genKey.reversed()
        stringBuilder.append(genKey).append(pos)
        return stringBuilder.toString()
    }

    companion object {
        private const val TAG = "GameParamDecrypt"
    }

    override fun onEncrypt(url: String, param: Map<String, Any>): MutableMap<String, Any> {
        val gson = Gson();

        val newMap = LinkedHashMap<String, Any>()
        newMap.putAll(param)
        // random is 0 to 9. Its parity picks ascending or descending key order, and it is also
        // sent as "rand", so the order used for the signature can be recovered.
        val random = (Math.random() * 10).toInt()
        // Null keys compare as the empty string.
        val keyOrder = java.util.Comparator<String?> { l: String?, r: String? ->
            if (random % 2 == 0) {
                (l ?: "").compareTo(r ?: "")
            } else {
                (r ?: "").compareTo(l ?: "")
            }
        }
        val mapPram = TreeMap<String, String>(keyOrder)
        mapPram["language"] = Bo.locale().toString()
        mapPram["rand"] = random.toString()
        mapPram["aps"] = AppInfo.gameChannel()
        mapPram["device"] = DeviceAid.getUUID(AppGlobals.getContext())
        mapPram["idfa"] = DeviceUtils.getUniqueDeviceId()
        // Only the auth endpoints get "onlyident". It goes into newMap, so it is copied below with
        // the caller's parameters.
        if (url == "/auth" || url == "/authorize") {
            newMap["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }
        mapPram["game"] = Bo.configurator.gameId ?: ""
        mapPram["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        mapPram["imei"] = DeviceAid.getUUID(AppGlobals.getContext())
        mapPram["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        mapPram["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        mapPram["androidVersion"] = Build.VERSION.SDK_INT.toString()
        mapPram["packageName"] = AppUtils.getAppPackageName()
        mapPram["sdkVersion"] = AppInfo.gameVersion()
        mapPram["key"] = Bo.configurator.gameKey
        mapPram["action"] = url
        mapPram["encrypt"] = "1"
        mapPram["uid"] = AuthInfo.userid
        mapPram["token"] = AuthInfo.token
        val isLogout = Bo.userEvent().isLogOut()
        if (isLogout) {
            mapPram["idfaOnly"] = DeviceAid.getUUID(Bo.context)
            mapPram["is_tourist"] = "1"
        }

        // Caller parameters are written after the base fields, so they override any with the same
        // key. Role info is written after that and overrides both.
        newMap.forEach {
            mapPram[it.key] = it.value.toString()
        }
        val roleInfos = GamePartDelegate.instance.roleInfo();
        roleInfos.forEach {
            mapPram[it.key] = it.value.toString()
        }

        // time is written last, so no caller or role value can replace it.
        mapPram["time"] = "${System.currentTimeMillis() / 1000}"
        val buffer = StringBuilder()
        // Values are joined in the comparator's key order. A different rand parity gives a
        // different string and a different sign.
        for (value in mapPram.values) {
            buffer.append(value)
        }
        val bytes = buffer.toString().toByteArray()
        // Base64.DEFAULT inserts line breaks into long output. They are stripped before the MD5
        // below.
        val sign = Base64.encodeToString(bytes, Base64.DEFAULT)

        // action, key and game take part in the signature but are left out of the encrypted JSON.
        mapPram.remove("action")
        mapPram.remove("key")
        mapPram.remove("game")
        //api传输参数
        var encryptedData = ""

        val plainJson = gson.toJson(mapPram)
        try {
            val gameIdMd5 = MD5Aid.toMd5(Bo.configurator.gameId)
            Log.d(TAG, "onEncrypt: gameIdMd5 " + gameIdMd5)
            // The IV is characters 8 to 23 of the gameId hash, 16 characters. If the hash is 24
            // characters or shorter, or encryption throws, data stays an empty string and the
            // request still goes out.
            if (gameIdMd5?.length!! > 24) {
                val gameKeyMd5 = MD5Aid.toMd5(Bo.configurator.gameKey);
                val iv = gameIdMd5.substring(8, 24)
                encryptedData = ApiCrypter.encrypt(plainJson, gameKeyMd5, iv)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(TAG, "onEncrypt: encryptedData " + encryptedData)

        // Only three entries are returned: game id, the MD5 of the newline-free Base64 sign, and
        // the encrypted data.
        val resultMap = WeakHashMap<String, Any?>()
        resultMap.putAll(
            mapOf(
                "game" to Bo.configurator.gameId,
                "sign" to MD5Aid.toMd5(sign.replace("\n", "")),
                "data" to encryptedData
            )
        )
        @Suppress("UNCHECKED_CAST")
        return resultMap as MutableMap<String, Any>
    }
}
