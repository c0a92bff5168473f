/*
 * Hosts the food, water and medicine reminder lists as child fragments behind three tabs and a
 * shared add button. A tab tap records selectedType, swaps the tab icons and shows that tab's
 * child fragment, created on first use and reused after. The add button branches on selectedType:
 * medicine opens DialogHealthMedicineTime aimed at the medicine fragment with request code 124,
 * while food and water open a 24-hour time picker whose result is inserted into the database and
 * pushed straight into the matching child fragment's list.
 */
package com.ralrono.healthassist;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.bean.Alarm;
import com.ralrono.database.AlarmDbHelper;
import com.ralrono.utils.AppUtils2;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class HealthAssistTab extends Fragment implements View.OnClickListener {

    private TextView foodTab, waterTab, medicineTab;
    private FloatingActionButton addButton;
    private HealthAssistWater waterFragment = null;
    private HealthAssistFood foodFragment;
    private HealthAssistMedicine medicineFragment = null;
    /**
     * Starts as "food" and changes only on tab taps; the add button and the time picker callback
     * both branch on it.
     */
    private String selectedType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_health_assist_tab, container, false);

        selectedType = "food";

        foodTab = (TextView) v.findViewById(R.id.tab1);
        foodTab.setOnClickListener(this);
        // Food starts with the enabled icon to match the initial selectedType.
        AppUtils2.setLeftDrawable(getActivity(),foodTab,R.drawable.food_enabled,90);

        waterTab = (TextView) v.findViewById(R.id.tab2);
        waterTab.setOnClickListener(this);
        AppUtils2.setLeftDrawable(getActivity(),waterTab,R.drawable.water_disabled,90);

        medicineTab = (TextView) v.findViewById(R.id.tab3);
        medicineTab.setOnClickListener(this);
        AppUtils2.setLeftDrawable(getActivity(),medicineTab,R.drawable.medicine_disabled,90);

        addButton = (FloatingActionButton) v.findViewById(R.id.fab);
        addButton.setOnClickListener(this);

        Bundle bundle = getArguments();
        // The food list is shown only when arguments were supplied; with none the content frame
        // stays empty until a tab is tapped.
        if(bundle != null){
            String headerTitle = bundle.getString("HeaderTitle");
            if(getActivity() instanceof QuickView){
                ((QuickView)getActivity()).setHeaderTitle(headerTitle,false);
            }else if(getActivity() instanceof HomeActivity){
                ((HomeActivity)getActivity()).setHeaderTitle(false,headerTitle);
            }
            foodFragment = new HealthAssistFood();

            // Uses the child fragment manager, so the list is placed in the content_frame inside
            // this fragment's layout.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, foodFragment)
                    .addToBackStack((String) null)
                    .commit();
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab1:
                selectedType = "food";
                AppUtils2.setLeftDrawable(getActivity(),foodTab,R.drawable.food_enabled,90);
                AppUtils2.setLeftDrawable(getActivity(),waterTab,R.drawable.water_disabled,90);
                AppUtils2.setLeftDrawable(getActivity(),medicineTab,R.drawable.medicine_disabled,90);

                // Created once and kept, so switching back reuses the same instance whose fields
                // the add path reads.
                if (foodFragment == null) {
                    foodFragment = new HealthAssistFood();
                }
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, foodFragment)
                        .addToBackStack((String) null)
                        .commit();
                // Every tab leaves the add button visible.
                addButton.setVisibility(View.VISIBLE);
                break;

            case R.id.tab2:
                selectedType = "water";
                AppUtils2.setLeftDrawable(getActivity(),foodTab,R.drawable.food_disabled,90);
                AppUtils2.setLeftDrawable(getActivity(),waterTab,R.drawable.water_enabled,90);
                AppUtils2.setLeftDrawable(getActivity(),medicineTab,R.drawable.medicine_disabled,90);

                if (waterFragment == null) {
                    waterFragment = new HealthAssistWater();
                }
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, waterFragment)
                        .addToBackStack((String) null)
                        .commit();
                addButton.setVisibility(View.VISIBLE);

                break;

            case R.id.tab3:
                selectedType = "medicine";
                AppUtils2.setLeftDrawable(getActivity(),foodTab,R.drawable.food_disabled,90);
                AppUtils2.setLeftDrawable(getActivity(),waterTab,R.drawable.water_disabled,90);
                AppUtils2.setLeftDrawable(getActivity(),medicineTab,R.drawable.medicine_enabled,90);



                if (medicineFragment == null) {
                    medicineFragment = new HealthAssistMedicine();
                }
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, medicineFragment)
                        .addToBackStack((String) null)
                        .commit();
                addButton.setVisibility(View.VISIBLE);

                break;

            case R.id.fab:


                // The new alarm takes its type and title from the selected tab; any value other
                // than water or medicine falls through to food.
                final Alarm alarm = new Alarm();
                switch (selectedType) {

                    case "water":
                        alarm.type = "water";
                        alarm.title = "Water";
                        break;

                    case "medicine": {

                        alarm.type = "medicine";
                        alarm.title = "Medicine";

                        // Medicine times are chosen in a separate dialog whose result goes to
                        // medicineFragment.onActivityResult under code 124, which stores the
                        // alarm, so this branch returns without the picker.
                        DialogHealthMedicineTime fragQueue = new DialogHealthMedicineTime();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("alarm", alarm);

                        fragQueue.setArguments(bundle);
                        fragQueue.setTargetFragment(medicineFragment, 124);
                        fragQueue.show(getChildFragmentManager(), "medicine");

                        return;
                    }

                    default:
                        alarm.type = "food";
                        alarm.title = "Food";
                        break;
                }

                // Opens a 24-hour picker (last argument true) starting at the new alarm's
                // nextOccurrence hour and minute.
                TimePickerDialog picker =
                        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Only the time of day is replaced: a pick of 18:45 gives today's
                                // date at 18:45:00.
                                Calendar calendar = Calendar.getInstance();

                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                calendar.set(Calendar.SECOND, 0);

                                alarm.alarmTime = calendar;

                                // The insert and list update go to the child fragment for the
                                // selected tab; if that fragment was never created, nothing is
                                // stored.
                                switch (selectedType) {
                                    case "water":
                                        if (waterFragment != null) {
                                            AlarmDbHelper.initialize(waterFragment.activity);
                                            // The database id is narrowed to int and kept on the
                                            // alarm so the list entry matches its row.
                                            alarm.alarmId = (int) AlarmDbHelper.insertAlarm(alarm);
                                            AlarmDbHelper.release();

                                            waterFragment.sendAlarmBroadcast();

                                            // Written straight into the child's list field, then
                                            // sorted by formatAlarmTime(true) text ignoring case
                                            // so indexOf gives the scroll position.
                                            waterFragment.alarms.add(alarm);
                                            Collections.sort(waterFragment.alarms, new Comparator() {
                                                @Override
                                                public int compare(Object lhs, Object rhs) {
                                                    return compareAlarms((Alarm) lhs, (Alarm) rhs);
                                                }

                                                /**
                                                 * Compare formatted alarm times
                                                 */
                                                public int compareAlarms(Alarm alarm1, Alarm alarm2) {
                                                    return alarm1.formatAlarmTime(true)
                                                            .compareToIgnoreCase(alarm2.formatAlarmTime(true));
                                                }
                                            });
                                            // refreshList hands the list to the adapter and
                                            // broadcasts again after the sendAlarmBroadcast call
                                            // above.
                                            waterFragment.refreshList();

                                            waterFragment.recyclerView.scrollToPosition(waterFragment.alarms.indexOf(alarm));

                                            waterFragment.emptyView.setVisibility(View.GONE);
                                        }
                                        break;

                                    default:
                                        // Food, and any type other than water, is handled here.
                                        if (foodFragment != null) {
                                            AlarmDbHelper.initialize(foodFragment.activity);
                                            alarm.alarmId = (int) AlarmDbHelper.insertAlarm(alarm);
                                            AlarmDbHelper.release();

                                            foodFragment.sendAlarmBroadcast();

                                            foodFragment.alarms.add(alarm);
                                            Collections.sort(foodFragment.alarms, new Comparator() {
                                                @Override
                                                public int compare(Object lhs, Object rhs) {
                                                    return compareAlarms((Alarm) lhs, (Alarm) rhs);
                                                }

                                                /**
                                                 * Compare formatted alarm times
                                                 */
                                                public int compareAlarms(Alarm alarm1, Alarm alarm2) {
                                                    return alarm1.formatAlarmTime(true)
                                                            .compareToIgnoreCase(alarm2.formatAlarmTime(true));
                                                }
                                            });
                                            foodFragment.refreshList();

                                            foodFragment.recyclerView.scrollToPosition(foodFragment.alarms.indexOf(alarm));

                                            // The new row means the list is no longer empty, so
                                            // the "No Reminder" text is hidden.
                                            foodFragment.emptyMessage.setVisibility(View.GONE);
                                        }
                                        break;
                                }

                                ((RalronoApp) getActivity().getApplication()).trackEvent("HealthAssist", "button", "Food reminder", "add reminder"+"add reminder", 26L);

                            }
                        }, alarm.nextOccurrence().get(Calendar.HOUR_OF_DAY),
                                alarm.nextOccurrence().get(Calendar.MINUTE), true);

                // The dialog title is the type's title, "Water" or "Food".
                picker.setTitle(alarm.title);
                picker.show();

                break;

            default:
        }
    }
}
