/*
 * The user id, login token and app token of one login, each exposed through a getter.
 */
package com.normezo.passport.entity;

public class TokenInfo {
    public String userId;
    public String loginToken;
    public String appToken;

    public String getUserId() {
        return userId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getAppToken() {
        return appToken;
    }
}
