/*
 * A plain holder for a login's token info and its region.
 */
package com.normezo.passport.entity;

public class LoginInfo {
    public TokenInfo tokenInfo;
    public String region;
}
