/*
 * Lists the stages held in a StageList, showing each stage's label and list image. A row click
 * opens the stage screen class given by ActivityClassResolver with the StageId extra. When a
 * filter manager was supplied, the click also sends the filter ids and type name under the keys
 * that StageActivity reads back.
 */
package com.bridania.master.lineup.stage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.ActivityClassResolver;
import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Stage;
import com.bridania.master.util.ImageLoader;

public final class StageListAdapter extends AdapterBase {

    protected Context context;
    private StageList stages;
    private EventTypeFilteringManager filterManager;

    @Override
    public final Object getItem(int position) {
        return getStage(position);
    }

    public StageListAdapter(Context context, StageList stages) {
        this.context = context;
        this.stages = stages;
    }

    /**
     * The filter manager is optional. With the two-argument constructor it stays null and no
     * filter extras are sent.
     */
    public StageListAdapter(Context context, StageList stages, EventTypeFilteringManager filterManager) {
        this.context = context;
        this.stages = stages;
        this.filterManager = filterManager;
    }

    @Override
    public final int getCount() {
        // A null StageList or a null inner list counts as zero rows.
        if (!hasStages()) return 0;

        return this.stages.stages.size();
    }

    private Stage getStage(int index) {
        if (!hasStages()) return null;

        return this.stages.stages.get(index);
    }

    @Override
    public final long getItemId(int position) {
        return this.getStage(position).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Stage stage = this.getStage(position);

        View view = convertView;

        // inflate the view
        if (view == null) {
            // A recycled row is reused, and only a null convertView is inflated.
            view = LayoutInflater.from(context).inflate(AppResources.Layout.times_and_stages_list_item, null);
        }

        final TextView stageNameView = (TextView) view.findViewById(AppResources.Id.times_and_stages_stage_name);
        stageNameView.setText(stage.getLabel());

        ImageView image = (ImageView) view.findViewById(AppResources.Id.stage_list_item_image);

        ImageLoader.loadWithPlaceholder(image.getContext(), stage.listViewImageUrl, image, AppResources.Drawable2.icon_venue);

        // The tag is reset on every bind, so the click listener reads the id of the stage the row
        // currently shows.
        view.setTag(stage.getId());

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityClassResolver.stageActivityClass(v.getContext()));
                intent.putExtra("StageId", (Long) v.getTag());

                if (filterManager != null) {
                    intent.putExtra("event_type_filter_ids", filterManager.eventIds);
                    intent.putExtra("event_filter_type", filterManager.filterType.name());
                }

                context.startActivity(intent);
            }
        });

        return view;
    }

    private boolean hasStages() {
        return this.stages != null && this.stages.stages != null;
    }
}
