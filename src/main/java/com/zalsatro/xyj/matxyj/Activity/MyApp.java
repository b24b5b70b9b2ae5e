/*
 * Application that sets up HttpClientHelper before the framework's onCreate and exposes itself
 * through getInstance, which returns null until then.
 */
package com.zalsatro.xyj.matxyj.Activity;

import android.app.Application;

import com.zalsatro.app.util.HttpClientHelper;

public class MyApp extends Application {

    private static MyApp instance;

    public static MyApp getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        HttpClientHelper.initHttp();
        super.onCreate();
        instance = this;
    }

}
