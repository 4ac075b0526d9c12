/*
 * A plain holder for a bound account's type and account string.
 */
package com.normezo.passport.entity;

public class BindAccount {
    public String type;
    public String account;
}
