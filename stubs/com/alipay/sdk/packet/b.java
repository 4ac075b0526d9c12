/*
 * Stand-in for the Alipay SDK's shrunk response packet (b): the body as JSON.
 */
package com.alipay.sdk.packet;

import org.json.JSONObject;

public class b {
    private final JSONObject body;

    public b(JSONObject body) {
        this.body = body;
    }

    public JSONObject a() {
        return body;
    }
}
