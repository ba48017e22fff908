package com.bridania.master.sharing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One user's shared schedule, as schedule sharing keeps it on the Parse server: the user's
 * Facebook id and name, and the ids of the events in the user's schedule. It travels in intents,
 * so it is serializable.
 */
public class Schedule implements Serializable {

    private static final long serialVersionUID = 1L;

    public String facebookId;
    public String name;
    public List<Long> eventIds = new ArrayList<>();
}
