/*
 * Carries one account as GsonUtils reads and writes it in JSON (see AuthInfo). Only mLogInType and
 * time have setters, so the server-sent fields are read-only after parsing. AuthInfo identifies
 * the account by userid when it drops duplicates from the saved list.
 */
package com.book.bo.weird.talk.ground.bo_shape;

/**
 * A logged-in account as the server returns it (/login, /mobile, /register, /tourist, /token,
 * /loginthird), also kept in the saved-accounts list. It carries the update info of the game's
 * build (version, force, download, edition) and a notice to show (tips).
 */
public class AuthUser {
    private String user;
    private String token;
    private String userid;
    private boolean isRegister;
    private String tips;
    private int version;
    private int force;
    private String download;
    private String edition;
    /** Third-party login type ("google", "facebook"...); null for the SDK's own logins. */
    private String mLogInType;
    /** When it was last saved (ms); orders the saved accounts. */
    private long time;

    public String getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public String getUserid() {
        return userid;
    }

    /** True when this login created the account. */
    public boolean isRegister() {
        return isRegister;
    }

    public String getTips() {
        return tips;
    }

    public int getVersion() {
        return version;
    }

    public int getForce() {
        return force;
    }

    public String getDownload() {
        return download;
    }

    public String getEdition() {
        return edition;
    }

    public String getMLogInType() {
        return mLogInType;
    }

    /**
     * AuthInfo never calls this, so the type stays whatever the caller set before saving.
     */
    public void setMLogInType(String mLogInType) {
        this.mLogInType = mLogInType;
    }

    public long getTime() {
        return time;
    }

    /**
     * AuthInfo.saveLogInUser sets this to System.currentTimeMillis() before each save.
     */
    public void setTime(long time) {
        this.time = time;
    }
}
