/*
 * A plain holder for a profile's user id and nickname.
 */
package com.normezo.passport.entity;

public class Profile {
    public String userId;
    public String nickName;
}
