/*
 * Base footer fragment that builds its pager adapter through the subclass hook createAdapter once
 * its view exists, so the adapter field is set after onViewCreated.
 */
package com.bridania.master.discover.nowandnext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseNowAndNextFooterFragment extends Fragment {

    protected BaseEventPagerAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = createAdapter();
    }

    protected abstract BaseEventPagerAdapter createAdapter();
}
