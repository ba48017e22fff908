/*
 * List screen of now-and-next events. It wraps a NowAndNextListAdapter in a SectionedAdapter with
 * a start-time section handler, reloads the adapter each time it resumes, and offers a menu item
 * that opens the grid view.
 */
package com.bridania.master.discover.nowandnext;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.grid.GridViewActivity;

import java.util.ArrayList;
import java.util.List;

public class NowAndNextListFragment extends BaseListFragment {

private NowAndNextListAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the grid view item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter's constructor already loads the rows, and onResume loads them again just
        // after.
        adapter = new NowAndNextListAdapter();

        List<SectionedAdapter.SectionHandler> handlers = new ArrayList<SectionedAdapter.SectionHandler>();
        handlers.add(new SectionHeaderBinder(getActivity()));
        SectionedAdapter sectionedAdapter = new SectionedAdapter(adapter, handlers);

        setAdapter(sectionedAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requeries so the list follows the current time each time the screen comes back.
        adapter.reload();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.Menu2.shared_gridview_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the grid view item is handled here; any other item goes to the base class.
        if (item.getItemId() == AppResources.Id.menu_gridview) {
            startActivity(GridViewActivity.createIntent(getActivity(), 30));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


}
