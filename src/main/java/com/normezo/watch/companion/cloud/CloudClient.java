package com.normezo.watch.companion.cloud;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.normezo.passport.ErrorCode;
import com.normezo.passport.entity.NextActions;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static entry point for building OkHttp requests and reading response bodies; the request methods
 * all delegate to CloudClient$Normezo.
 */
public class CloudClient {
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse(CONTENT_TYPE_JSON);
    /**
     * Holds whatever was last passed to config(), and stays null until config() is called.
     */
    public static ConfigCallback sConfigCallback;

    /**
     * Gives the same answer as isUnauthorizedCode.
     */
    public static boolean isUnauthorized(Response response) {
        return isUnauthorizedCode(response);
    }

    /**
     * Only HTTP 401 counts; any other status, 403 included, returns false.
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

    public static Response doRequest(@NonNull Context context, @NonNull Request request) throws IOException {
        return CloudClient$Normezo.execute(context, request);
    }

    public static Request newDelete(String url) {
        return CloudClient$Normezo.newDeleteRequest(url, null, null);
    }

    public static Request newDelete(String url, Map<String, String> headers) {
        return CloudClient$Normezo.newDeleteRequest(url, headers, null);
    }

    public static Request newDelete(String url, Map<String, String> headers, Map<String, String> params) {
        return CloudClient$Normezo.newDeleteRequest(url, headers, params);
    }

    public static Request newGet(String url) {
        // A null map means no headers and no query parameters.
        return CloudClient$Normezo.newGetRequest(url, (Map) null, (Map) null);
    }

    public static Request newGet(String url, Map<String, String> params) {
        return CloudClient$Normezo.newGetRequest(url, null, params);
    }

    public static Request newGet(String url, Map<String, String> headers, Map<String, String> params) {
        return CloudClient$Normezo.newGetRequest(url, headers, params);
    }

    public static Request newPost(String url, @NonNull String contentType, @NonNull String content) {
        return CloudClient$Normezo.newPostRequest(url, null, CloudClient$OkHttp.newStringBody(contentType, content));
    }

    public static Request newPost(String url, Map<String, ?> params) {
        return CloudClient$Normezo.newPostRequest(url, null, CloudClient$OkHttp.newBody(params));
    }

    public static Request newPost(String url, Map<String, String> headers, String contentType, String content) {
        return CloudClient$Normezo.newPostRequest(url, headers, CloudClient$OkHttp.newStringBody(contentType, content));
    }

    public static Request newPost(String url, Map<String, String> headers, Map<String, ?> params) {
        return CloudClient$Normezo.newPostRequest(url, headers, CloudClient$OkHttp.newBody(params));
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
            // This also catches a NullPointerException when the response has no body.
            Analytics.exception(new IOException("ResponseErr", e));
            body = null;
        }
        // Logging runs before null is mapped to "", so a failed read logs "Body : null".
        if (logBody) {
            StringBuilder sb = new StringBuilder();
            sb.append("Body : ");
            sb.append(body);
            Log.d("Cloud-Client", sb.toString());
        }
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

    public interface ConfigCallback {

        boolean isLogHeadersEnabled();

        boolean onLoginError(Activity activity, ErrorCode errorCode);

        void onMutexLogin(FragmentActivity fragmentActivity, long time);

        void onNextActions(Context context, List<NextActions> list);

        void onUnauthed(FragmentActivity fragmentActivity);
    }
}
