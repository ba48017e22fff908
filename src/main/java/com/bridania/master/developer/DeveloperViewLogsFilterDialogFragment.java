/*
 * Lets a developer narrow the log list shown by DeveloperViewLogsFragment by rule ID, rule name,
 * rule type or a time window. onCreate borrows that fragment's RuleLogAdapter through the target
 * fragment, so the dialog must be shown with a DeveloperViewLogsFragment as its target. On the
 * filter button, onClick reads whichever top-level radio button is checked and runs a query
 * through RecordedRuleQuery or DBFlow's Select. It then hands the resulting list to the shared
 * adapter and dismisses. For the time filter, startTimeMillis and endTimeMillis turn the hour,
 * minute and date fields into epoch milliseconds or a negative error code that onClick maps to a
 * toast.
 */
package com.bridania.master.developer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.AppResources;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.ApplicationUtils;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeveloperViewLogsFilterDialogFragment extends BaseDialogFragment {

    /**
     * Rule ID, name, time and type choose which filter runs; beacon, lisnr and geofence matter
     * only when the type filter is chosen, and onClick tests them in that order.
     */
    private RadioButton ruleIdRadioButton;
    private RadioButton ruleNameRadioButton;
    private RadioButton ruleTimeRadioButton;
    private RadioButton ruleTypeRadioButton;
    private RadioButton beaconTypeRadioButton;
    private RadioButton lisnrTypeRadioButton;
    private RadioButton geofenceTypeRadioButton;
    /**
     * Inputs read by onClick and the two time helpers; hour and minute are separate fields, and
     * each date field is expected as MM/dd/yyyy.
     */
    private EditText ruleIdEditText;
    private EditText ruleNameEditText;
    private EditText ruleStartHourEditText;
    private EditText ruleStartMinuteEditText;
    private EditText ruleStartDateEditText;
    private EditText ruleEndHourEditText;
    private EditText ruleEndMinuteEditText;
    private EditText ruleEndDateEditText;
    public String tag = DeveloperViewLogsFilterDialogFragment.class.getSimpleName();

    /**
     * The same adapter instance the list fragment displays, so setRules here changes the list
     * behind the dialog directly; null if the target had not built its adapter yet, and then the
     * filter button does nothing.
     */
    private RuleLogAdapter logsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails with a NullPointerException if no target fragment was set and with a
        // ClassCastException if it is another fragment type; DeveloperViewLogsFragment.onClick
        // sets itself as target before calling show.
        logsAdapter = ((DeveloperViewLogsFragment)getTargetFragment()).logsAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.developer_view_logs_filter_dialog_fragment, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog's content is set, which DialogFragment does
        // after onCreateDialog returns; dropping the title leaves the inflated layout as the whole
        // dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ruleIdRadioButton = (RadioButton) view.findViewById(AppResources.Id.rule_id_radio_button);
        ruleNameRadioButton = (RadioButton) view.findViewById(AppResources.Id.rule_name_radio_button);
        ruleTimeRadioButton = (RadioButton) view.findViewById(AppResources.Id.rule_time_radio_button);
        ruleTypeRadioButton = (RadioButton) view.findViewById(AppResources.Id.rule_type_radio_button);
        beaconTypeRadioButton = (RadioButton) view.findViewById(AppResources.Id.beacon_type_radio_button);
        lisnrTypeRadioButton = (RadioButton) view.findViewById(AppResources.Id.lisnr_type_radio_button);
        geofenceTypeRadioButton = (RadioButton) view.findViewById(AppResources.Id.geofence_type_radio_button);
        ruleIdEditText = (EditText) view.findViewById(AppResources.Id.rule_id_edit_text);
        ruleNameEditText = (EditText) view.findViewById(AppResources.Id.rule_name_edit_text);
        ruleStartHourEditText = (EditText) view.findViewById(AppResources.Id.rule_start_hour_edit_text);
        ruleStartMinuteEditText = (EditText) view.findViewById(AppResources.Id.rule_start_minute_edit_text);
        ruleStartDateEditText = (EditText) view.findViewById(AppResources.Id.rule_start_date_edit_text);
        ruleEndHourEditText = (EditText) view.findViewById(AppResources.Id.rule_end_hour_edit_text);
        ruleEndMinuteEditText = (EditText) view.findViewById(AppResources.Id.rule_end_minute_edit_text);
        ruleEndDateEditText = (EditText) view.findViewById(AppResources.Id.rule_end_date_edit_text);

        // Only the filter button, the four top-level radio buttons and the outer container get
        // this fragment as click listener; the three type sub-buttons are not wired here.
        setOnClickListenerForAllMatching(
                AppResources.Id.filter_logs_btn
        );

        setOnClickListenerForAllMatching(
                AppResources.Id.rule_id_radio_button
        );

        setOnClickListenerForAllMatching(
                AppResources.Id.rule_name_radio_button
        );

        setOnClickListenerForAllMatching(
                AppResources.Id.rule_time_radio_button
        );

        setOnClickListenerForAllMatching(
                AppResources.Id.rule_type_radio_button
        );

        setOnClickListenerForAllMatching(
                AppResources.Id.logs_filter_dialog_fragment_container
        );

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.Id.filter_logs_btn) {

            List<RecordedRuleObject> rules = new ArrayList<>();

            // Without the borrowed adapter there is nowhere to show results, so the whole filter
            // is skipped silently.
            if (logsAdapter != null) {
               if (ruleIdRadioButton.isChecked()){
                   if (ruleIdEditText.getText() != null){
                       // The whole field must parse as one int, so text such as "12,13" or a value
                       // beyond the int range gets the integers toast and the dialog stays open.
                       if (isInteger(ruleIdEditText.getText().toString())) {
                           rules = RecordedRuleQuery.queryByIds(ApplicationUtils.parseLongArray(ruleIdEditText.getText().toString()));
                           // Both outcomes push the list into the adapter, so an empty result
                           // clears the visible list; the only difference is the no-logs toast.
                           if (rules.size() > 0){
                               logsAdapter.setRules(rules);
                               dismiss();
                           } else {
                               logsAdapter.setRules(rules);
                               Toast.makeText(getActivity().getApplicationContext(), AppResources.StringIds.no_logs_found, Toast.LENGTH_SHORT).show();
                               dismiss();
                           }
                       } else {
                           Toast.makeText(getActivity().getApplicationContext(), AppResources.StringIds.use_integers_toast, Toast.LENGTH_SHORT).show();
                       }
                   }
               } else if (ruleNameRadioButton.isChecked()){
                    if (ruleNameEditText.getText() != null){
                        String name = ruleNameEditText.getText().toString();
                        // Exact match on the name column via eq, sorted with orderBy(..., false),
                        // i.e. descending id, the same order as the other filters.
                        rules = new Select().from(RecordedRuleObject.class)
                                .where(Operator.op(RecordedRuleObjectAdapter.nameProperty.getNameAlias()).eq(name))
                                .orderBy(RecordedRuleObjectAdapter.idProperty, false)
                                .queryList();
                        if (rules.size() > 0){
                            logsAdapter.setRules(rules);
                            dismiss();
                        } else {
                            logsAdapter.setRules(rules);
                            Toast.makeText(getActivity().getApplicationContext(), AppResources.StringIds.no_logs_found, Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    }
                } else if (ruleTypeRadioButton.isChecked()){
                   // If more than one sub-button is checked the first in the order beacon, lisnr,
                   // geofence wins; with none checked the dialog stays open and shows the no-item
                   // toast.
                   if (beaconTypeRadioButton.isChecked() || lisnrTypeRadioButton.isChecked() || geofenceTypeRadioButton.isChecked()){
                       if (beaconTypeRadioButton.isChecked()){
                           rules = RecordedRuleQuery.queryByType(RecordedRuleObject.Type.beacon);
                           if (rules.size() > 0){
                               logsAdapter.setRules(rules);
                               dismiss();
                           } else {
                               logsAdapter.setRules(rules);
                               Toast.makeText(getActivity().getApplicationContext(), AppResources.StringIds.no_logs_found, Toast.LENGTH_SHORT).show();
                               dismiss();
                           }
                       } else if (lisnrTypeRadioButton.isChecked()){
                           rules = RecordedRuleQuery.queryByType(RecordedRuleObject.Type.lisnr);
                           if (rules.size() > 0){
                               logsAdapter.setRules(rules);
                               dismiss();
                           } else {
                               logsAdapter.setRules(rules);
                               Toast.makeText(getActivity().getApplicationContext(), AppResources.StringIds.no_logs_found, Toast.LENGTH_SHORT).show();
                               dismiss();
                           }
                       } else {
                           rules = RecordedRuleQuery.queryByType(RecordedRuleObject.Type.geo);
                           if (rules.size() > 0){
                               logsAdapter.setRules(rules);
                               dismiss();
                           } else {
                               logsAdapter.setRules(rules);
                               Toast.makeText(getActivity().getApplicationContext(), AppResources.StringIds.no_logs_found, Toast.LENGTH_SHORT).show();
                               dismiss();
                           }
                       }
                   } else {
                       Toast.makeText(getActivity().getApplicationContext(), AppResources.StringIds.no_filter_item_checked, Toast.LENGTH_SHORT).show();
                   }
                } else if (ruleTimeRadioButton.isChecked()){
                   // Both helpers run before any check, so an error in either the start or the end
                   // fields stops the query.
                   long startMillis = startTimeMillis();
                   long endMillis = endTimeMillis();
                   // Negative values are error codes from startTimeMillis() / endTimeMillis()
                   if (startMillis != -1 && endMillis != -1){
                       if (startMillis != -2 && endMillis != -2) {
                           if (startMillis != -3 && endMillis != -3) {
                               if (startMillis != -4 && endMillis != -4) {
                                   if (startMillis != -5 && endMillis != -5) {
                                       if (startMillis != -6 && endMillis != -6) {
                                           if (startMillis != -7 && endMillis != -7) {

                                               // Integer division turns both bounds into whole
                                               // seconds before comparing with the timestamp
                                               // column, e.g. 1584173100000 becomes 1584173100.
                                               startMillis = startMillis / 1000;
                                               endMillis = endMillis / 1000;
                                               // Both bounds are inclusive; a start later than the
                                               // end just yields an empty list and the no-logs
                                               // path.
                                               Where where = new Select().from(RecordedRuleObject.class)
                                                       .where(Operator.op(RecordedRuleObjectAdapter.timestampProperty.getNameAlias()).greaterThanOrEq(startMillis));
                                               where.and(Operator.op(RecordedRuleObjectAdapter.timestampProperty.getNameAlias()).lessThanOrEq(endMillis));
                                               rules = (List<RecordedRuleObject>)
                                                       where.orderBy(RecordedRuleObjectAdapter.idProperty, false)
                                                               .queryList();
                                               if (rules.size() > 0){
                                                   logsAdapter.setRules(rules);
                                                   dismiss();
                                               } else {
                                                   logsAdapter.setRules(rules);
                                                   Toast.makeText(getActivity().getApplicationContext(), AppResources.StringIds.no_logs_found, Toast.LENGTH_SHORT).show();
                                                   dismiss();
                                               }
                                           } else {
                                               Toast.makeText(getActivity()
                                                       .getApplicationContext(), AppResources
                                                       .StringIds
                                                       .use_relevant_year_toast, Toast
                                                       .LENGTH_SHORT).show();
                                           }
                                       } else {
                                           Toast.makeText(getActivity()
                                                   .getApplicationContext(), AppResources
                                                   .StringIds
                                                   .use_31_days_toast, Toast
                                                   .LENGTH_SHORT).show();
                                       }
                                   } else {
                                       Toast.makeText(getActivity()
                                               .getApplicationContext(), AppResources
                                               .StringIds
                                               .use_12_months_toast, Toast
                                               .LENGTH_SHORT).show();
                                   }
                               } else {
                                   Toast.makeText(getActivity()
                                           .getApplicationContext(), AppResources
                                           .StringIds
                                           .use_date_format_toast, Toast
                                           .LENGTH_SHORT).show();
                               }
                           } else {
                               Toast.makeText(getActivity()
                                       .getApplicationContext(), AppResources
                                       .StringIds
                                       .use_60_minutes_toast, Toast
                                       .LENGTH_SHORT).show();
                           }
                       } else {
                           Toast.makeText(getActivity()
                                   .getApplicationContext(), AppResources
                                   .StringIds
                                   .use_24_hour_toast, Toast
                                   .LENGTH_SHORT).show();
                       }
                   } else {
                       // A -1 from either helper means an hour, minute or date part was not an
                       // integer.
                       Toast.makeText(getActivity().getApplicationContext(), AppResources.StringIds.use_integers_toast, Toast.LENGTH_SHORT).show();
                   }
               } else {
                   Toast.makeText(getActivity().getApplicationContext(), AppResources.StringIds.no_filter_item_checked, Toast.LENGTH_SHORT).show();
               }
            }
        } else if (id == AppResources.Id.rule_id_radio_button) {
            ruleNameRadioButton.setChecked(false);
            ruleTimeRadioButton.setChecked(false);
            ruleTypeRadioButton.setChecked(false);

        } else if (id == AppResources.Id.rule_name_radio_button) {
            ruleIdRadioButton.setChecked(false);
            ruleTimeRadioButton.setChecked(false);
            ruleTypeRadioButton.setChecked(false);

        } else if (id == AppResources.Id.rule_time_radio_button) {
            ruleNameRadioButton.setChecked(false);
            ruleIdRadioButton.setChecked(false);
            ruleTypeRadioButton.setChecked(false);

        } else if (id == AppResources.Id.rule_type_radio_button) {
            ruleNameRadioButton.setChecked(false);
            ruleIdRadioButton.setChecked(false);
            ruleTimeRadioButton.setChecked(false);

        } else if (id == AppResources.Id.logs_filter_dialog_fragment_container){
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        } else {
            super.onClick(view);
        }

    }

    /**
     * Returns the start of the window as epoch milliseconds in the default time zone, or a
     * negative error code. Empty hour and minute become 00, and an empty date becomes
     * TimeUtils.getServerDate() formatted as MM/dd/yyyy. E.g. hour "9", minute "5" and date
     * "03/14/2020" become "09-05-03/14/2020", parsed with HH-mm-MM/dd/yyyy.
     */
    private long startTimeMillis(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-MM/dd/yyyy", Locale.getDefault());
        String startHour = ruleStartHourEditText.getText().toString();
        String startMinute = ruleStartMinuteEditText.getText().toString();
        String startDate = ruleStartDateEditText.getText().toString();

        if (startHour.matches("")){
            startHour = "00";
        } else {
            if (isInteger(startHour)){
                // A one-digit integer can only be 0 to 9, so it is padded with no range check;
                // longer values must lie in 0..23, else -2.
                if(startHour.length() == 1){
                    startHour = "0" + startHour;
                } else {
                    if (!(Integer.valueOf(startHour) >= 0) || !(Integer.valueOf(startHour) <= 23)){
                        return -2;
                    }
                }
            } else {
                return -1;
            }
        }

        if (startMinute.matches("")){
            startMinute = "00";
        } else {
            if (isInteger(startMinute)){
                if(startMinute.length() == 1){
                    startMinute = "0" + startMinute;
                } else {
                    if (!(Integer.valueOf(startMinute) >= 0) || !(Integer.valueOf(startMinute) <= 59)){
                        return -3;
                    }
                }
            } else {
                return -1;
            }
        }

        if (startDate.matches("")){
            startDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(TimeUtils
                    .getServerDate());
        } else {
            // Only exactly ten characters pass. The slices 0-2, 3-5 and 6-10 must be integers,
            // while the characters at 2 and 5 are checked only by the final parse against the
            // pattern's slashes, which returns -4 on a mismatch.
            if (startDate.length() == 10){
                if (isInteger(startDate.substring(0, 2)) && isInteger(startDate.substring(3, 5))
                        && isInteger(startDate.substring(6, 10))){
                    String startMonth = startDate.substring(0, 2);
                    String startDay = startDate.substring(3, 5);
                    String startYear = startDate.substring(6, 10);
                    // Month 1..12 else -5, day 1..31 else -6, year 2016..2099 else -7. The day
                    // check ignores the month, and SimpleDateFormat is lenient by default, so
                    // 02/31/2020 parses as March 2, 2020.
                    if (!(Integer.valueOf(startMonth) > 0) || !(Integer.valueOf(startMonth) <= 12)){
                        return -5;
                    } else if (!(Integer.valueOf(startDay) > 0) || !(Integer.valueOf(startDay) <= 31)) {
                        return -6;
                    } else if (!(Integer.valueOf(startYear) >= 2016) || !(Integer.valueOf(startYear) <= 2099)) {
                        return -7;
                    }
                } else {
                    return -1;
                }
            } else {
                return -4;
            }
        }

        // Part order must match sdf's pattern HH-mm-MM/dd/yyyy.
        String startTime = startHour + "-" + startMinute + "-" + startDate;

        long millis;
        try {
            Date date = sdf.parse(startTime);
            millis = date.getTime();
        } catch(Exception e) {
            return (long)-4;
        }

        return millis;
    }

    /**
     * Mirrors startTimeMillis for the end of the window with other defaults. With both fields
     * empty the time is 23:59, an hour with no minute gives minute 00 of that hour, and a minute
     * with no hour uses hour 23. With all fields empty the end is today at 23:59:00, so rows
     * stamped later in that minute fall outside.
     */
    private long endTimeMillis(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-MM/dd/yyyy", Locale.getDefault());
        String endHour = ruleEndHourEditText.getText().toString();
        String endMinute = ruleEndMinuteEditText.getText().toString();
        String endDate = ruleEndDateEditText.getText().toString();
        // Kept apart from endHour because the minute default below still needs to know whether the
        // hour field was typed.
        String endHourValue;

        // An empty end hour becomes "23". If the minute is empty too the end is 23:59; with an
        // hour but no minute it is minute 00 of that hour.
        if (endHour.matches("")){
            endHourValue = "23";
        } else {
            if (isInteger(endHour)){
                if(endHour.length() == 1){
                    endHourValue = "0" + endHour;
                } else {
                    if (!(Integer.valueOf(endHour) >= 0) || !(Integer.valueOf(endHour) <= 23)){
                        return -2;
                    }
                    endHourValue = endHour;
                }
            } else {
                return -1;
            }
        }

        if (endMinute.matches("")){
            // Tests the raw endHour, not endHourValue, to tell an empty hour from a typed one.
            if (endHour.matches("")) {
                endMinute = "59";
            } else {
                endMinute = "00";
            }
        } else {
            if (isInteger(endMinute)){
                if(endMinute.length() == 1){
                    endMinute = "0" + endMinute;

                } else {
                    if (!(Integer.valueOf(endMinute) >= 0) || !(Integer.valueOf(endMinute) <= 59)){
                        return -3;
                    }
                }
            } else {
                return -1;
            }
        }

        if (endDate.matches("")){
            endDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(TimeUtils
                    .getServerDate());
        } else {
            if (endDate.length() == 10){
                if (isInteger(endDate.substring(0, 2)) && isInteger(endDate.substring(3, 5))
                        && isInteger(endDate.substring(6, 10))){
                    String endMonth = endDate.substring(0, 2);
                    String endDay = endDate.substring(3, 5);
                    String endYear = endDate.substring(6, 10);
                    if (!(Integer.valueOf(endMonth) > 0) || !(Integer.valueOf(endMonth) <= 12)){
                        return -5;
                    } else if (!(Integer.valueOf(endDay) > 0) || !(Integer.valueOf(endDay) <= 31)) {
                        return -6;
                    } else if (!(Integer.valueOf(endYear) >= 2016) || !(Integer.valueOf(endYear) <= 2099)) {
                        return -7;
                    }
                } else {
                    return -1;
                }
            } else {
                return -4;
            }
        }

        // E.g. all fields empty on March 14, 2020 gives "23-59-03/14/2020".
        String endTime = endHourValue + "-" + endMinute + "-" + endDate;

        long millis;
        try {
            Date date = sdf.parse(endTime);
            millis = date.getTime();
        } catch(Exception e) {
            return (long)-4;
        }

        return millis;
    }

    /**
     * True when Integer.parseInt accepts the text, including a leading sign as in "-3" or "+3";
     * false for null, empty text, non-digits and values outside the int range.
     */
    private static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException | NullPointerException nfe) {
            return false;
        }
    }
}
