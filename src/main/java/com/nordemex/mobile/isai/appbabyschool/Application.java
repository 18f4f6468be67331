/*
 * Runs once when the process starts. It points ApiHelper at server hosts read from string
 * resources and routes Glide URL loads through OkHttp. It stores fixed crypto settings in shared
 * preferences, applies the saved language and starts analytics tracking. It also builds the
 * caching proxy for streamed media, where each cached file is named by the MD5 of its URL. The
 * static selection fields are shared by other screens.
 */
package com.nordemex.mobile.isai.appbabyschool;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.valratro.library.category.MyApplication;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Crpto;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;

public class Application extends MyApplication {

    public static final String QiuNiuImageAPI = "?vframe/jpg/offset/1|imageView2/0/w/400";
    /**
     * Process-wide selection state shared across screens; nothing here assigns it, so each field
     * starts at 0 or null when the process starts.
     */
    public static long currentSelectUserId;
    public static String currentSelectGradeDayId;
    public static String currentSelectUserName;
    public static String currentSelectClassId;

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化接口地址
        ApiHelper.init(this, getString(R.string.api_host), getString(R.string.img_host),
                getString(R.string.qiniu_file_url));

        // Registered in Application.onCreate, before any activity runs, so GlideUrl requests go
        // through this one OkHttpClient instead of Glide's default network stack.
        Glide.get(this).register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(new OkHttpClient()));

        try {
            SharedPreferences.Editor editor = ZyoSharePrefence.getSharedPreferences(
                    this).edit();

            editor.putString("SP_CRPTO_IV", "fedcba9876543210");
            editor.putString("SP_CRPTO_KEY", "YOUR_CRPTO_KEY");
            editor.putString("SP_ENCRY_KEY",
                    "YOUR_ENCRY_KEY");
            // commit() writes synchronously, so the three values are stored before the language
            // lookup below and before any later screen reads them.
            editor.commit();
        } catch (Exception e) {
            Log.e("Application", e.toString());
        }

        String lang = ZyoSharePrefence.getStringValue(this,
                "SP_KEY_LANGUAGE");

        Tool.changeLang(this, lang);

        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);
    }

    @Override
    public HttpProxyCacheServer newProxy() {
        // The resource path is appended as plain text to the cache directory path, so it needs a
        // leading separator to land inside that directory.
        File cacheFile = new File(getCacheDir().getAbsolutePath()
                + getString(R.string.voice_cache_path));
        // The cache is capped at 1024*1024*1024 = 1,073,741,824 bytes (1 GiB), which still fits in
        // an int. Files are named by the MD5 of the full URL, so the same URL always maps to the
        // same cached file and a different query string gives a different file.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)
                .cacheDirectory(cacheFile)
                .fileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String url) {
                        return Crpto.md5(url);
                    }
                })
                .build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
