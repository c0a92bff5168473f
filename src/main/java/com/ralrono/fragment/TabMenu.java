/*
 * Builds a tab strip from a JSON array passed in the fragment arguments, with one tab per array
 * element and each tab hosting a Cuisine fragment. onCreateView sets up the FragmentTabHost on the
 * child fragment manager. Only when the "QuickView" argument is 18 does it hand the "data" and
 * "HeaderTitle" strings to loadTabs. loadTabs calls addTab once per element, and addTab wraps the
 * label view from createTabView in a TabSpec.
 */
package com.ralrono.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrono.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabMenu extends Fragment {
    public FragmentTabHost tabHost;
    private final String className = this.getClass().getName();
    private Dialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_menu, container, false);

        // Host for the tabs
        tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, and using the child fragment manager keeps the
        // tab fragments owned by this fragment rather than by the activity.
        tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "QuickView" key reads as 0 and falls to default, so the host is returned
            // with no tabs.
            switch (bundle.getInt("QuickView", 0)) {
                case 18:
                    try {
                        loadTabs(bundle.getString("data"), bundle.getString("HeaderTitle"));
                    } catch (JSONException e) {
                    }
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * Adds a tab with the given name and maps tag to the tab
     */
    private void addTab(FragmentTabHost tabHost, String tag, String name, Class<?> clss, Bundle args) {
        TabHost.TabSpec tab1 = tabHost.newTabSpec(tag);

        // The tag is also set on the indicator view, so the label view can be matched back to its
        // tab; every label uses a fixed text size of 14.
        tab1.setIndicator(createTabView(tabHost.getContext(), name, 14.0F, tag));
        tabHost.addTab(tab1, clss, args);
    }

    private View createTabView(Context context, String text, float size, String tag) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        TextView tabName = (TextView) view.findViewById(R.id.textView);
        tabName.setText(text);
        tabName.setTextSize(size);
        view.setTag(tag);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        if ((dialog != null) && dialog.isShowing())
            dialog.dismiss();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    private void loadTabs(final String data, final String item) throws JSONException {
        JSONArray array = new JSONArray(data);
        int length = array.length();
        // Tags are built from the index, so the third element gets "tag2" and tags are unique
        // within one call. Each tab receives its own element as a JSON string plus the shared
        // header title, and its label is the "name" inside the element's "cuisine_type" object.
        for (int t = 0; t < length; t++) {
            JSONObject object = array.getJSONObject(t);
            Bundle bundle = new Bundle();
            bundle.putString("data", object.toString());
            bundle.putString("HeaderTitle", item);
            addTab(tabHost, "tag" + t, object.optJSONObject("cuisine_type").optString("name"), Cuisine.class, bundle);
        }
    }
}
