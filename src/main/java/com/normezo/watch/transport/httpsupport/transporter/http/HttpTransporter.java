/*
 * request copies the item through a JSON round-trip, then builds an OkHttp request. It sets the
 * public headers first and then the item's own headers, picks a method and runs the call
 * synchronously. The answer fills the copy: status code, body as data and response headers. Bytes
 * sent and received are counted per owner in TrafficStasis. Every header set through the builder
 * is reported to onHeaderSet.
 */
package com.normezo.watch.transport.httpsupport.transporter.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.global.PublicParamsBuilder;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Runs the request an item describes (url; "method" and "headers" extras; data as body) and returns a copy of
 * the item holding the answer: code, body as data, response headers in the "headers" extra. Code -1: no answer.
 */
public class HttpTransporter {
    /**
     * One client serves every request of this transporter, with a 15-second connect timeout and a
     * 30-second read timeout.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final PublicParamsBuilder publicParamsBuilder = new PublicParamsBuilder();
    private final TrafficStasis trafficStasis;

    public HttpTransporter(Context context) {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        trafficStasis = new TrafficStasis(context);
    }

    public PublicParamsBuilder getPublicParamsBuilder() {
        return publicParamsBuilder;
    }

    /**
     * The always-on log records only the header name and the transporter's hash; the value is
     * logged only under DEBUG_HTTP.
     */
    public static void onHeaderSet(HttpTransporter transporter, String name, String value) {
        SolidLogger.getInstance().with("WH-ASSIST", "HEADER IN ==== for : " + transporter.hashCode() + " with : [" + name + "]");
        if (GlobalDefine.DEBUG_HTTP) {
            Log.i("WH-HTTP", "HEADER IN ==== " + name + " : " + value);
        }
    }

    /**
     * Blocks the calling thread until the call ends. The passed item is never changed, and
     * responseHeaders receives every response header.
     */
    public DataItem request(Context context, DataItem item, HashMap<String, String> responseHeaders) {
        // The answer starts as a full copy, so after a failure it still carries the request's data
        // and extras, with code -1.
        DataItem answer = DataItem.from(item.toString());
        String channel = item.getOwner();
        try {
            // This builder reports both the public headers and the item's headers as they are set.
            Request.Builder builder = new HeaderReportingBuilder(this);
            builder.url(item.getUrl());
            // Public headers go first, so an item header with the same name replaces them, because
            // header() replaces values.
            publicParamsBuilder.fillPublicHeader(context, null, builder);
            String headers = item.getExtraValByKey("headers");
            String contentType = null;
            if (!TextUtils.isEmpty(headers)) {
                // The "headers" extra must be a JSON object of string values. Bad JSON throws and
                // ends in the catch with code -1.
                JSONObject h = new JSONObject(headers);
                for (Iterator<String> it = h.keys(); it.hasNext(); ) {
                    String name = it.next();
                    builder.header(name, h.getString(name));
                    // The content type is matched case-insensitively and later sets the body's
                    // media type.
                    if ("Content-Type".equalsIgnoreCase(name)) contentType = h.getString(name);
                }
            }
            String data = DataUtils.drillUnzipData(item);
            String method = item.getExtraValByKey("method");
            // With no "method" extra, null data means GET and any data means POST; data "{}" with
            // no method is sent as POST.
            if (TextUtils.isEmpty(method)) method = data == null ? "GET" : "POST";
            RequestBody body = null;
            // GET and HEAD never carry a body. Every other method gets one, which is empty when
            // data is null.
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                byte[] bytes = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
                body = RequestBody.create(MediaType.parse(contentType != null ? contentType : "application/json; charset=utf-8"), bytes);
                // Upload bytes are counted before the call, so a request that fails still adds to
                // the channel's total.
                trafficStasis.upload(channel, bytes.length);
            }
            builder.method(method, body);
            Response response = client.newCall(builder.build()).execute();
            // The whole response body is read into memory.
            byte[] received = response.body().bytes();
            trafficStasis.download(channel, received.length);
            JSONObject h = new JSONObject();
            // For a repeated header, response.header returns the last value, so only one value per
            // name is kept in both maps.
            for (String name : response.headers().names()) {
                responseHeaders.put(name, response.header(name));
                h.put(name, response.header(name));
            }
            // HTTP error statuses such as 404 are stored as they are; only a thrown exception
            // gives -1.
            answer.setCode(response.code());
            answer.setData(new String(received, StandardCharsets.UTF_8));
            // Replaces the request's own "headers" extra carried over in the copy.
            answer.addExtraPair("headers", h.toString());
        } catch (Exception e) {
            SolidLogger.getInstance().with("WH-HTTP", "request failed: " + item.toShortString() + " " + e);
            answer.setCode(-1);
        }
        return answer;
    }

    /**
     * Request builder that reports every header set through addHeader or header to its transporter
     * before storing it.
     */
    public static class HeaderReportingBuilder extends Request.Builder {
        public final HttpTransporter transporter;

        public HeaderReportingBuilder(HttpTransporter transporter) {
            super();
            this.transporter = transporter;
        }

        @Override
        public Request.Builder addHeader(String name, String value) {
            // The transporter sees the header before the builder stores it.
            HttpTransporter.onHeaderSet(transporter, name, value);
            super.addHeader(name, value);
            // Returns this instead of super's result, so chained calls stay on this builder and keep
            // being reported.
            return this;
        }

        @Override
        public Request.Builder header(String name, String value) {
            // header() replaces earlier values of the name. It is reported the same way as
            // addHeader and returns this for the same reason.
            HttpTransporter.onHeaderSet(transporter, name, value);
            super.header(name, value);
            return this;
        }

        @Override
        public Request.Builder removeHeader(String name) {
            // Always logged with hashCode to tell builders apart; the Log copy below appears only when
            // DEBUG_HTTP is set.
            SolidLogger.getInstance().with("WH-ASSIST", "HEADER OUT ==== " + " for : " + hashCode() + " with : [" + name + "]");
            if (GlobalDefine.DEBUG_HTTP) {
                Log.i("WH-HTTP", "HEADER OUE ==== " + " for : " + hashCode() + " with : [" + name + "]");
            }
            super.removeHeader(name);
            return this;
        }
    }
}
