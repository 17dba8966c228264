/*
 * Holds the process-wide SDK setup and hands out the SDK's shared components. BoEntry sets the
 * orientation flag and then calls initvs from onCreate; init is a separate one-shot call that sets
 * the language, toast style, third-party libraries, network configurator and crash handling.
 * gameScreenIsLandscape combines the flag with the ScreenOrientation meta-data, and all four
 * screen and design size getters consult it. The flag must therefore be set before initvs
 * configures AutoSize. Most other methods just return another component's getInstance().
 */
package com.book.bo.weird.talk.bo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build

import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.VideoFrameDecoder

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.book.bo.weird.talk.R
import com.book.bo.weird.talk.additional.analytics.KKLibUtil
import com.book.bo.weird.talk.additional.third_auth.SevenPlayTwitterManager
import com.book.bo.weird.talk.aid.GameParamDecrypt
import com.book.bo.weird.talk.aid.crash.KKCrashUtils
import com.book.bo.weird.talk.bear.GamePartDelegate
import com.book.bo.weird.talk.flight.cracker.KXF
import com.book.bo.weird.talk.ground.bo_keel.BoKeel
import com.book.bo.weird.talk.ground.utils.LocalHelper
import com.book.bo.weird.talk.ground.utils.PreferenceAid
import com.book.bo.weird.talk.ground.views.toasty.Toasty
import com.book.bo.weird.talk.holder_up.HttpsInter
import com.book.bo.weird.talk.holder_up.PageListen
import com.book.bo.weird.talk.identify.proxy.IdentifyIntermediate
import com.book.bo.weird.talk.pay.proxy.PaymentProxy
import com.book.bo.weird.talk.renovate.VerReqProxy
import com.example.litepal.AppGlobals
import com.example.litepal.withKotlin.LitePal
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import me.jessyan.autosize.onAdaptListener

import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object Bo {

    /**
     * Set by the first init call; later calls return at once, so the setup in init runs at most
     * once per process.
     */
    private var isInit = false

    @JvmStatic
    fun init() {
        if (isInit) return
        isInit = true
        // Only the exact meta-data value "en" selects English; any other value, or no value, falls
        // back to the China tag.
        if (MetaDataUtils.getMetaDataInApp("language") == "en") LocalHelper.init(LocalHelper.englishTag()) else LocalHelper.init(LocalHelper.chinaTag())
        Toasty.Config.getInstance()
            .tintIcon(false)
            .allowQueue(true)
            .setRTL(true)
            .setInfoTextColor(R.color.bo_white)
            .setInfoBgColor(R.color.bo_cs_line)
            .apply()

        SevenPlayTwitterManager.getInstance().twitterInit()
        KKLibUtil.getInstance().onInit()
        EmojiManager.install(GoogleEmojiProvider())


        val loggingInterceptor = HttpLoggingInterceptor()
        // Full request and response bodies (tokens among them) are logged only in a debuggable app.
        loggingInterceptor.level = if (AppUtils.isAppDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // The interceptors, loading layout, waiting message and decrypter are chained onto the
        // shared configurator, and configure() is called only after all of them are set.
        getConfigurator().withInterceptors(HttpsInter(), loggingInterceptor)
            .withLoadingLayoutId(R.layout.bo_july_loader_layout)
            .withRequestWaitingMsgId(R.string.bo_july_state_layout_no_data)
            .setGameParamDecrypt(GameParamDecrypt())
            .configure()
        // Crash handling is set up last, with the context from getContext, which throws if
        // AppGlobals has no application yet.
        KKCrashUtils.getInstance().init(getContext())
    }

    /**
     * Defaults to landscape; BoEntry overwrites it from ScreenIdeal.isLandscape before initvs
     * runs.
     */
    private var isGameScreenLandscape = true //游戏的屏幕横竖屏

    // 设置横竖屏

    @JvmStatic
    fun setGameScreenLandscape(isLandscape: Boolean) {
        isGameScreenLandscape = isLandscape
    }

    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }

    @JvmStatic
    fun getConfigurator() = BoKeel.getInstance()
    /**
     * Property forms of the getters; JvmName makes Java see them as configurator() and context(),
     * beside getConfigurator() and getContext().
     */
    val configurator @JvmName("configurator") get() = getConfigurator()
    /**
     * The !! makes a call throw NullPointerException before AppGlobals holds the application.
     */
    @JvmStatic
    fun getContext() = AppGlobals.getApplication()!!
    val context @JvmName("context") get() = getContext()

    @JvmStatic
    fun newImageLoader(mApp: Application) = ImageLoader.Builder(mApp)
        .availableMemoryPercentage(0.25)
        .componentRegistry {
            // On API 28 (Android 9) and later, animated images go through ImageDecoder, and older
            // versions use GifDecoder; VideoFrameDecoder is added in both cases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) add(ImageDecoderDecoder(mApp, true)) else add(
                GifDecoder(
                    true
                )
            )
            add(VideoFrameDecoder(mApp))
        }
        .okHttpClient {
            OkHttpClient.Builder()
                .dispatcher(
                    Dispatcher()
                        .apply {
                            // Raises the per-host limit to the overall limit (OkHttp defaults are
                            // 5 per host and 64 overall), so all 64 requests may go to one host.
                            maxRequestsPerHost = maxRequests
                        }
                )
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }
        .build()

    @JvmStatic
    fun onGameRole() = GamePartDelegate.getInstance()
    @JvmStatic
    fun onPaying() = PaymentProxy.getInstance()
    @JvmStatic
    fun onScreenWidth(): Int {
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()
        return if (!gameScreenIsLandscape()) Math.min(screenWidth, screenHeight) else Math.max(
            screenWidth,
            screenHeight
        )
    }

    @JvmStatic
    fun onScreenHeight(): Int {
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()
        return if (!gameScreenIsLandscape()) Math.max(screenWidth, screenHeight) else Math.min(
            screenWidth,
            screenHeight
        )
    }

    @JvmStatic
    fun updateEvent() = VerReqProxy.getInstance()
    @JvmStatic
    fun userEvent() = IdentifyIntermediate.getInstance()
    @JvmStatic
    fun locale() = LocalHelper.getCurrentLanguage()
    @JvmStatic
    fun gameScreenIsLandscape(): Boolean {
        // Read from the app's meta-data on every call, not cached.
        val orientation: String? = MetaDataUtils.getMetaDataInApp("ScreenOrientation")
        // Portrait when the application says so (ScreenIdeal.isLandscape) or the value is exactly
        // "P"; a missing value counts as landscape.
        return isGameScreenLandscape && !("P" == orientation ?: "")
    }

    /*
    SDK初始化方法
   */
    fun initvs(mContext: Context) {
        PreferenceAid.init(getContext())
        PageListen.get().initialize()
        // 初始化 AutoSize
        AutoSize.initCompatMultiProcess(getContext())
        AutoSize.checkAndInit(getContext())
        val config = AutoSizeConfig.getInstance()
        // Landscape adapts by width and portrait by height; the sizes come from the
        // orientation-aware getters, so isGameScreenLandscape must already hold its final value
        // here.
        config.setCustomFragment(true)
            .setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
            .setExcludeFontScale(true)
            .setBaseOnWidth(gameScreenIsLandscape())
            .setScreenHeight(onScreenHeight())
            .setScreenWidth(onScreenWidth())
            .setDesignWidthInDp(onDesignWidth())
            .setDesignHeightInDp(onDesignHeight())
            .setOnAdaptListener(object : onAdaptListener {
                override fun onAdaptBefore(target: Any?, activity: Activity?) {}

                override fun onAdaptAfter(target: Any?, activity: Activity?) {}
            })
        // Both dp and sp are adapted, and setExcludeFontScale above keeps the system font scale
        // out of sp sizes.
        config.unitsManager.setSupportDP(true).setSupportSP(true)
        LitePal.initialize()
        Utils.getApp()
    }

    fun languageContext(): Context = LocalHelper.languageContext(getContext())

    // 获取多语言标示，1表示支持多种语言切换
    fun languageSwitch(): Boolean {
        val switchValue: String? = MetaDataUtils.getMetaDataInApp("languageSwitch")
        // Only the exact string "1" enables switching; a missing value becomes an empty string and
        // gives false.
        return ("1" == switchValue ?: "")
    }

    // 横竖屏之后，需要单独的动态获取 宽和高
    fun onDesignHeight(): Int {
        // Same rule as the screen getters, applied to the bo_screen_width and bo_screen_height
        // resources: the larger value in portrait, the smaller in landscape; with 1920 and 1080
        // this gives 1920 in portrait and 1080 in landscape, and onDesignWidth gives the other.
        val designHeight = getContext().resources.getInteger(R.integer.bo_screen_height)
        val designWidth = getContext().resources.getInteger(R.integer.bo_screen_width)
        return if (!gameScreenIsLandscape()) Math.max(designHeight, designWidth) else Math.min(
            designWidth,
            designHeight
        )
    }

    fun onDesignWidth(): Int {
        val designHeight = getContext().resources.getInteger(R.integer.bo_screen_height)
        val designWidth = getContext().resources.getInteger(R.integer.bo_screen_width)
        return if (!gameScreenIsLandscape()) Math.min(designHeight, designWidth) else Math.max(
            designHeight,
            designWidth
        )
    }


   // 开启悬浮窗
    fun floatClick(mActivity: Activity, arg: String) {
        KXF.getInstance().FloatClick(mActivity, arg)
    }
}
