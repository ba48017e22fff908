/*
 * Hosts one child fragment per SpinnerEntry in a child container and switches between them from an
 * action-bar spinner, which appears only when there are two or more entries. Child fragments are
 * created on first selection, cached in fragmentCache by entry title, which is also their fragment
 * tag, and swapped with hide and show so each keeps its state. After a state restore, the cache
 * and selected index are rebuilt from the child FragmentManager by tag, and the child that is not
 * hidden becomes current. Each real switch calls trackCurrentFragment and onEntrySelected.
 */
package com.bridania.master.social.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.Layout;
import com.bridania.master.AppResources.Menu2;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.social.news.SpinnerItemAdapter;
import com.bridania.master.view.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SocialSpinnerFragment extends BaseFragment {
    public static final String TAG;
    /**
     * False by default, so trackCurrentFragment does nothing until a caller sets it.
     */
    public boolean analyticsEnabled;
    private List<SpinnerEntry> items;
    /**
     * Title of the shown entry; selectItem ignores an entry whose title matches it. It is null
     * after recreation, so the first selection then always runs.
     */
    private String currentKey;
    private Fragment currentFragment;
    /**
     * Pushed to the spinner in onPrepareOptionsMenu and updated after each selection from the
     * spinner.
     */
    private int selectedIndex;
    protected Spinner spinner;
    /**
     * Keyed by title, so two entries with equal titles share one fragment; titles must be unique
     * for each entry to get its own child.
     */
    private Map<String, Fragment> fragmentCache;

    class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
        ItemSelectedListener() {
        }

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The spinner can fire again for the item already shown, for example after
            // setSelection; selectItem's title check turns that into a no-op.
            SocialSpinnerFragment.this.selectItem((SpinnerEntry) adapterView.getItemAtPosition(position));
            SocialSpinnerFragment.this.selectedIndex = SocialSpinnerFragment.this.spinner.getSelectedItemPosition();
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    public static final class SimpleSpinnerEntry implements SpinnerEntry {
        private Class<?> fragmentClass;
        private Bundle arguments;
        private int position;
        private CharSequence title;

        public SimpleSpinnerEntry(CharSequence title, Class<?> fragmentClass, int position) {
            this(title, fragmentClass, null, position);
        }

        public SimpleSpinnerEntry(CharSequence title, Class<?> fragmentClass, Bundle arguments, int position) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
            this.position = position;
        }

        public final CharSequence getTitle() {
            return this.title;
        }

        public final Class<?> getFragmentClass() {
            return this.fragmentClass;
        }

        public final Bundle getArguments() {
            return this.arguments;
        }

        public final int getPosition() {
            return this.position;
        }
    }

    public interface SpinnerEntry {
        Bundle getArguments();

        Class<?> getFragmentClass();

        int getPosition();

        CharSequence getTitle();
    }

    public abstract List<SpinnerEntry> buildEntries();

    public abstract void onEntrySelected();

    static {
        TAG = SocialSpinnerFragment.class.getSimpleName();
    }

    public SocialSpinnerFragment() {
        this.fragmentCache = new HashMap();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built once per fragment instance; onViewCreated, the options menu and hasMultipleItems
        // all read this list.
        this.items = buildEntries();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layout.fragment_child_container, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only restored children matched by title are cached, and the one that is not hidden
        // decides currentFragment and selectedIndex.
        if (savedInstanceState != null) {
            for (int i = 0; i < this.items.size(); i++) {
                String title = this.items.get(i).getTitle().toString();
                Fragment restored = getChildFragmentManager().findFragmentByTag(title);
                if (restored != null) {
                    this.fragmentCache.put(title, restored);
                    if (!restored.isHidden()) {
                        this.currentFragment = restored;
                        this.selectedIndex = i;
                    }
                }
            }
        }
        if (this.items.size() != 0) {
            // With several entries, a fresh start shows entry 0, while after a restore the
            // spinner's selection callback re-shows the cached child. With one entry,
            // selectedIndex is 0 unless restored, so items.get(0) is always selected.
            if (hasMultipleItems()) {
                if (savedInstanceState == null) {
                    selectItem(this.items.get(0));
                }
            } else {
                selectItem(this.items.get(this.selectedIndex));
            }
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (hasMultipleItems()) {
            inflater.inflate(Menu2.spinner_menu, menu);
            MenuItem item;
            try {
                item = menu.findItem(Id.menu_spinner);
            } catch (NoSuchFieldError error) {
                // The spinner then stays null, so onPrepareOptionsMenu skips selection and
                // listener setup.
                error.printStackTrace();
                return;
            }
            this.spinner = (Spinner) MenuItemCompat.getActionView(item);
            ViewUtils.tintSpinner(this.spinner, getResources());
            this.spinner.setAdapter(new SpinnerItemAdapter(this.items));
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (this.spinner != null) {
            this.spinner.setSelection(this.selectedIndex, true);
            this.spinner.setOnItemSelectedListener(new ItemSelectedListener());
        }
    }

    protected boolean hasMultipleItems() {
        return this.items.size() > 1;
    }

    public final void selectItem(SpinnerEntry entry) {
        Class<?> fragmentClass = entry.getFragmentClass();
        String fragmentTitle = entry.getTitle().toString();
        Bundle arguments = entry.getArguments();
        // Selecting the current title does nothing: no transaction, no tracking and no
        // onEntrySelected call.
        if (!fragmentTitle.equals(this.currentKey)) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            Fragment fragment = this.fragmentCache.get(fragmentTitle);
            if (fragment == null) {
                // Fragment.instantiate needs a public no-argument constructor on the class;
                // arguments may be null for entries built without a Bundle.
                fragment = Fragment.instantiate(getActivity(), fragmentClass.getName(), arguments);
                this.fragmentCache.put(fragmentTitle, fragment);
                // The title is used as the tag so that onViewCreated can find this child by title
                // after a restore.
                transaction.add(Id.child_content_frame, fragment, fragmentTitle);
            } else {
                transaction.show(fragment);
            }
            if (this.currentFragment != null && this.currentFragment != fragment) {
                transaction.hide(this.currentFragment);
            }
            // commit runs later, on the main thread's queue, while the fields below change right
            // away. Committing after the host's state has been saved throws IllegalStateException.
            transaction.commit();
            this.currentFragment = fragment;
            this.currentKey = fragmentTitle;
            trackCurrentFragment();
            onEntrySelected();
        }
    }

    public final void trackCurrentFragment() {
        // Tracks the concrete class of the current child, not this container.
        if (this.analyticsEnabled && this.currentFragment != null) {
            AnalyticsManagerVersion4.trackScreenForClass(getActivity(), this.currentFragment.getClass());
        }
    }
}
