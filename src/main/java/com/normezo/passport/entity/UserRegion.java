/*
 * A plain holder that pairs a user id with a region.
 */
package com.normezo.passport.entity;

public class UserRegion {
    public String userId;
    public String region;
}
