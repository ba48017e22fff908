package com.bridania.master.radio;

import java.util.ArrayList;

/**
 * A playlist as SpotifyClient reads it: its tracks, then its id, name, description and image.
 */
public class Playlist {
    public String id;
    public String name;
    public String description;
    public String imageUrl;
    public ArrayList<Track> tracks = new ArrayList<Track>();
}
