package com.bridania.master.model;

/**
 * Something lineups and maps filter by: an event type or a sub type.
 */
public interface Category {

    long getId();

    String getName();

    int getSortOrder();

    default int getSortIndex() {
        return getSortOrder();
    }
}
