/*
 * Stand-in for the Alipay SDK's shrunk action types (a); b is the one that carries the auth parameters.
 */
package com.alipay.sdk.protocol;

public enum a {
    a,
    b
}
