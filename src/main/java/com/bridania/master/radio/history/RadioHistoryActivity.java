/*
 * Lists the RadioHistory table newest first, two lines per row with the song and the artist, and
 * shows an empty-state text when the table has no rows. The cursor lives as long as the activity
 * and is closed in onDestroy.
 */
package com.bridania.master.radio.history;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseProvider;

/**
 * The songs the radio played, newest first: each RadioHistory row with its song and artist.
 */
public class RadioHistoryActivity extends BaseActivity {

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.radio_history_title);
        setDrawersEnabled(false);

        ListView listView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setText(R.string.radio_history_empty);
        setContentView(listView);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);

        // _id is selected because the cursor adapter needs that column.
        cursor = DatabaseProvider.getActiveDatabase().rawQuery(
                "SELECT _id, SongName, ArtistName FROM RadioHistory ORDER BY Date DESC");
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{"SongName", "ArtistName"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
