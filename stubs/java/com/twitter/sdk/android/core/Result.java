/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: the outcome of a call
 * that succeeded.
 */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
