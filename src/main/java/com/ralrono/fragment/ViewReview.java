/*
 * Shows one submitted review, read from a JSON string in the fragment arguments, and lets the user
 * open an editor for it. onCreateView fills in the dish image, title, chef, star rating, mood
 * label, review text with bold markers, and a grid of rating-type labels, and it keeps the parsed
 * object in reviewJson as the fragment's working copy. The action bar's Edit button sends that
 * copy to QuickView with request code 16. onActivityResult then applies the returned rating, text
 * and selected rating-type ids to both the screen and reviewJson, so a later edit starts from the
 * updated state. Both paths share populateRatingTypes and setRatingLabel.
 */
package com.ralrono.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.common.base.StaticImage;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.order.model.RatingType;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewReview extends Fragment {
    @Inject
    Picasso imageLoader;

    private final String className = this.getClass().getName();

    @Inject
    ApiClient viewRegistry;

    @Inject
    RalroNoDbHelper reviewStore;

    private JSONObject reviewJson;
    private TextView reviewText;
    private RatingBar ratingBar;
    private TextView ratingLabel;
    private LinearLayout ratingTypesContainer;
    /**
     * Read from the review at load and written back into reviewJson just before each Edit launch;
     * nothing in this class changes it in between.
     */
    private boolean favorite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onCreateView uses imageLoader and reviewStore.
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_review, container, false);
        ratingTypesContainer = (LinearLayout) view.findViewById(R.id.daynamic_rating_type);
        TextView dishTitle = (TextView) view.findViewById(R.id.dish_title);
        TextView chefName = (TextView) view.findViewById(R.id.chef_name);
        reviewText = (TextView) view.findViewById(R.id.review);
        ratingLabel = (TextView) view.findViewById(R.id.rating_tv);
        ImageView dishImage = (ImageView) view.findViewById(R.id.iv_dish);
        ratingBar = (RatingBar) view.findViewById(R.id.chef_rating_Bar);
        ImageView bgImage = (ImageView) view.findViewById(R.id.bg_image);

        // Default background image
        StaticImage background = StaticImage.loadFoodItemPlaceholder(reviewStore);
        // The background is loaded only when a placeholder exists and its URL passes the validity
        // check; otherwise bgImage keeps whatever the layout gives it.
        if (background != null && AppUtils2.isValidText(background.url)) {
            imageLoader.load(background.url).into(bgImage);
        }

        Bundle bundle = getArguments();

        try {
            if (bundle != null) {
                // Without arguments, reviewJson stays null and every view except the background
                // keeps its layout defaults.
                reviewJson = new JSONObject(bundle.getString("data"));
                int screenWidth = AppUtils2.getScreenWidth(getActivity());
                // Both images get the same size: half the screen width wide, and 49% of two-thirds
                // of the screen width tall, with integer division at each step. For example, 1080
                // px gives 540 by 352.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(screenWidth * 50 / 100,
                        screenWidth * 2 / 3 * 49 / 100);
                dishImage.setLayoutParams(rlp);
                bgImage.setLayoutParams(rlp);
                if (AppUtils2.isValidText(reviewJson.optString("image_url"))) {
                    imageLoader.load(reviewJson.optString("image_url")).into(dishImage);
                }

                // getString throws on a missing "name", "chef_name", "user_rating" or "favorite".
                // The outer catch logs the error, and the views after that point are left
                // unfilled.
                dishTitle.setText((reviewJson.getString("name")));
                chefName.setText(reviewJson.getString("chef_name"));
                // The stars show the exact value, but the mood label uses the truncated whole
                // number, so 3.5 shows three and a half stars with "COULD BE BETTER...".
                float ratingValue = Float.parseFloat(AppUtils2.valueOrDefault(reviewJson.getString("user_rating"), "0"));
                ratingBar.setRating(ratingValue);
                setRatingLabel((int) ratingValue, ratingLabel);
                if (AppUtils2.isValidText(reviewJson.optString("review"))) {
                    String comment = reviewJson.getString("review");
                    SpannableString spannableString = new SpannableString(comment);
                    // Only the first occurrence of each marker is bolded because indexOf finds the
                    // first one; for example, "@chef: tasty" bolds characters 0 to 6.
                    if (comment.contains("@chef:"))
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), comment.indexOf("@chef:"), comment.indexOf("@chef:") + "@chef:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (comment.contains("@service:"))
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), comment.indexOf("@service:"), comment.indexOf("@service:") + "@service:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    reviewText.setText(spannableString);
                } else
                    reviewText.setText("");
                favorite = reviewJson.getBoolean("favorite");
                JSONArray ratingTypes;
                // A missing or non-array "rating_types" becomes an empty array, so the grid is
                // cleared instead of the whole load failing.
                try {
                    ratingTypes = reviewJson.getJSONArray("rating_types");
                } catch (JSONException e) {
                    ratingTypes = new JSONArray();
                }
                populateRatingTypes(ratingTypes);
            }
        } catch (JSONException e) {
            Logger.error(className, e + "", e);
        }
        return view;
    }

    private void populateRatingTypes(JSONArray ratingTypes) {
        // Old views are removed first, so a repeat call from onActivityResult replaces the grid
        // instead of appending to it.
        ratingTypesContainer.removeAllViews();
        try {
            LinearLayout mainContainer = new LinearLayout(getActivity());
            mainContainer.setOrientation(LinearLayout.VERTICAL);
            mainContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // i advances only inside the inner loop, which builds rows of up to two labels; five
            // types give rows of 2, 2 and 1.
            for (int i = 0; i < ratingTypes.length(); ) {
                LinearLayout lr = new LinearLayout(getActivity());
                lr.setOrientation(LinearLayout.HORIZONTAL);
                lr.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                lr.setGravity(Gravity.CENTER_HORIZONTAL);
                for (int j = 0; j < 2 && i < ratingTypes.length(); j++, i++) {
                    // Each entry needs a "title" string. A missing one throws, and because
                    // mainContainer is attached only after the loop finishes, the container is
                    // then left empty.
                    final String name = ratingTypes.getJSONObject(i).getString("title");
                    TextView ratingTypeText = new TextView(getActivity());
                    ratingTypeText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ratingTypeText.setGravity(Gravity.CENTER);
                    ratingTypeText.setTag(name);
                    ratingTypeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    ratingTypeText.setTypeface(null, Typeface.BOLD);
                    ratingTypeText.setText(name);
                    ratingTypeText.setTextSize(14f);
                    ratingTypeText.setPadding(20, 5, 20, 5);
                    lr.addView(ratingTypeText);
                }
                mainContainer.addView(lr);
            }
            ratingTypesContainer.addView(mainContainer);
        } catch (JSONException e) {
            // Do nothing
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the custom bar is reapplied each time the fragment comes back
        // to the foreground; each call inflates a fresh custom view.
        setupActionBar();
    }

    public void setupActionBar() {
        // The host activity must be an AppCompatActivity that has a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.white_back);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        // setDisplayOptions replaces every display flag with home-as-up alone, so the custom-view
        // flag has to be turned back on after it, as the next call does.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.colorPrimary)));
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_rate_review, null);
        TextView title = (TextView) v.findViewById(R.id.view_actionbar_title);
        title.setText("Rate & Review");
        TextView submit = (TextView) v.findViewById(R.id.btn_submit);
        submit.setText("Edit");
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The favorite flag is copied back so the editor receives the full review
                    // object, not just the fields shown here.
                    reviewJson.put("favorite", favorite);
                } catch (JSONException e) {
                    Logger.error(className, e.getMessage() + "");
                }
                Intent intent = new Intent(getActivity(), QuickView.class);
                intent.putExtra("QuickView", 16);
                intent.putExtra("data", reviewJson.toString());
                // Started from the fragment, so the result with request code 16 is delivered to
                // this fragment's onActivityResult.
                startActivityForResult(intent, 16);
            }
        });
        actionBar.setCustomView(v);
    }

    private void setRatingLabel(int rating, TextView tv) {
        // Values outside 0 to 5 match no case and leave the label's previous text.
        switch (rating) {
            case 0:
                tv.setText("START RATING!");
                break;
            case 1:
                tv.setText("SPOILED MY MOOD...");
                break;
            case 2:
                tv.setText("WON'T RECOMMEND!");
                break;
            case 3:
                tv.setText("COULD BE BETTER...");
                break;
            case 4:
                tv.setText("MADE ME HAPPY!");
                break;
            case 5:
                tv.setText("WILL ORDER AGAIN!");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(className, "Got activity result [" + requestCode + "][" + resultCode + "][" + data + "]");
        // Cancelled or other results change nothing on screen or in reviewJson.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = null;
            if (data != null) {
                bundle = data.getExtras();
            }
            switch (requestCode) {
                case 16:
                    AppUtils2.showErrorDialog("Success! Your review has been submitted", getActivity());
                    // The result extras must carry "review", "user_rating", and "rating_types" as
                    // a JSON array string of ids.
                    reviewText.setText(bundle.getString("review", ""));
                    float ratingValue = Float.parseFloat(AppUtils2.valueOrDefault(bundle.getString("user_rating"), "0"));
                    ratingBar.setRating(ratingValue);
                    setRatingLabel((int) ratingValue, ratingLabel);

                    // Every stored rating type is converted through Gson into a JSON object, so
                    // the objects have the shape that populateRatingTypes and the id match below
                    // read.
                    ArrayList<RatingType> ratingTypeList = RatingType.loadAll(reviewStore);
                    JSONArray ratingTypesArray;
                    try {
                        ratingTypesArray = new JSONArray();
                        Gson gson = new Gson();
                        for (RatingType ratingTypeItem : ratingTypeList) {
                            JSONObject ratingType = new JSONObject(gson.toJson(ratingTypeItem, RatingType.class));
                            ratingTypesArray.put(ratingType);
                        }
                    } catch (JSONException e) {
                        ratingTypesArray = new JSONArray();
                    }
                    JSONArray selectedRatingTypesArray;
                    try {
                        selectedRatingTypesArray = new JSONArray(bundle.getString("rating_types"));
                    } catch (JSONException e) {
                        selectedRatingTypesArray = new JSONArray();
                    }
                    final JSONArray ratingTypes = new JSONArray();
                    // Keeps the selected order: for each selected id, every stored type whose "id"
                    // matches it ignoring case is appended, and ids with no match are dropped. For
                    // example, selected ["2","5"] against stored ids 1 to 4 yields only the type
                    // with id "2".
                    for (int i = 0; i < selectedRatingTypesArray.length(); i++) {
                        for (int j = 0; j < ratingTypesArray.length(); j++) {
                            if (selectedRatingTypesArray.optString(i).equalsIgnoreCase(ratingTypesArray.optJSONObject(j).optString("id"))) {
                                ratingTypes.put(ratingTypesArray.optJSONObject(j));
                            }
                        }
                    }
                    try {
                        // The new values go into reviewJson so the next Edit sends them;
                        // user_rating is stored as the float's string, so 4 becomes "4.0".
                        reviewJson.put("rating_types", ratingTypes);
                        reviewJson.put("user_rating", String.valueOf(ratingValue));
                        reviewJson.put("review", bundle.getString("review"));
                    } catch (JSONException e) {
                        Logger.error(className, e.getMessage() + "");
                    }
                    populateRatingTypes(ratingTypes);
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This fragment is passed to viewRegistry.release once its view is torn down.
        viewRegistry.release(this);
    }

}
