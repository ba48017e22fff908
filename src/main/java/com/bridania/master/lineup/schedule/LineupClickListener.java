/*
 * Callback for opening the full lineup from a schedule screen.
 */
package com.bridania.master.lineup.schedule;

public interface LineupClickListener {
    void onClickLineup();
}
