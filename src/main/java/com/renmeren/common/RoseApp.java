package com.renmeren.common;

import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo;

import androidx.multidex.MultiDexApplication;

public class RoseApp extends MultiDexApplication {
    private static RoseApp roseApp;
    public NetworkInfo.State mWifiStatus = NetworkInfo.State.UNKNOWN;

    // The framework attaches the application before it creates any component, so components see
    // the attached instance even before onCreate has run.
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        roseApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        roseApp = this;
    }

    /**
     * If called before the framework has attached the application, builds an instance by hand,
     * so the result is never null.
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
