/*
 * A plain holder for an SMS code and its type.
 */
package com.normezo.passport.entity;

public class SmsCode {
    public String code;
    public String type;
}
