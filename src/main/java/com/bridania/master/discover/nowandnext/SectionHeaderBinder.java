/*
 * Section handler for the now-and-next list. It labels each section with the formatted start time
 * of its rows and decides section breaks by comparing start times.
 */
package com.bridania.master.discover.nowandnext;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.util.ApplicationUtils;

public final class SectionHeaderBinder implements SectionedAdapter.SectionHandler {
    private final LayoutInflater inflater;

    @Override
    public final View getHeaderView(Object item, View convertView) {
        long sectionId = ((NowAndNextListAdapter.Item) item).startTime;

        if (convertView == null) {
            // Inflated without a parent, so the layout root's layout parameters are not applied.
            convertView = inflater.inflate(AppResources.Layout.list_separator_small, null);
        }

        final TextView label = (TextView) convertView.findViewById(AppResources.Id.text);
        label.setText(ApplicationUtils.formatTime(sectionId));

        // The tag carries the raw start time of the section.
        convertView.setTag(sectionId);

        return convertView;
    }

    public SectionHeaderBinder(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public final boolean isSameSection(Object first, Object second) {
        NowAndNextListAdapter.Item item1 = ((NowAndNextListAdapter.Item) first);
        NowAndNextListAdapter.Item item2 = ((NowAndNextListAdapter.Item) second);
        // Returns true when first is null or the two start times differ, and false when they are
        // equal; second must not be null when first is not.
        return item1 == null || item1.startTime != item2.startTime;
    }
}
