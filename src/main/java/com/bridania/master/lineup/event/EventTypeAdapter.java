/*
 * Feeds a list of event types to an Android list view, showing each type's name in a simple row. A
 * missing list counts as empty, and positions past the end map to a null type, which getItemId
 * reports as -1 and getView renders as an empty name.
 */
package com.bridania.master.lineup.event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.model.EventType;

import java.util.ArrayList;

public final class EventTypeAdapter extends BaseAdapter {


    private ArrayList<EventType> types = null;


    public EventTypeAdapter(ArrayList<EventType> eventTypes) {
        this.types = eventTypes;
    }

    @Override
    public final int getCount() {
        int size = 0;

        if (types != null) {
            size = types.size();
        }

        return size;
    }

    @Override
    public final Object getItem(int position) {
        return typeAt(position);
    }

    /**
     * Returns null rather than throwing for positions at or beyond getCount, including when the
     * list is null.
     */
    private EventType typeAt(int position) {
        EventType inst = null;

        if (position < getCount()) {
            inst = types.get(position);
        }

        return inst;
    }

    @Override
    public final long getItemId(int position) {
        long inst = -1;

        EventType type = typeAt(position);
        if (type != null) {
            inst = type.getId();
        }

        return inst;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses a recycled row when one is given; otherwise inflates a new row without attaching
        // it, leaving attachment to the list.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.event_type_list_item, parent, false);
        } else {
            view = convertView;
        }

        EventType eventType = typeAt(position);
        TextView nameTV = (TextView) view.findViewById(AppResources.Id.event_type_list_item_name);

        if (eventType != null) {
            nameTV.setText(eventType.name);
        } else {
            nameTV.setText("");
        }

        return view;
    }
}
