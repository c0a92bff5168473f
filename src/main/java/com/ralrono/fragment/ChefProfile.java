/*
 * Loads one chef's profile from the server and shows the picture, level, name, rating, dish count,
 * description, favorite count and a grid of the chef's dishes. onCreateView reads the chef id from
 * the "data" argument, and loadChef sends a GET whose "chef" object bindChef puts into the views.
 * The favorite button either starts QuickView when no UserId is stored, or sends a favorite POST
 * or unfavorite DELETE chosen by the favorited flag, then updates the icon and count on success.
 * Tapping a dish opens DishViewActivity with the dish converted to a StoreItem. All requests are
 * tagged with logTag and cancelled when the view is destroyed.
 */
package com.ralrono.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.common.base.StaticImage;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.productpage.view.DishViewActivity;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChefProfile extends Fragment {

    /**
     * Class name, used both for logging and as the request tag, so cancelRequests(logTag) covers
     * every request this fragment sends.
     */
    private final String logTag = getClass().getName();
    @Inject
    ApiClient requester;
    @Inject
    Picasso imageLoader;
    /**
     * Passed to StaticImage.loadFoodItemPlaceholder to look up a background placeholder for dish
     * rows.
     */
    @Inject
    RalroNoDbHelper sessionConfig;
    /**
     * Shared by loadChef and both favorite paths; hideProgress dismisses it and sets it to null.
     */
    private Dialog progressDialog = null;
    private View rootView;
    private Context activity;
    /**
     * Set from the loaded chef's "id" in bindChef and used in favorite URLs and tracking events; 0
     * until a chef is bound.
     */
    int chefId;
    /**
     * Server's favorite state, flipped locally after a successful favorite or unfavorite; it picks
     * which request the button sends next.
     */
    boolean favorited;
    ImageButton favButton;
    private TextView favCountView;
    /**
     * Local copy of favorite_count, adjusted by one on each successful toggle instead of reloading
     * the profile.
     */
    private int favCount;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chef_profile, container,
                false);
        // The title is set only when the host is a QuickView.
        if (getActivity() instanceof QuickView)
            ((QuickView) getActivity()).setTitle("Chef", false);
        Bundle extra = getArguments();
        // Without arguments no request is made; a missing "data" key gives id 0, which requests
        // chefs/0.json.
        if (extra != null) {
            int chefId = extra.getInt("data", 0);
            loadChef(String.valueOf(chefId));
        }
        return rootView;
    }

    /**
     * Shows a non-cancelable progress dialog and then issues a GET for the chef. The success path
     * hides the dialog and binds the "chef" object; the error path only hides the dialog.
     */
    private void loadChef(String chefId) {
        // Each call creates a new dialog and replaces any reference already held.
        progressDialog = AppUtils2.showProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.show();
        Response.Listener<JSONObject> okListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject json) {
                hideProgress();
                // optJSONObject returns null when "chef" is missing or is not an object, and
                // bindChef then leaves the layout unchanged.
                bindChef(json.optJSONObject("chef"));
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                hideProgress();
            }
        };

        // For this GET the common parameters go in the string-map argument and the JSON body
        // argument is null.
        HashMap<String, String> extraParams = (HashMap<String, String>) AppUtils2
                .addCommonParams(activity, null,
                        "chefs/{chef_id}.json");

        String path = "chefs/{chef_id}.json";
        // For example, chefId "7" gives baseUrl + "api/chefs/7.json".
        String URL = com.ralrono.utils.ApiKeys.baseUrl() + "api/"
                + path.replace("{chef_id}",
                chefId);
        requester.request(
                Request.Method.GET,
                URL, extraParams,
                null, okListener, errorListener, logTag);
    }

    /**
     * Fills every profile view from the chef object and makes the scroll container visible; a null
     * object leaves everything as it was.
     */
    private void bindChef(JSONObject chef) {
        if (chef != null) {
            NestedScrollView scrollView = (NestedScrollView) rootView
                    .findViewById(R.id.scroll);
            scrollView.setVisibility(View.VISIBLE);
            chefId = chef.optInt("id");
            GridView gridview = (GridView) rootView.findViewById(R.id.gridview);
            JSONArray servedDishes;
            // A missing or non-array "food_item" falls back to an empty array, which gives an
            // empty grid.
            try {
                servedDishes = chef.getJSONArray("food_item");
            } catch (Exception e) {
                servedDishes = new JSONArray();
            }
            ServedDishesAdapter adapter = new ServedDishesAdapter(servedDishes,
                    dishClickListener);
            gridview.setAdapter(adapter);
            ImageView chefImage = (ImageView) rootView
                    .findViewById(R.id.chef_image);
            // The image loads only when the URL passes isValidText.
            if (AppUtils2.isValidText(chef
                    .optString("image_url"))) {
                imageLoader.load(chef
                        .optString("image_url"))
                        .into(chefImage);
            }
            TextView level = (TextView) rootView.findViewById(R.id.chef_level);
            String levelTxt = chef.optString("level");
            level.setText(AppUtils2.isValidText(levelTxt) ? levelTxt : "");
            ((TextView) rootView.findViewById(R.id.chef_name)).setText(chef
                    .optString("name"));
            ((TextView) rootView.findViewById(R.id.rating_count)).setText(chef
                    .optString("average_rating"));
            ((TextView) rootView.findViewById(R.id.dishes_count)).setText(chef
                    .optString("dishes_served"));
            // optInt yields 0 when the count is absent.
            favCount = chef.optInt("favorite_count");
            favCountView = (TextView) rootView.findViewById(R.id.fav_count);
            favCountView.setText(String.valueOf(favCount));
            favButton = (ImageButton) rootView.findViewById(R.id.fav);
            // optBoolean yields false when "favorite" is absent, so the button would send a
            // favorite request.
            favorited = chef.optBoolean("favorite");
            favButton.setVisibility(View.VISIBLE);
            // The icon is set only when a non-empty UserId is stored; without one the button stays
            // visible with its layout drawable and its click starts QuickView instead.
            if (!AppPreferences.getPrefs(getActivity()).getValue(
                    "UserId", "")
                    .equalsIgnoreCase("")) {
                if (favorited) {
                    favButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fav_small));
                } else {
                    favButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.unfav_small));
                }
            }
            favButton.setOnClickListener(favClickListener);
            TextView description = (TextView) rootView
                    .findViewById(R.id.description);
            // API 24 and later use the flagged fromHtml overload; earlier versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                description.setText(Html.fromHtml(chef.optString("about_chef"),
                        Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
            } else {
                description.setText(Html.fromHtml(chef.optString("about_chef")));
            }
        }
    }

    /**
     * Favorite button handler. With no stored UserId it starts QuickView for a result from the
     * activity with extra "QuickView" = 3 and request code 3. Otherwise it shows a progress dialog
     * and sends a POST to favorite when favorited is false, or a DELETE to unfavorite when it is
     * true.
     */
    View.OnClickListener favClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppPreferences.getPrefs(getActivity())
                    .getValue("UserId", "").equalsIgnoreCase("")) {
                Intent quickView = new Intent(getActivity(), QuickView.class);
                quickView.putExtra("QuickView", 3);
                getActivity()
                        .startActivityForResult(quickView, 3);

            } else if (!AppPreferences.getPrefs(getActivity())
                    .getValue("UserId", "").equalsIgnoreCase("")) {
                progressDialog = AppUtils2.showProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.show();
                if (favorited == false) {
                    Response.Listener<JSONObject> okListener = new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            handleResponse(response);
                        }

                        public void handleResponse(JSONObject json) {
                            // Responses after the fragment has detached are ignored; in that case
                            // the dialog is left to onStop.
                            if (isAdded()) {
                                try {
                                    hideProgress();
                                    String message = json
                                            .optString("message");
                                    // Success is recognized only by the exact message
                                    // "Favorited!"; any other message is shown in an error dialog.
                                    if (message.equals("Favorited!")) {
                                        RalronoApp application = (RalronoApp) getActivity().getApplication();
                                        application.trackEvent("Rate & Review", "Favourite Chef", "chef_id", String.valueOf(chefId), 26L);
                                        AppUtils2
                                                .showToastWithDuration(
                                                        getString(R.string.MSG_ADD_FAVORITES),
                                                        getActivity(), true);
                                        favorited = true;
                                        favButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fav_small));
                                        // The count changes locally, e.g. 12 becomes 13, without
                                        // fetching the profile again.
                                        favCount += 1;
                                        favCountView.setText(String.valueOf(favCount));
                                    } else {
                                        AppUtils2.showErrorDialogWithFinish(
                                                message, getActivity(), false);
                                    }
                                } catch (Exception err) {
                                    Logger.error(logTag, String.valueOf(err.getMessage()), err);
                                }
                            }
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError err) {
                            if (isAdded()) {
                                try {
                                    hideProgress();
                                    // Connection and timeout errors get the internet message;
                                    // every other error gets the generic message.
                                    if (err instanceof NoConnectionError
                                            || err instanceof TimeoutError) {
                                        Toast.makeText(activity,
                                                R.string.internet_error_msg,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity,
                                                R.string.common_error_msg,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Logger.error(logTag, String.valueOf(e.getMessage()), e);
                                }
                            }
                        }
                    };

                    String path = "chefs/{chef_id}/favorite.json";
                    String URL = com.ralrono.utils.ApiKeys.baseUrl() + "api/"
                            + path.replace("{chef_id}",
                            String.valueOf(chefId));
                    // The favorite POST sends the common parameters as the JSON body with a null
                    // string map, while the unfavorite DELETE below sends them as the string map.
                    JSONObject extraParams;
                    extraParams = AppUtils2
                            .addCommonJsonParams(getActivity(), null,
                                    "chefs/{chef_id}/favorite.json");

                    requester.request(Request.Method.POST, URL, null,
                            extraParams, okListener, errorListener, logTag);
                } else {
                    Response.Listener<JSONObject> okListener = new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            handleResponse(response);
                        }

                        public void handleResponse(JSONObject json) {
                            if (isAdded()) {
                                try {
                                    hideProgress();
                                    // getString throws when "message" is absent; the catch below
                                    // logs it, and the dialog has already been hidden.
                                    String message = json
                                            .getString("message");
                                    // Only the exact message "Unfavorited!" counts as success.
                                    if (message.equals("Unfavorited!")) {
                                        RalronoApp application = (RalronoApp) getActivity().getApplication();
                                        application.trackEvent("Rate & Review", "UnFavourite Chef", "chef_id", String.valueOf(chefId), 26L);
                                        AppUtils2
                                                .showToastWithDuration(
                                                        getString(R.string.MSG_REMOVE_FAVORITES),
                                                        getActivity(), true);
                                        // For example, 13 becomes 12, shown without reloading.
                                        favCount -= 1;
                                        favCountView.setText(String.valueOf(favCount));
                                        favorited = false;
                                        favButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.unfav_small));
                                    } else {
                                        AppUtils2.showErrorDialogWithFinish(
                                                message, activity, false);
                                    }
                                } catch (Exception err) {
                                    Logger.error(logTag, String.valueOf(err.getMessage()), err);
                                }
                            }
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError err) {
                            if (isAdded()) {
                                try {
                                    hideProgress();
                                    if (err instanceof NoConnectionError
                                            || err instanceof TimeoutError) {
                                        Toast.makeText(activity,
                                                R.string.internet_error_msg,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity,
                                                R.string.common_error_msg,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Logger.error(logTag, String.valueOf(e.getMessage()), e);
                                }
                            }
                        }
                    };
                    HashMap<String, String> extraParams;
                    String path = "chefs/{chef_id}/unfavorite.json";
                    String URL = com.ralrono.utils.ApiKeys.baseUrl() + "api/"
                            + path.replace("{chef_id}",
                            String.valueOf(chefId));
                    extraParams = (HashMap<String, String>) AppUtils2
                            .addCommonParams(getActivity(), null,
                                    "chefs/{chef_id}/unfavorite.json");

                    requester.request(Request.Method.DELETE, URL, extraParams,
                            null, okListener, errorListener, logTag);
                }

            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        hideProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every request tagged with logTag, including favorite requests still in flight.
        requester.cancelRequests(logTag);
    }

    /**
     * The field is cleared only when a showing dialog was dismissed, so a later call finds nothing
     * to hide.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reads the dish JSON that the adapter stored as the row's tag and logs analytics from its
     * nested "food_item". It then starts DishViewActivity with the dish converted by Gson to a
     * StoreItem. Any missing field or failed conversion is logged, and no activity starts.
     */
    private View.OnClickListener dishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            JSONObject service;
            try {
                service = (JSONObject) v.getTag();
                Logger.debug(logTag, "dish: " + service);
                // A missing "food_item" gives null here, and the getString calls below then throw
                // into the catch, so no activity starts.
                JSONObject foodItem = service.optJSONObject("food_item");

                RalronoApp application = (RalronoApp) ((Activity) activity).getApplication();
                application.trackEvent("QuickView", "quick_view", "dish_click", foodItem.getString("name"), 30L);
                application.trackProductAction(1, "Chef Profile", foodItem.getString("id"), foodItem.getString("name"), foodItem.getString("course_type"), foodItem.getString("food_type"), "", "");

                Intent intent = new Intent(activity, DishViewActivity.class);
                intent.putExtra("data", new com.google.gson.Gson().fromJson(service.toString(), com.ralrono.dailymenu.model.StoreItem.class));
                intent.putExtra("isGiftAMeal", false);
                // Started from the fragment, so the result comes back to this fragment with
                // request code 38.
                startActivityForResult(intent, 38);
            } catch (Exception e) {
                Logger.error(logTag, String.valueOf(e.getMessage()), e);
            }

        }
    };

    /**
     * Grid adapter over the dishes array. Each row shows the dish image, an optional placeholder
     * background, a shortened name and a veg or non-veg icon. Each row also carries its dish JSON
     * as its tag for the click listener.
     */
    private class ServedDishesAdapter extends BaseAdapter {

        /**
         * Taken from getActivity() when the adapter is built, so the fragment must be attached at
         * that point.
         */
        private LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private JSONArray dishes;
        private View.OnClickListener itemClickListener;
        /**
         * Looked up once in the constructor; it stays null when no placeholder with a valid URL
         * exists, and rows then load no background image.
         */
        private String bgImageUrl = null;

        public ServedDishesAdapter(JSONArray dishes,
                                   View.OnClickListener itemClickListener) {
            super();
            this.dishes = dishes;
            this.itemClickListener = itemClickListener;
            StaticImage bgImage = StaticImage
                    .loadFoodItemPlaceholder(sessionConfig);
            if (bgImage != null && AppUtils2.isValidText(bgImage.url)) {
                bgImageUrl = bgImage.url;
            }
        }

        @Override
        public int getCount() {
            return dishes.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position does not hold a JSON object.
            JSONObject dish = null;
            try {
                dish = dishes.getJSONObject(position);
            } catch (JSONException e) {
                Logger.error(logTag, String.valueOf(e.getMessage()), e);
            }
            return dish;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled row views are reused; only a null convertView is inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.row_chef_served_dishes,
                        parent, false);
            }
            try {
                JSONObject dish = dishes.getJSONObject(position);
                // Skips rebinding when the recycled view's tag equals this dish; JSONObject keeps
                // Object equality, so only the same instance matches.
                if (view.getTag() != null && view.getTag().equals(dish)) {
                    Logger.info(logTag, "Already have this view - not refreshing");
                } else {

                    view.setTag(dish);

                    ImageView ivImage = (ImageView) view
                            .findViewById(R.id.dish_image);
                    ImageView ivBGImage = (ImageView) view
                            .findViewById(R.id.bg_image);

                    // Params are computed from the dish image view with 6dp padding values and
                    // then applied to the background image view below.
                    RelativeLayout.LayoutParams layoutParams = AppUtils2
                            .applyHalfLayout(ivImage, getActivity(),
                                    getResources().getDimensionPixelSize(R.dimen.padding_6dp),
                                    getResources().getDimensionPixelSize(R.dimen.padding_6dp));
                    // check if the image is present
                    if (AppUtils2.isValidText(dish
                            .optString("image_url"))) {
                        imageLoader.load(dish
                                .optString("image_url"))
                                .into(ivImage);
                    }
                    // check if the background image is present
                    if (AppUtils2.isValidText(bgImageUrl)) {
                        imageLoader.load(bgImageUrl).into(ivBGImage);
                    }
                    ivBGImage.setLayoutParams(layoutParams);

                    TextView tvDishName = (TextView) view
                            .findViewById(R.id.dish_name);
                    final String dishName = dish.getString("name");
                    // Names longer than 35 characters are cut to the first 34 plus "...", e.g. a
                    // 40-character name shows as 37 characters; a 35-character name is shown
                    // whole.
                    tvDishName.setText(dishName.length() > 35 ? dishName
                            .substring(0, 34) + "..." : dishName);
                    ImageView food_type = (ImageView) view
                            .findViewById(R.id.food_type);
                    // "veg" in any case gets the veg icon and any other value gets non-veg; a
                    // missing food_type throws, so the rest of the binding is skipped even though
                    // the tag is already set.
                    if (dish.getString("food_type")
                            .equalsIgnoreCase("veg")) {
                        food_type
                                .setImageResource(R.drawable.veg);
                    } else {
                        food_type.setImageResource(R.drawable.non_veg);
                    }

                    view.setOnClickListener(itemClickListener);
                }
            } catch (Exception e) {
                // On any failure the stack trace is printed and the partly bound row is still
                // returned.
                e.printStackTrace();
            }
            return view;
        }
    }

}
