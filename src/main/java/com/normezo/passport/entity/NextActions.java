/*
 * A follow-up link from a response, made of a relation name and a target href.
 */
package com.normezo.passport.entity;

public class NextActions {
    public String rel;
    public String href;

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
