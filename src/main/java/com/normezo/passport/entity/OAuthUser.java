/*
 * A plain holder for an OAuth user's id and their source.
 */
package com.normezo.passport.entity;

public class OAuthUser {
    public String userId;
    public String source;
}
