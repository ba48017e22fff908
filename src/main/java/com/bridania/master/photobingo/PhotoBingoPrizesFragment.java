/*
 * Lists the photo bingo prizes from a string-array resource in a plain list fragment with its own
 * background color. The adapter turns each array entry into one row inflated from the prize item
 * layout. Each row's text is its prize string.
 */
package com.bridania.master.photobingo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;

public class PhotoBingoPrizesFragment extends BaseListFragment {

    private PrizesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(AppResources.StringIds.photo_bingo_prizes_title));
        // The array is read once at creation, and the adapter keeps that same array for the
        // fragment's lifetime.
        adapter = new PrizesAdapter(getActivity(), getResources().getStringArray(AppResources.ResArray.photo_bingo_prizes));
        setListAdapter(adapter);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Set here because the root view does not exist yet during onCreate.
        v.setBackgroundColor(getResources().getColor(AppResources.AppColors.photo_bingo_prizes_bg));
    }

    private static final class PrizesAdapter extends BaseAdapter {

        private Context context;
        private String[] prizes;

        private PrizesAdapter(Context context, String[] prizes) {
            this.context = context;
            this.prizes = prizes;
        }

        @Override
        public final int getCount() {
            // A null array counts as empty, so the list shows no rows.
            return prizes != null ? prizes.length : 0;
        }

        @Override
        public final Object getItem(int position) {
            return getPrize(position);
        }

        private String getPrize(int position) {
            // Returns null for positions past the end instead of throwing; for example, position 5
            // in a 5-entry array gives null.
            return prizes != null && position < prizes.length ? prizes[position] : null;
        }

        @Override
        public final long getItemId(int position) {
            // Rows are identified by their position because the strings carry no ids.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final PrizeViewHolder holder;

            // Reuses a recycled row when the list supplies one, so only fresh rows are inflated.
            if ( convertView == null ) {
                convertView = LayoutInflater.from(context).inflate(AppResources.Layout.photo_bingo_prizes_item, null);
            }

            // A new holder is built on each call, so the text view lookup runs for every row that
            // is bound.
            holder = new PrizeViewHolder(convertView);

            final String prize = getPrize(position);
            holder.prizeText.setText(prize);

            return convertView;
        }
    }

    /**
     * Holds the row's root view and its prize text view, which is looked up once when the holder
     * is built.
     */
    private static final class PrizeViewHolder {

        public final View rootView;
        public final TextView prizeText;

        public PrizeViewHolder(View v) {
            rootView = v;

            prizeText = (TextView)v.findViewById(AppResources.Id.photo_bingo_prizes_item_prize);
        }
    }
}
