package com.bridania.master.saves;

/**
 * The saved state of a map pin or a point of interest, as the save records report it.
 */
public interface SaveState {

    long getTimestamp();

    boolean isDirty();

    boolean isTried();

    boolean hasNote();

    boolean isUserMenu();
}
