package com.belrinix.piccool.parser.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Sends a String request body as JSON when it looks like JSON, else as a form; responses are left
 * to the built-in ResponseBody converter.
 */
public class ParserConverterFactory extends Converter.Factory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    public static ParserConverterFactory create() {
        return new ParserConverterFactory();
    }

    @Override
    public Converter<String, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returning null lets Retrofit try the next factory for bodies that are not Strings.
        if (type != String.class) {
            return null;
        }
        // Only the first character is checked. "{...}" or "[...]" goes as JSON; "a=1&b=2", or JSON
        // with leading whitespace, goes as a form.
        return body -> RequestBody.create(body.startsWith("{") || body.startsWith("[") ? JSON : FORM, body);
    }
}
