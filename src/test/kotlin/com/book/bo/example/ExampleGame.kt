/*
 * Builds the example game's only screen. onCreate starts the SDK with Bo.init and installs login
 * and payment listeners that send every callback to got. It then lays out a title, one button per
 * entry of SCREENS in rows of four, and a log view. Each button calls open with its own name, so
 * SCREENS, the buttons and the branches of open must stay in step. got appends to received and
 * rewrites the whole log, so received keeps every callback in arrival order for ExampleRun to
 * print.
 */
package com.book.bo.example

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.deal_param.PayParam
import com.book.bo.weird.talk.identify.AuthActivity
import com.book.bo.weird.talk.identify.proxy.IdentifyIntermediate
import com.book.bo.weird.talk.pay.PaymentActivity
import com.book.bo.weird.talk.pay.proxy.PaymentProxy
import com.book.bo.weird.talk.souvenir.PresentPackActivity
import com.book.bo.weird.talk.web.WebViewActivity

/**
 * The example game (not a test): its one activity, with BoEntry as the application. It starts the SDK, listens
 * for what the SDK hands back and opens each SDK screen from a button. ExampleRun drives it.
 */
class ExampleGame : Activity() {
    /** What the SDK's listeners handed to the game, in order. */
    val received = mutableListOf<String>()
    /**
     * Null until onCreate builds it. got uses ?. so that a callback arriving earlier is still kept
     * in received.
     */
    private var mLog: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the window the activity
        // creates.
        setTheme(android.R.style.Theme_Material_NoActionBar_Fullscreen)
        super.onCreate(savedInstanceState)
        Bo.init()
        // The listeners are installed right after Bo.init and before any button exists, so every
        // screen opened from a button reports to them.
        Bo.userEvent().iLogInListener = object : IdentifyIntermediate.ILogInListener {
            override fun onLogIn(json: String) = got("login: $json")
            override fun onLogOut() = got("logout")
            override fun loginEnd() = got("login screen closed")
        }
        Bo.onPaying().iPayListener = object : PaymentProxy.IPayListener {
            override fun success(json: String) = got("paid: $json")
            override fun error() = got("pay failed")
            override fun payingEnd() = got("pay screen closed")
        }
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.rgb(24, 60, 40)) }
        root.addView(TextView(this).apply { text = "Example game"; textSize = 22f; setTextColor(Color.WHITE) })
        // chunked(4) splits the eight names into two rows of four. Each button has width 0 and
        // weight 1, so the buttons in a row share its width equally; -2 is WRAP_CONTENT for the
        // height.
        for (row in SCREENS.chunked(4)) root.addView(LinearLayout(this).apply {
            for (s in row) addView(Button(this@ExampleGame).apply { text = s; setOnClickListener { open(s) } },
                LinearLayout.LayoutParams(0, -2, 1f))
        })
        mLog = TextView(this).apply { setTextColor(Color.WHITE) }
        root.addView(mLog)
        setContentView(root)
    }

    /**
     * Rebuilds the whole log from received on each call rather than appending, so the view always
     * matches the list.
     */
    private fun got(what: String) {
        received.add(what)
        mLog?.text = received.joinToString("\n")
    }

    /** Opens the SDK screen [screen] (one of [SCREENS]) through the SDK's entry call. */
    fun open(screen: String) {
        // An unknown name throws IllegalArgumentException listing SCREENS. "pay" passes a fixed
        // 4.99 price for 100 Gems, and "web" loads service.html from the configurator's host.
        when (screen) {
            "login" -> AuthActivity.entry(this)
            "pay" -> PaymentActivity.entry(this, PayParam().apply { money = "4.99"; info = "100 Gems"; ext = "$" })
            "center" -> PresentPackActivity.entry(this)
            "service" -> PresentPackActivity.entryService(this)
            "user" -> PresentPackActivity.entryUserCenter(this)
            "web" -> WebViewActivity.entry(this, "Terms", "", Bo.configurator.host + "/service.html")
            "update" -> Bo.updateEvent().showDialog()
            "float" -> Bo.floatClick(this, "4")
            else -> throw IllegalArgumentException("screen: one of $SCREENS")
        }
    }

    companion object {
        val SCREENS = listOf("login", "pay", "center", "service", "user", "web", "update", "float")
    }
}
