/*
 * Lets a user rate and review a dish. The fragment reads the item's existing review from a JSON
 * string argument and shows a star bar, a text box with @chef and @service tags, and, for one or
 * two stars, a grid of reason chips. It then posts the result to the reviews endpoint. Injection
 * in onCreate has to run before onCreateView, which uses the image loader and the session store.
 * The chip state lives in ratingSelections, which is shared by argument parsing, the adapter's
 * click toggles, resetRatingView and submit. On success the result goes out as a local broadcast
 * and then either opens ViewReview or is returned as an activity result.
 */
package com.ralrono.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.common.base.StaticImage;
import com.ralrono.customviews.ExpandableHeightGridView;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.order.model.RatingType;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for the background layout, both tag buttons, the edit-rating button
 * and the action-bar submit button; onClick dispatches on the view id.
 */
public class WriteReview extends Fragment implements View.OnClickListener {

    private final String tag = getClass().getName();
    LinearLayout ratingLowView;
    private EditText reviewEdit;
    private TextView serviceTag, chefTag, reviewLength, submitButton, ratingText;
    public RelativeLayout ratingView;
    ExpandableHeightGridView ratingTypeList;
    /**
     * Rating types loaded from the session store, each converted to a JSONObject through Gson; the
     * adapter displays these, and selections are keyed by their id field.
     */
    JSONArray ratingTypes;
    RatingTypeAdapter ratingTypeAdapter;
    private String storeItemId = "", reviewId = "", reviewText;
    /**
     * Last star count passed through updateRatingText; submit validates against it, and 0 means
     * the user has not rated yet.
     */
    private int rating = 0;
    /**
     * Maps a rating-type id to the string "true" or "false"; entries are created while the
     * arguments are parsed and again by resetRatingView, and the adapter compares them with
     * equals.
     */
    HashMap<String, String> ratingSelections = new HashMap<>();
    private JSONArray selectedTypes;
    private JSONObject quickViewData;
    /**
     * Taken from the QuickView argument; a value of 14 makes a successful submit open ViewReview
     * instead of finishing the activity.
     */
    private int source;
    /**
     * Read from the incoming data and written back unchanged, so that ViewReview receives it.
     */
    private boolean favorite;

    @Inject
    Picasso picasso;
    @Inject
    ApiClient apiClient;
    @Inject
    RalroNoDbHelper sessionStore;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills picasso, apiClient and sessionStore; onCreateView relies on the image loader and
        // session store already being set.
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View rootView = inflater.inflate(R.layout.fragment_write_review, container, false);

        // Runs before the rest of the setup because this is where submitButton is assigned, and
        // both the text watcher and the argument parsing below call setVisibility on it.
        setupActionBar();

        ratingView = (RelativeLayout) rootView.findViewById(R.id.rating_view);
        ratingLowView = (LinearLayout) rootView.findViewById(R.id.rating_low_view);

        ((LinearLayout) rootView.findViewById(R.id.main_layout)).setOnClickListener(this);

        TextView editRating = (TextView) ratingLowView.findViewById(R.id.edit_rating_btn);
        ratingTypeList = (ExpandableHeightGridView) ratingLowView.findViewById(R.id.low_rating_type_list);
        ArrayList<RatingType> ratingTypeArray = RatingType.loadAll(sessionStore);
        // If converting any stored type throws, the whole list becomes an empty array, so the grid
        // shows nothing rather than a partial list.
        try {
            ratingTypes = new JSONArray();
            Gson jsonUtil = new Gson();
            for (RatingType rateType : ratingTypeArray) {
                ratingTypes.put(new JSONObject(jsonUtil.toJson(rateType, RatingType.class)));
            }
        } catch (JSONException e) {
            ratingTypes = new JSONArray();
        }
        // Created after ratingTypes is filled; the adapter reads ratingTypes and ratingSelections
        // live on every getView.
        ratingTypeAdapter = new RatingTypeAdapter();
        ratingTypeList.setAdapter(ratingTypeAdapter);
        editRating.setOnClickListener(this);

        chefTag = (TextView) rootView.findViewById(R.id.at_chef);
        chefTag.setText("@chef");
        chefTag.setOnClickListener(this);

        serviceTag = (TextView) rootView.findViewById(R.id.at_service);
        serviceTag.setText("@service");
        serviceTag.setOnClickListener(this);

        reviewLength = (TextView) rootView.findViewById(R.id.review_lenght);

        reviewEdit = (EditText) rootView.findViewById(R.id.edt_review);
        reviewEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // a tag whose colon was deleted is removed from the text entirely
                String revText = s.toString();
                // chefTagged records that the previous text held "@chef:". When that text
                // disappears, the leftover "@chef" or "@che" is stripped. Example: in
                // "good\n@chef: nice" the colon is backspaced, giving "good\n@chef nice";
                // indexOf("@che") is 5, stripping yields "good\n nice" and the cursor goes to 5.
                if (revText.contains("@chef:")) {
                    // The grey colour shows the tag is already in the text; onClick also refuses
                    // to add the tag a second time.
                    chefTag.setTextColor(ContextCompat.getColor(getActivity(), R.color.lighter_gray));
                    chefTagged = true;
                } else {
                    if (chefTagged) {
                        // The flag is cleared before setReviewText because setText re-enters this
                        // watcher. With the flag already false, the nested pass only resets the
                        // button colour instead of stripping again.
                        chefTagged = false;
                        // The index is taken before stripping so that the cursor lands where the
                        // tag used to start; if no fragment is found, the cursor goes to the
                        // start.
                        int chefTagIdx = revText.indexOf("@che");
                        revText = revText.replace("@chef", "").replace("@che", "");
                        setReviewText(revText);
                        if (chefTagIdx >= 0)
                            reviewEdit.setSelection(chefTagIdx);
                        else
                            reviewEdit.setSelection(0);
                    } else {
                        chefTagged = false;
                        chefTag.setTextColor(Color.BLACK);
                    }
                }

                if (revText.contains("@service:")) {
                    serviceTag.setTextColor(ContextCompat.getColor(getActivity(), R.color.lighter_gray));
                    serviceTagged = true;
                } else {
                    if (serviceTagged) {
                        serviceTagged = false;
                        // Same handling for the service tag. The three replacements remove
                        // "@service", "@servic" and "@servi" in that order, covering a deleted
                        // colon and up to two further backspaces.
                        int serviceTagIdx = revText.indexOf("@servi");
                        revText = revText.replace("@service", "").replace("@servic", "").replace("@servi", "");
                        setReviewText(revText);
                        if (serviceTagIdx >= 0)
                            reviewEdit.setSelection(serviceTagIdx);
                        else
                            reviewEdit.setSelection(0);
                    } else {
                        serviceTagged = false;
                        serviceTag.setTextColor(Color.BLACK);
                    }
                }

                // Any edit reveals submit, including the programmatic edits made through
                // setReviewText. The counter shows how much of the 500-character limit checked on
                // submit is left: a 480-character text shows 20, and text past the limit shows a
                // negative number.
                submitButton.setVisibility(View.VISIBLE);
                reviewLength.setText(String.valueOf(500 - revText.length()));
            }
        });

        // keeps the parent from stealing touches while the review box is being scrolled
        reviewEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edt_review) {
                    // Requested on every event and released only on ACTION_UP; returning false
                    // still lets the EditText handle the touch itself.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        ImageView itemImage = (ImageView) rootView.findViewById(R.id.iv_dish);
        TextView rateItem = (TextView) rootView.findViewById(R.id.dish_title);
        TextView chef = (TextView) rootView.findViewById(R.id.chef_name);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.bg_image);
        // The background uses a stored placeholder image, loaded only when its URL passes
        // isValidText.
        StaticImage foodPlaceHolderImage = StaticImage.loadFoodItemPlaceholder(sessionStore);
        if (foodPlaceHolderImage != null && AppUtils2.isValidText(foodPlaceHolderImage.url)) {
            picasso.load(foodPlaceHolderImage.url).into(imageView);
        }

        ratingText = (TextView) rootView.findViewById(R.id.rating_tv);
        final RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.chef_rating_Bar);

        // Without arguments nothing is filled in, no rating listener is attached and
        // ratingSelections stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                // getInt yields 0 when QuickView is absent, which takes the activity-result path
                // on success.
                source = bundle.getInt("QuickView");
                // getString and getBoolean throw on a missing key. Missing name, chef_name,
                // store_item_id, id, favorite or user_rating jumps to the outer catch and skips
                // the rest of the setup, including the rating listener.
                quickViewData = new JSONObject(bundle.getString("data"));

                if (AppUtils2.isValidText(quickViewData.optString("image_url"))) {
                    picasso.load(quickViewData.optString("image_url")).into(itemImage);
                }

                rateItem.setText(quickViewData.getString("name"));
                chef.setText(quickViewData.getString("chef_name"));

                storeItemId = quickViewData.getString("store_item_id");
                // The item's id field is sent as order_id in the submitted body.
                reviewId = quickViewData.getString("id");

                // setReviewText triggers the text watcher, which makes submit visible; it is
                // hidden again further down.
                if (AppUtils2.isValidText(quickViewData.optString("review")))
                    setReviewText(quickViewData.getString("review"));

                JSONArray ultimateRatings;
                try {
                    // A missing or non-array rating_types is treated as having no previous
                    // selections.
                    ultimateRatings = quickViewData.getJSONArray("rating_types");
                } catch (JSONException e) {
                    ultimateRatings = new JSONArray();
                }

                // marks each rating type as selected when the existing review already has it
                for (int pos = 0; pos < ratingTypes.length(); pos++) {
                    JSONObject ratingType = ratingTypes.getJSONObject(pos);
                    // Stays true when no previous rating has a matching id; ids are compared
                    // case-insensitively. Example: types with ids 3 and 7 and a previous [{id:7}]
                    // give {3:false, 7:true}.
                    boolean availableRating = true;
                    try {
                        for (int index = 0; index < ultimateRatings.length(); index++) {
                            if (ratingType.getString("id").equalsIgnoreCase(ultimateRatings.getJSONObject(index).getString("id"))) {
                                ratingSelections.put(ratingType.getString("id"), "true");
                                availableRating = false;
                                break;
                            }
                        }
                        if (availableRating) {
                            ratingSelections.put(ratingType.getString("id"), "false");
                        }
                    } catch (JSONException e) {
                        // If reading an id inside the scan throws, that type defaults to
                        // unselected.
                        ratingSelections.put(ratingType.getString("id"), "false");
                    }
                }

                favorite = quickViewData.getBoolean("favorite");
                // The stored rating is a string parsed as a float and truncated to an int for the
                // label, so "3.5" shows the caption for 3.
                float rating = Float.parseFloat(AppUtils2.valueOrDefault(quickViewData.getString("user_rating"), "0"));
                ratingBar.setRating(rating);

                // updateRatingText also stores the value in the rating field, so submit validates
                // a preloaded rating even when the user leaves the stars untouched.
                updateRatingText((int) rating);

                // Hidden after the watcher above had shown it, so submit appears only once the
                // user changes the stars or edits the text.
                submitButton.setVisibility(View.GONE);

                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // Only user changes switch panels. A value above 0 and up to 2 hides the
                        // star panel and shows the reason chips; programmatic changes just update
                        // the label.
                        if (fromUser) {
                            float ratingValue = rating;
                            if (ratingValue > 0 && ratingValue <= 2) {
                                ratingView.setVisibility(View.GONE);
                                ratingLowView.setVisibility(View.VISIBLE);
                            }
                            submitButton.setVisibility(View.VISIBLE);
                        }
                        // Runs for every change, so the stored rating and the caption always
                        // follow the bar, truncated to an int.
                        updateRatingText((int) rating);
                    }
                });

            } catch (JSONException e) {
                Logger.log(tag, e.getMessage() + "");
            }
        }
        return rootView;
    }

    public void setupActionBar() {
        // When the activity has no support action bar, nothing below runs, including the
        // assignment of submitButton.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.white_back);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayOptions(4);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.colorPrimary)));
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customActionBar = inflator.inflate(R.layout.actionbar_rate_review, null);
            ((TextView) customActionBar.findViewById(R.id.view_actionbar_title)).setText("Rate & Review");
            // submitButton lives in the custom action-bar view rather than in the fragment layout.
            submitButton = (TextView) customActionBar.findViewById(R.id.btn_submit);
            submitButton.setOnClickListener(this);
            actionBar.setCustomView(customActionBar);
        }
    }

    /**
     * Stores the count that submit checks and picks the matching caption; values outside 0 to 5
     * still update the stored rating but leave the caption unchanged.
     */
    private void updateRatingText(int rating) {
        this.rating = rating;

        switch (rating) {
            case 0:
                ratingText.setText("START RATING!");
                break;

            case 1:
                ratingText.setText("SPOILED MY MOOD...");
                break;

            case 2:
                ratingText.setText("WON'T RECOMMEND!");
                break;

            case 3:
                ratingText.setText("COULD BE BETTER...");
                break;

            case 4:
                ratingText.setText("MADE ME HAPPY!");
                break;

            case 5:
                ratingText.setText("WILL ORDER AGAIN!");
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_layout:
                AppUtils2.hideKeyboardFromFocus(getActivity());
                break;

            case R.id.at_chef:
                // Adds the tag at most once. It goes on a new line when text already exists and is
                // followed by a space, e.g. "Tasty" becomes "Tasty\n@chef: ". setReviewText bolds
                // it, and the watcher then greys the button.
                if (!reviewEdit.getText().toString().contains("@chef:")) {
                    String nextLineCharacter = reviewEdit.getText().length() > 0 ? "\n" : "";
                    setReviewText(reviewEdit.getText() + nextLineCharacter + "@chef: ");
                    reviewEdit.setSelection(reviewEdit.getText().length()); //focusing the cursor at the end of the text
                    reviewEdit.requestFocus(); //focusing the cursor to editText
                }
                break;

            case R.id.at_service:
                if (!reviewEdit.getText().toString().contains("@service:")) {
                    String nextLineCharacter = reviewEdit.getText().length() > 0 ? "\n" : "";
                    setReviewText(reviewEdit.getText() + nextLineCharacter + "@service: ");
                    reviewEdit.setSelection(reviewEdit.getText().length()); //focusing the cursor at the end of the text
                    reviewEdit.requestFocus(); //focusing the cursor to editText
                }
                break;

            case R.id.edit_rating_btn:
                // Returns from the reason chips to the star panel and clears every selection.
                resetRatingView();
                break;

            case R.id.btn_submit:
                selectedTypes = new JSONArray();
                // Reason ids are collected only for one or two stars, in HashMap iteration order.
                // For three to five stars an empty rating_type_ids array is sent, even if chips
                // were left selected.
                if (rating == 1 || rating == 2) {
                    for (String key : ratingSelections.keySet()) {
                        if (ratingSelections.get(key).equalsIgnoreCase("true")) {
                            selectedTypes.put(key);
                        }
                    }
                }

                reviewText = reviewEdit.getText().toString();

                // The checks run in order: a rating is required, one or two stars need at least
                // one reason, and the text, after valueOrNA, may hold at most 500 characters.
                if (rating == 0) {
                    Toast.makeText(getActivity(), "Please rate us to proceed", Toast.LENGTH_SHORT).show();
                } else if (rating <= 2 && selectedTypes.length() == 0) {
                    Toast.makeText(getActivity(), "Please let us know the reason for your rating", Toast.LENGTH_SHORT).show();
                } else if (AppUtils2.valueOrNA(reviewText).length() > 500) {
                    Toast.makeText(getActivity(), "Review should not be more than 500 characters.", Toast.LENGTH_SHORT).show();
                } else {

                    final Dialog dialog = AppUtils2.showProgressDialog(getActivity());
                    // The user cannot dismiss the progress dialog; both response listeners dismiss
                    // it.
                    dialog.setCancelable(false);

                    dialog.show();

                    JSONObject data;
                    try {
                        // The common parameters come from AppUtils2 for the endpoint path. The
                        // review object carries the order id, the stars as a string, the reason
                        // ids and the text.
                        data = AppUtils2.addCommonJsonParams(getActivity(), null, "store_items/{store_item_id}/reviews/create_rates_and_review.json");
                        JSONObject reviewObj = new JSONObject();
                        reviewObj.put("order_id", reviewId);
                        reviewObj.put("ratings", String.valueOf(rating));
                        reviewObj.put("rating_type_ids", selectedTypes);
                        reviewObj.put("review", reviewText);
                        data.put("review", reviewObj);
                    } catch (Exception e) {
                        // If building the body throws, the request still goes out with only the
                        // common parameters.
                        data = AppUtils2.addCommonJsonParams(getActivity(), null, "store_items/{store_item_id}/reviews/create_rates_and_review.json");
                        Logger.logError(tag, e + "", e);
                    }

                    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsondata) {
                            // Skips all handling once the fragment is detached, since getActivity
                            // then returns null.
                            if (isAdded()) {
                                try {
                                    // Only a status of "Success", in any letter case, counts; any
                                    // other status shows the already-submitted error.
                                    if (jsondata.optString("status").equalsIgnoreCase("Success")) {

                                        // A local broadcast lets other components in the process
                                        // update their copy of this review.
                                        Intent action = new Intent("com.ralrono.notifications.UPDATE_REVIEW");
                                        action.putExtra("store_item_id", storeItemId);
                                        action.putExtra("id", reviewId);
                                        action.putExtra("user_rating", String.valueOf(rating));
                                        action.putExtra("review", reviewText);
                                        action.putExtra("rating_types", selectedTypes.toString());

                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(action);

                                        HashMap<String, String> reviewData = new HashMap<>();
                                        reviewData.put("store_item_id", storeItemId);
                                        reviewData.put("id", reviewId);
                                        reviewData.put("user_rating", String.valueOf(rating));
                                        reviewData.put("review", reviewText);
                                        reviewData.put("rating_types", selectedTypes.toString());

                                        // Example: store item 42 with reasons ["3","7"] gives the
                                        // label 42 - ["3","7"].
                                        String label = storeItemId;
                                        if (selectedTypes != null && selectedTypes.length() > 0) {
                                            label += " - " + selectedTypes.toString();
                                        }

                                        ((RalronoApp) getActivity().getApplication())
                                                .trackEventWithParams("Rate & Review", "Review Dish", "store_id", label, 25L, reviewData);

                                        // For source 14 the full rating-type objects are rebuilt
                                        // and ViewReview is opened; otherwise the values are
                                        // returned as an activity result and the activity closes.
                                        if (source == 14) {

                                            ArrayList<RatingType> ratingTypeList = RatingType.loadAll(sessionStore);
                                            JSONArray ratings;
                                            try {
                                                ratings = new JSONArray();
                                                Gson jsonUtil = new Gson();
                                                for (RatingType rateType : ratingTypeList) {
                                                    ratings.put(new JSONObject(jsonUtil.toJson(rateType, RatingType.class)));
                                                }
                                            } catch (Exception e) {
                                                ratings = new JSONArray();
                                            }

                                            JSONArray rateTypes = new JSONArray();

                                            // Maps each selected id back to its stored object,
                                            // comparing case-insensitively; an id with no match is
                                            // dropped.
                                            for (int i = 0; i < selectedTypes.length(); i++) {
                                                for (int j = 0; j < ratings.length(); j++) {
                                                    if (selectedTypes.optString(i).equalsIgnoreCase(ratings.optJSONObject(j).optString("id"))) {
                                                        rateTypes.put(ratings.optJSONObject(j));
                                                    }
                                                }
                                            }

                                            try {
                                                quickViewData.put("rating_types", rateTypes);
                                                quickViewData.put("user_rating", String.valueOf(rating));
                                                quickViewData.put("review", reviewText);
                                                quickViewData.put("favorite", favorite);
                                            } catch (JSONException e) {
                                                Logger.log(tag, String.valueOf(e.getMessage()));
                                            }

                                            Fragment reviewFragment = new ViewReview();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("QuickView", 14);
                                            bundle.putString("data", quickViewData.toString());
                                            reviewFragment.setArguments(bundle);

                                            // Added to the back stack, so back navigation returns
                                            // to this form.
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, reviewFragment).addToBackStack((String) null).commit();

                                        } else {
                                            Intent intent = new Intent();
                                            intent.putExtra("store_item_id", storeItemId);
                                            intent.putExtra("id", reviewId);
                                            intent.putExtra("user_rating", String.valueOf(rating));
                                            intent.putExtra("review", reviewText);
                                            intent.putExtra("rating_types", selectedTypes.toString());
                                            // The caller receives RESULT_OK with the same fields
                                            // as the broadcast.
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        }

                                    } else {
                                        AppUtils2.showErrorDialogWithFinish("You have already submitted review for this item", getActivity(), false);
                                    }
                                } catch (Exception e) {
                                    // Any exception while handling the success response, including
                                    // from the navigation above, shows the network error dialog.
                                    AppUtils2.showErrorDialogWithFinish("Error: Review not created! Please check your network connection.", getActivity(), false);
                                    Logger.logError(tag, e + "", e);
                                } finally {
                                    // The finally block dismisses the progress dialog whichever
                                    // path the success handler took.
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }
                            }
                        }
                    };

                    Response.ErrorListener errorListener = new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isAdded()) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                AppUtils2.showErrorDialogWithFinish("Error: Review not created! Please check your network connection.", getActivity(), false);
                            }
                        }
                    };

                    // The {store_item_id} placeholder is replaced with the item id. The fragment
                    // passed as the last argument is the same object onDestroyView passes to
                    // cancelRequests.
                    apiClient.makeRequest(Request.Method.POST,
                            com.ralrono.utils.ApiKeys.baseUrl() + "api/"
                                    + "store_items/{store_item_id}/reviews/create_rates_and_review.json".replace("{store_item_id}", storeItemId),
                            null, data,
                            successListener, errorListener, this);
                }
                break;

            default:
                break;
        }
    }

    public void resetRatingView() {
        ratingView.setVisibility(View.VISIBLE);
        // The star panel and the reason panel are shown alternately; this restores the star panel.
        ratingLowView.setVisibility(View.GONE);

        for (int i = 0; i < ratingTypes.length(); i++) {
            try {
                JSONObject ratingType = ratingTypes.getJSONObject(i);
                ratingSelections.put(ratingType.getString("id"), "false");

            } catch (JSONException e) {
                Logger.logError(tag, String.valueOf(e), e);
            }
        }
        // Redraws every chip as unselected; submit stays hidden until the user changes the stars
        // or edits the text.
        ratingTypeAdapter.notifyDataSetChanged();
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Shows one chip per entry in ratingTypes. Each chip reads and writes its selected state in
     * ratingSelections by id, so changing either structure and then notifying refreshes the grid.
     */
    private class RatingTypeAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public RatingTypeAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return ratingTypes.length();
        }

        /**
         * Returns null if the position cannot be read as a JSON object.
         */
        public JSONObject getItemJson(int position) {
            JSONObject item = null;
            try {
                item = ratingTypes.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public Object getItem(int position) {
            return getItemJson(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Recycled views are reused, so each pass below sets the title, tag, colours and
            // padding again.
            if (view == null) {
                view = inflater.inflate(R.layout.write_review_low_rating_list_item, null);
            }
            final TextView titleView = (TextView) view.findViewById(R.id.low_rating_title);
            try {
                titleView.setText(getItemJson(position).getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                titleView.setTag(getItemJson(position).getString("id"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {

                // Selected chips get a primary-colour fill with white text; unselected ones get
                // primary-colour text on the gray_sequre drawable.
                if (ratingSelections.get(getItemJson(position).getString("id")).equals("true")) {
                    titleView.setTextColor(Color.WHITE);
                    titleView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    titleView.setPadding(10, 10, 10, 10);
                } else {
                    titleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    titleView.setBackgroundResource(R.drawable.gray_sequre);
                    titleView.setPadding(10, 10, 10, 10);
                }
            } catch (Exception e) {
                Logger.log(tag, e.getMessage() + "");
            }

            // A click toggles the map entry and restyles this chip directly instead of calling
            // notifyDataSetChanged.
            titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        Logger.log("key value", getItemJson(position).getString("id"));
                        if (ratingSelections.get(getItemJson(position).getString("id")).equals("true")) {
                            ratingSelections.put(getItemJson(position).getString("id"), "false");
                            Logger.log("map value", ratingSelections.toString());
                            titleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                            titleView.setBackgroundResource(R.drawable.gray_sequre);
                            titleView.setPadding(10, 10, 10, 10);
                        } else {
                            ratingSelections.put(getItemJson(position).getString("id"), "true");
                            Logger.log("map value", ratingSelections.toString());
                            titleView.setTextColor(Color.WHITE);
                            titleView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                            titleView.setPadding(10, 10, 10, 10);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            return view;
        }

    }

    protected boolean chefTagged = false;

    protected boolean serviceTagged = false;

    private void setReviewText(String revText) {

        SpannableString text = new SpannableString(revText);

        if (revText.contains("@chef:")) {
            text.setSpan(new StyleSpan(Typeface.BOLD), revText.indexOf("@chef:"), revText.indexOf("@chef:") + "@chef:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (revText.contains("@service:")) {
            text.setSpan(new StyleSpan(Typeface.BOLD), revText.indexOf("@service:"), revText.indexOf("@service:") + "@service:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        reviewEdit.setText(text);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels pending requests made with this fragment as tag so their callbacks don't reach a
        // destroyed view; the isAdded checks in the listeners cover any that still arrive.
        apiClient.cancelRequests(this);
    }
}
