/*
 * Holds the game's login callbacks and the requested login type in one lazily made instance, and
 * reads the logged-in user from AuthInfo. The login flow reports through onLogInCallBack and
 * endLogin. userClear drops the saved user and, unless told not to, calls onLogOut. Every callback
 * is skipped when the listener is null.
 */
package com.book.bo.weird.talk.identify.proxy;

import android.app.Activity;

import com.book.bo.weird.talk.ground.bo_shape.AuthInfo;
import com.book.bo.weird.talk.ground.bo_shape.AuthUser;
import com.book.bo.weird.talk.identify.view_panel.ContactSeverPop;
import com.lxj.xpopup.XPopup;

/**
 * What Bo.userEvent() returns: the login state for the game. The game sets iLogInListener (and
 * userLoginExit), optionally mLoginType ("auth_login" re-authorizes the saved account), then opens
 * AuthActivity.entry.
 */
public class IdentifyIntermediate {

    public interface ILogInListener {
        /** json: the logged-in AuthUser as JSON. */
        void onLogIn(String json);

        /** The user was logged out (token expired, account switched). */
        void onLogOut();

        /** The login screen has closed, logged in or not. */
        default void loginEnd() {
        }
    }

    public interface IUserLoginExit {
        /** The user left the account from the user centre. */
        void onLoginExit();
    }

    private static IdentifyIntermediate mInstance;

    public static IdentifyIntermediate getInstance() {
        if (mInstance == null) mInstance = new IdentifyIntermediate();
        return mInstance;
    }

    public ILogInListener iLogInListener;
    public IUserLoginExit userLoginExit;
    /** The type the login screen is opened for; reset when it closes. */
    public String mLoginType = "";

    public void onLogInCallBack(String json) {
        if (iLogInListener != null) iLogInListener.onLogIn(json);
    }

    public void endLogin() {
        // The type is reset before loginEnd runs, so a listener that opens the login again with a
        // new type keeps that type.
        mLoginType = "";
        if (iLogInListener != null) iLogInListener.loginEnd();
    }

    public boolean isLogOut() {
        // Logged out means AuthInfo holds no user; loginUserInfo returns null in that case.
        return AuthInfo.getLogInUser() == null;
    }

    public AuthUser loginUserInfo() {
        return AuthInfo.getLogInUser();
    }

    public void userClear(Activity activity) {
        userClear(activity, true);
    }

    /**
     * Logs the user out; the saved accounts stay. isNotify false keeps it from the game.
     */
    public void userClear(Activity activity, boolean isNotify) {
        AuthInfo.saveLogInUser(null);
        // The game hears of the logout only through onLogOut, so a false isNotify leaves it
        // unaware.
        if (isNotify && iLogInListener != null) iLogInListener.onLogOut();
    }

    /** The contact popup (/apiNew) over activity. */
    public void enterServiceCenter(Activity activity) {
        // A new popup is built on each call, over the given activity.
        new XPopup.Builder(activity).asCustom(new ContactSeverPop(activity)).show();
    }
}
