/*
 * A process-wide singleton filled by chained setup calls. Interceptors accumulate, while the other
 * values are plain fields read back by getters. The OkHttpClient is built by configure() from the
 * interceptors present at that moment, or on the first getOkHttpClient() call. Interceptors added
 * later only take effect on the next configure(). Host, game id and game key are read from
 * meta-data on every call and never cached.
 */
package com.book.bo.weird.talk.ground.bo_keel;

import com.blankj.utilcode.util.MetaDataUtils;
import com.book.bo.weird.talk.ground.bo_shape.GameApiShape;
import com.book.bo.weird.talk.ground.bo_shape.GameConfigBean;
import com.book.bo.weird.talk.ground.bo_shape.MenuButtonReadSatuWrapper;
import com.book.bo.weird.talk.ground.utils.JueParamDecrypt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The SDK's HTTP configuration. Host, game id and game key are the manifest meta-data
 * "bo_host", "bo_game_id" and "bo_game_key"; the rest is set by Bo.init and the server's answers.
 */
public class BoKeel {
    /**
     * Created eagerly when the class loads, so every caller shares one configuration.
     */
    private static final BoKeel INSTANCE = new BoKeel();

    /**
     * Grows with each withInterceptors call and is never cleared, so adding the same interceptor
     * twice adds it twice.
     */
    private final List<Interceptor> mInterceptors = new ArrayList<>();
    private int mLoadingLayoutId;
    private int mRequestWaitingMsgId;
    private JueParamDecrypt mGameParamDecrypt;
    private GameApiShape mGameApiUrl;
    private GameConfigBean mGameBackground;
    private MenuButtonReadSatuWrapper mGameReadSatu;
    private OkHttpClient mOkHttpClient;

    public static BoKeel getInstance() {
        return INSTANCE;
    }

    public BoKeel withInterceptors(Interceptor... interceptors) {
        // Appends the interceptors in the order given; OkHttp runs application interceptors in
        // list order.
        mInterceptors.addAll(Arrays.asList(interceptors));
        return this;
    }

    public BoKeel withLoadingLayoutId(int layoutId) {
        mLoadingLayoutId = layoutId;
        return this;
    }

    public BoKeel withRequestWaitingMsgId(int msgId) {
        mRequestWaitingMsgId = msgId;
        return this;
    }

    public BoKeel setGameParamDecrypt(JueParamDecrypt decrypt) {
        mGameParamDecrypt = decrypt;
        return this;
    }

    public BoKeel withGameApiUrl(GameApiShape gameApiUrl) {
        mGameApiUrl = gameApiUrl;
        return this;
    }

    public BoKeel withGameBackground(GameConfigBean gameBackground) {
        mGameBackground = gameBackground;
        return this;
    }

    public BoKeel withGameMsgRead(MenuButtonReadSatuWrapper readSatu) {
        mGameReadSatu = readSatu;
        return this;
    }

    /** Builds the HTTP client with the interceptors given so far. */
    public void configure() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each configure builds a new client from the full list and replaces the previous client.
        for (Interceptor interceptor : mInterceptors) builder.addInterceptor(interceptor);
        mOkHttpClient = builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        // Builds the client on first use if configure was never called; with no interceptors, this
        // gives a plain client.
        if (mOkHttpClient == null) configure();
        return mOkHttpClient;
    }

    public int getLoadingLayoutId() {
        return mLoadingLayoutId;
    }

    public int getRequestWaitingMsgId() {
        return mRequestWaitingMsgId;
    }

    public JueParamDecrypt getGameParamDecrypt() {
        return mGameParamDecrypt;
    }

    public GameApiShape getGameApiUrl() {
        return mGameApiUrl;
    }

    public GameConfigBean getGameBackground() {
        return mGameBackground;
    }

    public MenuButtonReadSatuWrapper getGameReadSatu() {
        return mGameReadSatu;
    }

    // A missing meta-data reads as "null" from MetaDataUtils.
    private static String meta(String key) {
        String value = MetaDataUtils.getMetaDataInApp(key);
        // Any missing key therefore reads as "". For example, with no bo_host, urlWrapper("/pay")
        // returns just "/pay".
        return "null".equals(value) ? "" : value;
    }

    /** Base URL without a trailing '/', e.g. "http://127.0.0.1:8080". */
    public String getHost() {
        return meta("bo_host");
    }

    public String getGameId() {
        return meta("bo_game_id");
    }

    public String getGameKey() {
        return meta("bo_game_key");
    }

    public String urlWrapper(String path) {
        // Plain concatenation: host H and path "/pay" give "H/pay", so paths must start with '/'
        // because the host has no trailing slash.
        return getHost() + path;
    }
}
