package com.example.carson_ho.webview_demo;

import android.app.Application;

/**
 * The app's Application; NativeAD and iconAD hand the static instance to MMAdFeed.
 */
public class MainApplication extends Application {
    public static MainApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
