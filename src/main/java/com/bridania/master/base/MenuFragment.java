package com.bridania.master.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;

/**
 * The slide-in menu that launch_fest_layout_menu names: BaseActivity puts it in the drawer when the
 * menu mode is slide-in. Its entries call the activity's onClick handlers, as the home grid's do.
 */
public class MenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_fragment, container, false);
    }
}
