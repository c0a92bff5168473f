/*
 * Shows a multiple-choice list of cuisines read from a JSON string passed in the arguments. The
 * list is filled once when the view is created, and a new MultiChoiceAdapter is set on every
 * onResume. The Done button copies the preference stored under "selectCuisineList" into
 * "selectedCuisineList" and closes the host activity.
 */
package com.ralrono.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.adapter.MultiChoiceAdapter;
import com.ralrono.utils.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cuisine extends Fragment {

    private ListView listView;
    /**
     * Cleared before it is filled, so creating the view again does not add duplicates.
     */
    private ArrayList<JSONObject> cuisineList = new ArrayList<>();
    private String headerTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cuisne, container, false);

        Bundle bundle = getArguments();

        if (bundle != null) {
            headerTitle = bundle.getString("HeaderTitle");
            JSONObject jObject = null;
            JSONArray jArray=new JSONArray();
            // If the "data" string fails to parse, jArray stays empty. If "cuisine_list" is
            // missing, optJSONArray returns null, which the loop condition checks for.
            try {
                 jObject = new JSONObject(bundle.getString("data"));
                 jArray =jObject.optJSONArray("cuisine_list");

            } catch (JSONException e) {
            }
            cuisineList.clear();
            for(int i=0;jArray!=null && i<jArray.length();i++){
                // optJSONObject gives null for entries that are not objects, and those nulls are
                // added as they are.
                cuisineList.add(jArray.optJSONObject(i));
            }

        }

        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setDividerHeight(0);

        ((TextView) rootView.findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the value stored under "selectCuisineList" by copying it to
                // "selectedCuisineList" before the activity closes.
                AppPreferences.getInstance(getActivity()).putString("selectedCuisineList",AppPreferences.getInstance(getActivity()).getString("selectCuisineList"));
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is set again on every resume, and only when the host is QuickView.
        if (getActivity() instanceof QuickView)
            ((QuickView) getActivity()).setHeaderTitle(headerTitle, false);
        // A new adapter is built on each resume from the same cuisineList.
        listView.setAdapter(new MultiChoiceAdapter(getActivity(), cuisineList,true));
    }
}
