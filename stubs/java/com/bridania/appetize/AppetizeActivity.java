package com.bridania.appetize;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.TreeSet;

/**
 * Stands in for the Appetize food ordering module's screen, which can't be had here: it
 * shows what BaseActivity.onClickAppetize hands it, one extra a line.
 */
public class AppetizeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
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
