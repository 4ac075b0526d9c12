/*
 * A saved login: the provider, region and country code, plus the token info that holds the ids and
 * tokens.
 */
package com.normezo.passport.entity;

public class Token {
    public String provider;
    public String region;
    public String countryCode;
    public TokenInfo tokenInfo;

    public String getProvider() {
        return provider;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }
}
