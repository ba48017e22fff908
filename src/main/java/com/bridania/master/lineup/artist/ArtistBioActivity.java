/*
 * Shows an artist's biography in a WebView. onCreate reads the artist ID from the intent and loads
 * the Artist through ModelManager; a missing ID or a failed lookup closes the activity instead. It
 * then builds one HTML page with inline CSS, the artist name as a header, the image floated left
 * and the bio text. onDestroy releases the WebView.
 */
package com.bridania.master.lineup.artist;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;

public class ArtistBioActivity extends AnalyticActivity {

    private WebView bioWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artist_bio_activity);

        Intent intent = getIntent();
        // -1 marks a missing extra; any real ID passes through.
        long id = intent.getLongExtra("OPEN_ARTIST_BY_ID", -1L);
        if (id == -1) {
            finish();
            return;
        }

        Artist artist = null;
        try {
            artist = (Artist) ModelManager.getInstance().get(Model.ModelType.ARTIST, id, true);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        bioWebView = (WebView) findViewById(R.id.artist_bio_webview);

        String dataString = artist.bio;
        // Inline white font tags in the bio are turned black to match the black bio_content text
        // set in the style block.
        dataString = dataString.replace("<font color=\"white\">", "<font color=\"black\">");

        final String data = new StringBuilder()
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
                .append("<style>\n")
                .append(".artist_name {\n")
                .append("\tcolor: #36a5d0;\n")
                .append("\tfont-family: Sensibility, arial, helvetica;\n")
                .append("\tfont-weight: bold;\n")
                .append("\tfont-size:1.5em;\n")
                .append("\tpadding:.3em 0 .2em 0;\n")
                .append("\tborder-bottom: #eee solid .1em;\n")
                .append("\tmargin:0 .25em .4em .25em;\n")
                .append("}\n")
                .append("\n")
                .append(".bio_content {\n")
                .append("\n")
                .append("\tcolor: #000;\n")
                .append("\tfont-family: arial, helvetica, sans-serif;\n")
                .append("\tfont-size:1.0em;\n")
                .append("\tline-height:1.4em;\n")
                .append("\tmargin:0 .4em 0 .4em;\n")
                .append("}\n")
                .append("\n")
                .append(".artistimage {\n")
                .append("\tpadding:0 .5em 0em 0;\n")
                .append("\twidth:9em;\n")
                .append("}\n")
                .append("</style>\n")
                .append("\n")
                .append("<div class='artist_name'>")
                .append(artist.getName())
                .append("</div>")
                .append("\n\n")
                .append("<div class='bio_content'>")
                .append("<img src='")
                .append(artist.imageUrl)
                .append("' align='left' class='artistimage'>")
                .append(dataString)
                .append("</div>")
                .toString();
        // The base URL is null, so the image tag needs an absolute imageUrl to load.
        bioWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    @Override
    protected void onDestroy() {
        // bioWebView is still null when onCreate finished early, before the view lookup.
        if (bioWebView != null) {
            bioWebView.destroy();
        }
        super.onDestroy();
    }
}
