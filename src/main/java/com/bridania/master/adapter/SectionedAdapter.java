/*
 * Wraps another adapter and interleaves section header rows with its items. rebuildRows flattens
 * the wrapped items into a Row list, adding a header row before an item for each SectionHandler
 * that reports a boundary there. It runs at construction and whenever the wrapped adapter reports
 * a change. Count, item, id and view calls then map a flat row index through that list, passing
 * item rows to the wrapped adapter and header rows to their handler.
 */
package com.bridania.master.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SectionedAdapter<E> extends AdapterBase {

    /**
     * When isSameSection returns true, this handler's header is added before current; previous is
     * null for the first item, and getHeaderView receives the item that follows the header.
     */
    public interface SectionHandler<E> {
        public boolean isSameSection(E before, E current); // when E iterates them with the i-1
        public View getHeaderView(E item, View convertView);
    }

    private static final class Row<E> {
        public final boolean isItem;
        public final E item;
        public final int position; // either position of the item (zero-based) OR section header view type number

        public Row(boolean isItem, E item, int position) {
            this.isItem = isItem;
            this.item = item;
            this.position = position;
        }

        public Row(int sectionHeaderViewType) {
            this(false, null, sectionHeaderViewType);
        }
    }

    private final AdapterBase adapter;
    private final List<SectionHandler<E>> sections;
    /**
     * Handlers are keyed 1..n in list order, which leaves view type 0 free for item rows; a
     * header's Row.position holds this key.
     */
    private final Map<Integer, SectionHandler<E>> sectionsById;
    private final List<Row<E>> rows;

    public SectionedAdapter(AdapterBase adapter, List<SectionHandler<E>> sections) {
        this.adapter = adapter;
        this.rows = new ArrayList<Row<E>>();

        this.sections = sections;

        this.sectionsById = new HashMap<Integer, SectionHandler<E>>();
        for (int i = 0; i < sections.size(); ++ i) {
            this.sectionsById.put(i + 1, sections.get(i));
        }

        // Keeps rows in step with the wrapped adapter before forwarding the change to this
        // adapter's own observers.
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                rebuildRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                rebuildRows();
                notifyDataSetInvalidated();
            }
        });

        rebuildRows();
    }

    private void rebuildRows() {
        this.rows.clear();

        E previous = null;
        for (int i = 0; i < this.adapter.getCount(); ++i) {
            E current = (E)this.adapter.getItem(i);

            // Each handler is checked in turn, so one item can get several headers. With one
            // handler that is true only when previous is null, items a and b give the rows header
            // 1, a, b.
            for (int s = 1; s <= sectionsById.size(); ++s) {
                if (sectionsById.get(s).isSameSection(previous, current)) {
                    this.rows.add(new Row<E>(s));
                }
            }

            this.rows.add(new Row<E>(true, current, i));
            previous = current;
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        final Row<E> row = this.rows.get(i);
        // Header rows have no item and return null.
        return row.isItem ? this.adapter.getItem(row.position) : null;
    }

    @Override
    public long getItemId(int i) {
        if (this.rows.size() > i) {
            final Row<E> row = this.rows.get(i);

            if (row.isItem) {
                return this.adapter.getItemId(row.position);
            }
        }

        return -1; // not an item
    }

    @Override
    public int getViewTypeCount() {
        return sections.size() + 1; // one for each possible section + 1 for the standard content view
    }

    @Override
    public int getItemViewType(int i) {
        final Row<E> row = rows.get(i);
        return row.isItem ? 0 /* view type zero for raw items */ : row.position;
    }

    @Override
    public boolean isEnabled(int i) { /* there currently is no way to override this */
        return true;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final Row<E> row = this.rows.get(i);

        View result;
        if (row.isItem) {
            result = this.adapter.getView(row.position, convertView, viewGroup);
        } else {
            // a section header is built from the next item row after it
            final int sectionId = row.position;
            int iNext = i;
            while (!rows.get(++ iNext).isItem);
            result = this.sectionsById.get(sectionId).getHeaderView(rows.get(iNext).item, convertView);
        }

        return result;
    }
}
