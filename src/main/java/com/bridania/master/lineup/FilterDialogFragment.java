/*
 * Shows a dialog that lists the category filters passed in its arguments under "CATEGORY_FILTERS",
 * with the current pick under "SELECTED_SUBTYPE_ID", and hands a tapped choice back to its target
 * fragment. onCreateView sets up the toolbar: when the host AppCompatActivity has no support
 * action bar, the toolbar becomes that bar, and mOwnsSupportActionBar records this so
 * onDestroyView can clear it again. onViewCreated builds the list, and a selection is delivered
 * through the target fragment's onActivityResult with extras "CATEGORY_ID" and "CATEGORY_NAME",
 * after which the dialog closes. The host must be an AppCompatActivity, and a target fragment must
 * be set before any row is tapped.
 */
package com.bridania.master.lineup;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bridania.master.R;
import com.bridania.master.util.ApplicationUtils;

import java.util.List;

public class FilterDialogFragment extends DialogFragment {
    /**
     * True only while this fragment's toolbar is installed as the host's support action bar, so
     * onDestroyView never clears a bar that the host set up itself.
     */
    private boolean mOwnsSupportActionBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.filter_dialog_fragment, container, false);

        Toolbar toolbarView = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbarView.setTitle(ApplicationUtils.applyActionBarTitleStyle(getContext(), getString(R.string.filter)));

        // A host whose window decor supplies the action bar keeps it (setting another throws); the
        // toolbar then works on its own, with its navigation button below.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() == null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbarView);
            mOwnsSupportActionBar = true;
        }
        // The bar is read again after the optional install, so it is either the toolbar-backed bar
        // or the host's own; in both cases home-as-up is enabled and the toolbar gets the tinted
        // close icon.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The drawable is mutated before tinting so that the tint changes only this instance
            // and not the state shared with other users of the same resource.
            final Drawable cleanCloseIcon = getResources().getDrawable(R.drawable.ic_clear_white_24dp);
            // Tint the close icon with the navigation bar text color
            android.support.v4.graphics.drawable.DrawableCompat.setTint(cleanCloseIcon.mutate(), getResources().getColor(R.color.nav_bar_text_color));
            toolbarView.setNavigationIcon(cleanCloseIcon);
        }
        // The listener is set on the toolbar directly, so the close button dismisses the dialog
        // whether or not the toolbar became the action bar.
        toolbarView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.category_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Row count and sizes don't change the list's own size, so RecyclerView can skip relayout
        // of the list when items change.
        recyclerView.setHasFixedSize(true);

        // The arguments must carry this list, because the adapter reads its size in getItemCount.
        List<CategoryFilter> categories = getArguments().getParcelableArrayList("CATEGORY_FILTERS");
        // A missing id reads as 0, in which case a filter whose subtypeId is 0 would be shown as
        // checked.
        long selected = getArguments().getLong("SELECTED_SUBTYPE_ID");
        CategoryFilterAdapter adapter = new CategoryFilterAdapter(categories, selected, new CategoryFilterAdapter.CategorySelectionListener() {
            @Override
            public void onCategorySelected(long id, String name) {
                Intent intent = new Intent();
                intent.putExtra("CATEGORY_ID", id);
                intent.putExtra("CATEGORY_NAME", name);
                // The target sees the request code given with setTargetFragment and the fixed
                // result code 123; the dialog then closes.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 123, intent);
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onDestroyView() {
        // getActivity() can be null once the fragment is detached, in which case there is no host
        // bar to reset.
        if (mOwnsSupportActionBar && getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(null);
            mOwnsSupportActionBar = false;
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Called on the freshly created dialog before any content is set, as requestWindowFeature
        // requires; the toolbar then serves as the only header.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove the Title
        return dialog;
    }
}
