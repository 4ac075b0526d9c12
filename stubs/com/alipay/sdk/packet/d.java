/*
 * Stand-in for the Alipay SDK's shrunk request (d): sends a request and gives the response packet.
 */
package com.alipay.sdk.packet;

import android.content.Context;

import java.io.IOException;

public abstract class d {
    public abstract b a(Context context, String request) throws IOException;
}
