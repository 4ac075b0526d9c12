/*
 * A plain holder for a user's id, nickname and region.
 */
package com.normezo.passport.entity;

public class UserInfo {
    public String userId;
    public String nickName;
    public String region;
}
