/*
 * A plain holder that pairs a host name with an IP address.
 */
package com.normezo.passport.entity;

public class HttpDNS {
    public String host;
    public String ip;
}
