/*
 * Callback run when a countdown timer finishes.
 */
package com.bridania.master.discover.countdown;

public interface CountdownFinishListener {
    void onFinish();
}
