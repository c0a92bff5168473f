/*
 * Shows a list of Ingredient objects in a two-column grid on a white background. The list comes
 * from the saved state if there is one, otherwise from the arguments bundle, both under the key
 * "list". onSaveInstanceState writes it back under that key so it survives recreation. onAttach
 * has to run before onCreateView, because the view setup uses the Context that onAttach stores.
 */
package com.ralrono.productpage.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrono.R;
import com.ralrono.productpage.adapter.IngredientAdapter;
import com.ralrono.productpage.model.Ingredient;

import java.util.ArrayList;

public class QuickViewIngredientFragment extends Fragment {

    private final String tag = QuickViewIngredientFragment.class.getSimpleName();
    private Context activity;

    private ArrayList<Ingredient> ingredients = null;

    public QuickViewIngredientFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the inflation, colour and adapter calls in onCreateView.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments; when there is neither, ingredients stays
        // null and is passed to the adapter as is.
        if (savedInstanceState != null)
            ingredients = savedInstanceState.getParcelableArrayList("list");
        else if (getArguments() != null)
            ingredients = getArguments().getParcelableArrayList("list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewLayout = inflater.inflate(R.layout.view_recyclerview, container, false);
        viewLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));


        RecyclerView recyclerView = (RecyclerView) viewLayout.findViewById(R.id.recycler_view);
        // Only the top padding changes, to the padding_10dp dimension converted to pixels; left,
        // right and bottom keep their current values.
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                activity.getResources().getDimensionPixelSize(R.dimen.padding_10dp),
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        // Span count 2 gives two columns, so for example 5 ingredients fill three rows, with one
        // item in the last row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(new IngredientAdapter(activity, ingredients));
        return viewLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same "list" key that onCreate reads, so a recreated fragment restores this list
        // instead of reading the arguments again.
        outState.putParcelableArrayList("list", ingredients);
        super.onSaveInstanceState(outState);
    }
}
