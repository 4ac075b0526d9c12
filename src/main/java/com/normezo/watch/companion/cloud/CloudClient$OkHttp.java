package com.normezo.watch.companion.cloud;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request bodies for CloudClient.
 */
public class CloudClient$OkHttp {

    public static RequestBody newStringBody(String contentType, String content) {
        return RequestBody.create(MediaType.parse(contentType), content);
    }

    public static RequestBody newBody(Map<String, ?> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }
}
