/*
 * Models one artist row of the Artists table in the active database, and only
 * ArtistTable.fromCursor builds one, from a cursor positioned on a row. fromCursor fills the
 * fields, copies each link into its twin field, and then calls reloadLikes, which combines the
 * package's like count with the user's own like. isScheduled works across two databases: it reads
 * scheduled event ids from the user database and the artist's event ids from the active one.
 * ArtistTable also describes the table's columns and SQL, and lists artists for a selection.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.saves.ArtistLikes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A performer with a bio, images, a like count and links. Where two fields name one link, both
 * hold the same value.
 */
public class Artist extends Model implements DiscoverItem {

    /**
     * Private, so only fromCursor sets it; reloadLikes and isScheduled look the artist up by it.
     */
    private long id;
    private String name;
    private String label;
    /**
     * The count read from the Likes column, kept apart from likes so that reloadLikes can start
     * again from it each time instead of adding the user's like on top of an already corrected
     * value.
     */
    private long packageLikes;
    private long likes;

    /**
     * The bio; description holds the same value.
     */
    public String bio;
    public String description;
    /**
     * The list image, also shown as the profile header.
     */
    public String imageUrl;
    /**
     * The big image.
     */
    public String headerImageUrl;
    public String facebookUrl;
    public String twitter;
    public String twitterHandle;
    public String instagram;
    public String instagramUrl;
    public String soundcloudUrl;
    public String soundCloudUrl;
    public String youtubeId;
    public String youTubeVideoId;
    public String website;
    public String websiteUrl;
    public String spotifyUri;
    public String spotifyUrl;

    /**
     * Whether the user likes the artist.
     */
    public boolean favorite;
    /**
     * Set by the lineup that groups artists by event type.
     */
    public EventType eventType;

    /**
     * Private, so instances come only from ArtistTable.fromCursor.
     */
    private Artist() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.ARTIST;
    }

    @Override
    public final String getName() {
        return name;
    }

    public final String getLabel() {
        // Falls back to the name when the label is null or empty; for label "" and name
        // "Headliner" it returns "Headliner".
        return label != null && !label.isEmpty() ? label : name;
    }

    /**
     * The big image, shown where the artist is listed among discover items.
     */
    @Override
    public final String getDescription() {
        return headerImageUrl;
    }

    /**
     * Likes as the package counts them, corrected by the user's own like while it is not yet
     * uploaded.
     */
    public final long getLikeCount() {
        return likes;
    }

    /**
     * Returns the same value as getLikeCount and getLikes; all three read likes, which reflects
     * the user's like only as of the last reloadLikes.
     */
    public final long getLikesCount() {
        return likes;
    }

    public final long getLikes() {
        return likes;
    }

    /**
     * Reads the user's like again and counts it in.
     */
    public final void reloadLikes() {
        // Starts from packageLikes on every call, so calling it twice does not count the user's
        // like twice, and the like is added or taken away only while isDirty is set. Example:
        // packageLikes 10 gives 11 when dirty and liked, 9 when dirty and not liked, and 10 when
        // not dirty whatever isLiked says; favorite follows isLiked in every case.
        final ArtistLikes like = new ArtistLikes(id);
        favorite = like.isLiked;
        likes = packageLikes;
        if (like.isDirty) {
            likes += like.isLiked ? 1 : -1;
        }
    }

    /**
     * Whether the user scheduled one of the artist's events.
     */
    public final boolean isScheduled() {
        // Reads the ids of every event the user marked scheduled from the user database. The
        // artist's events come from the active database, so the two lists are matched here in
        // memory, and either list being empty gives false.
        final List<Long> scheduledIds = EventQueries.readIds(DatabaseProvider.getUserDatabase().rawQuery("SELECT EventId FROM ScheduledEvents WHERE IsScheduled=1"));
        for (long eventId : EventQueries.getEventIdsForArtist(DatabaseProvider.getActiveDatabase(), id)) {
            // contains compares boxed Long values with equals, so an id matches by value.
            if (scheduledIds.contains(eventId)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasFacebook() {
        // Each has check reads only one field of a pair (twitter, instagram, soundcloudUrl,
        // youtubeId, website, spotifyUri), so a value set only in the twin field is not seen.
        // TextUtils.isEmpty is true for both null and "", and either one counts as no link.
        return !TextUtils.isEmpty(facebookUrl);
    }

    public final boolean hasTwitter() {
        return !TextUtils.isEmpty(twitter);
    }

    public final boolean hasInstagram() {
        return !TextUtils.isEmpty(instagram);
    }

    public final boolean hasSoundcloud() {
        return !TextUtils.isEmpty(soundcloudUrl);
    }

    /**
     * Gives the same answer as hasSoundcloud; hasYouTube likewise forwards to hasVideo.
     */
    public final boolean hasSoundCloud() {
        return hasSoundcloud();
    }

    public final boolean hasVideo() {
        return !TextUtils.isEmpty(youtubeId);
    }

    public final boolean hasYouTube() {
        return hasVideo();
    }

    public final boolean hasWebsite() {
        return !TextUtils.isEmpty(website);
    }

    public final boolean hasSpotify() {
        return !TextUtils.isEmpty(spotifyUri);
    }

    public static final class ArtistTable extends ModelTable {

        private ArtistTable() {
            // Each key is the column name itself, and those read in fromCursor must match the
            // names here and in getCreateTableSql.
            addColumn("ArtistId", new IntegerColumn("ArtistId"));
            addColumn("ArtistName", new TextColumn("ArtistName"));
            addColumn("ArtistLabel", new TextColumn("ArtistLabel"));
            addColumn("ArtistBio", new TextColumn("ArtistBio"));
            addColumn("ListViewImage", new TextColumn("ListViewImage"));
            addColumn("BigImage", new TextColumn("BigImage"));
            addColumn("IsFeatured", new BooleanColumn("IsFeatured"));
            addColumn("FeaturedSortOrder", new IntegerColumn("FeaturedSortOrder"));
            addColumn("Likes", new IntegerColumn("Likes"));
            addColumn("FacebookUrl", new TextColumn("FacebookUrl"));
            addColumn("TwitterHandle", new TextColumn("TwitterHandle"));
            addColumn("InstagramUrl", new TextColumn("InstagramUrl"));
            addColumn("SoundcloudUrl", new TextColumn("SoundcloudUrl"));
            addColumn("YouTubeVideoId", new TextColumn("YouTubeVideoId"));
            addColumn("WebsiteUrl", new TextColumn("WebsiteUrl"));
            addColumn("SpotifyTrackUri", new TextColumn("SpotifyTrackUri"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
        }

        @Override
        public String getCreateTableSql() {
            // IF NOT EXISTS lets this run on every start without touching an existing table, and
            // ArtistId as INTEGER PRIMARY KEY keeps ids unique.
            return "CREATE TABLE IF NOT EXISTS Artists(ArtistId INTEGER PRIMARY KEY,ArtistName TEXT,ArtistLabel TEXT,ArtistBio TEXT,ListViewImage TEXT,BigImage TEXT,IsFeatured INTEGER,FeaturedSortOrder INTEGER,Likes INTEGER,FacebookUrl TEXT,TwitterHandle TEXT,InstagramUrl TEXT,SoundcloudUrl TEXT,YouTubeVideoId TEXT,WebsiteUrl TEXT,SpotifyTrackUri TEXT,IsRemoved INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "ArtistId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.ARTIST;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("Artists");
        }

        @Override
        public String getTableName() {
            return "Artists";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final Artist artist = new Artist();

            // Field order matters only at the end: reloadLikes needs id and packageLikes to be set
            // before it runs.
            artist.id = getLong(c, "ArtistId");
            artist.name = getString(c, "ArtistName");
            artist.label = getString(c, "ArtistLabel");
            artist.bio = getString(c, "ArtistBio");
            // Each twin field gets the same reference as its pair, so both read the same until one
            // of them is reassigned.
            artist.description = artist.bio;
            artist.imageUrl = getString(c, "ListViewImage");
            artist.headerImageUrl = getString(c, "BigImage");
            artist.packageLikes = getLong(c, "Likes");
            artist.facebookUrl = getString(c, "FacebookUrl");
            artist.twitter = getString(c, "TwitterHandle");
            artist.twitterHandle = artist.twitter;
            artist.instagram = getString(c, "InstagramUrl");
            artist.instagramUrl = artist.instagram;
            artist.soundcloudUrl = getString(c, "SoundcloudUrl");
            artist.soundCloudUrl = artist.soundcloudUrl;
            artist.youtubeId = getString(c, "YouTubeVideoId");
            artist.youTubeVideoId = artist.youtubeId;
            artist.website = getString(c, "WebsiteUrl");
            artist.websiteUrl = artist.website;
            artist.spotifyUri = getString(c, "SpotifyTrackUri");
            artist.spotifyUrl = artist.spotifyUri;
            artist.reloadLikes();

            return artist;
        }

        /**
         * Artists that match the selection in the given order, at most limit of them; null
         * arguments leave that part out.
         */
        public List<Artist> query(String selection, String orderBy, String limit) {
            final List<Artist> artists = new ArrayList<>();
            // Reads from the active database; the cursor is closed in finally even if fromCursor
            // throws.
            final Cursor c = DatabaseProvider.getActiveDatabase().query(getTableName(), null, selection, null, orderBy, limit);
            try {
                while (c.moveToNext()) {
                    artists.add((Artist) fromCursor(c));
                }
            } finally {
                c.close();
            }
            return artists;
        }
    }

    /**
     * The only ArtistTable, since its constructor is private.
     */
    public static final ArtistTable TABLE = new ArtistTable();
}
