/*
 * Shows a non-cancelable list of suggested store items that the user can add to the cart, or
 * remove from it, before going on. The items come from the fragment arguments, and the injected
 * session, preferences and Picasso instances back the cart database calls and image loading. Each
 * add or minus tap from the adapter runs one cart database call, adjusts selectedCount and rebinds
 * that row. selectedCount then sets the submit button's label and, on submit, whether the target
 * fragment receives RESULT_OK or RESULT_CANCELED. A scroll listener keeps the "more" control's
 * text and arrow in step with whether the last row is visible.
 */
package com.ralrono.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.cart.adapter.CrossSellingAdapter;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrossSellingDialog extends DialogFragment implements View.OnClickListener, CrossSellingAdapter.OnCrossSellingItemListener {
    private final String logTag = CrossSellingDialog.class.getSimpleName();
    private RecyclerView recyclerView;
    private Button submitButton;
    private TextView moreButton;
    private LinearLayoutManager layoutManager;
    private CrossSellingAdapter adapter;
    /**
     * Filled from the "data" argument in onCreate. It is never null after onCreate.
     */
    private ArrayList<StoreItem> items = null;
    /**
     * Net number of units changed through this dialog: +1 for each successful add, -1 for each
     * successful removal, and minus the item's whole count on a -4 removal result. It is saved
     * across recreation and decides both the button label and the result code.
     */
    private int selectedCount;
    /**
     * Drops a tap that arrives while an add or minus handler is still running. Both handlers set
     * it first and clear it before updating the button.
     */
    private boolean updating = false;
    /**
     * Cart timestamp read once in onViewCreated and passed to every addOrUpdateItem call.
     */
    private Date cartDate;
    protected RalroNoDbHelper session;
    protected AppPreferences loadingHelper;
    protected Picasso picasso;

    public CrossSellingDialog() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the frameless style and cancel disabled, back presses and outside taps do not close
        // the dialog, so it ends only through the submit button.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
        setCancelable(false);
        // Items always come from the arguments. A fresh start counts from zero; a restore reads
        // the saved count.
        Bundle arg = getArguments();
        if (arg != null) {
            items = arg.getParcelableArrayList("data");
        }
        if (savedInstanceState == null) {
            selectedCount = 0;
        } else {
            selectedCount = savedInstanceState.getInt("selected_item_count", 0);
        }

        if (items == null) {
            items = new ArrayList<>();
        }
        RalronoApp app = RalronoApp.getInstance();
        // Fills session, loadingHelper and picasso. This must run before onViewCreated, which uses
        // all three.
        app.getAppComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_cross_selling, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recorded as soon as the view exists, so the flag is set even when the user only skips.
        AppUtils2.setCrossSellingPopupShown(loadingHelper, true);
        cartDate = CartDatabase.getLatestTimeStamp(session, loadingHelper);
        moreButton = (TextView) view.findViewById(R.id.tv_more);
        moreButton.setOnClickListener(this);

        submitButton = (Button) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // The adapter gets the same list object as this dialog, so the StoreItem passed back on a
        // tap is the one this class reads by position when rebinding.
        adapter = new CrossSellingAdapter(items, picasso, session, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        View rootView = view.findViewById(R.id.rl_parent);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        // Example on a 2000 px tall screen, if dpToPx(150) gives 450 px: 1 item gives 450, which
        // is raised to 800; 3 items give 1350, which is kept; 5 items give 2250, which is capped
        // at 1600. An empty list also gets 800.
        int height = 0;
        if (items.size() > 0) {
            height = AppUtils2.dpToPx(150, getActivity()) * items.size();
        }
        // Keep the list between 40% and 80% of the screen height
        if (height == 0 || height < displaymetrics.heightPixels * 0.4) {
            height = (int) (displaymetrics.heightPixels * 0.4);
        } else if (height > displaymetrics.heightPixels * 0.8) {
            height = (int) (displaymetrics.heightPixels * 0.8);
        }
        params.height = height;
        rootView.setLayoutParams(params);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Turning nested scrolling off means scroll events are not handed to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // Without this listener the more control's label and arrow never change.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                // While rows remain below, this jumps to two rows past the last visible one; once
                // the last row is visible it goes back to the top. For example, with 10 rows and
                // row 5 last visible, it scrolls to row 7.
                int itemCount = layoutManager.getItemCount();
                int visibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (visibleItemPosition < itemCount - 1) {
                    if (itemCount - visibleItemPosition >= 2) {
                        recyclerView.smoothScrollToPosition(visibleItemPosition + 2);
                    } else {
                        recyclerView.smoothScrollToPosition(itemCount - 1);
                    }
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
                break;
            case R.id.btn_submit:
                if (selectedCount > 0) {
                    RalronoApp.getInstance().trackEvent("CrossSelling", "button", "cross_selling_ok", "added_items", selectedCount);
                    // The result goes straight to the target fragment's onActivityResult with an
                    // empty Intent. The caller learns only OK or CANCELED; no item data travels
                    // with it.
                    Intent data = new Intent();
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    getDialog().dismiss();
                } else {
                    // A count that went negative is reported as 0 for the skip event.
                    RalronoApp.getInstance().trackEvent("CrossSelling", "button", "cross_selling_skip", "added_items", selectedCount < 0 ? 0L : selectedCount);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                    getDialog().dismiss();
                }
                break;
        }
    }

    /**
     * Called after every add or minus tap, so the label always matches the current selectedCount.
     */
    private void updateSubmitButton() {
        if (selectedCount > 0) {
            submitButton.setText(R.string.button_ok);
        } else {
            submitButton.setText(R.string.skip);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate under the same key. The item list is not saved here; it is rebuilt
        // from the arguments.
        outState.putInt("selected_item_count", selectedCount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAddClicked(StoreItem item, int position) {
        if (!updating) {
            updating = true;
            // Result 1 means the unit was added, and both -5 and -6 show the maximum-order toast.
            // Any other value leaves the count and the row unchanged.
            int result = CartDatabase.addOrUpdateItem(item, cartDate, session);
            if (result == 1) {
                selectedCount++;
                adapter.notifyItemChanged(position, items.get(position));
                // A cart count of 1 right after a successful add is tracked as the item's first
                // entry into the cart. Later adds send only the quantity event below.
                if (item.cartCount == 1) {
                    RalronoApp.getInstance().trackProductAction(0, "CrossSelling", String.valueOf(item.foodItem.id), item.foodItem.name, item.foodItem.courseType, item.foodItem.foodType, "", "");
                    RalronoApp.getInstance().trackEvent("CrossSelling", "button", "add_cart", item.foodItem.foodType + "_added", 1L);
                }
                RalronoApp.getInstance().trackEvent("CrossSelling", "button", "QtyIncrease", "cross-selling-qty-increase-" + item.foodItem.name, 1L);
                // Analytics errors are caught and logged, so an exception from building or sending
                // the event does not leave the handler before updating is cleared.
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("store_item_id", item.foodItem.id);
                    map.put("food_type", item.foodItem.foodType);
                    map.put("food_course_type", item.foodItem.courseType);
                    map.put("food_item_id", item.foodItem.foodItemId);
                    map.put("chef_name", (item.firstChef == null ? "" : (item.firstChef.name == null ? "" : item.firstChef.name)));
                    map.put("price", item.foodItem.sellPrice);
                    map.put("food_item_name", item.foodItem.name);
                    RalronoApp.getInstance().trackWebEngageEvent("", "cross_selling_cart_qty_increase", map);
                } catch (Exception e) {
                    Logger.log(logTag, String.valueOf(e.getMessage()));
                }
            } else if (result == -5 || result == -6) {
                Toast.makeText(getActivity(), R.string.msg_max_order_limit, Toast.LENGTH_SHORT).show();
            }
            // Cleared on every path, including failed results, so the next tap is handled.
            updating = false;
            updateSubmitButton();
        }
    }

    @Override
    public void onMinusClicked(StoreItem item, int position) {
        if (!updating) {
            updating = true;
            // A row already at zero is ignored and not rebound.
            if (item.cartCount > 0) {
                int result = CartDatabase.removeItem(item, session);
                if (result == 1) {
                    selectedCount--;
                    // A count at or below zero after the removal is tracked as the item leaving
                    // the cart entirely.
                    if (item.cartCount <= 0) {
                        RalronoApp.getInstance().trackEvent("CrossSelling", "cross_selling_scroll", "cross_selling_all_item_removed", "cross_selling_cart_removed", 1L);
                        RalronoApp.getInstance().trackProductAction(3, "CrossSelling", String.valueOf(item.foodItem.id), item.foodItem.name, item.foodItem.courseType, item.foodItem.foodType, "", "");
                    }
                    RalronoApp.getInstance().trackEvent("CrossSelling", "button", "QtyDecrease", "cross-selling-qty-decrease-" + item.foodItem.name, 1L);
                    try {
                        Map<String, Object> map = new HashMap<>();
                        map.put("store_item_id", item.foodItem.id);
                        map.put("food_type", item.foodItem.foodType);
                        map.put("food_course_type", item.foodItem.courseType);
                        map.put("food_item_id", item.foodItem.foodItemId);
                        map.put("chef_name", (item.firstChef == null ? "" : (item.firstChef.name == null ? "" : item.firstChef.name)));
                        map.put("price", item.foodItem.sellPrice);
                        map.put("food_item_name", item.foodItem.name);
                        RalronoApp.getInstance().trackWebEngageEvent("", "cross_selling_cart_qty_decrease", map);
                    } catch (Exception e) {
                        Logger.log(logTag, String.valueOf(e.getMessage()));
                    }
                } else if (result == -4) {
                    selectedCount -= item.cartCount;
                    if (selectedCount < 0) {
                        selectedCount = 0;
                    }
                    item.cartCount = 0;
                }
                // Rebinds on every outcome, so the count and minus button match item.cartCount.
                adapter.notifyItemChanged(position, items.get(position));
            }
            updating = false;
            updateSubmitButton();
        }
    }

    /**
     * While rows remain below the last visible one, the control shows "more" with a down arrow.
     * Once the last row shows, it switches to "back to top" with an up arrow, but only if the
     * control is already visible.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int itemCount = layoutManager.getItemCount();
            int visibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (visibleItemPosition < itemCount - 1) {
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setText(getString(R.string.more));
                AppUtils2.setRightDrawable(getContext(), moreButton, R.drawable.ic_arrow_down_brown, 30);
            } else {
                if (moreButton.getVisibility() == View.VISIBLE) {
                    moreButton.setText(getString(R.string.back_to_top));
                    AppUtils2.setRightDrawable(getContext(), moreButton, R.drawable.ic_arrow_up_brown, 30);
                }
            }
        }
    };
}
