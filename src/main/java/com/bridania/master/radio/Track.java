package com.bridania.master.radio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable track of a Spotify or SoundCloud playlist. It travels to AudioPlayerService in the
 * "playlist" extra, so it is Parcelable.
 */
public class Track implements Parcelable {

    public String id;
    public String title;
    public String artist;
    public String albumName;
    /**
     * The small image shown in the list and the notification.
     */
    public String imageUrl;
    /**
     * The large image shown in the player's header.
     */
    public String albumArtUrl;
    /**
     * What StandardAudioPlayer plays.
     */
    public String streamUrl;
    /**
     * Spotify's 30 s preview, the text "null" when the track has none.
     */
    public String previewUrl;
    /**
     * What PremiumAudioPlayer plays.
     */
    public String premiumUri;
    public long duration;

    public Track() {
    }

    protected Track(Parcel in) {
        id = in.readString();
        title = in.readString();
        artist = in.readString();
        albumName = in.readString();
        imageUrl = in.readString();
        albumArtUrl = in.readString();
        streamUrl = in.readString();
        previewUrl = in.readString();
        premiumUri = in.readString();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(albumName);
        dest.writeString(imageUrl);
        dest.writeString(albumArtUrl);
        dest.writeString(streamUrl);
        dest.writeString(previewUrl);
        dest.writeString(premiumUri);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
