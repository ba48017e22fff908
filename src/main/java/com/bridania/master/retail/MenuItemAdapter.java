/*
 * Binds a list of MapPinItem menu entries to recycled row views. Each row shows an image, name,
 * description, price, subtypes, a rounded star rating and a review count. The buttons depend on a
 * local MapPinSave record, built again for each item on every bind. In my-menu mode an add button
 * and an 'Added N Times' label appear; otherwise a review button forwards the item id to
 * reviewListener. Add-button clicks change the MapPinSave and then repaint the same row through
 * updateButtons and updateAddedLabel.
 */
package com.bridania.master.retail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.AppResources.AppColors;
import com.bridania.master.AppResources.Drawable2;
import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.StringIds;
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

public final class MenuItemAdapter extends ArrayAdapter<MapPinItem> {

    /**
     * Callback for the review button; it receives the id of the row's MapPinItem, the same value
     * getItemId returns.
     */
    public interface OnReviewClickListener {
        public void onReviewClick(long itemId);
    }

	protected final LayoutInflater inflater;
	

	private Context context;
	/**
	 * Set once at construction; for every row it decides whether the add button and label or the
	 * review button is visible.
	 */
	private boolean isMyMenu;

	/**
	 * Used only to show ViewMyReviewDialog; when it is null, tapping the add button of an item
	 * that has a note does nothing.
	 */
	private FragmentManager fragmentManager;
	/**
	 * The owner sets this after construction; while it is null, review button taps are ignored.
	 */
	public OnReviewClickListener reviewListener;
	
	public MenuItemAdapter(Context context, List<MapPinItem> items, FragmentManager fragmentManager, boolean isMyMenu) {
		// The layout id passed to super is the same one getView inflates itself, so ArrayAdapter's
		// default row building is never used.
		super(context, AppResources.Layout.poi_detail_menu_item, items);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.isMyMenu = isMyMenu;
	}
	
	/**
	 * Reports the model id instead of the row position, so list callbacks that pass an id receive
	 * the MapPinItem's id.
	 */
	@Override
	public final long getItemId(int position) {
		return super.getItem(position).getId();
	}
	
	@Override
	public final View getView(int position, View  convertView, ViewGroup  parent) {
		// Rows are recycled, so a row is inflated and given a ViewHolder only when none is
		// offered. Because a recycled row keeps the previous item's state, every view below is set
		// on both branches of each condition.
		if(convertView == null){
			convertView = inflater.inflate(AppResources.Layout.poi_detail_menu_item, null);
			convertView.setTag(new ViewHolder(convertView));
		}


        final MapPinItem item = getItem(position);
        final long itemId = item.getId();
		final ViewHolder holder = (ViewHolder) convertView.getTag();
        ImageLoader.load(holder.image.getContext(), item.listViewImageUrl, holder.image);
        holder.image.setVisibility(item.hasListViewImages() ? View.VISIBLE : View.GONE);

        // The server count goes up by one when the local record has the item on the user's menu,
        // or marks it both tried and dirty; e.g. tries 4 with isUserMenu true shows 'Added 5
        // Times'.
        long tries = item.tries;
        // The add button's listener captures this instance, then reads and changes it on click.
        final MapPinSave mapPinSave = new MapPinSave(itemId);
        if(mapPinSave.isUserMenu ||(mapPinSave.isTried && mapPinSave.isDirty)){
            tries++;
        }

		holder.name.setText(item.getName());
		
		// A null or empty description falls back to a localized placeholder text.
		if (!TextUtils.isEmpty(item.getDescription())) {
			holder.info.setText(item.getDescription());
		} else {
			holder.info.setText(context.getString(StringIds.vendor_no_description));
		}

		holder.reviewCount.setText("(" + item.numberOfReviews + ")");
		// Rounds the average to whole stars before drawing; e.g. 3.5 becomes 4 and 3.4 becomes 3.
		holder.rating.setRating((int)Math.round(item.averageRating));
		
		// Only null hides the price row; an empty string still shows it.
		if (item.getPriceRange() !=null) {
			holder.price.setText(item.getPriceRange());
			holder.priceHolder.setVisibility(View.VISIBLE);
		} else {
			holder.priceHolder.setVisibility(View.GONE);
		}

		holder.reviewButton.setTag(itemId);
		holder.addButton.setTag(itemId);

        updateAddedLabel(holder, tries);

		if(isMyMenu){
			holder.addButton.setVisibility(View.VISIBLE);
			holder.reviewButton.setVisibility(View.GONE);
            holder.addLabel.setVisibility(View.VISIBLE);
		}else{
            holder.addButton.setVisibility(View.GONE);
            holder.addLabel.setVisibility(View.GONE);
			holder.reviewButton.setVisibility(View.VISIBLE);
		}


		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // A click takes one of three paths. An existing note opens the review viewer. A
                // tried item asks for confirmation before saving. Otherwise the item is toggled on
                // or off the user's menu at once.
                if (mapPinSave.hasNote()) {
					if(fragmentManager != null) {
                        ViewMyReviewDialog.newInstance(mapPinSave.mapPinId, Model.ModelType.MAP_PIN_ITEM).show(fragmentManager, null);
					}
                } else if (mapPinSave.isTried) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(StringIds.my_menu_reviewed_dialog_txt);

                    // The positive button calls save() and repaints the button from the record;
                    // this path leaves the added label unchanged.
                    builder.setPositiveButton(StringIds.my_menu_reviewed_dialog_add, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mapPinSave.save();
                            updateButtons(holder, mapPinSave.isUserMenu, mapPinSave.hasNote());
                            dialog.dismiss();
                        }
                    });

					builder.setNegativeButton(StringIds.my_menu_reviewed_dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});

					builder.show();
				} else {
					mapPinSave.toggleUserMenu();
					updateButtons(holder, mapPinSave.isUserMenu, mapPinSave.hasNote());
                    // The label is recomputed from the server count alone, plus one when the
                    // toggle left the item on the menu; e.g. tries 2 shows 'Added 3 Times' after
                    // adding and 'Added 2 Times' after removing.
                    updateAddedLabel(holder, mapPinSave.isUserMenu ? item.tries + 1 : item.tries);
				}
			}
		});

        if (mapPinSave.hasNote()) {
            holder.addButtonIcon.setImageResource(Drawable2.pencil_ic_small);
            holder.addButtonText.setText(StringIds.my_menu_view);
        } else if (mapPinSave.isTried) {
            holder.addButtonIcon.setVisibility(View.GONE);
            holder.addButtonText.setText(StringIds.my_menu_reviewed);
        }
		
		// The review button reads 'reviewed' once a note exists; otherwise it offers to write a
		// review.
		if (mapPinSave.hasNote()) {
			holder.reviewButtonText.setText(parent.getContext().getString(StringIds.my_menu_reviewed));
		} else {
			holder.reviewButtonText.setText(parent.getContext().getString(StringIds.my_menu_review_btn_txt));
		}
		
		holder.reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (reviewListener != null) {
					reviewListener.onReviewClick(itemId);
				}
			}
		});

		// Runs after the block above, so the add button's icon visibility, icon, text and
		// background are all set again from the saved state.
		updateButtons(holder, mapPinSave.isUserMenu, mapPinSave.hasNote());

		// Subtype names show only when non-empty; otherwise their whole holder is hidden.
		if (!TextUtils.isEmpty(item.getSubTypeNames())) {
			holder.subtype.setText(item.getSubTypeNames());
			holder.subtypeHolder.setVisibility(View.VISIBLE);
		} else {
			holder.subtypeHolder.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Styles the add button from two flags, and a note takes priority: pencil icon, 'view' text
	 * and the default background. Without a note, isUserMenu picks either remove, a light-gray
	 * minus icon and a gray background, or add, a plus icon tinted with the app's primary color
	 * and the default background.
	 */
	private void updateButtons(ViewHolder holder, boolean isUserMenu, boolean hasNote) {
        final LinearLayout addButtonBG;
        final int addLevelDrawable;

		if (hasNote) {
            holder.addButtonIcon.setVisibility(View.VISIBLE);
			holder.addButtonIcon.setImageResource(Drawable2.pencil_ic_small);
			holder.addButtonText.setText(StringIds.my_menu_view);

            addButtonBG = holder.addButton;
            addLevelDrawable = Drawable2.rectangle_bg_u;
		} else {
            holder.addButtonIcon.setVisibility(View.VISIBLE);
			holder.addButtonText.setText(isUserMenu ? StringIds.my_menu_remove_btn_txt : StringIds.my_menu_add);
			holder.addButtonText.setTextColor(isUserMenu ?  
					context.getResources().getColorStateList(AppColors.rectangle_btn_selector_s) : 
						context.getResources().getColorStateList(AppColors.rectangle_btn_selector));
			holder.addButtonIcon.setImageResource(isUserMenu ? Drawable2.minus_ic_small : Drawable2.plus_ic_small);

            if (isUserMenu) {
                // The filter acts on the drawable just set, so it must follow setImageResource;
                // SRC_ATOP recolors the icon while keeping its shape.
                holder.addButtonIcon.getDrawable().setColorFilter(context.getResources().getColor(AppColors.lt_gray), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.addButtonIcon.getDrawable().setColorFilter(PreferencesManager.getAppPreferences().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
            }

            addButtonBG = holder.addButton;
            addLevelDrawable = isUserMenu ? Drawable2.rectangle_bg_gray : Drawable2.rectangle_bg_u;
		}

        addButtonBG.setBackgroundResource(addLevelDrawable);
	}

	/**
	 * Clamps negative counts to zero and uses the singular only for exactly one, so 0 reads 'Added
	 * 0 Times' and 1 reads 'Added 1 Time'.
	 */
	private static void updateAddedLabel(ViewHolder holder, long totalTries) {
        if (totalTries < 0) totalTries = 0;

		if (totalTries == 1) {
            holder.addLabel.setText("Added 1 Time");
		} else {
            holder.addLabel.setText("Added " + totalTries + " Times");
		}
	}
	
	/**
	 * Caches a row's child views once per inflated row, so rebinding skips repeated findViewById
	 * lookups. The casts require the row layout to hold these view types at these ids, such as a
	 * RatingHolder at the rating id.
	 */
	private static final class ViewHolder {
		public View priceHolder;
		public View subtypeHolder;
        public ImageView image, addButtonIcon;
		public TextView name, price, reviewCount, info, subtype, addLabel, reviewButtonText;
		public LinearLayout reviewButton, addButton;
		public RatingHolder rating;
        public FestTextView addButtonText;

		public ViewHolder(View view) {
            image = ((ImageView) view.findViewById(Id.poi_detail_menu_img));
            name = ((TextView) view.findViewById(Id.poi_detail_menu_item_name));
			price = ((TextView) view.findViewById(Id.poi_detail_menu_price));
			reviewCount = ((TextView) view.findViewById(Id.poi_detail_menu_reviews));
			info = ((TextView) view.findViewById(Id.poi_detail_menu_info_text));
			rating = ((RatingHolder) view.findViewById(Id.poi_detail_menu_rating));
			reviewButton = ((LinearLayout) view.findViewById(Id.poi_detail_menu_review_btn));
			reviewButtonText = ((TextView) view.findViewById(Id.poi_detail_menu_review_btn_txt));
			addButton = ((LinearLayout) view.findViewById(Id.poi_detail_menu_add_btn));
            addButtonIcon = ((ImageView) view.findViewById(Id.poi_detail_menu_add_btn_img));
            addButtonText = ((FestTextView) view.findViewById(Id.poi_detail_menu_add_btn_txt));
            addLabel = (TextView) view.findViewById(Id.poi_detail_menu_add_lbl);
			subtype = (TextView) view.findViewById(Id.poi_detail_menu_subtype);
			subtypeHolder = view.findViewById(Id.poi_detail_menu_subtype_holder);
			priceHolder = view.findViewById(Id.poi_detail_menu_price_holder);
		}
	}
	
}
