package com.bridania.master.social.faq;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * The FAQ screen: the categories list, whose taps open the questions and answers in
 * FaqDetailsActivity. A "FAQ_CAT_FILTER" extra limits it to one category.
 */
public class FaqActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(AppResources.StringIds.AP_SOCIAL_TITLE_FAQ);

        // Only on first creation; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.Id.content_frame, Fragment.instantiate(this, FaqCategoriesFragment.class.getName(), getIntent().getExtras()))
                    .commit();
        }
    }
}
