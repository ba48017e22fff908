/*
 * Binds each track of the given list to a row with its title, artist and small image, and marks at
 * most one row with a play or pause icon. The caller sets selectedIndex and isPlaying and must
 * have the rows rebound for a change to show, since the adapter reads them only while binding. A
 * tap on a row reports the row's adapter position to the listener, which decides what to play.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;

/**
 * The tracks of the audio player. The row at selectedIndex shows whether it plays (isPlaying); a
 * tap on a row goes to the OnTrackClickListener with its index.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {

    public interface OnTrackClickListener {
        void onTrackClick(int index);
    }

    private final Context context;
    private final ArrayList<Track> tracks;
    private final OnTrackClickListener listener;

    /**
     * -1 matches no position, so no row shows the state icon.
     */
    public int selectedIndex = -1;
    public boolean isPlaying;

    /**
     * The list is stored as passed, so getItemCount and binding see its contents at the time they
     * run.
     */
    public TrackAdapter(Context context, ArrayList<Track> tracks, OnTrackClickListener listener) {
        this.context = context;
        this.tracks = tracks;
        this.listener = listener;
    }

    final class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView title;
        final TextView artist;
        final ImageView state;

        TrackViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.track_item_image);
            title = (TextView) view.findViewById(R.id.track_item_title);
            artist = (TextView) view.findViewById(R.id.track_item_artist);
            state = (ImageView) view.findViewById(R.id.track_item_state);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position when the tap happens rather than keeping one from binding, so it
            // stays right after rows move.
            listener.onTrackClick(getAdapterPosition());
        }
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_track_item, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        Track track = tracks.get(position);
        holder.title.setText(track.title);
        holder.artist.setText(track.artist);
        ImageLoader.load(context, track.imageUrl, holder.image);

        if (position == selectedIndex) {
            holder.state.setImageResource(isPlaying ? R.drawable.radio_pause_btn : R.drawable.radio_play_btn);
            holder.state.setVisibility(View.VISIBLE);
        } else {
            // Row views are recycled, so the icon must be hidden here, or a row that was once
            // selected would keep showing it.
            holder.state.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }
}
