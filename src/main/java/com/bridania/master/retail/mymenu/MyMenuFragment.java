package com.bridania.master.retail.mymenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.retail.MenuItemAdapter;
import com.bridania.master.retail.PoiHolder;
import com.bridania.master.saves.MapPinSave;

/**
 * The "My Menu" tab: the menu items the user has put on their menu. With none, it offers to open
 * the Eat &amp; Drink tab instead.
 */
public class MyMenuFragment extends BaseListFragment implements Cacheable.CacheEntry {

    private static final String TAG = MyMenuFragment.class.getSimpleName();

    private MyMenuListener listener;

    /**
     * Implemented by the host activity.
     */
    public interface MyMenuListener {
        void onClickEatDrink();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getCallback(MyMenuListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_menu_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClickListeners(R.id.my_menu_eat_drink_button);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so items added on a detail screen show up on return.
        ModelManager.getInstance().register(TAG, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_menu_eat_drink_button) {
            listener.onClickEatDrink();
        } else {
            super.onClick(v);
        }
    }

    /**
     * The items on the user's menu, from the user database.
     */
    @Override
    public final Cacheable copy() {
        return PoiHolder.fromIds(MapPinSave.getUserMenuIds(DatabaseProvider.getUserDatabase()));
    }

    @Override
    public final Cacheable merge(Cacheable other) {
        return copy();
    }

    /**
     * Data that arrives after the fragment has left its activity is dropped.
     */
    @Override
    public final void attach(Cacheable data) {
        if (data != null && getActivity() != null && getView() != null) {
            setListAdapter(new MenuItemAdapter(getActivity(), ((PoiHolder) data).pins, getFragmentManager(), true));
        }
    }
}
