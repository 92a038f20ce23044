/*
 * Retrofit calls that fetch a page by its full address and return the raw body; requestHtml picks
 * GET or POST depending on whether a body is given.
 */
package com.belrinix.piccool.parser.api;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 网页请求：完整网址进，网页内容出
 */
public interface ParserService {
    @GET
    Observable<ResponseBody> get(@Url String url);

    @GET
    Observable<ResponseBody> getHtml(@Url String url, @HeaderMap Map<String, String> headers);

    @POST
    Observable<ResponseBody> postHtml(@Url String url, @Body String body, @HeaderMap Map<String, String> headers);

    /**
     * A GET when body is empty, else a POST of body; headers may be null.
     */
    default Observable<ResponseBody> requestHtml(String url, String body, Map<String, String> headers) {
        // Retrofit rejects a null @HeaderMap, so a missing map becomes an empty one.
        if (headers == null) {
            headers = new HashMap<>();
        }
        return body == null || body.isEmpty() ? getHtml(url, headers) : postHtml(url, body, headers);
    }
}
