/*
 * Stand-in for the Alipay SDK's shrunk auth request (impl.a). Alipay's server is not there: every
 * request fails.
 */
package com.alipay.sdk.packet.impl;

import android.content.Context;

import com.alipay.sdk.packet.b;
import com.alipay.sdk.packet.d;

import java.io.IOException;

public class a extends d {
    @Override
    public b a(Context context, String request) throws IOException {
        throw new IOException("Alipay auth server unavailable");
    }
}
