package com.belrinix.piccool.parser.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A rule URL is the address, where {page} stands for the page number and {key} for a variable,
 * optionally followed by a space and a JSON object of request options, e.g.
 * {@code http://a.com/list_{page}.html {"headers":{"Referer":"http://a.com/"},"body":"p={page}","replace":{"regex":"<!--|-->","replacement":""}}}.
 * A body makes the request a POST; the replace rule is applied to the fetched HTML.
 */
public class PageRequest {
    public static Type MAP_TYPE = new TypeToken<Map<String, String>>() {
    }.getType();

    private String url;
    private String body;
    private Map<String, String> headers;
    private ReplaceRule replace;

    public PageRequest(String ruleUrl, String body, int page, Map<String, String> variables) {
        // Options start at the first " {" after the address. Because split must be above 0, a
        // string that begins with " {" stays whole.
        int split = ruleUrl.indexOf(" {");
        if (split > 0) {
            try {
                // The options JSON is read into this class, so its keys are the field names
                // headers, body and replace. A url key would be ignored.
                PageRequest options = new Gson().fromJson(ruleUrl.substring(split + 1), PageRequest.class);
                ruleUrl = ruleUrl.substring(0, split);
                headers = options.headers;
                replace = options.replace;
                // A body passed in wins. The options body is used only when that one is null or
                // empty.
                if (TextUtils.isEmpty(body)) {
                    body = options.body;
                }
            } catch (JsonSyntaxException e) {
                // 不是选项,整串都是网址
            }
        }
        url = fill(ruleUrl, page, variables);
        this.body = fill(body, page, variables);
    }

    private static String fill(String text, int page, Map<String, String> variables) {
        if (text == null) {
            return null;
        }
        // {page} is filled before the variables, e.g. "list_{page}.html" with page 3 gives
        // "list_3.html".
        text = text.replace("{page}", String.valueOf(page));
        if (variables != null) {
            for (Map.Entry<String, String> variable : variables.entrySet()) {
                text = text.replace("{" + variable.getKey() + "}", variable.getValue());
            }
        }
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public ReplaceRule getReplaceRule() {
        // Never null. Without a rule, the default has a null regex and an empty replacement.
        return replace != null ? replace : new ReplaceRule();
    }

    public static class ReplaceRule {
        public String regex;
        public String replacement = "";
    }
}
