/*
 * Builds the one Retrofit service used for API calls and turns stored media keys into full URLs.
 * init must be called first: it stores the API base (url plus "/api/"), the file-pool base (img
 * plus "/FilePools/"), the default media host and the application context. getApiService then
 * lazily creates one instance. Its OkHttp client adds an Accept-Language header from the saved
 * language setting on every request. getImgUrl and getQiniuUrl pick a media host by whether the
 * key contains "_as0_".
 */
package com.nordemex.mobile.isai.appbabyschool.network;

import android.content.Context;
import android.text.TextUtils;

import com.nordemex.mobile.isai.appbabyschool.utils.GsonHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiHelper {

    private static String apiUrl;        //  /api/
    private static String imgUrl;        //  /FilePools/

    private ApiEndpoint apiService;
    private static Context mContext;
    private static ApiHelper self;

    protected static String getApiUrl() {
        return apiUrl;
    }
    /**
     * Compares two different literals, so it is always false and body logging below stays at NONE.
     */
    private static boolean DEBUG = "release".contentEquals("debug");
    /**
     * Must run before getApiService and before anything reads getApiUrl, since both depend on
     * apiUrl; qiniuUrl replaces the default media host.
     */
    public static void init(Context context,String url , String img , String qiniuUrl){
        mQiniuHost = qiniuUrl;
        apiUrl = new StringBuilder(url).append("/api/").toString();
        imgUrl = new StringBuilder(img).append("/FilePools/").toString();
        mContext = context.getApplicationContext();
    }
    private ApiHelper(){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        if(DEBUG){
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        else
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new Interceptor(){
                    @Override
                    public Response intercept(Chain chain) throws IOException{
                        // Without init there is no context from which to read the language, so the
                        // request is sent unchanged.
                        if(mContext==null) {
                            return chain.proceed(chain.request());
                        }

                        Request.Builder rb = chain.request().newBuilder();
                        // Stored locale codes are mapped to language tags, e.g. "zh_TW" becomes
                        // "zh-Hant"; any other stored value is sent as it is.
                        String lang = ZyoSharePrefence.getStringValue(mContext, "SP_KEY_LANGUAGE");
                        if ("zh_TW".equals(lang)) {
                            lang = "zh-Hant";
                        } else if ("zh_CN".equals(lang)) {
                            lang = "zh-Hans";
                        } else if ("en_US".equals(lang)) {
                            lang = "en";
                        }
                        rb.addHeader("Accept-Language", lang);
                        return chain.proceed(rb.build());
                    }
                })
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getApiUrl())
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.createGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();

        apiService = retrofit.create(ApiEndpoint.class);
    }

    /**
     * Creates the helper on the first call and reuses it afterwards, so the client settings are
     * fixed at that moment.
     */
    public static ApiEndpoint getApiService() {
        if(self == null){
            self = new ApiHelper();
        }
        return self.apiService;
    }

    /***
     *
     * 取得圖片網址
     */
    public static String getImgUrl(String key ){

        if (TextUtils.isEmpty(key)) return null;
        if (key.startsWith("http")) return key;

        String url ;
        if(key.startsWith("video_")){
            url = TextUtils.concat(getQiniuHost(key),"/",key,".jpg").toString();
        }else if (key.startsWith("image_")) {
            url = TextUtils.concat(getQiniuHost(key),"/",key).toString();
        } else if (key.startsWith("file_")) {
            url = TextUtils.concat(getQiniuHost(key),"/",key).toString();
        } else {
            url = TextUtils.concat(imgUrl , "/" , key).toString();
        }
        return url ;
    }

    /**
     * Unlike getImgUrl, the key must not be null here; both branches build host + "/" + key, with
     * the host chosen by getQiniuHost.
     */
    public static String getQiniuUrl(String key) {
        String url = "";
        if (key.contains("_as0_")) {
            url = TextUtils.concat(getQiniuHost(key), "/", key).toString();
        } else {
            url = TextUtils.concat(getQiniuHost(key), "/", key).toString();
        }
        return url;

    }
    /**
     * Default host, replaced by init; keys containing "_as0_" use the second host instead.
     */
    private static String mQiniuHost = "http://media.example";
    private static String mQiniuHostAS0 = "https://media-alt.example";
    private static String getQiniuHost(String key) {
        if (key.contains("_as0_")) {
            return mQiniuHostAS0;
        }
        return mQiniuHost;
    }
}
