/*
 * An Entity that carries only an error code: builder sets the code, and toString wraps it, so code
 * "E1" prints as "ErrorCode{E1}".
 */
package com.normezo.passport;

import com.normezo.passport.entity.Entity;

public class ErrorCode extends Entity {

    public static ErrorCode builder(String code) {
        ErrorCode error = new ErrorCode();
        error.errorCode = code;
        return error;
    }

    @Override
    public String toString() {
        return "ErrorCode{" + errorCode + "}";
    }
}
