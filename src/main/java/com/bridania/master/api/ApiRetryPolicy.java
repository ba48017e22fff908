/*
 * Volley retry policy that allows one retry with a doubled timeout and calls
 * ApiClient.refreshSession when the failed attempt got a 401. Volley calls retry after each failed
 * attempt and sends the request again unless retry throws.
 */
package com.bridania.master.api;

import android.util.Log;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public final class ApiRetryPolicy implements RetryPolicy {

    private final int maxRetries;
    private final float backoffMultiplier;
    private int timeoutMs = 30000;
    private int retryCount;

    public ApiRetryPolicy() {
        this(1, 1.0f);
    }

    private ApiRetryPolicy(int maxRetries, float backoffMultiplier) {
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public final int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public final int getCurrentRetryCount() {
        return retryCount;
    }

    @Override
    public final void retry(VolleyError error) throws VolleyError {
        retryCount++;
        // With the default multiplier of 1.0 the timeout doubles on each call: 30000 becomes 60000
        // on the first retry and 120000 on the second, where the error is thrown anyway.
        timeoutMs += (timeoutMs * backoffMultiplier);
        // With maxRetries of 1, the first call gives count 1 and allows a retry; the second gives
        // count 2 and rethrows the error.
        boolean hasAttemptRemaining = retryCount <= maxRetries;
        if (!hasAttemptRemaining) {
            throw error;
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            Log.e("VOLLEY", "401");
            ApiClient.refreshSession();
        }
    }
}
