/*
 * Shows a checkable list of JSON items whose selection lives in the static string selectedIds, a
 * comma-wrapped id list. The constructor loads that string from preferences under a key chosen by
 * isCuisine. Each row click toggles the row's id in the string, writes it to a preference, again
 * by isCuisine, and redraws the list. getView checks a box when the row's id appears between
 * commas. Because the field is static, every instance shares one selection, and the adapter
 * constructed most recently decides what it holds.
 */
package com.ralrono.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.utils.AppPreferences;

import java.util.List;

import org.json.JSONObject;

public class MultiChoiceAdapter extends BaseAdapter {
    // selected ids as a comma-delimited string such as ",1,4,"
    private static String selectedIds = "";
    Activity activity;
    List<JSONObject> items;
    private final boolean isCuisine;

    public MultiChoiceAdapter(Activity context, List<JSONObject> items, boolean isCuisine) {
        this.activity = context;
        this.items = items;
        this.isCuisine = isCuisine;
        if (isCuisine) {
            // The cuisine tabs share the working selection, which the party-order form seeds
            // from the committed one before opening them.
            selectedIds = AppPreferences.getInstance(context).getString("selectCuisineList");
        } else {
            selectedIds = AppPreferences.getInstance(context).getString("selectedFoodTypeList");
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;

        LayoutInflater inflater = activity.getLayoutInflater();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_multi_choice, null);
            holder = new ItemHolder();

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb_selection);
            holder.rowLayout = (RelativeLayout) convertView
                    .findViewById(R.id.row_layout);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        JSONObject item = items.get(position);
        // The id is stored on the row so the click handler, replaced at every bind, reads the
        // row's current id from the tag.
        holder.rowLayout.setTag(item.optString("id"));

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String cuisineId = (String) v.getTag();
                // toggle the id in the delimited selection
                if (selectedIds.contains("," + cuisineId + ",")) {
                    // Removing 4 from ",1,4," replaces ",4," with "," and gives ",1,"; removing
                    // the only id leaves ",". The wrapping commas stop id 1 from matching inside
                    // 14.
                    selectedIds = selectedIds.replace("," + cuisineId + ",", ",");
                } else {
                    if (selectedIds.equalsIgnoreCase("")) {
                        // Seeding with a comma makes appending 7 give ",7," rather than "7,",
                        // which the wrapped-id match would miss.
                        selectedIds = ",";
                    }
                    selectedIds = selectedIds + cuisineId + ",";
                }
                if (isCuisine) {
                    AppPreferences.getInstance(activity).putString("selectCuisineList", selectedIds);
                } else {
                    AppPreferences.getInstance(activity).putString("selectFoodTypeList", selectedIds);
                }
                // A full redraw rebinds every row, so the checkboxes follow the updated string.
                notifyDataSetChanged();
            }
        });
        // Both states are set because a recycled row view keeps the checkbox state of the row it
        // last showed.
        if (selectedIds.contains("," + item.optString("id") + ",")) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.nameView.setText(item.optString("name"));
        return convertView;
    }

    private class ItemHolder {
        TextView nameView;
        CheckBox checkBox;
        RelativeLayout rowLayout;

    }
}
