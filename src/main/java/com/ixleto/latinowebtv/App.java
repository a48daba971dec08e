/*
 * Stores the application instance and its context in static fields when the process starts, turns
 * off Volley debug logging and initialises the Connect SDK discovery manager.
 */
package com.ixleto.latinowebtv;

import android.app.Application;
import android.content.Context;

import com.android.volley.VolleyLog;
import com.connectsdk.discovery.DiscoveryManager;

public class App extends Application {

    static Context appContext;
    static App instance;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        VolleyLog.DEBUG = false;
        appContext = getApplicationContext();
        DiscoveryManager.init(getApplicationContext());
    }
}
