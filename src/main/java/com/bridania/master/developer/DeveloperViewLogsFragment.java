/*
 * Shows every recorded rule log in a vertical RecyclerView, highest id first, together with a
 * count of the shown items, and opens a filter dialog. The adapter field is package-visible
 * because DeveloperViewLogsFilterDialogFragment, shown with this fragment as target, reads it and
 * replaces its rules directly. loadLogs queries the database off the main thread and fills the
 * adapter. It runs once when the view is created and again on each ProximityNetwork update while
 * this fragment's listener is set, which it is from onViewCreated and onResume until onPause
 * clears it.
 */
package com.bridania.master.developer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.base.BaseFragment;
import com.bridania.master.AppResources;
import com.bridania.master.util.ApplicationUtils;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

public class DeveloperViewLogsFragment extends BaseFragment {
    String tag = DeveloperViewLogsFragment.class.getSimpleName();

    private RecyclerView logsRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shared with the filter dialog; both this fragment and the dialog call setRules on it.
     */
    RuleLogAdapter logsAdapter;


    private TextView logCountTextView;

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(AppResources.Layout.developer_view_logs_fragment, container, false);

        logsRecyclerView = (RecyclerView) view.findViewById(AppResources.Id.logs_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        logsRecyclerView.setLayoutManager(layoutManager);

        // Starts empty; the count listener copies every count the adapter reports into
        // logCountTextView, including after the dialog filters.
        logsAdapter = new RuleLogAdapter(getActivity().getApplicationContext(), new ArrayList<RecordedRuleObject>(),
                new RuleLogAdapter.ItemCountListener() {
                    @Override
                    public void onItemCountChanged(final int itemCount) {
                        // logCountTextView is found only in onViewCreated, after this adapter
                        // exists, so earlier callbacks are skipped.
                        if (logCountTextView != null && logsAdapter != null) {
                            logCountTextView.setText(String.valueOf(itemCount));
                        }
                    }
                });
        logsRecyclerView.setAdapter(logsAdapter);
        // Started before onViewCreated assigns logCountTextView, which is why onPostExecute checks
        // it for null.
        loadLogs();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logCountTextView = (TextView) view.findViewById(AppResources.Id.developer_view_log_count_value_text_view);

        toolbar = (Toolbar) view.findViewById(AppResources.Id.developer_view_logs_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        Drawable navBarIcon = getResources().getDrawable(AppResources.Drawable2.ic_action_arrow_back);
        navBarIcon.setColorFilter(getResources().getColor(AppResources.AppColors.nav_bar_text_color), PorterDuff.Mode
                .SRC_ATOP);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(navBarIcon);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setOnClickListenerForAllMatching(
                AppResources.Id.logs_toolbar_filter_button_container
        );

        registerProximityCallback();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.Id.logs_toolbar_filter_button_container) {
            DialogFragment logsFilterDialogFragment = new DeveloperViewLogsFilterDialogFragment();
            // The dialog's onCreate casts its target fragment to this class to reach logsAdapter,
            // so the target must be set before show.
            logsFilterDialogFragment.setTargetFragment(this, 0);
            logsFilterDialogFragment.show(
                    getFragmentManager(),
                    DeveloperViewLogsFilterDialogFragment.class.getSimpleName()
            );

        } else {
            super.onClick(view);
        }

    }

    private void loadLogs() {

        ApplicationUtils.executeTask(new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // An empty SQLOperator array adds no conditions, so every row comes back, sorted
                // by id descending.
                return new Select()
                        .from(RecordedRuleObject.class)
                        .where(new SQLOperator[0])
                        .orderBy(RecordedRuleObjectAdapter.idProperty, false)
                        .queryList();
            }

            @Override
            protected void onPostExecute(Object o) {
                List<RecordedRuleObject> rules = (List<RecordedRuleObject>) o;
                super.onPostExecute(rules);
                // An empty result leaves the adapter as it was, so a reload that finds no rows
                // keeps the list already shown.
                if (rules.size() > 0) {
                    logsAdapter.setRules(rules);
                    logsAdapter.notifyDataSetChanged();

                    if (logCountTextView != null) {
                        logCountTextView.setText("" + logsAdapter.getItemCount());
                    }
                }
            }
        });
    }

    // Reloads the logs whenever the proximity module reports a change
    private void registerProximityCallback() {
        com.bridania.master.proximity.network.ProximityNetwork.setListener(new com.bridania.master.proximity.network.ProximityNetwork.ProximityListener() {
            @Override
            public void onUpdate() {
                loadLogs();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        registerProximityCallback();
    }

    @Override
    public void onPause() {
        // Passing null stops reloads while paused; onResume registers a new listener.
        com.bridania.master.proximity.network.ProximityNetwork.setListener((com.bridania.master.proximity.network.ProximityNetwork.ProximityListener) null);
        super.onPause();
    }

}
