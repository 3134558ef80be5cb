package com.quatatec.credit.app;

import android.app.Application;
import android.text.TextUtils;

import app.cache.AppCache;
import app.cache.CacheFactory;
import app.data.DataStore;
import app.util.CryptoUtil;

/**
 * Application: holds the app cache and the data store the screens read.
 */
public class App extends Application {
    private static App instance;
    private static AppCache appCache;
    private static DataStore dataStore;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The encrypted cache entries need the cipher set up before the first read.
        CryptoUtil.initEncryption();
        dataStore = new DataStore(this);
        appCache = CacheFactory.create(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static AppCache getAppCache() {
        return appCache;
    }

    public static DataStore getDataStore() {
        return dataStore;
    }

    /**
     * Logged in while the user id from login is stored; logout clears it.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(dataStore.getUserIdPref().get());
    }
}
