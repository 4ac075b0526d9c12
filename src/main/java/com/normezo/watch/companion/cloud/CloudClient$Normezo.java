package com.normezo.watch.companion.cloud;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.normezo.passport.AccountManager;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds the cloud requests and runs them with the signed-in account's app token. A 401 answer
 * reaches the configured callback's onUnauthed when the caller is an activity.
 */
public class CloudClient$Normezo {
    public static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static Response execute(Context context, Request request) throws IOException {
        String appToken = AccountManager.getDefault(context).getAccessToken();
        if (appToken != null && request.header("apptoken") == null) {
            request = request.newBuilder().header("apptoken", appToken).build();
        }
        CloudClient.ConfigCallback callback = CloudClient.sConfigCallback;
        Log.d("Cloud-Client", request.method() + " : " + request.url());
        if (callback != null && callback.isLogHeadersEnabled()) {
            Log.d("Cloud-Client", "Headers : " + request.headers());
        }
        Response response = sClient.newCall(request).execute();
        if (CloudClient.isUnauthorized(response) && callback != null && context instanceof FragmentActivity) {
            callback.onUnauthed((FragmentActivity) context);
        }
        return response;
    }

    public static Request newGetRequest(String url, Map<String, String> headers, Map<String, String> params) {
        return builder(url, headers, params).get().build();
    }

    public static Request newDeleteRequest(String url, Map<String, String> headers, Map<String, String> params) {
        return builder(url, headers, params).delete().build();
    }

    public static Request newPostRequest(String url, Map<String, String> headers, RequestBody body) {
        return builder(url, headers, null).post(body).build();
    }

    public static Request.Builder builder(String url, Map<String, String> headers, Map<String, String> params) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }
}
