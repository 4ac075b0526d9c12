/*
 * Stand-in for the Facebook SDK's LikeActionController (shrunk; no served version has its members):
 * its request wrapper a, which keeps the request's error in d and handles an error or a response.
 */
package com.facebook.share.internal;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

public class LikeActionController {
    public abstract static class a {
        public FacebookRequestError d;

        public abstract void a(FacebookRequestError error);

        public abstract void a(GraphResponse response);
    }
}
