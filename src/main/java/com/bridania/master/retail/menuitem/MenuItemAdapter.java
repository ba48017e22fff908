/*
 * Binds MapPinItems into list rows showing the image, name, the owning POI's name, price range, an
 * optional rating and review count, and an add or remove button for the user's menu. getView
 * reuses row views through a ViewHolder stored as the view tag. It rebinds each field on every
 * call, so a recycled row shows the current item. Button state comes from a MapPinSave built on
 * each bind, and updateAddButton restyles the button whenever that state changes.
 */
package com.bridania.master.retail.menuitem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.ArrayList;

public class MenuItemAdapter extends AdapterBase {
    private static final String TAG = MenuItemAdapter.class.getSimpleName();
    /**
     * May be null, which getCount reports as an empty list.
     */
    private ArrayList<MapPinItem> items;
    /**
     * Used to look up the POI behind each item's mapPinId.
     */
    private ModelManager modelCache;
    /**
     * Supplies the resources for updateAddButton's colors.
     */
    private Context context;

    public MenuItemAdapter(ArrayList<MapPinItem> items, Context context) {
        this.items = items;
        modelCache = ModelManager.getInstance();
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null only when the list is empty. Any other out-of-range position goes to
     * ArrayList.get, which throws IndexOutOfBoundsException.
     */
    private MapPinItem getItemAt(final int position) {
        return getCount() == 0 ? null : items.get(position);
    }

    @Override
    public final Object getItem(final int position) {
        return getItemAt(position);
    }

    /**
     * Reports 0 for a missing item.
     */
    @Override
    public final long getItemId(final int position) {
        MapPinItem item = getItemAt(position);
        return item == null ? 0 : item.getId();
    }


    // Current adapter view
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A newly inflated row gets its ViewHolder once, so later binds skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.poi_list_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        // Bind the item's image and name
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final MapPinItem item = getItemAt(position);
        String imagePath = item.listViewImageUrl;
        // An image URL that is null, empty or a single space falls back to the default list
        // drawable. Any other value is handed to ImageLoader.
        if (imagePath != null && !imagePath.equalsIgnoreCase("") && !imagePath.equalsIgnoreCase(" ")) {
            ImageLoader.load(holder.image.getContext(), item.listViewImageUrl, holder.image);
        } else {
            int listDefault = AppResources.Drawable2.list_view_default_ic;
            holder.image.setImageResource(listDefault);
        }
        holder.name.setText(item.getName());


        // POI Name as the menu item's location
        try {
            // The location row is made visible only when the POI lookup succeeds. On failure the
            // location row is hidden.
            POI poi = (POI) modelCache.getModel(Model.ModelType.POI, item.mapPinId, true);
            holder.location.setText(poi.getName());
            holder.locationHolder.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "Null POI model returned from id " + item.mapPinId, e);
            holder.locationHolder.setVisibility(View.GONE);
        }

        // Price deciders
        if (item.getPriceRange() != null) {
            holder.price.setText(item.getPriceRange());
            holder.priceHolder.setVisibility(View.VISIBLE);
        } else {
            // The row is hidden when there is no price range, so a recycled row does not keep the
            // previous item's price.
            holder.priceHolder.setVisibility(View.GONE);
        }

        Context applicationContext = parent.getContext();

        // Show Reviews
        boolean showReviews = PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_MENU_ITEM_REVIEWS_ENABLED);

        // The preference is read on every bind. When it is off, both the stars and the count are
        // hidden.
        if (showReviews) {
            // Math.round rounds half up, so an average of 3.5 shows 4 stars and 3.49 shows 3.
            holder.rating.setRating((int) Math.round(item.averageRating));


            long numReviews = item.numberOfReviews;
            String reviewText;
            // Picks the singular label only for a count of 1, or for a negative count. A count of
            // 0, like counts of 2 or more, uses the plural label.
            if (numReviews <= 1 && numReviews != 0) {
                reviewText = applicationContext.getString(AppResources.StringIds.review_label);
            } else {
                reviewText = applicationContext.getString(AppResources.StringIds.reviews_label);
            }

            String numReviewsStr = item.numberOfReviews + " " + reviewText;
            holder.reviewCount.setText(numReviewsStr);
        } else {
            holder.rating.setVisibility(View.GONE);
            holder.reviewCount.setVisibility(View.GONE);
        }

        // Display the add-to-menu button
        final Context buttonContext = holder.reviewButton.getContext();
        // Built anew from the item id on every bind. The listener below closes over this instance
        // and the holder, so setting the listener again on a recycled row points it at the current
        // item.
        final MapPinSave save = new MapPinSave(item.getId());
        holder.reviewButton.setVisibility(View.VISIBLE);
        holder.reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item already marked tried needs confirmation in a dialog before it toggles.
                // Cancel only closes the dialog and leaves the menu state as it is.
                if (save.isTried) {
                    // Confirm adding an already tried item again
                    AlertDialog.Builder builder = new AlertDialog.Builder(buttonContext);
                    builder.setMessage("You've already tried this, do you want to add this to your menu again?");
                    builder.setCancelable(true);
                    builder
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    save.toggleUserMenu();
                                    updateAddButton(holder, save.isUserMenu);
                                }
                            });

                    builder.create().show();
                } else {
                    // Toggle button
                    save.toggleUserMenu();
                    updateAddButton(holder, save.isUserMenu);
                }
            }
        });
        // Styles the button for the current state right away, since a recycled row may still show
        // another item's state.
        updateAddButton(holder, save.isUserMenu);

        return convertView;


    }

    // Styles the add/remove button for the item's menu state
    final void updateAddButton(ViewHolder holder, boolean isAdded) {
        // Every property is set on both branches, so the result depends only on isAdded. Added
        // shows the remove text, a minus icon, gray tint and the gray background. Not added shows
        // the add text and a plus icon tinted with the app's accent color.
        holder.reviewButtonImage.setVisibility(View.VISIBLE);
        holder.reviewButtonText.setText((isAdded ? (AppResources.StringIds.my_menu_remove_btn_txt) : (AppResources.StringIds.my_menu_add)));
        holder.reviewButtonText.setTextColor((isAdded ? (context.getResources().getColorStateList(AppResources.AppColors.rectangle_btn_selector_s)) : (context.getResources().getColorStateList(AppResources.AppColors.rectangle_btn_selector))));
        holder.reviewButtonImage.setImageResource(isAdded ? (AppResources.Drawable2.minus_ic_small) : (AppResources.Drawable2.plus_ic_small));

        // When already added in "My Menu", use gray color
        if (isAdded) {
            // SRC_ATOP keeps the icon's shape and replaces its color with the filter color.
            holder.reviewButtonImage.getDrawable().setColorFilter(context.getResources().getColor(AppResources.AppColors.lt_gray), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.reviewButtonImage.getDrawable().setColorFilter(PreferencesManager.getAppPreferences().getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        }

        holder.reviewButton.setBackgroundResource((isAdded ? (AppResources.Drawable2.rectangle_bg_gray) : (AppResources.Drawable2.rectangle_bg_u)));

    }

    /**
     * Holds the row's child views, found once per inflated row. Each cast must match the view type
     * declared in poi_list_item.
     */
    final class ViewHolder {
        public TextView name;
        public TextView location;
        public ImageView image;
        public TextView price;
        public LinearLayout priceHolder;
        public LinearLayout locationHolder;
        public LinearLayout reviewButton;
        public FestTextView reviewButtonText;
        public ImageView reviewButtonImage;
        public RatingHolder rating;
        public TextView reviewCount;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(AppResources.Id.poi_list_item_image);
            name = (TextView) view.findViewById(AppResources.Id.poi_list_item_name);
            location = (TextView) view.findViewById(AppResources.Id.poi_list_item_location);
            locationHolder = (LinearLayout) view.findViewById(AppResources.Id.poi_list_item_location_holder);
            price = (TextView) view.findViewById(AppResources.Id.poi_list_item_price);
            priceHolder = (LinearLayout) view.findViewById(AppResources.Id.poi_list_item_price_holder);
            rating = (RatingHolder) view.findViewById(AppResources.Id.list_rating);
            reviewCount = (TextView) view.findViewById(AppResources.Id.list_item_reviews);
            reviewButton = (LinearLayout) view.findViewById(AppResources.Id.poi_list_review_btn);
            reviewButtonText = (FestTextView) view.findViewById(AppResources.Id.poi_list_review_btn_txt);
            reviewButtonImage = (ImageView) view.findViewById(AppResources.Id.poi_list_review_btn_img);

        }
    }

}
