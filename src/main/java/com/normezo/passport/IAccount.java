/*
 * Declares the callback for asynchronous account calls, which ends in either one success result or
 * one error.
 */
package com.normezo.passport;

public interface IAccount {

    interface Callback<T, E> {
        void onSuccess(T result);

        void onError(E error);
    }
}
