/*
 * Binds a list of alarms to RecyclerView rows in three layouts, food, water and medicine, picked
 * from each alarm's type string. It also turns taps and check changes on those rows into edits of
 * the shared Alarm objects. Every clickable view carries its Alarm as its tag, so the single
 * onClick and onCheckedChanged handlers read the tag to find the alarm to change. An edit changes
 * the Alarm in place, writes it through AlarmDbHelper in saveAlarm, may broadcast to
 * AlarmServiceBroadcastReciever, and then calls notifyDataSetChanged so bindItem redraws every
 * row. At most one row is expanded, the one whose alarmId equals selectedAlarmId. The
 * bindingInProgress flag stops the check listeners from saving while bindItem itself sets checked
 * states.
 */
package com.ralrono.healthassist.alarms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralrono.R;
import com.ralrono.bean.Alarm;
import com.ralrono.database.AlarmDbHelper;
import com.ralrono.healthassist.DialogHealthMedicineTime;
import com.ralrono.healthassist.DialogHealthWaterRemind;
import com.ralrono.utils.AlarmServiceBroadcastReciever;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * One instance is the click and checked-change listener for every row it binds, so the row's Alarm
 * is read from the view tag rather than from an adapter position.
 */
public class AlarmAdapter extends RecyclerView.Adapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The same list object the caller passed in; the time picker sorts it in place and the delete
     * confirmation removes from it, so the caller sees both changes.
     */
    public ArrayList<Alarm> alarms;
    private final String logTag = getClass().getName();
    // suppresses listener callbacks while views are being bound
    private boolean bindingInProgress;
    /**
     * Parallel arrays filled once in the constructor: ringtoneTitles[i] is the label shown in the
     * picker and ringtoneUris[i] is the string stored in Alarm.ringtone when entry i is chosen.
     * Both stay null if the constructor had no activity or no cursor.
     */
    private String[] ringtoneTitles = null;
    private String[] ringtoneUris;
    /**
     * Used as the Context for ringtone lookups, colors, strings, dialogs, database access and
     * broadcasts.
     */
    private Activity activity;
    /**
     * alarmId of the single expanded row, where 0 means no row is expanded. Taps on show-full, the
     * name, the day summary or the time set it; show-less resets it.
     */
    private int selectedAlarmId = 0;
    /**
     * View type codes returned by getItemViewType and turned back into layouts by
     * inflateViewHolder; any code other than water or medicine gets the food layout.
     */
    private final int viewTypeFood = 1;
    private final int viewTypeWater = 2;
    private final int viewTypeMedicine = 3;
    /**
     * Target fragment for the medicine and reminder dialogs; its parent fragment's child
     * FragmentManager is the one that shows them.
     */
    private Fragment fragment;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns AlarmViewHolder instances.
        bindItem((AlarmViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AlarmAdapter(Activity activity, ArrayList<Alarm> alarms, Fragment fragment) {
        this.activity = activity;
        this.alarms = alarms;
        this.fragment = fragment;

        // ringtoneTitles is still null at this point, because nothing before this line sets it, so
        // the list is built whenever an activity is given.
        if (ringtoneTitles == null && this.activity != null) {

            RingtoneManager manager = new RingtoneManager(this.activity);

            // setType must come before getCursor so the cursor lists only alarm sounds; the rows
            // are then read by cursor position.
            manager.setType(RingtoneManager.TYPE_ALARM);
            Cursor tmpCursor;
            tmpCursor = manager.getCursor();
            if (tmpCursor != null) {
                ArrayList<String> tmpRingtoneTitles = new ArrayList<>();

                ArrayList<String> tmpRingtoneUris = new ArrayList<>();

                // The first two entries are fixed. Index 0 is Silent with an empty URI string, and
                // index 1 is Default with the system default notification sound URI. Device alarm
                // sounds follow from index 2.
                tmpRingtoneTitles.add("Silent");
                tmpRingtoneTitles.add("Default");

                tmpRingtoneUris.add("");
                tmpRingtoneUris.add(String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));

                if (tmpCursor.moveToFirst()) {
                    do {
                        // getRingtone and getRingtoneUri both take the cursor position, so the
                        // title and URI come from the same row.
                        int i = tmpCursor.getPosition();
                        Ringtone tmpRingtone = manager.getRingtone(i);

                        // A title and its URI are added together or not at all, which keeps the
                        // two lists index-aligned. For example, if cursor row 3 yields no
                        // Ringtone, rows 0 to 2 fill indexes 2 to 4 and row 4 takes index 5 in
                        // both lists.
                        if (tmpRingtone != null) {
                            tmpRingtoneTitles.add(tmpRingtone.getTitle(this.activity));
                            tmpRingtoneUris.add(String.valueOf(manager.getRingtoneUri(i)));
                        }
                    } while (tmpCursor.moveToNext());
                }
                // showRingtonePicker uses the position chosen from ringtoneTitles to index
                // ringtoneUris, so these two arrays must stay the same length and order.
                ringtoneTitles = tmpRingtoneTitles.toArray(new String[tmpRingtoneTitles.size()]);
                ringtoneUris = tmpRingtoneUris.toArray(new String[tmpRingtoneUris.size()]);
            }
        }
    }

    /**
     * Picks the row layout for the view type. The AlarmViewHolder constructor looks up the shared
     * views in whichever layout is inflated, and bindItem calls methods on all of them.
     */
    public AlarmViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes;
        switch (viewType) {
            case viewTypeWater: //water
                layoutRes = R.layout.row_alarm_water;
                break;
            case viewTypeMedicine: //medicine
                layoutRes = R.layout.row_alarm_medicine;
                break;
            default: //food
                layoutRes = R.layout.row_alarm_food;
                break;
        }

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new AlarmViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {

        int type;
        // Java string switches are case-sensitive, so anything other than exactly "water" or
        // "medicine" falls back to the food type.
        switch (alarms.get(position).type) {
            case "water":
                type = viewTypeWater;
                break;
            case "medicine":
                type = viewTypeMedicine;
                break;

            default:
                type = viewTypeFood;
                break;
        }
        return type;
    }

    /**
     * Fills one row from alarms.get(position) and sets the tags and listeners again, because a
     * recycled holder may still hold the previous alarm. After each notifyDataSetChanged this runs
     * again for every visible row.
     */
    public void bindItem(final AlarmViewHolder item, final int position) {
        // Set before any setChecked below. Recycled views keep their old listeners and old tags,
        // and the tags are replaced only after setChecked, so without the flag onCheckedChanged
        // would save the new row's state onto the alarm last bound to that view.
        bindingInProgress = true;
        final Alarm alarm = alarms.get(position);


        //these fields are common to all type

        //set alarm time
        item.timeText.setText(alarm.formatDisplay(true));
        // onClick and onCheckedChanged read this tag back to find the alarm, so each listened view
        // must be tagged with the alarm it shows.
        item.timeText.setTag(alarm);
        item.timeText.setOnClickListener(this);

        item.titleEdit.setTag(alarm);
        item.titleEdit.setOnClickListener(this);
        // Both the edit field and the collapsed name show the title in upper case; the stored
        // title keeps its own case.
        item.titleEdit.setText(alarm.title.toUpperCase());

        item.nameText.setTag(alarm);
        item.nameText.setOnClickListener(this);
        item.nameText.setText(alarm.title.toUpperCase());

        // An empty ringtone string is shown as Silent. A non-empty URI that no longer resolves to
        // a Ringtone is shown with the default label instead of a title.
        if (!alarm.ringtone.equalsIgnoreCase("")) {
            Uri ringtoneUri = Uri.parse(alarm.ringtone);
            Ringtone tmpRingtone = RingtoneManager.getRingtone(this.activity, ringtoneUri);
            if (tmpRingtone != null) {
                item.ringtoneText.setText(tmpRingtone.getTitle(this.activity));
            } else {
                item.ringtoneText.setText(activity.getString(R.string.defaulttext));
            }
        } else {
            item.ringtoneText.setText(activity.getString(R.string.silent));
        }
        item.ringtoneText.setTag(alarm);
        item.ringtoneText.setOnClickListener(this);

        item.daysText.setText(alarm.describeSchedule());
        item.daysText.setTag(alarm);
        item.daysText.setOnClickListener(this);

        item.showLessButton.setTag(alarm);
        item.showLessButton.setOnClickListener(this);
        item.deleteText.setTag(alarm);
        item.deleteText.setOnClickListener(this);

        item.vibrateCheckBox.setChecked(alarm.vibrate);
        item.vibrateCheckBox.setTag(alarm);
        item.vibrateCheckBox.setOnCheckedChangeListener(this);

        item.showFullButton.setTag(alarm);
        item.showFullButton.setOnClickListener(this);

        //clear day states left over from a recycled row
        item.dayCheckBox1.setChecked(false);
        item.dayCheckBox2.setChecked(false);
        item.dayCheckBox3.setChecked(false);
        item.dayCheckBox4.setChecked(false);
        item.dayCheckBox5.setChecked(false);
        item.dayCheckBox6.setChecked(false);
        item.dayCheckBox7.setChecked(false);

        // Each Day's ordinal picks one box, ordinal 0 to dayCheckBox1 up to ordinal 6 to
        // dayCheckBox7. For example, days with ordinals 1 and 4 check boxes 2 and 5 and leave the
        // other five as cleared above.
        for (Alarm.Day alarmDay : alarm.days) {
            switch (alarmDay.ordinal()) {
                case 0:
                    item.dayCheckBox1.setChecked(true);
                    break;
                case 1:
                    item.dayCheckBox2.setChecked(true);
                    break;
                case 2:
                    item.dayCheckBox3.setChecked(true);
                    break;
                case 3:
                    item.dayCheckBox4.setChecked(true);
                    break;
                case 4:
                    item.dayCheckBox5.setChecked(true);
                    break;
                case 5:
                    item.dayCheckBox6.setChecked(true);
                    break;
                case 6:
                    item.dayCheckBox7.setChecked(true);
                    break;
            }
        }

        // Repeat is derived, not stored: it shows checked exactly when the alarm has at least one
        // day, and the day row is hidden when it has none.
        if (alarm.days.length > 0) {
            //set repeat check box in full view
            item.repeatCheckBox.setChecked(true);
            //set day buttons layout in full view to visible
            item.dayLayout.setVisibility(View.VISIBLE);
        } else {
            item.repeatCheckBox.setChecked(false);
            //set day buttons layout in full view to gone
            item.dayLayout.setVisibility(View.GONE);
        }

        item.repeatCheckBox.setTag(alarm);
        item.repeatCheckBox.setOnCheckedChangeListener(this);

        item.dayCheckBox1.setTag(alarm);
        item.dayCheckBox1.setOnCheckedChangeListener(this);

        item.dayCheckBox2.setTag(alarm);
        item.dayCheckBox2.setOnCheckedChangeListener(this);

        item.dayCheckBox3.setTag(alarm);
        item.dayCheckBox3.setOnCheckedChangeListener(this);

        item.dayCheckBox4.setTag(alarm);
        item.dayCheckBox4.setOnCheckedChangeListener(this);

        item.dayCheckBox5.setTag(alarm);
        item.dayCheckBox5.setOnCheckedChangeListener(this);

        item.dayCheckBox6.setTag(alarm);
        item.dayCheckBox6.setOnCheckedChangeListener(this);

        item.dayCheckBox7.setTag(alarm);
        item.dayCheckBox7.setOnCheckedChangeListener(this);

        item.alarmSwitch.setChecked(alarm.active);
        item.alarmSwitch.setTag(alarm);
        item.alarmSwitch.setOnCheckedChangeListener(this);

        //set view expanded
        if (selectedAlarmId == alarm.alarmId) {
            // Only the expanded row shows the repeat box and the full layout; every other row
            // shows just the summary layout.
            item.repeatCheckBox.setVisibility(View.VISIBLE);
            item.fullLayout.setVisibility(View.VISIBLE);
            item.lessLayout.setVisibility(View.GONE);
        } else {
            item.repeatCheckBox.setVisibility(View.GONE);
            item.fullLayout.setVisibility(View.GONE);
            item.lessLayout.setVisibility(View.VISIBLE);
        }


        //define colors according switch state
        int first_color;
        int second_color;
        // Active alarms use the normal pair of colors. Inactive ones use the two disabled colors
        // on every text view below, so the whole row looks switched off.
        if (alarm.active) {
            first_color = ContextCompat.getColor(activity, R.color.greyish_brown);

            second_color = ContextCompat.getColor(activity, R.color.notify_price);
        } else {
            first_color = ContextCompat.getColor(activity, R.color.reminder_disable_color);

            second_color = ContextCompat.getColor(activity, R.color.reminder_disable_color2);
        }
        //apply colors
        item.timeText.setTextColor(first_color);
        item.nameText.setTextColor(second_color);
        item.daysText.setTextColor(second_color);
        item.titleEdit.setTextColor(first_color);
        item.ringtoneText.setTextColor(first_color);
        item.dayCheckBox1.setTextColor(first_color);
        item.dayCheckBox2.setTextColor(first_color);
        item.dayCheckBox3.setTextColor(first_color);
        item.dayCheckBox4.setTextColor(first_color);
        item.dayCheckBox5.setTextColor(first_color);
        item.dayCheckBox6.setTextColor(first_color);
        item.dayCheckBox7.setTextColor(first_color);
        item.repeatCheckBox.setTextColor(first_color);
        item.vibrateCheckBox.setTextColor(first_color);

        // The reminder views exist only in the water layout, so they are looked up on each bind
        // rather than in the holder constructor. They are then stored in the holder fields.
        if (item.getItemViewType() == viewTypeWater) {

            // If any step here throws, for example because a view is missing, the exception is
            // only logged and the rest of the water binding is skipped; the shared fields above
            // stay bound.
            try {
                item.remindIcon = (ImageView) item.itemView.findViewById(R.id.iv_remind_interval);
                item.remindIcon.setTag(alarm);

                item.remindCheckBox = (CheckBox) item.itemView.findViewById(R.id.cb_remind);
                item.remindCheckBox.setTag(alarm);
                item.remindCheckBox.setTextColor(first_color);

                //set remindCheckbox according to the reminder interval
                switch (alarm.intervalHours) {
                    // Only intervals of 1, 2 or 3 hours show as set, each with its own label and
                    // icon. Zero or any other value shows the unchecked remind-me state and hides
                    // the icon.
                    case 1:
                        item.remindCheckBox.setChecked(true);
                        item.remindCheckBox.setText(activity.getText(R.string.lbl_remind_every_hr));
                        item.remindIcon.setImageResource(R.drawable.water_remind_1hr);
                        item.remindIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        item.remindCheckBox.setChecked(true);
                        item.remindCheckBox.setText(activity.getText(R.string.lbl_remind_every_2_hrs));
                        item.remindIcon.setImageResource(R.drawable.water_remind_2hr);
                        item.remindIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        item.remindCheckBox.setChecked(true);
                        item.remindCheckBox.setText(activity.getText(R.string.lbl_remind_every_3_hrs));
                        item.remindIcon.setImageResource(R.drawable.water_remind_3hr);
                        item.remindIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        item.remindCheckBox.setChecked(false);
                        item.remindCheckBox.setText(activity.getText(R.string.lbl_remind_me));
                        item.remindIcon.setImageDrawable(null);
                        item.remindIcon.setVisibility(View.GONE);
                        break;
                }
                // Attached only on water rows, where onCheckedChanged handles it under cb_remind.
                item.remindCheckBox.setOnCheckedChangeListener(this);
            } catch (Exception e) {
                Logger.log(logTag, "onBindViewHolder: ");
            }
        } else if (item.getItemViewType() == viewTypeMedicine) {

            // Uses the same log-and-skip fallback as the water branch if a medicine view is
            // missing.
            try {

                //these fields are common to medicine layouts
                item.breakfastMedView = (TextView) item.itemView.findViewById(R.id.tv_bf_med);
                item.lunchMedView = (TextView) item.itemView.findViewById(R.id.tv_lunch_med);
                item.dinnerMedView = (TextView) item.itemView.findViewById(R.id.tv_dinner_med);

                //Set layout color
                item.breakfastMedView.setTextColor(first_color);
                item.lunchMedView.setTextColor(first_color);
                item.dinnerMedView.setTextColor(first_color);

                //set on click listener
                item.breakfastMedView.setTag(alarm);
                item.lunchMedView.setTag(alarm);
                item.dinnerMedView.setTag(alarm);
                item.breakfastMedView.setOnClickListener(this);
                item.lunchMedView.setOnClickListener(this);
                item.dinnerMedView.setOnClickListener(this);

                // Slot times are filled in only for the expanded alarm; other rows get empty text
                // and keep just the slot icons.
                if (selectedAlarmId == alarm.alarmId) {
                    item.breakfastMedView.setText(alarm.formatMorningTime(true));
                    item.lunchMedView.setText(alarm.formatAfternoonTime(true));
                    item.dinnerMedView.setText(alarm.formatEveningTime(true));
                } else {
                    item.breakfastMedView.setText("");
                    item.lunchMedView.setText("");
                    item.dinnerMedView.setText("");
                }

                //add selected and unselected icons
                if (alarm.active && alarm.morningEnabled)
                    item.breakfastMedView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selected_morning, 0, 0);
                else
                    item.breakfastMedView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unselected_morning, 0, 0);

                // A slot shows its selected icon only when the alarm is active and that slot is
                // enabled. An inactive alarm shows all three slots unselected, whatever its slot
                // flags.
                if (alarm.active && alarm.afternoonEnabled)
                    item.lunchMedView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selected_afternoon, 0, 0);
                else
                    item.lunchMedView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unselected_afternoon, 0, 0);

                if (alarm.active && alarm.eveningEnabled)
                    item.dinnerMedView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selected_night, 0, 0);
                else
                    item.dinnerMedView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unselected_night, 0, 0);

            } catch (Exception e) {
                Logger.log(logTag, "onBindViewHolder: ");
            }


        }

        // Cleared at the end so that later checked changes, made by the user, reach
        // onCheckedChanged.
        bindingInProgress = false;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; setAlarms can store null here.
        return alarms != null ? alarms.size() : 0;
    }

    @Override
    public void onClick(View view) {
        // Every view registered with this listener carries an Alarm tag, so the cast holds for
        // every id handled below.
        final Alarm alarm = (Alarm) view.getTag();
        switch (view.getId()) {
            // Tapping show-full, the name or the day summary expands this row and collapses any
            // other. A full redraw is used because the row that was expanded before must collapse
            // too.
            case R.id.show_full:
            case R.id.tv_Name:
            case R.id.tv_days:
                selectedAlarmId = alarm.alarmId;
                notifyDataSetChanged();
                break;
            case R.id.show_less:
                // 0 matches no row, so every row collapses.
                selectedAlarmId = 0;
                notifyDataSetChanged();
                break;
            case R.id.tv_delete:
                deleteAlarm(alarm);
                break;
            // Tapping the time also marks this row as expanded, but nothing is redrawn until the
            // picker returns a time.
            case R.id.tv_time:
                selectedAlarmId = alarm.alarmId;
                TimePickerDialog dialog = new TimePickerDialog(this.activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                        // The new time keeps today's date from Calendar.getInstance; only the hour
                        // and minute are replaced, and seconds are set to 0.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minuteOfHour);
                        c.set(Calendar.SECOND, 0);
                        alarm.alarmTime = c;
                        // Picking a time also switches the alarm on, and the save broadcasts the
                        // change.
                        alarm.active = true;
                        saveAlarm(alarm, true);
                        // Re-sorts the shared list in place by the text of formatAlarmTime(true),
                        // ignoring case. The order therefore follows that string's ordering, not a
                        // comparison of Calendar values.
                        Collections.sort(alarms, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareAlarms((Alarm) lhs, (Alarm) rhs);
                            }

                            public int compareAlarms(Alarm lhs, Alarm rhs) {

                                return lhs.formatAlarmTime(true).compareToIgnoreCase(rhs.formatAlarmTime(true));
                            }
                        });
                        notifyDataSetChanged();
                    }
                }, alarm.nextOccurrence().get(Calendar.HOUR_OF_DAY), alarm.nextOccurrence().get(Calendar.MINUTE), true);
                dialog.setTitle(alarm.title);
                dialog.show();
                break;
            case R.id.tv_title:
                showTitleEditDialog(alarm);
                break;
            case R.id.tv_ringtone:
                showRingtonePicker(alarm);
                break;
            // Each meal slot opens the medicine dialog with the alarm and a time_slot name.
            // Request code 125 and the target fragment carry its result back. If the fragment has
            // no parent fragment, getParentFragment returns null, and the resulting exception is
            // only logged.
            case R.id.tv_bf_med:
                try{
                    DialogHealthMedicineTime dBf = new DialogHealthMedicineTime();
                    Bundle medBundle = new Bundle();
                    medBundle.putParcelable("alarm", alarm);
                    medBundle.putString("time_slot", "breakfast");
                    dBf.setArguments(medBundle);
                    dBf.setTargetFragment(fragment, 125);
                    dBf.show(fragment.getParentFragment().getChildFragmentManager(), "medicine");
                } catch (Exception e){
                    Logger.log(logTag, "onClick: " + e.getMessage());
                }


                break;
            // Same flow as breakfast, with time_slot "lunch".
            case R.id.tv_lunch_med:
                try{
                    DialogHealthMedicineTime dLunch = new DialogHealthMedicineTime();
                    Bundle medBundle = new Bundle();
                    medBundle.putParcelable("alarm", alarm);
                    medBundle.putString("time_slot", "lunch");
                    dLunch.setArguments(medBundle);
                    dLunch.setTargetFragment(fragment, 125);
                    dLunch.show(fragment.getParentFragment().getChildFragmentManager(), "medicine");
                } catch (Exception e){
                    Logger.log(logTag, "onClick: " + e.getMessage());
                }

                break;
            // Same flow as breakfast, with time_slot "dinner".
            case R.id.tv_dinner_med:
                try{
                    DialogHealthMedicineTime dDinner = new DialogHealthMedicineTime();
                    Bundle medBundle = new Bundle();
                    medBundle.putParcelable("alarm", alarm);
                    medBundle.putString("time_slot", "dinner");
                    dDinner.setArguments(medBundle);
                    dDinner.setTargetFragment(fragment, 125);
                    dDinner.show(fragment.getParentFragment().getChildFragmentManager(), "medicine");
                } catch (Exception e){
                    Logger.log(logTag, "onClick: " + e.getMessage());
                }

                break;
        }
    }

    /**
     * Maps index 0 to 6 to Alarm.Day by ordinal, the same mapping bindItem uses for dayCheckBox1
     * to 7. It adds or removes that day and returns the same alarm, so calls can be nested as in
     * the repeat case.
     */
    private Alarm updateDay(Alarm alarm, int index, boolean checked) {
        Alarm.Day day = Alarm.Day.values()[index];
        if (checked)
            alarm.addDay(day);
        else
            alarm.removeDay(day);

        return alarm;
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

        // Skips the callbacks caused by setChecked inside bindItem.
        if (bindingInProgress)
            return;

        Alarm alarm = (Alarm) compoundButton.getTag();
        switch (compoundButton.getId()) {
            case R.id.alarm_switch:
                // Turning the alarm on or off is saved with a broadcast; the vibrate change below
                // is saved without one.
                alarm.active = checked;
                saveAlarm(alarm, true);
                notifyDataSetChanged();
                break;
            case R.id.cb_vibrate:
                alarm.vibrate = checked;
                saveAlarm(alarm, false);
                notifyDataSetChanged();
                break;
            case R.id.cb_remind:

                // Checking remind saves nothing here; the reminder dialog gets the alarm and
                // answers its target fragment with request code 123. Until something changes
                // intervalHours, the next redraw resets the box from the stored interval.
                if (checked) {
                    DialogHealthWaterRemind dRemind = new DialogHealthWaterRemind();
                    dRemind.setTargetFragment(fragment, 123);

                    Bundle remindBundle = new Bundle();
                    remindBundle.putParcelable("alarm", alarm);

                    dRemind.setArguments(remindBundle);
                    dRemind.show(fragment.getParentFragment().getChildFragmentManager(), "remind");
                } else {
                    // Unchecking turns the interval reminder off. An interval of 0 makes bindItem
                    // show the unchecked remind-me state and hide the icon.
                    compoundButton.setText(activity.getText(R.string.lbl_remind_me));
                    alarm.hasEndTime = false;
                    alarm.intervalHours = 0;
                    saveAlarm(alarm, true);
                    notifyDataSetChanged();
                }
                break;
            // Day boxes 1 to 7 pass indexes 0 to 6 to updateDay; for example, checking cb_day3
            // adds the Day with ordinal 2 and broadcasts the change.
            case R.id.cb_day1:
                saveAlarm(updateDay(alarm, 0, checked), true);
                notifyDataSetChanged();
                break;
            case R.id.cb_day2:
                saveAlarm(updateDay(alarm, 1, checked), true);
                notifyDataSetChanged();
                break;
            case R.id.cb_day3:
                saveAlarm(updateDay(alarm, 2, checked), true);
                notifyDataSetChanged();
                break;
            case R.id.cb_day4:
                saveAlarm(updateDay(alarm, 3, checked), true);
                notifyDataSetChanged();
                break;
            case R.id.cb_day5:
                saveAlarm(updateDay(alarm, 4, checked), true);
                notifyDataSetChanged();
                break;
            case R.id.cb_day6:
                saveAlarm(updateDay(alarm, 5, checked), true);
                notifyDataSetChanged();
                break;
            case R.id.cb_day7:
                saveAlarm(updateDay(alarm, 6, checked), true);
                notifyDataSetChanged();
                break;
            case R.id.cb_repeat:
                // Repeat sets all seven days to the same state through nested updateDay calls,
                // starting with index 0 innermost. Unchecking removes every day, so the next bind
                // unchecks repeat and hides the day row. Checking adds each of the seven days.
                saveAlarm(updateDay(updateDay(updateDay(updateDay(updateDay(updateDay(updateDay(alarm, 0, checked), 1, checked), 2, checked), 3, checked), 4, checked), 5, checked), 6, checked), true);
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Shows a custom dialog filled with the current title. Yes saves only text that
     * AppUtils2.isValidText accepts and otherwise leaves the dialog open. Title edits are saved
     * without a broadcast.
     */
    public void showTitleEditDialog(final Alarm alarm) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_health_label_edit);
        final EditText editText = (EditText) dialog.findViewById(R.id.edit_text);

        TextView cancelBut = (TextView) dialog.findViewById(R.id.no_btn);
        TextView yesBut = (TextView) dialog.findViewById(R.id.yes_btn);

        editText.setText(alarm.title);

        yesBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils2.isValidText(editText.getText().toString())) {
                    alarm.title = editText.getText().toString();
                    saveAlarm(alarm, false);
                    notifyDataSetChanged();
                    AppUtils2.hideKeyboard(activity, editText);
                    dialog.dismiss();
                }
            }
        });

        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils2.hideKeyboard(activity, editText);
                dialog.dismiss();
            }
        });
        dialog.show();

        // Focus is requested after show so the keyboard opens on the field.
        editText.requestFocus();
        AppUtils2.showKeyboard(activity, editText);

    }

    /**
     * Each save opens the helper, writes this alarm and releases it again, in that order. tell
     * controls the broadcast: time, active state, day and reminder changes pass true, while title,
     * vibrate and ringtone changes pass false.
     */
    private void saveAlarm(Alarm alarm, boolean tell) {
        AlarmDbHelper.initialize(this.activity);
        AlarmDbHelper.updateAlarm(alarm);
        AlarmDbHelper.release();
        if (tell) {
            broadcastAlarmUpdate();
        }
    }

    /**
     * Asks for confirmation first, and nothing changes on No. On Yes the alarm is deleted from the
     * database, the change is broadcast, and the same object is removed from the adapter list
     * before the redraw.
     */
    private void deleteAlarm(final Alarm alarm) {
        DialogInterface.OnClickListener onAccept = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlarmDbHelper.initialize(activity);
                AlarmDbHelper.deleteAlarm(alarm);
                AlarmDbHelper.release();
                broadcastAlarmUpdate();
                // indexOf finds the alarm with equals, and the removal shrinks the list shared
                // with the caller.
                alarms.remove(alarms.indexOf(alarm));
                notifyDataSetChanged();
            }
        };
        DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        AppUtils2.showCustomDialog(activity, null, "Are you sure you want to delete this alarm?", onAccept, onCancel,
                activity.getString(R.string.button_yes), activity.getString(R.string.button_no));
    }

    /**
     * Lists ringtoneTitles in a dialog, and the chosen position indexes ringtoneUris, so both
     * arrays must come from the constructor's aligned lists. For example, choosing the second
     * entry stores the default notification sound URI.
     */
    private void showRingtonePicker(final Alarm alarm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Ringtone");
        // Copied into a CharSequence array, the element type AlertDialog.Builder.setItems takes.
        CharSequence[] items = new CharSequence[ringtoneTitles.length];
        System.arraycopy(ringtoneTitles, 0, items, 0, items.length);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                alarm.ringtone = ringtoneUris[item];

                // A ringtone change is saved without a broadcast. Saved before the preview, which
                // is skipped when no ringtone resolves for the choice (Silent, or none available).
                saveAlarm(alarm, false);
                notifyDataSetChanged();

                if (alarm.ringtone != null) {
                    try {
                        Uri uri = Uri.parse(alarm.ringtone);
                        final Ringtone ringtone = RingtoneManager.getRingtone(activity, uri);
                        // When no ringtone resolves, there is nothing to preview.
                        if (ringtone == null) {
                            return;
                        }
                        // On Lollipop and later the preview plays with alarm usage attributes and
                        // enforced audibility; older versions set a stream type instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            final AudioAttributes aa = new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .build();
                            ringtone.setAudioAttributes(aa);
                        } else {
                            ringtone.setStreamType(RingtoneManager.TYPE_ALARM);

                        }
                        // The one-shot timer below uses the same 1500 ms for total time and
                        // interval, so onTick has nothing to do. onFinish stops the preview after
                        // about 1.5 seconds if it is still playing.
                        ringtone.play();

                        // stop the preview after a short moment
                        new CountDownTimer(1500, 1500) {
                            public void onTick(long millisUntilFinished) {
                            }

                            // Errors while stopping the preview are logged, so the timer callback
                            // itself never throws.
                            public void onFinish() {
                                try{
                                    if(ringtone.isPlaying()){
                                        ringtone.stop();
                                    }
                                } catch (Exception e){
                                    Logger.log(logTag, String.valueOf(e.getMessage()), e);
                                }
                            }
                        }.start();

                    } catch (Exception ex) {
                        Logger.log(logTag, String.valueOf(ex), ex);
                    }


                }
            }
        });
        builder.show();
    }

    /**
     * Sends an explicit broadcast to AlarmServiceBroadcastReciever with no extras and no receiver
     * permission.
     */
    private void broadcastAlarmUpdate() {
        Intent intent = new Intent(activity, AlarmServiceBroadcastReciever.class);

        activity.sendBroadcast(intent, null);
    }

    /**
     * Replaces only the list reference. The caller must call notifyDataSetChanged for the rows to
     * update, and later sorts and deletes act on this new list.
     */
    public void setAlarms(ArrayList<Alarm> data){
        alarms = data;
    }

    /**
     * Holds the views shared by all three layouts, looked up once for each inflated row. The water
     * and medicine fields stay null here and are filled in by bindItem for rows of those types.
     */
    public class AlarmViewHolder extends  RecyclerView.ViewHolder{

        private final TextView timeText;
        private final TextView nameText;
        private final EditText titleEdit;
        private final TextView daysText;
        private final RelativeLayout lessLayout;
        private final RelativeLayout fullLayout;
        private final ImageButton showFullButton;
        private final ImageButton showLessButton;
        private final CheckBox repeatCheckBox;
        private final TextView deleteText;
        private final CheckBox vibrateCheckBox;
        private final TextView ringtoneText;
        private final CheckBox dayCheckBox1;
        private final CheckBox dayCheckBox2;
        private final CheckBox dayCheckBox3;
        private final CheckBox dayCheckBox4;
        private final CheckBox dayCheckBox5;
        private final CheckBox dayCheckBox6;
        private final CheckBox dayCheckBox7;
        private final LinearLayout dayLayout;
        private SwitchCompat alarmSwitch;
        /**
         * Assigned in bindItem, and only for water rows.
         */
        private ImageView remindIcon;
        private CheckBox remindCheckBox;
        /**
         * Assigned in bindItem, and only for medicine rows.
         */
        private TextView breakfastMedView;
        private TextView lunchMedView;
        private TextView dinnerMedView;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_Name);
            titleEdit = (EditText) itemView.findViewById(R.id.tv_title);
            daysText = (TextView) itemView.findViewById(R.id.tv_days);
            lessLayout = (RelativeLayout) itemView.findViewById(R.id.lessview);
            fullLayout = (RelativeLayout) itemView.findViewById(R.id.fullview);
            showFullButton = (ImageButton) itemView.findViewById(R.id.show_full);
            showLessButton = (ImageButton) itemView.findViewById(R.id.show_less);
            repeatCheckBox = (CheckBox) itemView.findViewById(R.id.cb_repeat);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            vibrateCheckBox = (CheckBox) itemView.findViewById(R.id.cb_vibrate);
            ringtoneText = (TextView) itemView.findViewById(R.id.tv_ringtone);

            dayCheckBox1 = (CheckBox) itemView.findViewById(R.id.cb_day1);
            dayCheckBox2 = (CheckBox) itemView.findViewById(R.id.cb_day2);
            dayCheckBox3 = (CheckBox) itemView.findViewById(R.id.cb_day3);
            dayCheckBox4 = (CheckBox) itemView.findViewById(R.id.cb_day4);
            dayCheckBox5 = (CheckBox) itemView.findViewById(R.id.cb_day5);
            dayCheckBox6 = (CheckBox) itemView.findViewById(R.id.cb_day6);
            dayCheckBox7 = (CheckBox) itemView.findViewById(R.id.cb_day7);
            dayLayout = (LinearLayout) itemView.findViewById(R.id.dayLayout);

            alarmSwitch = (SwitchCompat) itemView.findViewById(R.id.alarm_switch);
        }
    }
}
