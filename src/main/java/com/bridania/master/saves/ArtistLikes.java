/*
 * Holds the like state of one artist, read from the ArtistLikes table of the user database when
 * the object is built, plus static queries that list artist ids by state. The constructor first
 * loads every stored id to see whether a row exists, and only then reads the IsDirty and IsLiked
 * columns. An artist with no row starts with both flags false.
 */
package com.bridania.master.saves;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.util.ApplicationUtils;

import java.util.ArrayList;

public class ArtistLikes extends SaveBase{

    private static final String TAG = ArtistLikes.class.getSimpleName();

    /**
     * Static object that callers can synchronize on; nothing in this class locks it.
     */
    public static final ArtistLikesLock LOCK = new ArtistLikesLock();
    public static final class ArtistLikesLock{};

    public Database database = DatabaseProvider.getUserDatabase();

    public long artistId;
    public boolean isDirty;
    public boolean isLiked;
    public long lastUpdated;

    public ArtistLikes(long artistId) {
        this.artistId = artistId;


        // getAllIds reads every row's ArtistId, so building one object scans the whole table.
        if(getAllIds(database).contains(artistId)) {
            this.isDirty = isDirtyInDb(artistId);
            this.isLiked = isLikedInDb(artistId);
        }
        else {
            this.isDirty = false;
            this.isLiked = false;
        }
    }

    /**
     * Returns true only if the stored IsDirty is 1, and any other value gives false. The true
     * default survives only when no row matches, which the constructor rules out first.
     */
    private boolean isDirtyInDb(long id) {
        boolean isLiked = true;
        String query = "SELECT IsDirty FROM ArtistLikes WHERE ArtistId=" + id;
        Cursor c = database.rawQuery(query);
        try {
            if(c.moveToFirst()) {
                int isDirty = c.getInt(0);
                if(isDirty == 1) isLiked = true;
                else isLiked = false;
            }
        }
        finally {
            c.close();
        }
        return isLiked;
    }
    private boolean isLikedInDb(long id) {
        boolean isLiked = true;
        String query = "SELECT IsLiked FROM ArtistLikes WHERE ArtistId=" + id;
        Cursor c = database.rawQuery(query);
        try {
            if(c.moveToFirst()) {
                int isLikedInt = c.getInt(0);
                if(isLikedInt == 1) isLiked = true;
                else isLiked = false;
            }
        }
        finally {
            c.close();
        }

        return isLiked;
    }

    public static ArrayList<Long> getAllIds(Database db) {
        String query = "SELECT ArtistId FROM ArtistLikes";
        Cursor c = db.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);
    }

    public static ArrayList<Long> getLikedIds(Database database) {
        String query = "SELECT ArtistId FROM ArtistLikes WHERE IsLiked=1";
        Cursor c = database.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);
    }

    public static ArrayList<Long> getDirtyIds(Database database) {
        String query = "SELECT ArtistId FROM ArtistLikes WHERE IsDirty=1";
        Cursor c = database.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);
    }

}
