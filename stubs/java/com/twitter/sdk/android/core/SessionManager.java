/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: holds the active
 * session. There is none unless one is set.
 */
package com.twitter.sdk.android.core;

public interface SessionManager<T> {

    T getActiveSession();

    void setActiveSession(T session);

    void clearActiveSession();
}
