/*
 * A plain holder for a single message string.
 */
package com.normezo.passport.entity;

public class Message {
    public String message;
}
