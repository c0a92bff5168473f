/*
 * Shows the detail screen for one dish and acts as the view for a presenter that Dagger injects in
 * onCreate. Lifecycle events, back presses, activity results and taps are handed to that
 * presenter, which calls back into the ProductView methods here to fill in the image, price, tags,
 * allergens, tab pages, cart footer and cross-selling grid. The cart controls depend on the cart
 * count and the locality, and showLocality runs last so it can override them. A floating scroll
 * message switches between "you may also like" and "back to top" as the NestedScrollView and app
 * bar move, using shared flags that only updateScrollMessage writes to the label.
 */
package com.ralrono.productpage.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.adapter.TabPagerAdapter;
import com.ralrono.common.base.StaticImage;
import com.ralrono.customviews.MyStyleableTextView;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.dailymenu.model.FoodItem;
import com.ralrono.location.model.Locality;
import com.ralrono.productpage.ProductPageContract;
import com.ralrono.productpage.injection.DaggerProductPageComponent;
import com.ralrono.productpage.injection.ProductPageModule;
import com.ralrono.productpage.model.Allergen;
import com.ralrono.productpage.model.DishReview;
import com.ralrono.productpage.model.Ingredient;
import com.ralrono.productpage.model.Nutrition;
import com.ralrono.productpage.model.TasteTag;
import com.ralrono.productpage.presenter.ProductPagePresenter;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.ralrono.utils.StrikethroughTagHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * An activity representing a single Dish detail screen.
 */
public class DishViewActivity extends AppCompatActivity
        implements AppBarLayout.OnOffsetChangedListener, TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, NestedScrollView.OnScrollChangeListener, View.OnClickListener, ProductPageContract.ProductView {
    /**
     * Created lazily by setLoading and set back to null by hideProgress, so the next setLoading
     * builds a fresh dialog with its own cancelable flag.
     */
    private Dialog loadingDialog = null;
    private ViewGroup tasteTagContainer, allergenContainer;
    private View tasteTagDivider, allergenDivider, progressView;
    private TextView messageView, scrollMsgView, cartView, soldOutView, cartTotalView, cartCountView, removeView, descriptionView, itemCountView;
    private MyStyleableTextView addView;
    private RecyclerView crossSellingList;
    private NestedScrollView scrollView;
    private AppBarLayout appBarLayout;
    /**
     * Installed on the scroll view while a scroll-message jump runs, in place of this activity;
     * this class only reads it and never assigns it.
     */
    private NestedScrollView.OnScrollChangeListener scrollListener = null;
    /**
     * crossSellingVisible gates both scroll callbacks. atBottom records that the bottom was
     * reached, so "back to top" is not set again on every scroll event. updatingScrollMessage is
     * true only while updateScrollMessage runs.
     */
    private boolean crossSellingVisible, atBottom, updatingScrollMessage;
    /**
     * currentScrollMessage holds the label last requested, with an empty string meaning hidden; it
     * is compared by equals against the two cached label strings.
     */
    private String youMayAlsoLikeText, backToTopText, currentScrollMessage;
    private View youMayAlsoLikeTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Assigned by the Dagger injection in onCreate; every lifecycle and click handler uses it, so
     * injection has to happen before any of them runs.
     */
    protected ProductPagePresenter presenter;
    private View checkAvailabilityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first so that presenter is non-null by the time presenter.onCreate runs
        // at the end of this method.
        DaggerProductPageComponent.builder()
                .appComponent(RalronoApp.getInstance().getAppComponent())
                .productPageModule(new ProductPageModule(this))
                .build()
                .inject(this);

        setContentView(R.layout.activity_dishview);
        setupToolbar(getString(R.string.title_activity_quick_view));
        // These scroll flags start cleared. An empty currentScrollMessage means nothing is shown,
        // so the first request for either label is not skipped as a duplicate.
        crossSellingVisible = false;
        atBottom = false;
        updatingScrollMessage = false;
        currentScrollMessage = "";
        // Both labels are cached once because the scroll logic compares the current message to
        // them by string equality.
        youMayAlsoLikeText = getString(R.string.lbl_you_may_also_like);
        backToTopText = getString(R.string.back_to_top);

        // Views must be bound before the presenter receives the intent extras, since it may call
        // the view methods straight away.
        initViews();
        presenter.onCreate(getIntent().getExtras());
    }

    private void initViews() {
        progressView = findViewById(R.id.pgbar);

        scrollView = (NestedScrollView) findViewById(R.id.scroll);
        // The activity itself receives scroll changes and drives the back-to-top message from
        // them.
        scrollView.setOnScrollChangeListener(this);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);

        cartCountView = (TextView) findViewById(R.id.tvFooterCartCount);
        cartTotalView = (TextView) findViewById(R.id.tvFooterCartTotal);
        findViewById(R.id.cartFooterLayout).setOnClickListener(this);

        messageView = (TextView) findViewById(R.id.process_message);
        messageView.setOnClickListener(this);
        // The banner stays hidden until showTitle reveals it; a tap on it asks the presenter to
        // retry.
        messageView.setVisibility(View.GONE);

        cartView = (TextView) findViewById(R.id.tv_cart);
        soldOutView = (TextView) findViewById(R.id.tv_sold_out);
        itemCountView = (TextView) findViewById(R.id.item_count);

        removeView = (TextView) findViewById(R.id.remove);
        removeView.setOnClickListener(this);
        addView = (MyStyleableTextView) findViewById(R.id.add);
        addView.setOnClickListener(this);
        checkAvailabilityView = findViewById(R.id.tv_check_availability);
        checkAvailabilityView.setOnClickListener(this);

        descriptionView = (TextView) findViewById(R.id.tv_description);
        // Makes links inside the Spanned description that showDescription sets respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        tasteTagDivider = findViewById(R.id.divider_taste_tag);
        tasteTagContainer = (ViewGroup) findViewById(R.id.fb_taste_tag_container);
        allergenDivider = findViewById(R.id.divider_allergen);
        allergenContainer = (ViewGroup) findViewById(R.id.fb_allergen_container);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Setting the Pager Adapter for the ViewPager
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        // The adapter starts with no pages. The showIngredients, showNutrition and showReviews
        // methods add pages later, and showSoldOut refreshes the adapter so the linked tab layout
        // shows them.
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        youMayAlsoLikeTitle = findViewById(R.id.tv_you_may_also_like);
        crossSellingList = (RecyclerView) findViewById(R.id.rv_cross_selling);
        // Cross-selling cards are laid out in a two-column grid.
        crossSellingList.setLayoutManager(new GridLayoutManager(this, 2));

        scrollMsgView = (TextView) findViewById(R.id.tv_scroll_msg);
        scrollMsgView.setOnClickListener(this);
        // The scroll label starts with a down arrow, which matches the "you may also like" target
        // it first points to.
        AppUtils2.setRightDrawable(this, scrollMsgView, R.drawable.ic_arrow_down_brown, 30);
        // Each of the three share icons is routed in onClick to presenter.share with a different
        // package name.
        findViewById(R.id.iv_whatsapp).setOnClickListener(this);
        findViewById(R.id.iv_facebook).setOnClickListener(this);
        findViewById(R.id.iv_twitter).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow is handled, and it goes through onBackPressed. The method
        // returns true for every item, so no menu event is passed on.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the presenter alone decides the result and whether to finish.
        presenter.finishWithResult();
    }

    /**
     * Receive the result from a previous call to
     * {@link #startActivityForResult(Intent, int)}.  This follows the
     * related Activity API as described there in
     * {@link Activity#onActivityResult(int, int, Intent)}.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded after the framework has handled it, so the presenter sees every
        // request code.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Presenter teardown is tied to onStop, while onStart calls presenter.onLocalityReady, so
        // this pair runs each time the screen leaves and returns to the foreground.
        presenter.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onLocalityReady();
    }

    @Override
    public Activity getHostActivity() {
        // Gives the presenter access to this screen as an Activity.
        return this;
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Nothing is configured if the layout has no toolbar or no support action bar is available
        // afterwards.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setTransitionName exists only from API 21, hence the version check.
                    toolbar.setTransitionName("tActionBar");
                }
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The built-in title is switched off; the title is shown instead in the custom
                // view_actionbar_title text view inside the toolbar.
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
                TextView view = (TextView) toolbar.findViewById(R.id.view_actionbar_title);
                // A 60dp right padding keeps the scrolling title clear of the right edge of the
                // toolbar.
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), getResources().getDimensionPixelSize(R.dimen.padding_60dp), view.getPaddingBottom());
                view.setText(title);
                // A TextView only runs its MARQUEE scroll while it is selected.
                view.setSelected(true);
                view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
        }
    }

    @Override
    public void setCartCount(int visibility) {
        // Receives a View visibility constant and applies it to the pgbar progress view.
        progressView.setVisibility(visibility);
    }

    @Override
    public void showCakeNotice() {
        // Finishes the activity, reversing the shared-element transition where the platform
        // supports it.
        supportFinishAfterTransition();
    }

    @Override
    public void setListAdapter(RecyclerView.Adapter adapter) {
        crossSellingList.setAdapter(adapter);
    }

    @Override
    public void setLoading(boolean cancelable) {
        // The cancelable flag is fixed when the dialog is built. A second call with a different
        // flag, made while the dialog still exists, keeps the old flag.
        if (loadingDialog == null) {
            loadingDialog = AppUtils2.showProgressDialog(this);
            loadingDialog.setCancelable(cancelable);
        }
        // Prevents calling show again on a dialog that is already showing.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // The dialog is cleared after dismissal, so setLoading never reuses a dismissed instance.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. Ids without a case, such as views with no listener, are
        // ignored.
        switch (view.getId()) {
            case R.id.cartFooterLayout:
                presenter.onCartClick();
                break;
            case R.id.remove:
                presenter.onDecrement();
                break;
            case R.id.add:
                presenter.onIncrement();
                break;
            case R.id.process_message:
                presenter.onRetry();
                break;
            case R.id.tv_check_availability:
                presenter.onLocationClick();
                break;
            case R.id.iv_whatsapp:
                presenter.share("com.whatsapp");
                break;
            case R.id.iv_twitter:
                presenter.share("com.twitter.android");
                break;
            case R.id.iv_facebook:
                presenter.share("com.facebook.katana");
                break;
            case R.id.tv_scroll_msg:
                // Detach the scroll listeners while jumping so the jump does not retrigger them
                scrollView.setOnScrollChangeListener(scrollListener);
                appBarLayout.removeOnOffsetChangedListener(this);
                // The jump follows the current label. "You may also like" collapses the app bar,
                // scrolls to the title and switches to "back to top". Anything else expands the
                // bar, scrolls to the top and switches back.
                if (currentScrollMessage.equals(youMayAlsoLikeText)) {
                    appBarLayout.setExpanded(false, true);
                    // The title's Y position within its parent is used directly as the target
                    // scroll offset.
                    scrollView.scrollTo(0, (int) youMayAlsoLikeTitle.getY());
                    updateScrollMessage(backToTopText);
                    // Clearing atBottom lets the next arrival at the bottom show "back to top"
                    // again in onScrollChange.
                    atBottom = false;
                } else {
                    appBarLayout.setExpanded(true, true);
                    scrollView.scrollTo(0, 0);
                    updateScrollMessage(youMayAlsoLikeText);
                    atBottom = false;
                }
                // Both listeners are reattached only after the jump and the label change have been
                // made.
                appBarLayout.addOnOffsetChangedListener(this);
                scrollView.setOnScrollChangeListener(this);
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager on the page of the tapped tab; the tab layout linked in initViews
        // handles the other direction.
        viewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * No action needed; present only to satisfy the listener interface.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int state) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }


    /**
     * Takes a View visibility constant for the sold-out overlay; showDishDetails calls it with
     * GONE when the cart has items.
     */
    @Override
    public void showStockLevel(int visibility) {
        soldOutView.setVisibility(visibility);
    }

    private void setCheckAvailabilityVisibility(int visibility) {
        checkAvailabilityView.setVisibility(visibility);
    }

    /**
     * Takes a View visibility constant and applies it to the add button.
     */
    @Override
    public void setPrice(int visibility) {
        addView.setVisibility(visibility);
    }

    @Override
    public void showQuantity(int visibility) {
        removeView.setVisibility(visibility);
    }

    /**
     * Takes a View visibility constant for the cart quantity counter between the remove and add
     * buttons.
     */
    @Override
    public void showDiscount(int visibility) {
        itemCountView.setVisibility(visibility);
    }

    @Override
    public void showDescription(Spanned spanned) {
        descriptionView.setText(spanned);
    }

    @Override
    public void showTasteTags(ArrayList<TasteTag> list) {
        // Any exception, including the NullPointerException from a null list, hides the taste-tag
        // section and is logged.
        try {
            // isFavourite reports whether the container already has children, so tags are only
            // added while it is empty and a repeated call does not duplicate them.
            if (!isFavourite()) {
                int size = list.size();
                // An empty list hides the divider and the container through showError.
                if (size == 0) {
                    showError();
                } else {
                    Resources res = getResources();

                    // One LayoutParams instance is shared by every chip, giving each a 3dp top and
                    // 5dp right margin so the flexbox wraps the chips with even gaps.
                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                            FlexboxLayout.LayoutParams.WRAP_CONTENT,
                            FlexboxLayout.LayoutParams.WRAP_CONTENT);

                    int margin1 = res.getDimensionPixelSize(R.dimen.padding_3dp);
                    int margin2 = res.getDimensionPixelSize(R.dimen.padding_5dp);
                    params.setMargins(0, margin1, margin2, 0);
                    int padding1 = res.getDimensionPixelSize(R.dimen.padding_5dp);
                    int padding2 = res.getDimensionPixelSize(R.dimen.padding_2dp);
                    MyStyleableTextView textView;
                    for (TasteTag tasteTag : list) {
                        textView = new MyStyleableTextView(this);
                        textView.setLayoutParams(params);
                        textView.setTextAppearance(this, R.style.TextAppearance_Dish_TasteTag);
                        textView.setBackgroundResource(R.drawable.rounded_corners_bg_light_gray);
                        // Each chip gets 5dp of horizontal and 2dp of vertical padding inside its
                        // rounded gray background.
                        textView.setPadding(padding1, padding2, padding1, padding2);
                        textView.setText(tasteTag.name);
                        tasteTagContainer.addView(textView);
                    }
                }
            }
        } catch (Exception e) {
            showError();
            logError(e);
        }
    }

    @Override
    public boolean isFavourite() {
        // True once the taste-tag container holds at least one view; showTasteTags uses it to
        // check whether the tags are already filled in.
        return tasteTagContainer.getChildCount() > 0;
    }

    @Override
    public void showError() {
        // Hides both the divider and the taste-tag container.
        tasteTagDivider.setVisibility(View.GONE);
        tasteTagContainer.setVisibility(View.GONE);
    }

    @Override
    public void showAllergens(ArrayList<Allergen> list, Picasso picasso) {
        // Any exception, including the NullPointerException from a null list, hides the allergen
        // section and is logged.
        try {
            // isLoggedIn reports whether the allergen container already has children, so allergens
            // are added only once.
            if (!isLoggedIn()) {
                if (list.isEmpty()) {
                    dismissDialog();
                } else {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view;
                    ImageView icon;
                    TextView text;
                    for (Allergen allergen : list) {
                        // Null entries are skipped, so the list can contain gaps without failing.
                        if (allergen != null) {
                            // The row is inflated against the container for its layout params but
                            // not attached, and addView below adds it exactly once.
                            view = inflater.inflate(R.layout.layout_allergen_item, allergenContainer, false);
                            String image = allergen.imageUrl;
                            // Picasso runs only for a non-empty URL; otherwise the row keeps
                            // whatever icon the layout defines.
                            if (!TextUtils.isEmpty(image)) {
                                icon = (ImageView) view.findViewById(R.id.iv_allergen);
                                picasso.load(image).into(icon);
                            }
                            if (AppUtils2.isValidText(allergen.name)) {
                                text = (TextView) view.findViewById(R.id.tv_allergen);
                                text.setText(allergen.name);
                            }
                            allergenContainer.addView(view);
                        }
                    }
                }
            }
        } catch (Exception e) {
            dismissDialog();
            logError(e);
        }
    }

    @Override
    public boolean isLoggedIn() {
        // True once the allergen container holds at least one row; showAllergens uses it to check
        // whether the allergens are already filled in.
        return allergenContainer.getChildCount() > 0;
    }

    @Override
    public void dismissDialog() {
        // Hides both the allergen container and its divider.
        allergenContainer.setVisibility(View.GONE);
        allergenDivider.setVisibility(View.GONE);
    }

    @Override
    public void showIngredients(ArrayList<Ingredient> list) {
        // A null or empty list adds no tab. Otherwise the fragment gets the list under the key
        // "list" and becomes a new pager page.
        if (list != null && list.size() > 0) {
            QuickViewIngredientFragment ingredientFragment = new QuickViewIngredientFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", list);
            ingredientFragment.setArguments(bundle);
            // Pages appear in the order in which the presenter calls the three show methods;
            // showSoldOut then refreshes the tabs.
            pagerAdapter.addFragment(ingredientFragment, getString(R.string.ingredients),
                    getString(R.string.ingredients));
        }
    }

    @Override
    public void showNutrition(ArrayList<Nutrition> list) {
        // Same rule as for ingredients: a tab is added only for a non-empty list, passed under the
        // key "list".
        if (list != null && list.size() > 0) {
            QuickViewNutritionFragment nutritionFragment = new QuickViewNutritionFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", list);
            nutritionFragment.setArguments(bundle);
            pagerAdapter.addFragment(nutritionFragment, getString(R.string.nutritional_value),
                    getString(R.string.nutritional_value));
        }
    }

    @Override
    public void showReviews(ArrayList<DishReview> list) {
        // A tab is added only for a non-empty review list, passed to the fragment under the key
        // "list".
        if (list != null && list.size() > 0) {
            QuickViewReviewFragment reviewFragment = new QuickViewReviewFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", list);
            reviewFragment.setArguments(bundle);
            pagerAdapter.addFragment(reviewFragment, getString(R.string.review_s),
                    getString(R.string.reviews));
        }
    }

    @Override
    public void showSoldOut() {
        // Sets the tab layout to match the number of pages added. For example, ingredients and
        // nutrition give 2 pages, so the tabs are fixed and fill the width, while 3 or more pages
        // scroll and are centered.
        if (pagerAdapter.getCount() > 0) {
            if (pagerAdapter.getCount() < 3) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            }
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            // Makes the pager and its linked tabs pick up the fragments added since the adapter
            // was attached.
            pagerAdapter.notifyDataSetChanged();
        } else {
            // With no pages at all, both the tabs and the pager are hidden.
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRetry() {
        // Shows the cross-selling section and turns on the scroll-message logic by setting
        // crossSellingVisible.
        youMayAlsoLikeTitle.setVisibility(View.VISIBLE);
        crossSellingList.setVisibility(View.VISIBLE);
        crossSellingVisible = true;
        // The "you may also like" label is shown straight away only when the app bar reports that
        // it cannot scroll up.
        if (!appBarLayout.canScrollVertically(-1)) {
            updateScrollMessage(youMayAlsoLikeText);
        }
    }

    @Override
    public void showSignIn() {
        // Clearing the flag turns both scroll callbacks into no-ops, and the scroll label is
        // hidden as well.
        crossSellingVisible = false;
        youMayAlsoLikeTitle.setVisibility(View.GONE);
        crossSellingList.setVisibility(View.GONE);
        setScrollMsgVisibility(View.GONE);
    }

    private void setScrollMsgVisibility(int visibility) {
        // Only calls setVisibility when the visibility actually changes.
        if (scrollMsgView.getVisibility() != visibility) {
            scrollMsgView.setVisibility(visibility);
        }
    }

    @Override
    public void showDishDetails(FoodItem foodItem, int cartCount, Locality locality) {
        // With items in the cart, the screen shows the stepper and an "in cart" overlay and hides
        // sold-out. For example, cartCount 2 puts "2" in the counter and formats in_cart with 2.
        if (cartCount > 0) {
            removeView.setVisibility(View.VISIBLE);
            itemCountView.setVisibility(View.VISIBLE);
            itemCountView.setText(String.valueOf(cartCount));
            cartView.setVisibility(View.VISIBLE);
            cartView.setText(getString(R.string.in_cart, cartCount));
            addView.setVisibility(View.VISIBLE);
            showStockLevel(View.GONE);

            // In stepper mode the add button becomes a narrow orange "+" whose pixel width comes
            // from removebtnpadding.
            addView.setText("+");
            addView.setTextAppearance(this, R.style.TextAppearance_Btn_PlusMinus_Orange);
            addView.setBackgroundResource(R.drawable.rounded_corners_border_orange);

            int width = getResources().getDimensionPixelSize(R.dimen.removebtnpadding);
            addView.setWidth(width);
        } else {
            removeView.setVisibility(View.GONE);
            itemCountView.setVisibility(View.GONE);
            cartView.setVisibility(View.GONE);
            // With an empty cart, a wide "add" button appears only for an active store item;
            // otherwise the add button is hidden.
            if (foodItem.activeStoreItem) {
                addView.setVisibility(View.VISIBLE);
                addView.setText(getString(R.string.add));
                addView.setTextColor(Color.WHITE);
                addView.setBackgroundResource(R.drawable.on_click_selector_dusty_orange);

                int width = getResources().getDimensionPixelSize(R.dimen.addbtnpadding);
                addView.setWidth(width);
            } else {
                addView.setVisibility(View.GONE);
            }
            soldOutView.setVisibility(View.GONE);
        }
        // Runs last so that a null locality overrides the branch above, hiding remove, count and
        // add and showing check-availability instead.
        showLocality(locality);
    }

    @Override
    public void showLocality(Locality locality) {
        // Without a locality, the cart controls are hidden in favour of the check-availability
        // prompt; with one, that prompt is hidden.
        if (locality == null) {
            removeView.setVisibility(View.GONE);
            itemCountView.setVisibility(View.GONE);
            addView.setVisibility(View.GONE);
            setCheckAvailabilityVisibility(View.VISIBLE);
        } else {
            setCheckAvailabilityVisibility(View.GONE);
        }
    }

    @Override
    public void showStarRating(int cartCount, float totalValue, boolean isCakeAvailable) {
        // Does nothing unless both footer views were found.
        if (cartTotalView != null && cartCountView != null) {
            // An empty cart shows the plain cart_count text with no drawable. If the count badge
            // is visible, it is hidden and plays the close animation.
            if (cartCount == 0) {
                cartTotalView.setCompoundDrawables(null, null, null, null);
                cartTotalView.setText(getString(R.string.cart_count));

                if (cartCountView.getVisibility() == View.VISIBLE) {
                    cartCountView.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.simple_close);
                    cartCountView.startAnimation(animation);
                }
            } else {
                // A non-empty cart adds a forward arrow. The text is the checkout label when
                // isCakeAvailable is set, or else the total, where the int cast drops the
                // fraction, so 249.75 shows as 249.
                cartTotalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_forward_gray, 0);
                cartTotalView.setText(getString(R.string.rs_cart_total, (int) totalValue));

                if (isCakeAvailable) {
                    cartTotalView.setText(R.string.lbl_checkout);
                } else {
                    cartTotalView.setText(getString(R.string.rs_cart_total, (int) totalValue));
                }

                // The badge grows in the first time it appears and shakes on later updates while
                // it stays visible.
                if (cartCountView.getVisibility() == View.GONE) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.simple_grow);
                    cartCountView.startAnimation(animation);
                    cartCountView.setVisibility(View.VISIBLE);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
                    cartCountView.startAnimation(animation);
                }
                cartCountView.setText(String.valueOf(cartCount));
            }
        }
    }

    @Override
    public void showDishImage(FoodItem foodItem, Picasso picasso, RalroNoDbHelper dbHelper) {
        ImageView imageView = (ImageView) findViewById(R.id.dish_image);
        // The dish image is sized as a percentage layout at 100, and the same params are reused
        // below for the background, sold-out and in-cart views so the overlays match the image.
        RelativeLayout.LayoutParams params = AppUtils2.applyPercentLayout(imageView, this, 100);
        if (AppUtils2.isValidText(foodItem.imageUrl)) {
            picasso.load(foodItem.imageUrl).into(imageView);
        }

        ImageView bgImage = (ImageView) findViewById(R.id.bg_image);
        // The background placeholder is read from the database helper and loaded only when it
        // exists with a valid URL.
        StaticImage staticImage = StaticImage.loadFoodItemPlaceholder(dbHelper);
        if (staticImage != null && AppUtils2.isValidText(staticImage.url)) {
            picasso.load(staticImage.url).into(bgImage);
        }
        bgImage.setLayoutParams(params);
        soldOutView.setLayoutParams(params);
        cartView.setLayoutParams(params);

        ImageView imageView1 = (ImageView) findViewById(R.id.ivSponsor);
        // The sponsor badge shows only when a sponsor icon URL is valid, and is hidden otherwise.
        if (AppUtils2.isValidText(foodItem.sponsorIconUrl)) {
            imageView1.setVisibility(View.VISIBLE);
            picasso.load(foodItem.sponsorIconUrl).into(imageView1);
        } else {
            imageView1.setVisibility(View.GONE);
        }

        ImageView
                foodype = (ImageView) findViewById(R.id.food_type);
        // Only foodType matching "veg" in any letter case gets the veg icon; any other value gets
        // the non-veg icon. equalsIgnoreCase is called on foodType itself, so a null value throws
        // here.
        if (foodItem.foodType.equalsIgnoreCase("veg")) {
            foodype.setImageResource(R.drawable.veg);
        } else {
            foodype.setImageResource(R.drawable.non_veg);
        }
        TextView label = (TextView) findViewById(R.id.label);
        ImageView labelImage = (ImageView) findViewById(R.id.ivLabel);
        // A label image takes priority over the HTML label, and it is resized to a square of
        // labelsize and center-cropped. When neither is valid, both label views are hidden.
        if (AppUtils2.isValidText(foodItem.labelImage)) {
            labelImage.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
            int size = getResources().getDimensionPixelSize(R.dimen.labelsize);
            picasso.load(foodItem.labelImage).resize(size, size).centerCrop().into(labelImage);
        } else if (AppUtils2.isValidText(foodItem.labelHtml)) {
            // From API 24 the mode-taking fromHtml overload is used; older versions fall back to
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                label.setText(Html.fromHtml(foodItem.labelHtml, Html.FROM_HTML_MODE_COMPACT));
            } else {
                label.setText(Html.fromHtml(foodItem.labelHtml));
            }
            if (AppUtils2.isValidText(foodItem.labelBgColor)) {
                // The background must be a GradientDrawable and the color must parse. Either
                // failure is logged, and the label keeps its existing background.
                try {
                    ((GradientDrawable) label.getBackground()).setColor(Color.parseColor(foodItem.labelBgColor));
                } catch (Exception e) {
                    logError(e);
                }
            }
            label.setVisibility(View.VISIBLE);
            labelImage.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.GONE);
            labelImage.setVisibility(View.GONE);
        }

        TextView rating = (TextView) findViewById(R.id.rating_text);
        // INVISIBLE rather than GONE keeps the rating's space in the layout when there is no
        // rating.
        if (AppUtils2.isValidText(foodItem.averageRating)) {
            rating.setText(String.valueOf(foodItem.averageRating));
            rating.setVisibility(View.VISIBLE);
        } else {
            rating.setVisibility(View.INVISIBLE);
        }

        TextView name = (TextView) findViewById(R.id.dish_name);
        name.setText(foodItem.name);

        TextView itemTags = (TextView) findViewById(R.id.dish_tags);
        if (AppUtils2.isValidText(foodItem.dishTags)) {
            itemTags.setText(foodItem.dishTags);
            itemTags.setVisibility(View.VISIBLE);
        } else {
            itemTags.setVisibility(View.GONE);
        }

        TextView availabilityMsg = (TextView) findViewById(R.id.tv_availability_msg);
        if (!AppUtils2.isValidText(foodItem.availabilityMessage)) {
            availabilityMsg.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= 24) {
                availabilityMsg.setText(Html.fromHtml(foodItem.availabilityMessage, Html.FROM_HTML_MODE_COMPACT));
            } else {
                availabilityMsg.setText(Html.fromHtml(foodItem.availabilityMessage));
            }
            availabilityMsg.setVisibility(View.VISIBLE);
        }

        TextView dishPrice = (TextView) findViewById(R.id.sell_price);
        // The price HTML goes through StrikethroughTagHandler for tags that Html does not handle
        // itself, and is stored as spannable text.
        if (Build.VERSION.SDK_INT >= 24) {
            dishPrice.setText(Html.fromHtml(foodItem.displayDishPriceHtml, Html.FROM_HTML_MODE_COMPACT, null, new StrikethroughTagHandler()), TextView.BufferType.SPANNABLE);
        } else {
            dishPrice.setText(Html.fromHtml(foodItem.displayDishPriceHtml, null, new StrikethroughTagHandler()), TextView.BufferType.SPANNABLE);
        }
        // Combo meals hide the price even though its text has just been set.
        if (foodItem.isComboMeal) {
            dishPrice.setVisibility(View.GONE);
        } else {
            dishPrice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isEligible(String message) {
        TabLayout.Tab tab;
        String tabMessage;
        boolean isEligible = false;
        // Linear search over the tabs, comparing each tab's text without regard to case; for
        // example, "ingredients" matches a tab titled "Ingredients". With no tabs it returns
        // false.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // String.valueOf turns null tab text into the string "null" rather than throwing.
                tabMessage = String.valueOf(tab.getText());
                if (tabMessage.equalsIgnoreCase(message)) {
                    isEligible = true;
                    break;
                }
            }
        }

        return isEligible;
    }

    @Override
    public void showTitle(String message, boolean isSuccess) {
        // Reveals the banner, sets the close icon and the HTML text, and picks the success or
        // error background color.
        if (messageView.getVisibility() == View.GONE) {
            messageView.setVisibility(View.VISIBLE);
        }
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_white, 0);

        if (Build.VERSION.SDK_INT >= 24) {
            messageView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            messageView.setText(Html.fromHtml(message));
        }
        if (isSuccess) {
            messageView.setBackgroundColor(ContextCompat.getColor(this, R.color.success_msg_bg));
        } else {
            messageView.setBackgroundColor(ContextCompat.getColor(this, R.color.error_msg_bg));
        }

        // Slides the banner to its resting position and then hides it after 6000 ms. Each call
        // posts its own timer, so an earlier timer can slide away a newer message sooner than 6
        // seconds after it appeared.
        messageView.animate()
                .translationY(0)
                .setInterpolator(new AccelerateInterpolator(2))
                .start();
        messageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showEmptyState();
            }
        }, 6000);
    }

    @Override
    public void showEmptyState() {
        // Moves the banner up by its full measured height with an accelerating animation.
        messageView.animate()
                .translationY(-messageView.getHeight())
                .setInterpolator(new AccelerateInterpolator(2))
                .start();
    }

    private void logError(Exception e) {
        // Logs under this class's name, using the exception's string form as the message.
        Logger.logException(getClass().getName(), String.valueOf(e), e);
    }

    //region Scrolling functionality
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only tracks scrolling while cross-selling is shown. Reaching the bottom sets "back to
        // top" once; any other position clears atBottom and hides the label, so scrolling up a
        // single pixel from the bottom hides it again.
        if (crossSellingVisible) {
            if (!scrollView.canScrollVertically(1)) {
                if (!atBottom) {
                    atBottom = true;
                    updateScrollMessage(backToTopText);
                }
            } else {
                atBottom = false;
                updateScrollMessage("");
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (crossSellingVisible) {
            // An offset of 0 means the app bar is fully expanded, so "you may also like" is shown.
            // Any other offset hides the label, except at the bottom, where "back to top" stays,
            // or while an update is in progress.
            if (verticalOffset == 0) {
                if (!updatingScrollMessage) {
                    updateScrollMessage(youMayAlsoLikeText);
                }
            } else if (!atBottom && !updatingScrollMessage) {
                updateScrollMessage("");
            }
        }
    }

    private void updateScrollMessage(String newScrollMessage) {
        // The flag stays set for the whole update, and onOffsetChanged skips its changes while it
        // is set.
        updatingScrollMessage = true;
        // A repeat of the current message returns early, so the text and arrow drawable are not
        // rebuilt.
        if (newScrollMessage.equals(currentScrollMessage)) {
            updatingScrollMessage = false;
            return;
        }

        // "Back to top" gets an up arrow and "you may also like" a down arrow. Any other string,
        // including the empty one, hides the label.
        if (newScrollMessage.equals(backToTopText)) {
            scrollMsgView.setText(newScrollMessage);
            AppUtils2.setRightDrawable(this, scrollMsgView, R.drawable.ic_arrow_up_brown, 30);
            setScrollMsgVisibility(View.VISIBLE);
        } else if (newScrollMessage.equals(youMayAlsoLikeText)) {
            scrollMsgView.setText(newScrollMessage);
            AppUtils2.setRightDrawable(this, scrollMsgView, R.drawable.ic_arrow_down_brown, 30);
            setScrollMsgVisibility(View.VISIBLE);
        } else {
            setScrollMsgVisibility(View.GONE);
        }

        // The message is recorded even when the label is hidden, so the next non-empty request is
        // not treated as a duplicate.
        currentScrollMessage = newScrollMessage;
        updatingScrollMessage = false;
    }
    //endregion
}
