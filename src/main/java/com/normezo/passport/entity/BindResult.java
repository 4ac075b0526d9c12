/*
 * A plain holder for the type and account returned by a bind.
 */
package com.normezo.passport.entity;

public class BindResult {
    public String type;
    public String account;
}
