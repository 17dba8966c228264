/*
 * Keeps the current login and the saved accounts in static fields, loaded from PreferenceAid the
 * first time the class is used. The static block reads the accounts first, then the user, and
 * passes the user through onUser, the one place where token and userid are derived from logInUser.
 * saveLogInUser and setAccounts each write their change back to PreferenceAid before returning, so
 * the next process start sees the same state.
 */
package com.book.bo.weird.talk.ground.bo_shape;

import com.blankj.utilcode.util.GsonUtils;
import com.book.bo.weird.talk.ground.utils.PreferenceAid;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user and the saved accounts (newest first), kept as JSON in PreferenceAid.
 * token and userid are "" while logged out.
 */
public final class AuthInfo {
    private static final String KEY_USER = "bo_auth_user";
    private static final String KEY_ACCOUNTS = "bo_auth_accounts";

    public static String token = "";
    public static String userid = "";
    public static List<AuthUser> accountList;
    private static AuthUser logInUser;

    static {
        String accounts = PreferenceAid.getInstance().getCustomAppProfile(KEY_ACCOUNTS);
        // PreferenceAid gives "" for an unset key, so a first launch takes the empty branch and
        // gets a new ArrayList rather than null.
        List<AuthUser> list = accounts == null || accounts.isEmpty() ? null
                : GsonUtils.<List<AuthUser>>fromJson(accounts, GsonUtils.getListType(AuthUser.class));
        accountList = list == null ? new ArrayList<>() : list;
        String user = PreferenceAid.getInstance().getCustomAppProfile(KEY_USER);
        // Runs after accountList is set. The "" that saveLogInUser(null) stores reads back here as
        // no user.
        onUser(user == null || user.isEmpty() ? null : GsonUtils.fromJson(user, AuthUser.class));
    }

    private AuthInfo() {
    }

    private static void onUser(AuthUser user) {
        logInUser = user;
        // A null user and a null field both map to "", so callers can compare token and userid
        // without null checks.
        token = user == null || user.getToken() == null ? "" : user.getToken();
        userid = user == null || user.getUserid() == null ? "" : user.getUserid();
    }

    public static String getToken() {
        return token;
    }

    public static String getUserid() {
        return userid;
    }

    public static List<AuthUser> getAccountList() {
        return accountList;
    }

    public static AuthUser getLogInUser() {
        return logInUser;
    }

    /**
     * Makes user the logged-in one and puts it first in the saved accounts, in place of an earlier
     * entry of the same userid. null logs out and leaves the accounts as they are.
     */
    public static void saveLogInUser(AuthUser user) {
        // The time is stamped before onUser and the JSON write, so the stored user and its
        // accounts entry both carry it.
        if (user != null) user.setTime(System.currentTimeMillis());
        onUser(user);
        PreferenceAid.getInstance().addCustomAppProfile(KEY_USER, user == null ? "" : GsonUtils.toJson(user));
        if (user == null) return;
        // Walks backwards so that removing index i does not shift an entry not yet visited. For
        // example, [A, B, A-old] with A logging in becomes [B], then [A, B] after the insert. The
        // match uses userid, which onUser has just set from user.
        for (int i = accountList.size() - 1; i >= 0; i--) {
            if (userid.equals(accountList.get(i).getUserid())) accountList.remove(i);
        }
        accountList.add(0, user);
        saveAccounts();
    }

    /**
     * Keeps just the accounts of list, in its order; an entry of the logged-in user is taken as
     * last saved, so a stale copy does not undo a newer login.
     */
    public static void setAccounts(List<AuthUser> list) {
        List<AuthUser> accounts = new ArrayList<>();
        for (AuthUser item : list) {
            // Compares against the userid field, so an entry whose id is null never matches.
            boolean isLogIn = logInUser != null && userid.equals(item.getUserid());
            accounts.add(isLogIn ? logInUser : item);
        }
        accountList = accounts;
        saveAccounts();
    }

    private static void saveAccounts() {
        PreferenceAid.getInstance().addCustomAppProfile(KEY_ACCOUNTS, GsonUtils.toJson(accountList));
    }
}
