/*
 * Application class that holds two pieces of process-wide state. One is a lazily built
 * HttpProxyCacheServer shared through getProxy. The other is a static folder path for saved
 * videos, set in onCreate and replaceable through setSaveVideoPath. On startup it also registers
 * activity lifecycle callbacks that pass each resumed activity to MyActivityManager as the current
 * one.
 */
package com.valratro.library.category;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.danikula.videocache.HttpProxyCacheServer;
import com.valratro.library.utils.FileUtil;

public class MyApplication extends MultiDexApplication {

    private HttpProxyCacheServer proxy;
    /**
     * Static, so it can be read without a context; onCreate fills it before any activity runs.
     */
    private static String saveVideoPath ;
    public static String getSaveVideoPath() {
        return saveVideoPath;
    }
    public static void setSaveVideoPath(String path) {
        // Asks FileUtil to create the folder before storing the path; onCreate assigns the field
        // directly and skips this step.
        FileUtil.CreateLocalFolder(path);
        MyApplication.saveVideoPath = path;
    }
    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast requires the manifest to name this class as the application; the first call
        // builds the proxy and every later call returns that same instance.
        MyApplication app = (MyApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    public HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        saveVideoPath = FileUtil.getLocalPath(getApplicationContext(),"");
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
