/*
 * Holds relative paths for server endpoints and web pages, and builds full URLs for the policy,
 * service and registration-protocol pages. Each builder starts the query with the game id from the
 * BoKeel singleton and puts the path through BoKeel.urlWrapper. It then joins the two with "?".
 */
package com.book.bo.weird.talk.ground.bo_keel;

import android.net.Uri;

import java.util.Map;

public class BoPath {
    public final static String ACCOUNT_THIRD = "/accountThird";
    public final static String LOGIN_THIRD = "/loginthird";

    public final static String EDIT_PWD_INFO = "/editPwdInfo";
    public final static String ACCOUNT_LIST = "/accountList";
    public final static String kkgetma = "/kkgetma";
    public final static String API = "/api";
    public final static String AUTHORIZE = "/authorize";
    public final static String AUTH = "/auth";
    /**
     * Ends in "?", so a query string can follow directly; CONVERSION_HTML is the same name with
     * ".html" and no query mark.
     */
    public final static String CONVERSION = "/conversion?";
    public final static String CONVERSION_HTML = "/conversion.html";
    public final static String edit_Account = "/editAccount";
    /**
     * These three paths differ only in the first segment (callbacknew, callback, callbacks); the
     * rest is the same.
     */
    public final static String callback_new = "/callbacknew/gopay/type/orders.html";
    public final static String callback_v1 = "/callback/gopay/type/orders.html";
    public final static String callback_v2 = "/callbacks/gopay/type/orders.html";
    public final static String config = "/config";
    public final static String error = "/error";
    public final static String register = "/register";
    public final static String POLICY = "/policy.html";
    public final static String SERVICE = "/service.html";
    public final static String USER_DELETE = "/userDelete";
    public final static String REGISTER_PROTOCOL = "/registerProtocol.html";
    public final static String GIFT = "/gift";
    public final static String VOUCHERS_LIST = "/vouchersList";
    public final static String GIFT_PACKAGE = "/package";
    public final static String PAYING_TO_ORDER = "/pay";
    public final static String PAYMENTS = "/payments";
    public final static String WEBSITE = "/website";
    public final static String API_NEW = "/apiNew";
    public final static String SMS = "/sms";

    public final static String LOGIN = "/login";


    public final static String TOURIST = "/tourist";
    public final static String CARD = "/card";

    public static final String BIND = "/bind";
    public static final String ROLE = "/role";

    public static final String MOBILE = "/mobile";
    /**
     * Same value as BIND, so both constants give the same path.
     */
    public static final String MOBILE_BIND = "/bind";
    public static final String SERVICE_LIST = "/serviceMainList";
    public static final String SERVICE_QUESTION_INFO = "/serviceQuestionInfo";
    public static final String SERVICE_QUESTION_SEARCH = "/serviceQuestionSearch";

    public static final String SERVICE_WORK_ORDER_ADD = "/serviceWorkOrderAdd";
    public static final String SERVICE_WORK_ORDER_LIST = "/serviceWorkOrderList";
    public static final String SERVICE_WORK_ORDER_CHAT_INFO = "/serviceWorkOrderChatInfo";
    public static final String SERVICE_WORK_ORDER_CHAT_ADD = "/serviceWorkOrderChatAdd";
    public static final String SERVICE_WORK_ORDER_CHAT_STATE = "/serviceWorkOrderChatState";
    /**
     * The "Next" and "Pre" suffixes are the only difference from the HISTORY path below.
     */
    public static final String SERVICE_WORK_ORDER_CHAT_LIST = "/serviceWorkOrderChatListNext";
    public static final String SERVICE_WORK_ORDER_CHAT_LIST_HISTORY = "/serviceWorkOrderChatListPre";
    public static final String IMAGES_UPLOAD = "/imagesUpload";

    public final static String EDIT_PWD = "/editPwd";
    public final static String PAY_RATE = "/payRate";
    public final static String ACCESS = "/access";
    public final static String RESETS = "/resets";
    public final static String TOKEN = "/token";

    public final static String PAY_MAIN ="/payMain";
    public final static String PAY_ADD ="/payAddNew";

    /**
     * EVALUATE_INDEX_HTML below is this path with ".html" added.
     */
    public static final String EVALUATE_INDEX = "/evaluate/index";
    public static final String EVALUATE_INDEX_HTML = "/evaluate/index.html";
    public static final String MENU_RED = "/menuRed";
    public static final String PACKAGE_GAME_BANNER = "/packageGameBanner";
    public static final String PAY_ORDER = "/pay/order";
    public static final String QUESTION_LIST = "/serviceQuestionList";
    public static final String SERVICE_QUESTION_INFO_OPERATE = "/serviceQuestionInfoOperate";
    public static final String SYSTEM_MESSAGE_LIST = "/systemMessageList";
    public static final String TRANSFER_PAY_LIST = "/transferPayList";
    public static final String USER_MAIN_CENTER = "/userMainCenter";

    //拼接policy&service参数
    public static String policyIdeal(Map<String, String> map) {
        // Keys go into the query as given and only values are passed through Uri.encode, so keys
        // must already be URL-safe; parameters follow the map's iteration order, and an empty map
        // leaves only the game parameter.
        StringBuilder param = new StringBuilder();

        // game always comes first, which is why each map entry below starts with "&".
        param.append("game").append("=").append(BoKeel.getInstance().getGameId());

        for(Map.Entry<String, String> entry : map.entrySet()) {
            // Uri.encode escapes reserved characters and spaces, e.g. value "zh CN" becomes
            // "zh%20CN".
            param.append("&").append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()));
        }

        // With game id 12 and map {lang: "en"} this gives urlWrapper("/policy.html") +
        // "?game=12&lang=en"; "?" is added here, so POLICY must not carry its own query.
        return BoKeel.getInstance().urlWrapper(BoPath.POLICY) + "?" + param;
    }

    public static String registerProtocol(){
        // Same form as policyIdeal with no extra parameters, e.g.
        // urlWrapper("/registerProtocol.html") + "?game=12".
        return BoKeel.getInstance().urlWrapper(BoPath.REGISTER_PROTOCOL) + "?" + "game=" + BoKeel.getInstance().getGameId();
    }

    public static String serviceIdeal(Map<String, String> map) {
        // Builds the query exactly as policyIdeal does; only the target path SERVICE differs, so
        // changes to the query format must go into both methods.
        StringBuilder param = new StringBuilder();

        param.append("game").append("=").append(BoKeel.getInstance().getGameId());

        for(Map.Entry<String, String> entry : map.entrySet()) {
            param.append("&").append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()));
        }

        // The map values here are encoded, but the path returned by urlWrapper is used as it is.
        return BoKeel.getInstance().urlWrapper(BoPath.SERVICE) + "?" + param;
    }
}
