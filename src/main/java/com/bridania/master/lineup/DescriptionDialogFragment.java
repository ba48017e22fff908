/*
 * Builds a dialog that shows a title and an HTML description, both passed in through newInstance.
 * They are kept in the arguments bundle, so they are still there when the fragment is recreated
 * and onCreateDialog reads them back.
 */
package com.bridania.master.lineup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import com.bridania.master.base.BaseDialogFragment;

/**
 * Shows the whole description of an artist or event, which the detail screens cut to two lines.
 * The description is HTML.
 */
public class DescriptionDialogFragment extends BaseDialogFragment {

    public static final String TAG = DescriptionDialogFragment.class.getSimpleName();

    /**
     * Use this instead of the constructor, because onCreateDialog reads the title and description
     * only from these arguments.
     */
    public static DescriptionDialogFragment newInstance(String title, String description) {
        DescriptionDialogFragment fragment = new DescriptionDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("description", description);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null description gives an empty message, so fromHtml only ever gets a non-null string.
        String description = getArguments().getString("description");

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(description == null ? "" : Html.fromHtml(description))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
