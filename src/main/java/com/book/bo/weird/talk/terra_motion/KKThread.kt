/*
 * Top-level functions that each post one request to a relative endpoint and pass the parsed reply
 * on to the configurator, analytics or the callback registry. gameApi and onRefreshToken both end
 * in KKThreadProxy.onConfig, so a successful address fetch or token refresh leads into
 * configuration loading. wuYiConfig sends its reply through onSaveImg, and msgReadCount sends its
 * reply through onSaveReadSatu. The only state kept in this file is isFirstOpen. Four of the six
 * requests set no failure handler, so their errors are not handled here.
 */
package com.book.bo.weird.talk.terra_motion

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.book.bo.weird.talk.additional.analytics.AdjustTokenBean
import com.book.bo.weird.talk.additional.analytics.AnalyticsEventUtil
import com.book.bo.weird.talk.additional.trade.PayAid
import com.book.bo.weird.talk.aid.KKUtil
import com.book.bo.weird.talk.bo.Bo
import com.book.bo.weird.talk.ground.bo_shape.AuthInfo
import com.book.bo.weird.talk.ground.bo_shape.AuthUser
import com.book.bo.weird.talk.ground.bo_shape.GameApiShape
import com.book.bo.weird.talk.ground.bo_shape.GameConfigBean
import com.book.bo.weird.talk.ground.bo_shape.MenuButtonReadSatuWrapper
import com.book.bo.weird.talk.ground.utils.ToastView
import com.book.bo.weird.talk.ground.utils.callback.CallbackManager
import com.book.bo.weird.talk.ground.utils.onCacheImg
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import ikidou.reflect.TypeBuilder

/**
 * A plain top-level var, so it resets to true each time the process starts and is not persisted.
 */
private var isFirstOpen= true  //是否第一次打开
 fun adjustEvents(){
    // TypeBuilder builds the parameterized type MutableList<AdjustTokenBean> so the parser keeps
    // the element type; MutableList::class.java alone would lose it to erasure.
    post("/adjustEvents")
        .asyncObj<MutableList<AdjustTokenBean>>(ModulesClazz(TypeBuilder.newInstance(MutableList::class.java).beginSubType(
            AdjustTokenBean::class.java).endSubType().build())) {
            success {
                AnalyticsEventUtil.getInstance().addAdjustGameAppEventList(it)
                // A failed request leaves the flag true, so openFirst still fires on the first
                // later success, and only once per process.
                if (isFirstOpen){
                    AnalyticsEventUtil.getInstance().openFirst()
                    isFirstOpen = false
                }
            }
            failure {
                Log.d("adjustEvents","adjustEvents: " + it.msg)
            }
        }
}

@SuppressLint("CheckResult")
internal fun gameApi(context: Context) {
    post("/api")
        .asyncObj<GameApiShape>(ModulesClazz(GameApiShape::class.java)) {
            success {
                Bo.configurator.withGameApiUrl(it)
                // The "GameApi" callback is told true before onConfig runs; with no callback
                // registered, ?. skips it.
                CallbackManager.getInstance().getCallback("GameApi")?.executeCallback(true)
                KKThreadProxy.onConfig(context)
            }
        }
}

/**
 * 历史上传
 */
fun historyCrash() {
    val crashInfo = KKUtil.getCrashInfo()
    // With no stored crash text there is nothing to upload and no request is made.
    if (crashInfo.isEmpty()) {
        return
    }
    post("/error")
        .addParam("error", crashInfo)
        .asyncJsonString(true) {
            successRaw {
                // The stored crash is cleared only after a successful reply, so a failed upload
                // keeps it for the next call.
                KKUtil.saveCrash("")
            }
        }
}

/**
 * 首页角标
 */
fun msgReadCount() {
    // Logged-out users skip the badge request, leaving the stored read state unchanged.
    if (Bo.userEvent().isLogOut){
        return
    }
    post("/menuRed")
        .asyncObj<MenuButtonReadSatuWrapper>(ModulesClazz(MenuButtonReadSatuWrapper::class.java)) {
            success {
                onSaveReadSatu(it)
            }
        }
}

/**
 * 刷新token
 */
internal fun onRefreshToken() {
    post("/token")
        .asyncObj<AuthUser>(ModulesClazz(AuthUser::class.java)) {
            success {
                Log.d("GameParamDecrypt","onEncrypt: token old "+ AuthInfo.token)
                if (it.isRegister){
                    // A null userid is reported as an empty string.
                    AnalyticsEventUtil.getInstance().userId(it.userid ?: "")
                    AnalyticsEventUtil.getInstance().gameSigIn() //游戏注册登录 isRegister = true是注册
                }else{
                    AnalyticsEventUtil.getInstance().inLogin()  //进入游戏登录
                }

                Hole.ins.refreshToken = true
                // The reply is saved before onConfig and before loginUserInfo is read, so both run
                // after the new login is stored.
                AuthInfo.saveLogInUser(it)
                KKThreadProxy.onConfig(Bo.context)
                val user = Bo.userEvent().loginUserInfo()
                if (user != null && user.tips?.isNotEmpty() == true) {
                    // Tips need a top activity; if none is found, they are not shown.
                    ActivityUtils.getTopActivity()?. let {
                        ToastView.toastUserInfo(it,user.tips)
                    }
                }
                Log.d("GameParamDecrypt","onEncrypt: AuthInfo token   "+ AuthInfo.token)
                Log.d("GameParamDecrypt","onEncrypt: token "+ it.token)
            }
            failure {
                // Any failure sets toRefreshToken; only code 400 turns it back off and clears the
                // user. For example, a 500 leaves it true and a 400 leaves it false.
                Hole.ins.toRefreshToken = true
                if (it.code == 400) {
                    Hole.ins.toRefreshToken = false
                    Bo.userEvent().userClear(null,false)
                }
            }
        }

}

private fun onSaveImg(gameConfig: GameConfigBean) {//保存图片
    // The pay version and background config are stored even when there is no background URL; only
    // caching and the "BgView" callback depend on it.
    PayAid.getInstance().onPayIngVersion(gameConfig.googlePayNews)
    Bo.configurator.withGameBackground(gameConfig)
    if (gameConfig.gameBackground.isNullOrEmpty()){
        return
    }
    // A null sdkBackGround is passed to onCacheImg as "".
    onCacheImg(gameConfig.gameBackground ?: "") //缓存图片
    onCacheImg(gameConfig.sdkBackGround ?: "")//启动 背景图

    CallbackManager.getInstance().getCallback("BgView")?.executeCallback(true)
}

private fun onSaveReadSatu(response: MenuButtonReadSatuWrapper?) {
    Bo.configurator.withGameMsgRead(response)

}


/**
 * 获取服务配置
 */
@SuppressLint("CheckResult")
fun wuYiConfig() {
    post("/config")
        .asyncObj<GameConfigBean>(ModulesClazz(GameConfigBean::class.java)) {
            success {
                onSaveImg(it)
            }
        }
}
