/*
 * A Token plus its host-to-IP pairs, which start as an empty list rather than null.
 */
package com.normezo.passport.entity;

import java.util.ArrayList;
import java.util.List;

public class LoginToken extends Token {
    public List<HttpDNS> domains = new ArrayList<>();

    public List<HttpDNS> getDomains() {
        return domains;
    }
}
