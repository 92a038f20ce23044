/*
 * Builds the Glide request for one image. Accept-Language, User-Agent, Host and Referer get
 * default values unless the caller's map supplies them. The URL and any further headers come from
 * a PageRequest made for the image URL.
 */
package com.belrinix.piccool.parser.base;

import com.belrinix.piccool.parser.core.PageRequest;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GlideUrlBuilder {

    /**
     * Caller entries always win, since defaults are added only for missing keys, to a copy of
     * headerMap.
     */
    public static GlideUrl build(String host, String url, Map<String, String> headerMap) {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();

        if (headerMap == null) {
            headerMap = new HashMap<>();
        }
        // Copying keeps the defaults out of the caller's map, which may be the live map a tab
        // caches in getItemImgHeaderMap.
        headerMap = new HashMap<>(headerMap);
        if (!headerMap.containsKey("Accept-Language")) {
            headerMap.put("Accept-Language", "zh-CN,zh;q=0.9,zh-TW;q=0.8");
        }
        if (!headerMap.containsKey("User-Agent")) {
            headerMap.put("User-Agent", "Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.92 Mobile Safari/537.36");
        }
        if (!headerMap.containsKey("Host")) {
            try {
                headerMap.put("Host", new URL(url).getHost());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        if (!headerMap.containsKey("Referer")) {
            headerMap.put("Referer", host);
        }

        for (String key : headerMap.keySet()) {
            builder.addHeader(key, headerMap.get(key));
        }


        // Headers from this request are added after the map's, and its getUrl, not the raw url, is
        // what Glide loads.
        PageRequest pageRequest = new PageRequest(url, "", 1, null);
        if (pageRequest.getHeaders() != null) {
            for (String key : pageRequest.getHeaders().keySet()) {
                builder.addHeader(key, pageRequest.getHeaders().get(key));
            }
        }

        return new GlideUrl(pageRequest.getUrl(), builder.build());
    }
}
