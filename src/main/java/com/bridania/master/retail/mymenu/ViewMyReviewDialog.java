/*
 * Shows one saved review in a dialog, reading the id and the model type from its arguments. A POI
 * review is read from PoiSave and any other type from MapPinSave, each with its own column order
 * for the rating and the text, and the item's name comes from ModelManager. A name that cannot be
 * loaded hides the title, the date row is always hidden, and a missing text shows as empty.
 */
package com.bridania.master.retail.mymenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.saves.PoiSave;

/**
 * Shows the review the user saved for a POI or a menu item: its name, the stars and the text.
 */
public class ViewMyReviewDialog extends BaseDialogFragment {

    private static final String ARG_ID = "review_model_id";
    private static final String ARG_TYPE = "review_model_type";

    /**
     * @param id   the POI's id for ModelType.POI, else the menu item's id
     * @param type ModelType.POI or ModelType.MAP_PIN_ITEM
     */
    public static ViewMyReviewDialog newInstance(long id, Model.ModelType type) {
        // Arguments keep the id and type when the fragment is recreated.
        ViewMyReviewDialog dialog = new ViewMyReviewDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        args.putSerializable(ARG_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vendor_detail_review_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getLong gives 0 when the id argument is absent.
        long id = getArguments().getLong(ARG_ID);
        Model.ModelType type = (Model.ModelType) getArguments().getSerializable(ARG_TYPE);

        // Stays null when the model lookup or the cast throws, which hides the title below.
        String name = null;
        int rating;
        String text;
        // The two save tables keep the rating and the text in swapped columns.
        if (type == Model.ModelType.POI) {
            PoiSave save = new PoiSave(id);
            rating = save.getKeyAdd1Int();
            text = save.getKeyAdd2();
            try {
                name = ((POI) ModelManager.getInstance().getModel(type, id, true)).getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any type other than POI, a missing one included, is read here.
            MapPinSave save = new MapPinSave(id);
            rating = save.getKeyAdd2Int();
            text = save.getKeyAdd1();
            try {
                name = ((MapPinItem) ModelManager.getInstance().getModel(type, id, true)).getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TextView titleView = (TextView) view.findViewById(R.id.reviewed_title);
        if (name != null) {
            titleView.setText(name);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // The save keeps no date.
        view.findViewById(R.id.reviewed_date).setVisibility(View.GONE);
        ((RatingHolder) view.findViewById(R.id.reviewed_stars)).setRating(rating);
        ((TextView) view.findViewById(R.id.reviewed_text)).setText(text != null ? text : "");
    }
}
