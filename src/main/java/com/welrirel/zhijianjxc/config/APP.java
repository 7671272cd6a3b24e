package com.welrirel.zhijianjxc.config;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application (named in the manifest). It keeps itself in app so that code outside an
 * Activity can reach the application context; MainActivity sets it too.
 */
public class APP extends Application {

    public static Application app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static Context getContext() {
        return app;
    }
}
