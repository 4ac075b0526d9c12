/*
 * Builds OkHttp GET, DELETE and POST requests through static helpers and runs them on one shared
 * client. The public overloads pass null for any headers or query params not given, build POST
 * bodies through the nested OkHttp class, and hand off to the builders in Normezo. doRequest goes
 * through Normezo.execute, which adds the account's apptoken header, logs the call, and on a 401
 * answer calls onUnauthed on the callback stored by config. sConfigCallback is static shared
 * state: until config runs, header logging and the 401 hook are skipped. responseBodyString reads
 * a body once and returns an empty string rather than null.
 */
package com.normezo.watch.companion.cloud;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.entity.NextActions;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Static entry point for building OkHttp requests and reading response bodies; the request methods
 * all delegate to Normezo.
 */
public class CloudClient {
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse(CONTENT_TYPE_JSON);
    /**
     * Stays null until config runs; execute reads it on every call, so a callback set later
     * applies only to requests executed after that.
     */
    public static ConfigCallback sConfigCallback;

    public static boolean isUnauthorized(Response response) {
        return isUnauthorizedCode(response);
    }

    /**
     * Only status 401 counts as unauthorized; 403 or any other code returns false.
     */
    public static boolean isUnauthorizedCode(@NonNull Response response) {
        if (response.code() == 401) {
            return true;
        }
        return false;
    }

    public static void config(ConfigCallback configCallback) {
        sConfigCallback = configCallback;
    }

    /**
     * The context supplies the signed-in account's token and, when it is a FragmentActivity,
     * receives onUnauthed on a 401. As with any OkHttp response, the caller must read or close the
     * body.
     */
    public static Response doRequest(@NonNull Context context, @NonNull Request request) throws IOException {
        return Normezo.execute(context, request);
    }

    public static Request newDelete(String url) {
        return Normezo.newDeleteRequest(url, null, null);
    }

    public static Request newDelete(String url, Map<String, String> headers) {
        return Normezo.newDeleteRequest(url, headers, null);
    }

    public static Request newDelete(String url, Map<String, String> headers, Map<String, String> params) {
        return Normezo.newDeleteRequest(url, headers, params);
    }

    public static Request newGet(String url) {
        return Normezo.newGetRequest(url, null, null);
    }

    public static Request newGet(String url, Map<String, String> params) {
        return Normezo.newGetRequest(url, null, params);
    }

    public static Request newGet(String url, Map<String, String> headers, Map<String, String> params) {
        return Normezo.newGetRequest(url, headers, params);
    }

    /**
     * The body carries the given content type. No POST variant adds query params, because
     * newPostRequest passes null params to the builder.
     */
    public static Request newPost(String url, @NonNull String contentType, @NonNull String content) {
        return Normezo.newPostRequest(url, null, OkHttp.newStringBody(contentType, content));
    }

    /**
     * Params become a form-urlencoded body; values go through String.valueOf, so 5 becomes "5" and
     * a null value becomes the text "null".
     */
    public static Request newPost(String url, Map<String, ?> params) {
        return Normezo.newPostRequest(url, null, OkHttp.newBody(params));
    }

    public static Request newPost(String url, Map<String, String> headers, String contentType, String content) {
        return Normezo.newPostRequest(url, headers, OkHttp.newStringBody(contentType, content));
    }

    public static Request newPost(String url, Map<String, String> headers, Map<String, ?> params) {
        return Normezo.newPostRequest(url, headers, OkHttp.newBody(params));
    }

    public static String responseBodyString(Response response) {
        return responseBodyString(response, true);
    }

    @NonNull
    public static String responseBodyString(@NonNull Response response, boolean logBody) {
        String body;
        try {
            body = response.body().string();
        } catch (IOException e) {
            // Rethrown unchecked, the signature declares no IOException
            throw CloudClient.<RuntimeException>sneakyThrow(e);
        } catch (Exception e) {
            Analytics.exception(new IOException("ResponseErr", e));
            body = null;
        }
        if (logBody) {
            StringBuilder sb = new StringBuilder();
            sb.append("Body : ");
            sb.append(body);
            Log.d("Cloud-Client", sb.toString());
        }
        // Null becomes "" so the @NonNull return holds.
        String result = body;
        if (body == null) {
            result = "";
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Hooks registered through config. In this file execute calls only isLogHeadersEnabled and
     * onUnauthed.
     */
    public interface ConfigCallback {

        boolean isLogHeadersEnabled();

        boolean onLoginError(Activity activity, ErrorCode errorCode);

        void onMutexLogin(FragmentActivity fragmentActivity, long time);

        void onNextActions(Context context, List<NextActions> list);

        void onUnauthed(FragmentActivity fragmentActivity);
    }

    /**
     * Builds the cloud requests and runs them with the signed-in account's app token. A 401 answer
     * reaches the configured callback's onUnauthed when the caller is an activity.
     */
    public static class Normezo {
        /**
         * One client for all requests, so its connection pool is reused; connect and read time out
         * after 30 seconds, while the write timeout stays at the OkHttp default.
         */
        public static final OkHttpClient sClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        public static Response execute(Context context, Request request) throws IOException {
            // The token is added only when the caller has not set apptoken, so a request built
            // with headers {"apptoken": "x"} keeps "x". With no token available, the request goes
            // out without the header.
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
            // The hook runs only when a callback is configured and the context is a
            // FragmentActivity; with an application context, a 401 is simply returned. In both
            // cases the response still goes back to the caller.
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
                    // header() replaces an earlier value with the same name, so each header name
                    // appears once.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
            return builder;
        }
    }

    /**
     * Request bodies for CloudClient.
     */
    public static class OkHttp {

        public static RequestBody newStringBody(String contentType, String content) {
            // MediaType.parse returns null for an unparseable type; RequestBody.create then
            // encodes the content as UTF-8 and sets no content type.
            return RequestBody.create(MediaType.parse(contentType), content);
        }

        public static RequestBody newBody(Map<String, ?> params) {
            // Null params give an empty form body, so the POST still carries a body.
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return builder.build();
        }
    }
}
