/*
 * RecyclerView adapter that shows recorded rule firings one per row, with the rule id, name, type
 * and formatted time. The caller supplies the context used for inflation, the starting list and an
 * ItemCountListener. setRules swaps the list, refreshes every row and then reports the new count,
 * so the listener must be non-null by then. The list must be non-null whenever the view asks for
 * the count.
 */
package com.bridania.master.developer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class RuleLogAdapter extends RecyclerView.Adapter {

    public interface ItemCountListener {
        void onItemCountChanged(int itemCount);
    }

    private ItemCountListener listener;
    private List<RecordedRuleObject> rules;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	View view = LayoutInflater.from(context).inflate(AppResources.Layout.developer_view_log_list_item, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogViewHolder holder_ = (LogViewHolder) holder;
        RecordedRuleObject rule = rules.get(position);

        // Concatenating with an empty string turns the long id into text.
        holder_.ruleIdView.setText("" + rule.ruleId);
        holder_.ruleNameView.setText(rule.name);
        // Shows the enum constant name, such as geo rather than Geofence, and requires type to be
        // non-null.
        holder_.ruleTypeView.setText(rule.type.toString());

        // timestamp is multiplied by 1000, so it is read as seconds: 60 becomes 60000 ms. It is
        // shown with a short date and a medium time in the default locale.
        String time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault())
                .format(new Date(rule.timestamp * 1000));
        holder_.ruleTimeView.setText(time);
    }

    @Override
    public final int getItemCount() {
        return rules.size();
    }

    public final void setRules(List<RecordedRuleObject> rules) {
        this.rules = rules;
        notifyDataSetChanged();
        // The count passed on is the size of the new list, for example 0 for an empty one.
        listener.onItemCountChanged(getItemCount());
    }

    public RuleLogAdapter(Context context, List<RecordedRuleObject> list, ItemCountListener listener) {
        this.rules = list;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Holds the four text views, found once for each inflated row, so that binding does not look
     * them up again.
     */
    public static final class LogViewHolder extends RecyclerView.ViewHolder {

        public TextView ruleIdView;
        public TextView ruleNameView;
        public TextView ruleTypeView;
        public TextView ruleTimeView;

        public LogViewHolder(View itemView) {
            super(itemView);
            ruleIdView = (TextView) itemView.findViewById(AppResources.Id.developer_view_logs_ruleId_value);
            ruleNameView = (TextView) itemView.findViewById(AppResources.Id.developer_view_logs_ruleName_value);
            ruleTypeView = (TextView) itemView.findViewById(AppResources.Id.developer_view_logs_ruleType_value);
            ruleTimeView = (TextView) itemView.findViewById(AppResources.Id.developer_view_logs_ruleTime_value);
        }
    }
}
