/*
 * Plain holder, marked Cacheable, that bundles one Artist with its events as a list and keyed by
 * id, plus stages keyed by id.
 */
package com.bridania.master.lineup.artist;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.cache.Cacheable;

import java.util.List;
import java.util.Map;

public final class ArtistDetailData implements Cacheable {

    public Artist artist;
    public List<Event> events;
    public Map<Long, Event> eventsById;
    public Map<Long, Stage> modelsById;
}
