package com.renmeren.common;

import android.app.Application;
import android.net.NetworkInfo;

import androidx.multidex.MultiDexApplication;

public class RoseApp extends MultiDexApplication {
    private static RoseApp roseApp;
    public NetworkInfo.State mWifiStatus = NetworkInfo.State.UNKNOWN;

    @Override
    public void onCreate() {
        super.onCreate();
        roseApp = this;
    }

    /**
     * If called before onCreate has run, builds an instance by hand, so the result is never null.
     */
    public static Application getApplication() {
        if (roseApp == null)
            initialize();
        return roseApp;
    }

    private static void initialize() {
        roseApp = new RoseApp();
        roseApp.onCreate();
    }
}
