package com.bridania.master.lineup.partner;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The partners screen that ClassFinder.Findable.PartnersActivity names (onClickPartners): the
 * partners list.
 */
public class PartnersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.AP_LINEUP_TITLE_PARTNERS);

        // Only on first creation; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, PartnersFragment.newInstance())
                    .commit();
        }
    }
}
