/*
 * Binds a list of POI models to rows in one of two layouts, chosen once per adapter by
 * POIListType. In the plain list type each row shows name, image, location, a favorite toggle,
 * rating and sub types. Favorite taps flip the model's flag, log an analytics event and notify the
 * optional FavoriteListener. In the explore type each row instead shows a scan button that
 * reflects whether the POI is flagged in preferences, and tapping the row opens the POI detail
 * screen. Item ids are the POI ids.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.ActivityClassResolver;
import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class POIAdapter extends AdapterBase {
    private static final String TAG = POIAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied; getCount and getItem read it on each call, so changes made by
     * the owner appear on the next refresh.
     */
    List<POI> items;
    private Context context;
    private POIListType listType;
    /**
     * When true, names are prefixed with their one-based position, so position 0 renders as "1.
     * Name".
     */
    private boolean showIndex;

    public FavoriteListener favoriteListener;

    public interface FavoriteListener {
        void onFavoriteChanged();
    }

    public enum POIListType {
        poi_list, poi_explore;
    }

    @Override
    public Object getItem(int position) {
        return getPoi(position);
    }



    public POIAdapter(Context context, List<POI> items, POIListType listType, FavoriteListener favoriteListener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.listType = listType;
        this.favoriteListener = favoriteListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private POI getPoi(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getPoi(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused as they are, and because the list type is fixed for the
        // adapter's lifetime, a recycled row has the matching layout. Inflating without a parent
        // means the root's layout_ attributes from XML are not applied.
        if(view == null) {
            if(listType == POIListType.poi_list) {
                view = inflater.inflate(AppResources.Layout.poi_list_item, null);
            } else {
                view = inflater.inflate(AppResources.Layout.poi_explore_list_item, null);
            }
        }
        ImageView imageView = (ImageView) view.findViewById(AppResources.Id.poi_list_item_image);
        final ImageView favoriteButton = (ImageView) view.findViewById(AppResources.Id.poi_favorite_add_button);

        TextView nameTextView = (TextView) view.findViewById(AppResources.Id.poi_list_item_name);
        TextView locationTextView = (TextView) view.findViewById(AppResources.Id.poi_list_item_location);
        LinearLayout locationHolder = (LinearLayout) view.findViewById(AppResources.Id.poi_list_item_location_holder);
        final POI poi = getPoi(position);
        new StringBuilder("Adapter item ").append(poi.getId());
        String name = poi.getName();
        nameTextView.setText(showIndex ? (position + 1) + ". " + name : name);

        ImageLoader.loadWithPlaceholder(imageView.getContext(), poi.getListViewImageUrl(), imageView, AppResources.Drawable2.list_view_default_ic);

        // location
        String location = getPoi(position).getCommonLocation();
        // A null or empty location hides the whole holder; a non-empty one is shown only when the
        // layout contains the location text view.
        if(!(location == null || location.equals(""))) {
            if(locationTextView != null) {
                locationTextView.setText(location);
                locationHolder.setVisibility(View.VISIBLE);
            }
        } else if(locationHolder != null) {
            locationHolder.setVisibility(View.GONE);
        }
        //only poi_list has favoriting and ratings
        if(listType == POIListType.poi_list) {

            // Read on every bind; when it is off, the favorite button is neither shown nor given a
            // click listener.
            boolean showFavorites = PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.POI_FAVORITING_ENABLED);

            if(showFavorites) {
                favoriteButton.setVisibility(View.VISIBLE);

                // The icon mirrors the model's current flag: a tinted check when favorited, a plus
                // in the main color otherwise.
                if (poi.favorited){
                    setIconBackground(favoriteButton, AppResources.Drawable2.event_detail_check_ic, AppResources.AppColors.rating_star_unselected_no_tint);
                } else {
                    setIconBackground(favoriteButton, AppResources.Drawable2.event_detail_plus_ic, AppResources.AppColors.main_fest_color);
                }

                // The listener is replaced on each bind, so a recycled row never toggles the POI
                // it showed before. A click flips the captured POI's flag, swaps the icon to
                // match, logs un_favorited or favorited with the POI name as label, and then tells
                // the listener.
                favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        if (poi.favorited) {
                            AnalyticsManagerVersion4.trackEventWithLabel(context,
                                    context.getString(AppResources.StringIds.analytics_category_poi_favorite),
                                    context.getString(AppResources.StringIds.analytics_action_un_favorited),
                                    poi.getName());
                            setIconBackground(favoriteButton, AppResources.Drawable2.event_detail_plus_ic, AppResources.AppColors.main_fest_color);
                            poi.setFavorited(false);

                        } else {
                            AnalyticsManagerVersion4.trackEventWithLabel(context,
                                    context.getString(AppResources.StringIds.analytics_category_poi_favorite),
                                    context.getString(AppResources.StringIds.analytics_action_favorited),
                                    poi.getName());
                            setIconBackground(favoriteButton, AppResources.Drawable2.event_detail_check_ic, AppResources.AppColors.rating_star_unselected_no_tint);
                            poi.setFavorited(true);

                        }
                        if(favoriteListener != null) {
                            favoriteListener.onFavoriteChanged();
                        }

                    }
                });
            }

            RatingHolder ratingBar = (RatingHolder) view.findViewById(AppResources.Id.list_rating);
            TextView reviewsText = (TextView) view.findViewById(AppResources.Id.list_item_reviews);
            MapPinType pinType = null;
            // Any exception from the lookup is swallowed and leaves pinType null, which hides the
            // rating bar and review count just as a non-reviewable pin type does.
            try {
                pinType = (MapPinType) ModelManager.getInstance().getModel(Model.ModelType.MAP_PIN_TYPE, poi.typeId, true);
            } catch (Exception e) {
            }

            if(pinType == null || !pinType.isReviewable) {
                ratingBar.setVisibility(View.GONE);
                reviewsText.setVisibility(View.GONE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                reviewsText.setVisibility(View.VISIBLE);
                // Rounded to the nearest whole star: an average of 3.5 becomes 4, and 3.49 becomes
                // 3.
                ratingBar.setRating((int)Math.round(poi.averageRating));

                // The singular label is chosen for counts of at most 1 other than 0, so a count of
                // 1 gets the singular label and counts of 0 or 5 get the plural.
                String reviewText = poi.reviewCount <= 1 && poi.reviewCount != 0 ?context.getString(AppResources.StringIds.review_label) : context.getString(AppResources.StringIds.reviews_label);
                reviewsText.setText(poi.reviewCount + " " + reviewText);
            }

            // price
            if(!TextUtils.isEmpty(poi.distance)){
                ((TextView) view.findViewById(AppResources.Id.poi_list_item_price)).setText(poi.distance);
            }
            view.findViewById(AppResources.Id.poi_list_item_price_holder).setVisibility(View.GONE);

            // sub types
            TextView text = (TextView) view.findViewById(AppResources.Id.poi_list_item_sub_types);
            String names = poi.getSubTypeNames();
            // Sub type names show only when they are non-empty and the app preference allows them;
            // otherwise the view is hidden, so a recycled row drops stale text.
            if (TextUtils.isEmpty(names) || !PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_POI_DETAIL_ABOUT_SHOW_SUBTYPES)) {
                text.setVisibility(View.GONE);
            } else {
                text.setText(names);
                text.setVisibility(View.VISIBLE);
            }
        } else {
            Button scanButton = (Button) view.findViewById(AppResources.Id.explore_scan_button);
            // Re-tagged on every bind, so after recycling the tag always matches the row's current
            // POI.
            scanButton.setTag(poi.getId());

            // A flagged POI shows the completed label in light gray on a gray background; an
            // unflagged one shows the scan label in white on the selectable shape.
            if(PreferencesManager.getFlagPreferences().isFlagged(poi.getId())) {
                scanButton.setText(AppResources.StringIds.scavenger_complete);
                scanButton.setTextColor(Color.parseColor("#bbbbbb"));
                scanButton.setBackgroundResource(AppResources.Drawable2.rectangle_bg_gray);
            } else {
                scanButton.setText(AppResources.StringIds.scavenger_scan);
                scanButton.setTextColor(Color.parseColor("#ffffff"));
                scanButton.setBackgroundResource(AppResources.Drawable2.fest_shape_selector);
            }

            // The whole row opens the detail screen, not just the scan button. The detail activity
            // class is resolved at click time, and the POI id is passed under poi_id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent poiDetailIntent = new Intent(context, ActivityClassResolver.poiDetailActivityClass(v.getContext()));
                    poiDetailIntent.putExtra("poi_id", poi.getId());
                    context.startActivity(poiDetailIntent);
                }
            });
        }

        return view;
    }



    /**
     * Sets the drawable as the view's background, tinted with the given color resource. On
     * Lollipop and later, the drawable is mutated before tinting so the tint does not spread to
     * other users of its shared state. Older versions apply a SRC_ATOP color filter to the
     * background instead.
     */
    private void setIconBackground(ImageView imageView, int drawableResId, int tintColorResId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = AppContext.context.getResources().getDrawable(drawableResId);
            DrawableCompat.setTint(drawable.mutate(), AppContext.context.getResources().getColor(tintColorResId));

            imageView.setBackgroundDrawable(drawable);
        } else {
            imageView.setBackgroundResource(drawableResId);
            imageView.getBackground().setColorFilter(ContextCompat.getColor(context,tintColorResId), PorterDuff.Mode.SRC_ATOP);
        }
    }

}
