// Stand-in for the game's server (not part of the SDK): a plain HTTP server on loopback that opens each request
// the way GameParamDecrypt seals it (form fields game, sign, data), keeps accounts, SMS codes, tokens, orders and
// vouchers in memory, and answers in the envelope {"code":200,"message":"...","data":...} (400: token expired).
// It also answers TikTok's open API (/v2/...) for the TikTok login, whose base URL is pointed here.
package com.book.bo.server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class GameServer(private val gameId: String, private val gameKey: String) {

    class Account(val uid: String, var user: String, var pass: String) {
        var phone = ""
        /** The device of a guest account. */
        var device = ""
        var yz = 0
        var vip = 0
        /** Bound third-party accounts: login type (lower case) to open id. */
        val thirds = HashMap<String, String>()
        val vouchers = mutableListOf(Voucher("$uid-1", "1.00 off", 1.0), Voucher("$uid-5", "5.00 off", 5.0))
        /** Claimed gift id to its code. */
        val giftCodes = HashMap<String, String>()
    }

    class Voucher(val id: String, val name: String, val money: Double)

    /** A pay channel; mode is what /pay answers for it (webview, browser, yxpay, custom). */
    class Channel(val payType: String, val payName: String, val mode: String, val isOnVouchers: Boolean)

    /** status: 0 pending, 1 done, 2 failed. Nothing here pays an order. */
    class Order(val order: String, val uid: String, val name: String, val money: String, val payType: String, val time: String) {
        var status = 0
    }

    private class Session(val uid: String) {
        var expired = false
    }

    private class TikTokUser(val openId: String, val nickName: String, val challenge: String?)

    private class Fail(val code: Int, msg: String) : Exception(msg)

    private class Req(val p: Map<String, String>, val host: String) {
        operator fun get(key: String) = p[key] ?: ""
    }

    private val mGson = Gson()
    private var mServer: HttpServer? = null
    private val mAccounts = LinkedHashMap<String, Account>()
    private val mSessions = HashMap<String, Session>()
    private val mCodes = HashMap<String, String>()
    private val mOrders = mutableListOf<Order>()
    private val mTikCodes = HashMap<String, TikTokUser>()
    private val mTikTokens = HashMap<String, TikTokUser>()

    val accounts: Map<String, Account> get() = mAccounts
    val orders: List<Order> get() = mOrders
    /** Crash reports received by /error. */
    val errors = mutableListOf<String>()
    /** Each request's path and decrypted parameters, in order. */
    val requests = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    // Seeds
    val channels = mutableListOf(
        Channel("webpay", "Card", "webview", true), Channel("browserpay", "Card (browser)", "browser", false),
        Channel("yxpay", "Wallet", "yxpay", false), Channel("custom", "Store exchange", "custom", false),
    )
    val gifts = mutableListOf(
        mapOf("id" to "1", "name" to "Starter pack", "info" to "100 gems"),
        mapOf("id" to "2", "name" to "Weekly pack", "info" to "300 gems and a frame"),
    )
    val banners = mutableListOf(mapOf("images" to "", "url" to "https://example.com/"))
    /** /userMainCenter's items: ids 1 to 5 are the SDK's own pages, others open their url. */
    val profileItems = listOf("Account", "Password", "Bind accounts", "My questions", "Clear cache")
        .mapIndexed { i, name -> mapOf("id" to "${i + 1}", "name" to name, "description" to "", "url" to "") }.toMutableList()
    val contacts = mutableListOf(mapOf("images" to "", "description" to "support@example.com"))
    var contactNote = "Write to us with your user id."
    var protocol = "By logging in you accept the user agreement and the privacy policy."
    /** /config, the GameConfigBean; buttonConfig ids are the user centre's page ids. */
    val config = mutableMapOf<String, Any?>(
        "googlePayNews" to 0, "gameBackground" to "", "sdkBackGround" to "", "isTourist_2" to true,
        "companyInformation" to "Game $gameId", "gamePackageDes" to "Claim a gift to get its code.",
        "buttonConfig" to listOf(1, 2, 4, 8).map { mapOf("id" to it, "isOnHide" to false) },
    )
    /** The game's build and notice, sent with every login (AuthUser.version, force, download, edition, tips). */
    val update = mutableMapOf<String, Any?>("version" to 0, "force" to 0, "download" to "", "edition" to "", "tips" to "")

    val port: Int get() = mServer?.address?.port ?: 0

    /** Starts on loopback; port 0 takes a free one. Returns the port. */
    fun start(port: Int = 0): Int {
        mServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this.port
    }

    fun stop() {
        mServer?.stop(0)
        mServer = null
    }

    @Synchronized
    fun lastSmsCode(phone: String): String? = mCodes[phone]

    /** Later requests with this token get code 400. */
    @Synchronized
    fun expireToken(token: String) {
        mSessions[token]?.expired = true
    }

    /** Returns the new account's uid. */
    @Synchronized
    fun addAccount(user: String, pass: String): String = newAccount(user, pass).uid

    /** A TikTok authorization of this user; returns the code the redirect carries. With codeChallenge (S256), the token exchange checks the code verifier. */
    @Synchronized
    fun tiktokCode(openId: String, nickName: String, codeChallenge: String? = null): String =
        newId().also { mTikCodes[it] = TikTokUser(openId, nickName, codeChallenge) }

    private val mRoutes: Map<String, (Req) -> Any?> = mapOf(
        "/login" to { r ->
            val a = mAccounts.values.find { it.user == r["user"] }
            if (a == null || a.pass.isEmpty() || a.pass != r["pass"]) fail(401, "Wrong account or password")
            login(a, false)
        },
        "/register" to { r ->
            if (r["user"].isEmpty() || r["pass"].isEmpty()) fail(422, "Enter an account and a password")
            if (r["pass"] != r["verify"]) fail(422, "The passwords differ")
            if (mAccounts.values.any { it.user == r["user"] }) fail(409, "This account exists")
            login(newAccount(r["user"], r["pass"]), true)
        },
        "/sms" to { r ->
            if (r["user"].isEmpty()) fail(422, "Enter a phone number")
            if (r["type"] == "reset" && byPhone(r["user"]) == null) fail(404, "No account has this phone number")
            if (r["type"] == "bind") user(r)
            mCodes[r["user"]] = "${(100000..999999).random()}"
            mapOf("time" to 60, "type" to r["type"])
        },
        "/mobile" to { r ->
            checkCode(r)
            val a = byPhone(r["user"])
            if (a != null) login(a, false) else login(newAccount(r["user"], "").also { it.phone = r["user"] }, true)
        },
        "/resets" to { r ->
            checkCode(r)
            val a = byPhone(r["user"]) ?: fail(404, "No account has this phone number")
            if (r["pass"].isEmpty()) fail(422, "Enter a password")
            a.pass = r["pass"]
            null
        },
        "/tourist" to { r ->
            if (r["device"].isEmpty()) fail(422, "No device id")
            val a = mAccounts.values.find { it.device == r["device"] }
            if (a != null) login(a, false)
            else login(newAccount("", "").also { it.user = "guest${it.uid}"; it.device = r["device"] }, true)
        },
        "/token" to { r -> login(user(r), false, r["token"]) },
        "/loginthird" to { r ->
            val type = r["login_type"].lowercase(Locale.ROOT)
            if (type.isEmpty() || r["openid_login_type"].isEmpty()) fail(422, "No third-party account")
            val a = mAccounts.values.find { it.thirds[type] == r["openid_login_type"] }
            if (a != null) login(a, false)
            else login(newAccount(r["nickname"].ifEmpty { "$type-${r["openid_login_type"]}" }, "")
                .also { it.thirds[type] = r["openid_login_type"] }, true)
        },
        "/api" to { _ -> mapOf("protocol" to protocol) },
        "/apiNew" to { _ -> mapOf("list" to contacts, "content" to contactNote) },
        "/config" to { _ -> config },
        "/menuRed" to { r ->
            val a = user(r)
            mapOf("list" to listOf(1, 2, 4, 8).map {
                mapOf("id" to it, "num" to if (it == 1) "${gifts.count { g -> g["id"] !in a.giftCodes }}" else "0")
            })
        },
        "/adjustEvents" to { _ ->
            listOf("openFirst", "gameSigIn", "inLogin", "clickPayDialog", "platformPackageEvent")
                .map { mapOf("event" to it, "token" to md5(gameKey + it).substring(0, 6)) }
        },
        "/error" to { r -> errors.add(r["error"]); null },
        "/payments" to { r ->
            val a = user(r)
            mapOf("list" to channels.map {
                mapOf(
                    "payType" to it.payType, "payName" to it.payName, "payImg" to "", "isOnVouchers" to it.isOnVouchers,
                    "parent" to mapOf(
                        "isPayISShow" to it.isOnVouchers, "vouchersIcon" to "", "vouchersname" to "Vouchers",
                        "vouchersDec" to "${a.vouchers.size} available", "payname" to "To pay", "money" to r["money"],
                    ),
                )
            })
        },
        "/vouchersList" to { r ->
            val a = user(r)
            val on = channels.find { it.payType == r["payType"] }?.isOnVouchers == true
            mapOf("list" to if (on) a.vouchers.map { mapOf("id" to it.id, "name" to it.name, "money" to it.money) } else emptyList())
        },
        "/pay" to { r ->
            val ch = channels.find { it.payType == r["payType"] } ?: fail(404, "Unknown payment channel")
            val o = newOrder(user(r), r)
            mapOf("mode" to ch.mode, "url" to "${r.host}/order.html?id=${o.order}", "referer" to r.host, "order" to o.order)
        },
        "/package" to { r ->
            val a = user(r)
            mapOf("gift" to gifts, "user" to mapOf("yz" to a.yz, "vip" to a.vip))
        },
        "/gift" to { r ->
            val a = user(r)
            if (gifts.none { it["id"] == r["id"] }) fail(404, "Unknown gift")
            mapOf("code" to a.giftCodes.getOrPut(r["id"]) { newId().substring(0, 10).uppercase(Locale.ROOT) })
        },
        "/packageGameBanner" to { _ -> mapOf("list" to banners) },
        "/transferPayList" to { r ->
            val a = user(r)
            val page = (r["page"].toIntOrNull() ?: 1).coerceAtLeast(1)
            val list = mOrders.filter { it.uid == a.uid }.reversed().drop((page - 1) * 10).take(10).map {
                mapOf("order" to it.order, "time" to it.time, "name" to it.name, "money" to it.money,
                    "status" to it.status, "statusName" to listOf("Pending", "Done", "Failed")[it.status])
            }
            mapOf("list" to list, "submitName" to "Apply for an exchange")
        },
        "/userMainCenter" to { r ->
            val a = user(r)
            mapOf(
                "list" to profileItems,
                "userAvatarImages" to "", "backgroundImages" to "", "systemMessageImages" to "", "messageNum" to 0,
                "money" to "${a.yz}", "currency" to "YZ", "nick" to a.user, "uid" to a.uid,
            )
        },
        // isLogin "1": bound, a tap unbinds it (the SDK sends type "unbind" for it); "0": not bound yet, a tap binds.
        "/accountList" to { r ->
            val a = user(r)
            mapOf(
                "list" to listOf("Facebook", "LINE", "Google", "Mobile", "Twitter").mapIndexed { i, name ->
                    val bound = if (i == 3) a.phone.isNotEmpty() else a.thirds.containsKey(name.lowercase(Locale.ROOT))
                    mapOf("id" to "${i + 1}", "name" to name, "isLogin" to if (bound) "1" else "0", "logIn" to "", "noLogin" to "")
                },
                "questionList" to listOf(mapOf("title" to "Why bind?", "description" to "A bound account logs in on any device.")),
            )
        },
        "/accountThird" to { r ->
            val a = user(r)
            val type = r["login_type"]
            if (r["type"] == "bind") {
                if (mAccounts.values.any { it !== a && it.thirds[type] == r["openid_login_type"] }) fail(409, "Bound to another account")
                a.thirds[type] = r["openid_login_type"]
            } else a.thirds.remove(type)
            null
        },
        "/bind" to { r ->
            val a = user(r)
            checkCode(r)
            if (byPhone(r["user"]).let { it != null && it !== a }) fail(409, "Bound to another account")
            a.phone = r["user"]
            null
        },
    )

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery ?: ""
        val fields = form(query) + form(ex.requestBody.readBytes().toString(Charsets.UTF_8))
        val host = "http://" + ex.requestHeaders.getFirst("Host")
        try {
            when {
                path.startsWith("/v2/") -> tiktok(ex, path, fields)
                path in PAGES -> send(ex, 200, "text/html", "<html><body><h3>${PAGES[path]}</h3><p>Game ${fields["game"]}</p></body></html>")
                path == "/order.html" -> send(ex, 200, "text/html", orderPage(mOrders.find { it.order == fields["id"] } ?: fail(404, "Unknown order")))
                else -> {
                    val r = Req(open(path, query, fields), host)
                    if (path == "/conversion") return send(ex, 200, "text/html", orderPage(newOrder(user(r), r)))
                    val data = (mRoutes[path] ?: fail(404, "Unknown path $path")).invoke(r)
                    send(ex, 200, "application/json", mGson.toJson(mapOf("code" to 200, "message" to "ok", "data" to data)))
                }
            }
        } catch (e: Exception) {
            send(ex, 200, "application/json", mGson.toJson(mapOf("code" to ((e as? Fail)?.code ?: 500), "message" to "${e.message}")))
        }
    }

    /** The request's parameters: data decrypted, after the sign is checked. */
    private fun open(path: String, query: String, fields: Map<String, String>): Map<String, String> {
        val p: Map<String, String> = try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(md5(gameKey).toByteArray(), "AES"),
                IvParameterSpec(md5(gameId).substring(8, 24).toByteArray()))
            val json = cipher.doFinal(Base64.getDecoder().decode(fields["data"] ?: "")).toString(Charsets.UTF_8)
            mGson.fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
        } catch (e: Exception) {
            fail(422, "Unreadable data")
        }
        // The action is the path the SDK posted to, with the bare part of its query (e.g. /conversion?/conversion.html).
        val bare = query.split('&').filter { it.isNotEmpty() && '=' !in it }.map { URLDecoder.decode(it, "UTF-8") }
        val all = p + mapOf("action" to (if (bare.isEmpty()) path else "$path?" + bare.joinToString("&")), "key" to gameKey, "game" to gameId)
        val keys = all.keys.sorted().let { if ((p["rand"]?.toIntOrNull() ?: 0) % 2 == 0) it else it.reversed() }
        val sign = md5(Base64.getEncoder().encodeToString(keys.joinToString("") { all.getValue(it) }.toByteArray()))
        if (sign != fields["sign"]) fail(401, "Bad sign")
        requests.add(path to p)
        return p
    }

    private fun tiktok(ex: HttpExchange, path: String, f: Map<String, String>) {
        when (path) {
            "/v2/oauth/token/" -> {
                // Only code and code_verifier are read, and client_key, client_secret, grant_type
                // and redirect_uri are ignored, although TikTok's token endpoint requires them. A
                // refresh_token grant is not handled, so any request without a known code gets
                // invalid_grant. The success answer also lacks TikTok's expires_in, refresh_token,
                // refresh_expires_in and scope.
                val u = mTikCodes.remove(f["code"])
                val verifier = f["code_verifier"] ?: ""
                if (u == null || u.challenge != null && u.challenge != Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
                ) return send(ex, 400, "application/json", mGson.toJson(mapOf("error" to "invalid_grant", "error_description" to "Unknown code")))
                val token = newId().also { mTikTokens[it] = u }
                send(ex, 200, "application/json", mGson.toJson(mapOf("access_token" to token, "token_type" to "Bearer", "open_id" to u.openId)))
            }
            "/v2/user/info/" -> {
                // The fields query parameter is ignored, and open_id and display_name are always
                // returned. TikTok returns only the fields that parameter names.
                val u = mTikTokens[(ex.requestHeaders.getFirst("Authorization") ?: "").removePrefix("Bearer ")]
                    ?: return send(ex, 401, "application/json", mGson.toJson(mapOf("data" to emptyMap<String, Any>(),
                        "error" to mapOf("code" to "access_token_invalid", "message" to "Unknown access token"))))
                send(ex, 200, "application/json", mGson.toJson(mapOf("data" to mapOf("user" to mapOf("open_id" to u.openId,
                    "display_name" to u.nickName)), "error" to mapOf("code" to "ok", "message" to ""))))
            }
            "/v2/oauth/revoke/" -> {
                // The token is dropped without any client_key or client_secret, which TikTok's
                // revoke endpoint requires.
                mTikTokens.remove(f["token"])
                send(ex, 200, "application/json", "{}")
            }
            else -> send(ex, 404, "application/json", "{}")
        }
    }

    /** The account of the request's token and uid; an expired token fails with code 400. */
    private fun user(r: Req): Account {
        val s = mSessions[r["token"]] ?: fail(403, "Please log in")
        if (s.expired) fail(400, "Your login has expired, please log in again")
        if (r["uid"].isNotEmpty() && r["uid"] != s.uid) fail(403, "Please log in")
        return mAccounts.getValue(s.uid)
    }

    private fun login(a: Account, isRegister: Boolean, token: String = newId()): Map<String, Any?> {
        mSessions.getOrPut(token) { Session(a.uid) }
        return update + mapOf("user" to a.user, "userid" to a.uid, "token" to token, "isRegister" to isRegister)
    }

    private fun checkCode(r: Req) {
        if (r["code"].isEmpty() || mCodes[r["user"]] != r["code"]) fail(401, "Wrong verification code")
        mCodes.remove(r["user"])
    }

    private fun byPhone(phone: String) = mAccounts.values.find { it.phone == phone }

    private fun newAccount(user: String, pass: String) =
        Account("${10001 + mAccounts.size}", user, pass).also { mAccounts[it.uid] = it }

    private fun newOrder(a: Account, r: Req): Order {
        val money = r["money"].toDoubleOrNull()?.takeIf { it > 0 } ?: fail(422, "Bad amount")
        val v = if (r["vouchersId"].isEmpty()) null else a.vouchers.find { it.id == r["vouchersId"] } ?: fail(404, "Unknown voucher")
        if (v != null) a.vouchers.remove(v)
        val o = Order("${System.currentTimeMillis()}${mOrders.size}", a.uid, r["info"],
            "%.2f".format(Locale.ROOT, (money - (v?.money ?: 0.0)).coerceAtLeast(0.0)), r["payType"],
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(Date()))
        mOrders.add(o)
        return o
    }

    /** The pay page of an order: it stays unpaid; the button reports that to PayWebViewActivityPanel. */
    private fun orderPage(o: Order) = "<html><body><h3>${o.name}</h3><p>Order ${o.order}: ${o.money}</p>" +
        "<p>${listOf("Pending", "Done", "Failed")[o.status]}</p><button onclick='BoPay.payResult(false)'>Close</button></body></html>"

    private fun send(ex: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun fail(code: Int, msg: String): Nothing = throw Fail(code, msg)

    private fun newId() = UUID.randomUUID().toString().replace("-", "")

    private fun form(s: String): Map<String, String> = s.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    companion object {
        private val PAGES = mapOf("/policy.html" to "Privacy policy", "/service.html" to "Terms of service",
            "/registerProtocol.html" to "User agreement")

        fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        /** Args: port, game id, game key. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = GameServer(args[1], args[2]).start(args[0].toInt())
            println("Game server on http://127.0.0.1:$port")
        }
    }
}
