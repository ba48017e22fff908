package com.bridania.standin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.TreeSet;

/**
 * What the stand-ins for other modules' screens, which can't be had here, share: the screen shows
 * what the app handed it, one extra a line.
 */
public class ExtrasActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<>(extras.keySet())) {
            text.append(key).append(": ").append(extras.get(key)).append('\n');
        }
        final TextView view = new TextView(this);
        view.setText(text);
        final ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }
}
