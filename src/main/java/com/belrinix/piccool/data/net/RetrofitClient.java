package com.belrinix.piccool.data.net;

import android.content.Context;

import c.a.a.h;
import c.n;

import com.a.a.a.i;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.parser.api.ParserConverterFactory;
import com.belrinix.piccool.parser.api.ParserService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;
import okhttp3.x;

/**
 * Lazily built singleton holding one shared HTTP client and one Retrofit instance per base URL;
 * getInstance is not synchronized.
 */
public class RetrofitClient {

    private static RetrofitClient instance;
    private static ParserService parser;
    /**
     * Keyed by base URL; "default" is a reserved key for the parser-backed instance.
     */
    private Map<String, n> retrofits = new HashMap<>();
    private final x httpClient;

    private RetrofitClient() {
        httpClient = buildHttpClient(App.getContext());
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    /**
     * Cached after the first call, so the parser service always binds to the default Retrofit.
     */
    public static ParserService getParser() {
        if (parser == null) {
            parser = getInstance().getDefaultRetrofit().a(ParserService.class);
        }
        return parser;
    }

    public n getRetrofit(String baseUrl) {
        // A URL is built once and reused for later calls; the map is not thread-safe.
        if (retrofits.get(baseUrl) == null) {

            n retrofit = new n.a_2()
                    .a(httpClient)
                    .a(h.a())
                    .a(c.b.a.c_2.a())
                    .a(baseUrl)
                    .a();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofits.get(baseUrl);
    }

    public n getDefaultRetrofit() {
        if (retrofits.get("default") == null) {

            n retrofit = new n.a_2()
                    .a(httpClient)
                    .a(ParserConverterFactory.create())
                    .a(h.a())
                    .a(c.b.a.c_2.a())
                    .a("http://your.api.url")
                    .a();
            retrofits.put("default", retrofit);
        }
        return retrofits.get("default");
    }

    private x buildHttpClient(Context context) {
        // Offline requests are forced to cache; responses get their Cache-Control rewritten so the
        // cache keeps them (1 hour online, 28 days stale offline: 60*60*24*28 = 2419200 s).
        u rewriteCacheControlInterceptor = chain -> {
            aa request = chain.a();
            if (!i.a()) {
                //无网络时强制使用缓存
                request = request.e()
                        .a(okhttp3.d.b)
                        .a();
            }

            ac originalResponse = chain.a(request);
            //无网络时，设置超时为4周，
            int maxStale = 60 * 60 * 24 * 28;
            // Network state is checked again after the call, so it can differ from the check made
            // for the request.
            if (i.a()) {
                //有网络时缓存1小时
                maxStale = 60 * 60;
                originalResponse.i()
                        .b("Pragma")
                        .a("Cache-Control", "public, max-age=" + maxStale)
                        .a();
            } else {
                //无网络时从缓存中拿
                originalResponse.i()
                        .b("Pragma")
                        .a("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .a();
            }
            return originalResponse;
        };
        //日志显示级别
        okhttp3.a.a_2.a_3 level = okhttp3.a.a_2.a_3.BODY;
        //新建log拦截器
        okhttp3.a.a_2 loggingInterceptor = new okhttp3.a.a_2();
        loggingInterceptor.a(level);

        File cacheFile = new File(context.getExternalCacheDir(), "http");
        // Cache limit is 104857600 bytes, i.e. 100 MiB, under the external cache dir's "http"
        // folder.
        okhttp3.c_2 cache = new okhttp3.c_2(cacheFile, 104857600L);

        //新建OKhttp请求对象
        x.a_2 httpClientBuilder = new x.a_2();
        //添加缓存
        httpClientBuilder.a(cache);
        //添加拦截器
        httpClientBuilder.a(rewriteCacheControlInterceptor);
        // Added as a network interceptor, so it logs what actually goes over the wire, not cache
        // hits.
        httpClientBuilder.b(loggingInterceptor);
        //设置超时
        httpClientBuilder.a(5L, TimeUnit.SECONDS);
        return httpClientBuilder.a();
    }

    public VersionService getVersionService() {
        // Both services share this base URL, so they reuse one cached Retrofit instance.
        return getRetrofit("https://raw.githubusercontent.com/")
                .a(VersionService.class);
    }

    public SupportService getSupportService() {
        return getRetrofit("https://raw.githubusercontent.com/")
                .a(SupportService.class);
    }
}
