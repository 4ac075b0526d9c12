/*
 * Stand-in for the Alipay SDK's shrunk action (b): its type a and arguments b, read from an
 * "onload" object {"name": ..., "params": [...]}.
 */
package com.alipay.sdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class b {
    public final a a;
    public final String[] b;

    public b(a type, String[] arguments) {
        this.a = type;
        this.b = arguments;
    }

    public static List<b> a(JSONObject onload) {
        List<b> actions = new ArrayList<>();
        if (onload == null) {
            return actions;
        }
        JSONArray params = onload.optJSONArray("params");
        String[] arguments = new String[params == null ? 0 : params.length()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = params.optString(i);
        }
        actions.add(new b("auth".equals(onload.optString("name")) ? com.alipay.sdk.protocol.a.b
                : com.alipay.sdk.protocol.a.a, arguments));
        return actions;
    }
}
