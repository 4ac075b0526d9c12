/*
 * Stand-in for the Alipay SDK's APAuthInfo (the old auth package is served by no version): the
 * app's auth request, with the URI the result goes back to.
 */
package com.alipay.sdk.auth;

public class APAuthInfo {
    private final String appId;
    private final String productId;
    private final String redirectUri;

    public APAuthInfo(String appId, String productId, String redirectUri) {
        this.appId = appId;
        this.productId = productId;
        this.redirectUri = redirectUri;
    }

    public String getAppId() {
        return appId;
    }

    public String getProductId() {
        return productId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
