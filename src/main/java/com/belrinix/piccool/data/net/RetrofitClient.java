/*
 * Builds and caches the Retrofit instances the app uses, all on one shared OkHttpClient made in
 * the private constructor. getRetrofit keeps one Retrofit per base URL, getDefaultRetrofit keeps
 * one under the key "default" with the parser converter, and the service getters create interfaces
 * on top of them. The client rewrites cache headers so responses count as fresh for an hour online
 * and can be served from a disk cache for up to four weeks offline. It can also send every request
 * to a server named by a system property, and it logs full bodies.
 */
package com.belrinix.piccool.data.net;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.common.android.utils.NetworkUtils;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.parser.api.ParserConverterFactory;
import com.belrinix.piccool.parser.api.ParserService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitClient {

    /**
     * Created on the first getInstance call; construction reads App.getContext(), so that must
     * already be set.
     */
    private static RetrofitClient instance;
    /**
     * The ParserService proxy, made from the default Retrofit on first use and then reused.
     */
    private static ParserService parser;
    /**
     * Keyed by base URL, plus the fixed key "default" used by getDefaultRetrofit, which shares
     * this map.
     */
    private Map<String, Retrofit> retrofits = new HashMap<>();
    private final OkHttpClient httpClient;

    private RetrofitClient() {
        httpClient = buildHttpClient(App.getContext());
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public static ParserService getParser() {
        if (parser == null) {
            parser = getInstance().getDefaultRetrofit().create(ParserService.class);
        }
        return parser;
    }

    public Retrofit getRetrofit(String baseUrl) {
        // Only a scalars converter is registered here, so services built on this Retrofit read and
        // return bodies as plain String.
        if (retrofits.get(baseUrl) == null) {

            Retrofit retrofit = new Retrofit.Builder()
                    .client(httpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofits.get(baseUrl);
    }

    public Retrofit getDefaultRetrofit() {
        if (retrofits.get("default") == null) {

            // Converter factories are tried in the order added. ParserConverterFactory gets the
            // first chance at every type, and scalars handles what it declines.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(ParserConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                    .baseUrl("http://your.api.url")
                    .build();
            retrofits.put("default", retrofit);
        }
        return retrofits.get("default");
    }

    private OkHttpClient buildHttpClient(Context context) {
        // Added both as an application interceptor and as a network interceptor. The first forces
        // cache-only requests while offline, and the second rewrites the server's response headers
        // before the cache stores the response.
        Interceptor rewriteCacheControlInterceptor = chain -> {
            Request request = chain.request();
            // Offline, the request may only be answered from the cache; if nothing is stored,
            // OkHttp answers with a 504 instead of using the network.
            if (!NetworkUtils.isConnected()) {
                //无网络时强制使用缓存
                request = request.newBuilder()
                        .cacheControl(okhttp3.CacheControl.FORCE_CACHE)
                        .build();
            }

            Response originalResponse = chain.proceed(request);
            //无网络时，设置超时为4周，
            int maxStale = 60 * 60 * 24 * 28;
            if (NetworkUtils.isConnected()) {
                //有网络时缓存1小时
                maxStale = 60 * 60;
                originalResponse = originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + maxStale)
                        .build();
            } else {
                //无网络时从缓存中拿
                originalResponse = originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
            return originalResponse;
        };
        //日志显示级别
        okhttp3.logging.HttpLoggingInterceptor.Level level = okhttp3.logging.HttpLoggingInterceptor.Level.BODY;
        //新建log拦截器
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        loggingInterceptor.setLevel(level);

        // The cache lives in an "http" folder under the external cache directory.
        File cacheFile = new File(context.getExternalCacheDir(), "http");
        // 104857600 bytes is 100 MiB of disk cache.
        okhttp3.Cache cache = new okhttp3.Cache(cacheFile, 104857600L);

        //新建OKhttp请求对象
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        //添加缓存
        httpClientBuilder.cache(cache);
        //添加拦截器
        httpClientBuilder.addInterceptor(rewriteCacheControlInterceptor);
        httpClientBuilder.addNetworkInterceptor(rewriteCacheControlInterceptor);
        // When the system property piccool.server is set, every request goes to that server.
        httpClientBuilder.addInterceptor(chain -> {
            String server = System.getProperty("piccool.server");
            if (server == null) return chain.proceed(chain.request());
            HttpUrl to = HttpUrl.get(server);
            HttpUrl url = chain.request().url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        });
        // Added after the header-rewriting network interceptor, so it sits nearer the network and
        // logs the server's own headers from before the Cache-Control rewrite.
        httpClientBuilder.addNetworkInterceptor(loggingInterceptor);
        //设置超时
        httpClientBuilder.connectTimeout(5L, TimeUnit.SECONDS);
        // Only the connect timeout is set, to 5 seconds; read and write keep OkHttp's defaults.
        return httpClientBuilder.build();
    }

    public VersionService getVersionService() {
        // Both getters share the one Retrofit cached for this base URL, but each call creates a
        // new service proxy.
        return getRetrofit("https://raw.githubusercontent.com/")
                .create(VersionService.class);
    }

    public SupportService getSupportService() {
        return getRetrofit("https://raw.githubusercontent.com/")
                .create(SupportService.class);
    }
}
