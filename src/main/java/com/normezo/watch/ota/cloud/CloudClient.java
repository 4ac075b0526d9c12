/*
 * Turns a base URL and a parameter map into a logged GET request that always carries an apptoken
 * header.
 */
package com.normezo.watch.ota.cloud;

import com.normezo.watch.ota.utils.HmdsLog;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;

import java.util.Map;

public class CloudClient {
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private static final String TAG = "HmOta-CloudClient";

    /**
     * Each map entry becomes one query parameter. An unparsable baseUrl makes HttpUrl.parse return
     * null, and newBuilder then throws.
     */
    public static HttpUrl buildUrl(String baseUrl, Map<String, String> queryParams) {
        HttpUrl.Builder url = HttpUrl.parse(baseUrl).newBuilder();

        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }

        return url.build();
    }

    public static Request buildRequest(String basePath, Map<String, String> queryParams,
                                       String appToken) {
        HttpUrl url = buildUrl(basePath, queryParams);
        return buildGetRequest(url, appToken);
    }

    public static Request buildGetRequest(HttpUrl url, String appToken) {
        HmdsLog.d(TAG, "New Get : " + url);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .get();

        // A null token is sent as an empty apptoken header rather than leaving the header out.
        if (appToken == null) {
            appToken = "";
        }
        builder.addHeader("apptoken", appToken);
        return builder.build();
    }

    /**
     * @param url      request url
     * @param cloud    cloud configuration
     * @param key      user id
     * @param appToken token
     * @return The request instance
     */
    public static Request newGetRequest(String url, Cloud cloud, String key, String appToken) {
        // The query parameters come from the Cloud's stored state, with key as userId.
        Map<String, String> queryParams = cloud.getQueryParams(key);
        return buildRequest(url, queryParams, appToken);
    }
}
