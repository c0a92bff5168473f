/*
 * Shows Nutrition entries in a single vertical list on a white background with extra top padding.
 * onCreate reads the list from saved state, or else from the arguments, under the key "list". An
 * empty list is substituted wherever the list is handed to the adapter or saved, so neither step
 * receives null. onAttach must run before onCreateView, which uses the stored Context.
 */
package com.ralrono.productpage.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrono.R;
import com.ralrono.productpage.adapter.NutritionAdapter;
import com.ralrono.productpage.model.Nutrition;

import java.util.ArrayList;

public class QuickViewNutritionFragment extends Fragment {

    private Context activity;
    private ArrayList<Nutrition> nutritions = null;

    public QuickViewNutritionFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no saved state, the arguments are used if present, otherwise a fresh empty list.
        // With saved state, the stored value is taken as is and is null if the key is absent.
        if (savedInstanceState == null) {
            if (getArguments() != null)
                nutritions = getArguments().getParcelableArrayList("list");
            else
                nutritions = new ArrayList<>();
        }
        else
            nutritions = savedInstanceState.getParcelableArrayList("list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewLayout = inflater.inflate(R.layout.view_recyclerview, container, false);
        viewLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

        RecyclerView recyclerView = (RecyclerView) viewLayout.findViewById(R.id.recycler_view);
        // Only the top padding is replaced, by padding_10dp in pixels; the other sides keep their
        // current values.
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                                activity.getResources().getDimensionPixelSize(R.dimen.padding_10dp),
                                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        // A LinearLayoutManager built this way is vertical, so each Nutrition entry takes a full
        // row.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The null check covers a saved bundle that had no "list" entry, which leaves nutritions
        // null after onCreate.
        recyclerView.setAdapter(new NutritionAdapter(activity, nutritions == null ? new ArrayList<Nutrition>() : nutritions));
        return viewLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving an empty list instead of null means the next onCreate restores an empty list
        // rather than null.
        outState.putParcelableArrayList("list", nutritions == null ? new ArrayList<Nutrition>() : nutritions);
        super.onSaveInstanceState(outState);
    }
}
