/*
 * Lists DishReview items vertically in a RecyclerView, with no background or padding changes.
 * onCreate takes the list from saved state, otherwise from the arguments, otherwise an empty list,
 * always under the key "list". onSaveInstanceState stores the list back under the same key. The
 * Context stored in onAttach is used when the layout manager and adapter are built.
 */
package com.ralrono.productpage.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrono.R;
import com.ralrono.productpage.adapter.ReviewAdapter;
import com.ralrono.productpage.model.DishReview;

import java.util.ArrayList;

public class QuickViewReviewFragment extends Fragment {

    private Context activity;
    private ArrayList<DishReview> reviews;

    public QuickViewReviewFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without saved state, the arguments give the list, or an empty one if there are none;
        // with saved state, the stored value is used and is null if the key is absent.
        if (savedInstanceState == null) {
            if (getArguments() != null)
                reviews = getArguments().getParcelableArrayList("list");
            else
                reviews = new ArrayList<>();
        }
        else
            reviews = savedInstanceState.getParcelableArrayList("list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewLayout = inflater.inflate(R.layout.view_recyclerview, container, false);

        RecyclerView recyclerView = (RecyclerView) viewLayout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // reviews is passed without a null substitute, so a null restored from saved state reaches
        // the adapter as null.
        recyclerView.setAdapter(new ReviewAdapter(activity, reviews));
        return viewLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null list is saved as an empty one, so the following restore yields an empty list.
        outState.putParcelableArrayList("list", reviews == null ? new ArrayList<DishReview>() : reviews);
        super.onSaveInstanceState(outState);
    }
}
