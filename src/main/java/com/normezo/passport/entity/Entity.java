/*
 * Base of the passport responses: an error code, follow-up links as rel/href pairs and a user id,
 * each readable through a getter.
 */
package com.normezo.passport.entity;

import java.util.List;

public class Entity {
    public String errorCode;
    public List<NextActions> nextActions;
    public String userId;

    public String getErrorCode() {
        return errorCode;
    }

    public List<NextActions> getNextActions() {
        return nextActions;
    }

    public String getUserId() {
        return userId;
    }
}
