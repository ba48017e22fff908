package com.bridania.master.model;

/**
 * One user review of an event or a vendor: a title, a text and a rating, dated in seconds.
 */
public class Review {

    private final long id;
    private final String title;
    private final String text;
    private final int rating;
    private final long timestamp;

    Review(long id, String title, String text, int rating, long timestamp) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.rating = rating;
        this.timestamp = timestamp;
    }

    public final long getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getText() {
        return text;
    }

    public final int getRating() {
        return rating;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final long getDate() {
        return timestamp;
    }
}
