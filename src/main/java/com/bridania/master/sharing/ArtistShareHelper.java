/*
 * Each public overload reduces its model to one display string (a stage's label, the name of the
 * others) and passes it to the private share. The private share builds one plain-text ACTION_SEND
 * intent and starts it through a chooser from the stored context. Nothing but that context is kept
 * between calls.
 */
package com.bridania.master.sharing;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.AppResources;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.POI;
import com.bridania.master.model.ParkingModel;
import com.bridania.master.model.Stage;
import com.bridania.master.preferences.PreferencesManager;

/**
 * Shares an artist, event, stage, point of interest or parking lot through the apps that take
 * text: its name, followed by the app's share link when one is set.
 */
public class ArtistShareHelper {

    private final Context context;

    public ArtistShareHelper(Context context) {
        this.context = context;
    }

    public void share(Artist artist) {
        share(artist.getName());
    }

    public void share(Event event) {
        share(event.getName());
    }

    public void share(Stage stage) {
        share(stage.getLabel());
    }

    public void share(POI poi) {
        share(poi.getName());
    }

    public void share(ParkingModel parking) {
        share(parking.getName());
    }

    private void share(String name) {
        // The link is read on each call, so a changed preference applies to the next share.
        String link = PreferencesManager.getAppPreferences().getShareLink();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // With a link "L", the name "N" gives the text "N L"; a null or empty link gives just "N".
        // The subject is the bare name either way.
        intent.putExtra(Intent.EXTRA_TEXT, link == null || link.isEmpty() ? name : name + " " + link);
        context.startActivity(Intent.createChooser(intent, context.getString(AppResources.StringIds.share_email)));
    }
}
