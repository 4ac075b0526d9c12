/*
 * Stand-in for the Facebook SDK's PlatformServiceClient (in facebook-common, whose shrunk
 * LikeActionController can't sit beside it): a request to the Facebook app's service. The Facebook app
 * is not there: the stand-in keeps the request's settings and sends nothing.
 */
package com.facebook.internal;

import android.content.Context;
import android.os.Bundle;

public abstract class PlatformServiceClient {
    protected final Context context;
    protected final int requestMessage;
    protected final int replyMessage;
    protected final int protocolVersion;
    protected final String applicationId;

    public PlatformServiceClient(Context context, int requestMessage, int replyMessage, int protocolVersion,
            String applicationId) {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
        this.requestMessage = requestMessage;
        this.replyMessage = replyMessage;
        this.protocolVersion = protocolVersion;
        this.applicationId = applicationId;
    }

    protected abstract void populateRequestBundle(Bundle data);
}
