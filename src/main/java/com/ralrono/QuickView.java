/*
 * Hosts one screen chosen by the integer "QuickView" extra of the launching intent, putting the
 * matching fragment into the content frame on first creation only. It also runs a status bar that
 * slides in with a success or error colour and hides itself after six seconds, and a cart footer
 * whose count and total come from the cart database. Back and up both end the activity with a
 * result, which is OK only while an order confirmation fragment is showing. Results from
 * activities it starts are stored in onActivityResult and handled later in onResumeFragments.
 * There they may swap in a fragment, be passed to a sign-up or login fragment, or finish this
 * activity with a result for its caller.
 */
package com.ralrono;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralrono.address.view.AccountAddressInfo;
import com.ralrono.address.view.AddAddress;
import com.ralrono.address.view.SelectAddressFragment;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.cart.view.Carts;
import com.ralrono.cart.view.CheckoutFragment;
import com.ralrono.cart.view.SelectTimeSlotFragment;
import com.ralrono.corporate.view.OfferCorporateSearchCompany;
import com.ralrono.corporate.view.OfferCorporateStarted;
import com.ralrono.dailymenu.view.DailyMenuFlavoursViewAll;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.fragment.AccountGeneralInfo;
import com.ralrono.fragment.ChefProfile;
import com.ralrono.fragment.ContactUs;
import com.ralrono.fragment.CustomWebView;
import com.ralrono.fragment.DidNotLikeAnything;
import com.ralrono.fragment.FreeMeal;
import com.ralrono.fragment.Offers;
import com.ralrono.fragment.PartyOrder;
import com.ralrono.fragment.PartyOrderForm;
import com.ralrono.fragment.TabMenu;
import com.ralrono.fragment.ViewReview;
import com.ralrono.fragment.WriteReview;
import com.ralrono.giftmeal.GiftAMealFragment;
import com.ralrono.giftmeal.GiftMealMessage;
import com.ralrono.healthassist.HealthAssistStart;
import com.ralrono.healthassist.HealthAssistTab;
import com.ralrono.login.view.ChangePassword;
import com.ralrono.login.view.LogInFragment;
import com.ralrono.login.view.OtpConfirmation;
import com.ralrono.login.view.SignUpFragment;
import com.ralrono.login.view.UpdateForgotPassword;
import com.ralrono.order.OrdersPreviousFragment;
import com.ralrono.order.view.OrderTrackFragment;
import com.ralrono.order.view.OrdersUpcomingFragment;
import com.ralrono.orderconfirmation.view.OrderConfirmation;
import com.ralrono.splashscreen.model.AppSettings;
import com.ralrono.utils.ApiKeys;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.ralrono.wallet.HolaWallet;
import com.ralrono.wallet.HolaWalletSummary;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * Single activity that several flows start with different "QuickView" values; the same value also
 * picks the branch taken in handleReturnFromCart.
 */
public class QuickView extends BaseActivity implements View.OnClickListener {

    /**
     * Injected in onCreate and passed to the CartDatabase and AppSettings queries, so none of
     * those calls may run before the inject call.
     */
    @Inject
    protected RalroNoDbHelper session;

    /**
     * Injected preferences that hold the cart flags reset in hideMessage and the combo count read
     * in onClick; some branches read AppPreferences.getInstance directly instead.
     */
    @Inject
    protected AppPreferences preferences;
    /**
     * Status bar shown by showMessage and slid out of view by hideMessage3; tapping it also hides
     * it through onClick.
     */
    private TextView messageView2;

    private final String className = getClass().getName();
    /**
     * The three footer views are looked up once in onCreate and filled in by hideMessage only
     * while the footer is visible.
     */
    private TextView cartCountView;
    private TextView cartTotalView;
    private View cartFooterView;
    /**
     * Read from the "isGiftAMeal" extra; it changes the cart title, the "isFromCart" extra and
     * which result code a returning cart produces.
     */
    private boolean giftAMeal = false;
    /**
     * Kept after onCreate because handleReturnFromCart branches on it when a sign-up or login
     * screen returns.
     */
    private int quickViewType = 0;

    /**
     * These four fields hold one pending activity result; onActivityResult writes them and
     * onResumeFragments consumes them once, clearing hasPendingResult first.
     */
    private int requestCode = -1;
    private int resultCode = 0;
    private Intent resultData = null;
    private boolean hasPendingResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before any use of session or preferences, including the
        // hideMessage calls made from the switch below.
        RalronoApp.getInstance().getAppComponent().inject(this);
        setContentView(R.layout.activity_quick_view);
        cartCountView = (TextView) findViewById(R.id.tvFooterCartCount);
        cartTotalView = (TextView) findViewById(R.id.tvFooterCartTotal);
        cartFooterView = findViewById(R.id.cartFooterLayout);
        // The footer starts hidden; only screen types 1, 31, 33 and 38 make it visible and
        // clickable.
        cartFooterView.setVisibility(View.GONE);
        messageView2 = (TextView) findViewById(R.id.process_message);
        if (messageView2 != null) {
            messageView2.setOnClickListener(this);
        }
        // Posted so it runs after layout: in onCreate the bar's height is still 0, so a
        // translation by minus its height would not move it out of view.
        messageView2.post(this::hideMessage3);

        Bundle bundle = getIntent().getExtras();
        // On recreation the fragment manager restores the shown fragment itself, so adding one
        // again here would stack a duplicate; with no extras nothing is shown.
        if (savedInstanceState == null && bundle != null) {

            giftAMeal = bundle.getBoolean("isGiftAMeal", false);
            quickViewType = bundle.getInt("QuickView", 0);
            // Any value without a case, including the default 0, adds no fragment and leaves the
            // content frame empty.
            switch (quickViewType) {
                case 1: {
                    ChefProfile fragment = new ChefProfile();
                    fragment.setArguments(bundle);
                    // Every case below replaces the content frame and adds the transaction to the
                    // back stack, though handleBackPress finishes the activity rather than popping
                    // that stack.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    cartFooterView.setVisibility(View.VISIBLE);
                    cartFooterView.setOnClickListener(this);
                    // Fills the just-shown footer with the current cart count and total.
                    hideMessage();
                }
                break;

                // Types 21 and 4 both open the one-time-code screen with the same arguments.
                case 21:
                case 4: {
                    OtpConfirmation fragment = new OtpConfirmation();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 2: {
                    // The first visit shows the start screen and sets the "Health Assist" flag, so
                    // every later visit goes straight to the tab screen.
                    if (AppPreferences.getInstance(QuickView.this).getBoolean("Health Assist")) {
                        HealthAssistTab fragment = new HealthAssistTab();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    } else {
                        HealthAssistStart fragment = new HealthAssistStart();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                        AppPreferences.getInstance(QuickView.this).putBoolean("Health Assist", Boolean.valueOf(true));
                    }
                }
                break;

                case 3: {
                    // The sign-up screen is given no arguments, unlike most cases here.
                    SignUpFragment fragment = new SignUpFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 30: {
                    PartyOrder fragment = new PartyOrder();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 34: {
                    ContactUs fragment = new ContactUs();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 33: {
                    HolaWallet fragment = new HolaWallet();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    cartFooterView.setVisibility(View.VISIBLE);
                    cartFooterView.setOnClickListener(this);
                    hideMessage();
                }
                break;

                case 36: {
                    CustomWebView fragment = new CustomWebView();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 31: {
                    Offers fragment = new Offers();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    cartFooterView.setVisibility(View.VISIBLE);
                    cartFooterView.setOnClickListener(this);
                    hideMessage();
                }
                break;

                case 32: {
                    FreeMeal fragment = new FreeMeal();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 7: {
                    AccountGeneralInfo fragment = new AccountGeneralInfo();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 8: {
                    AccountAddressInfo fragment = new AccountAddressInfo();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 9: {
                    ChangePassword fragment = new ChangePassword();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 110: {
                    // A missing user id defaults to the empty string, which sends the user to
                    // sign-up instead of checkout; for example a logged-out user sees
                    // SignUpFragment.
                    String userId = AppPreferences.getInstance(QuickView.this).getString("UserId", "");
                    if (userId.equalsIgnoreCase("")) {
                        // The sign-up screen gets the launching bundle through instantiate, so it
                        // sees the same "QuickView" value of 110.
                        Fragment fragment = Fragment.instantiate(this, SignUpFragment.class.getName(), bundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    } else {
                        CheckoutFragment fragment = new CheckoutFragment();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    }
                }
                break;

                case 11:
                case 13:
                // Types 11, 13 and 107 all open the add-address screen; it can tell them apart
                // from the "QuickView" value in the bundle.
                case 107: {
                    AddAddress fragment = new AddAddress();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 14: {
                    // Types 14 and 16 both open the review-writing screen with the same bundle.
                    WriteReview fragment = new WriteReview();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 15: {
                    ViewReview fragment = new ViewReview();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 16: {
                    WriteReview fragment = new WriteReview();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 17: {
                    PartyOrderForm fragment = new PartyOrderForm();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 18: {
                    TabMenu fragment = new TabMenu();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 19: {
                    HolaWalletSummary fragment = new HolaWalletSummary();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 22: {
                    UpdateForgotPassword fragment = new UpdateForgotPassword();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 25: {
                    LogInFragment fragment = new LogInFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 26: {
                    DidNotLikeAnything fragment = new DidNotLikeAnything();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 27: {
                    // The title is set on the action bar before the fragment is added; a missing
                    // "HeaderTitle" gives a null title.
                    String headerTitle = bundle.getString("HeaderTitle");
                    showActionBarTitle(headerTitle, false);

                    GiftMealMessage fragment = new GiftMealMessage();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 28: {
                    CustomWebView fragment = new CustomWebView();
                    String blog_link = AppSettings.getBlogLink(session);
                    // When the stored blog link fails AppUtils2.isValidText a fixed address is
                    // used; either way the web view reads it from the "url" key.
                    if (!AppUtils2.isValidText(blog_link)) {
                        bundle.putString("url", "http://blog.mealservice.example/");
                    } else {
                        bundle.putString("url", blog_link);
                    }

                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 29: {
                    // Overwrites any title the caller passed before the fragment is built from the
                    // bundle.
                    bundle.putString("HeaderTitle", "GIFT A MEAL");
                    GiftAMealFragment fragment = (GiftAMealFragment) Fragment.instantiate(QuickView.this, GiftAMealFragment.class.getName(), bundle);
                    if (fragment != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    }
                }
                break;

                case 38: {
                    DailyMenuFlavoursViewAll fragment = new DailyMenuFlavoursViewAll();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    cartFooterView.setVisibility(View.VISIBLE);
                    cartFooterView.setOnClickListener(this);
                    hideMessage();
                }
                break;

                case 101: {
                    // Here the title falls back to "TRACK ORDER" when the caller gives none.
                    String headerTitle = bundle.getString("HeaderTitle", "TRACK ORDER");
                    showActionBarTitle(headerTitle, false);
                    OrderTrackFragment fragment = new OrderTrackFragment();
                    fragment.setArguments(bundle);
                    // Unlike the other cases this entry is named "track_order" on the back stack.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("track_order").commit();
                }
                break;

                case 102: {
                    String headerTitle = bundle.getString("HeaderTitle");
                    showActionBarTitle(headerTitle, false);
                    OrdersPreviousFragment fragment = new OrdersPreviousFragment();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 103: {
                    OrdersUpcomingFragment fragment = new OrdersUpcomingFragment();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 104: {
                    String headerTitle = bundle.getString("HeaderTitle");
                    showActionBarTitle(headerTitle, false);
                    OfferCorporateSearchCompany fragment = new OfferCorporateSearchCompany();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 105: {
                    String headerTitle = bundle.getString("HeaderTitle");
                    showActionBarTitle(headerTitle, false);
                    OfferCorporateStarted fragment = new OfferCorporateStarted();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 109: {
                    // The cart title depends only on the gift-a-meal flag, not on any title in the
                    // bundle.
                    if (giftAMeal) {
                        showActionBarTitle(getString(R.string.gam_cart_title_msg), false);
                    } else {
                        showActionBarTitle("Cart", false);
                    }

                    Carts fragment = new Carts();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 112: {
                    String headerTitle = bundle.getString("HeaderTitle");
                    showActionBarTitle(headerTitle, false);

                    SelectTimeSlotFragment fragment = new SelectTimeSlotFragment();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;

                case 113: {
                    String headerTitle = bundle.getString("HeaderTitle");
                    showActionBarTitle(headerTitle, false);

                    SelectAddressFragment fragment = new SelectAddressFragment();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                break;
            }
        }
    }

    /**
     * Inflates a fresh title view on every call and sets it as the action bar's custom view,
     * replacing the previous one; with no action bar nothing happens, not even the footer refresh.
     * Passing true also refreshes the cart footer through hideMessage.
     */
    public void showActionBarTitle(String actionBarHeaderTitle, boolean refreshCartFooter) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflator = LayoutInflater.from(QuickView.this);
            // Inflated with no parent because the action bar attaches it in setCustomView.
            @SuppressLint("InflateParams") View titleBar = inflator.inflate(R.layout.actionbar_customview_white, null);
            TextView title = (TextView) titleBar.findViewById(R.id.view_actionbar_title);
            title.setText(actionBarHeaderTitle);
            // A TextView only runs a marquee while selected, so this lets a long title scroll if
            // the layout uses marquee ellipsizing.
            title.setSelected(true);

            if (refreshCartFooter) {
                hideMessage();
            }

            actionBar.setCustomView(titleBar);
        }
    }

    /**
     * Each shows the title, as showActionBarTitle does.
     */
    public void setTitle(String title, boolean refreshCartFooter) { showActionBarTitle(title, refreshCartFooter); }
    public void setHeaderTitle(String title, boolean refreshCartFooter) { showActionBarTitle(title, refreshCartFooter); }
    public void setToolbarTitle(String title, boolean refreshCartFooter) { showActionBarTitle(title, refreshCartFooter); }
    public void setScreenTitle(String title, boolean refreshCartFooter) { showActionBarTitle(title, refreshCartFooter); }
    public void setupToolbar(String title, boolean refreshCartFooter) { showActionBarTitle(title, refreshCartFooter); }

    /**
     * Refreshes the cart footer rather than the message bar. An empty cart first resets the stored
     * cart preferences, even when no footer is shown. Example: 3 items totalling 249.6 give the
     * text for rs_cart_total with 249, because the total is cast to int, plus a forward arrow, and
     * the count view reads "3".
     */
    public void hideMessage() {
        int itemsInCart = CartDatabase.getTotalItemCount(session);
        if (itemsInCart == 0) {
            AppUtils2.resetCartPrefs(preferences);
            AppUtils2.markBpApplied(preferences);
            AppUtils2.setCrossSellingPopupShown(preferences, false);
        }
        // The footer views are touched only while the footer is visible, so for screen types that
        // keep it hidden only the preference reset above can happen.
        if (cartFooterView != null && cartFooterView.getVisibility() == View.VISIBLE) {
            if (cartTotalView != null && cartCountView != null) {
                if (itemsInCart == 0) {
                    cartTotalView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    cartTotalView.setText(getString(R.string.cart_count));
                    // The count view animates closed only if it was showing, so repeated refreshes
                    // of an empty cart do not replay the animation.
                    if (cartCountView.getVisibility() == View.VISIBLE) {
                        cartCountView.setVisibility(View.GONE);
                        cartCountView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.simple_close));
                    }
                } else {
                    cartTotalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_forward_gray, 0);
                    cartTotalView.setText(getString(R.string.rs_cart_total, (int) CartDatabase.getCartTotal(session)));
                    // A count that appears grows in; one already on screen shakes to mark the
                    // change.
                    if (cartCountView.getVisibility() == View.GONE) {
                        cartCountView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.simple_grow));
                        cartCountView.setVisibility(View.VISIBLE);
                    } else {
                        cartCountView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    }
                    cartCountView.setText(String.valueOf(itemsInCart));
                }
            }
        }
    }

    /**
     * Up and back share handleBackPress; returning true for every item means no other handler
     * receives a menu selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                handleBackPress();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Two screens can hold the activity open. The review screen with its rating view hidden has
     * that view restored instead of closing, and the checkout screen with slot selection enabled
     * makes back do nothing here. Any other case, including an empty content frame, finishes
     * through finishWithResult.
     */
    private void handleBackPress() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if ((f != null) && (f instanceof WriteReview)) {
            WriteReview fragment = (WriteReview) f;
            if (fragment.ratingView.getVisibility() == View.GONE) {
                fragment.resetRatingView();
            } else {
                finishWithResult();
            }
        } else if ((f != null) && (f instanceof CheckoutFragment)) {
            CheckoutFragment fragment = (CheckoutFragment) f;
            if (!fragment.isSlotSelectionEnabled()) {
                finishWithResult();
            }
        } else {
            finishWithResult();
        }
    }

    /**
     * Always puts an empty "data" extra. The result is -1 (Activity.RESULT_OK) only when an order
     * confirmation fragment is in the content frame, otherwise 0 (Activity.RESULT_CANCELED).
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("data", "");
        // isFromCart is added only for gift-a-meal flows, and its value depends on
        // ApiKeys.isFromCartFlow.
        if (giftAMeal) {
            if (ApiKeys.isFromCartFlow) {
                returnIntent.putExtra("isFromCart", false);
            } else {
                returnIntent.putExtra("isFromCart", true);
            }
        }

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if ((f != null) && (f instanceof OrderConfirmation)) {
            setResult(-1, returnIntent);
        } else {
            setResult(0, returnIntent);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.resultData = data;
        // A second result arriving before resume overwrites the first, since only one set of
        // fields is kept.
        hasPendingResult = true;
    }

    /**
     * Runs after a sign-up or login screen returns OK, branching on the type this activity was
     * opened with. Type 3 finishes with OK and an empty intent. Type 110 shows a checkout fragment
     * with the cart title and "QuickView" 109, and any other type does nothing.
     */
    private void handleReturnFromCart() {
        switch (quickViewType) {
            case 3: {
                setResult(-1, new Intent());
                finish();
            }
            break;
            case 110: {
                if (giftAMeal) {
                    showActionBarTitle(getString(R.string.gam_cart_title_msg), false);
                } else {
                    showActionBarTitle("Cart", false);
                }

                CheckoutFragment fragment = new CheckoutFragment();
                Bundle regArguments = new Bundle();
                regArguments.putInt("QuickView", 109);
                regArguments.putBoolean("isGiftAMeal", giftAMeal);
                fragment.setArguments(regArguments);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            }
            break;
        }
    }

    @Override
    public void showMessage(String status, String message) {
        // The bar is clickable only while shown, so a tap can close it early; hideMessage3 turns
        // this off again.
        messageView2.setClickable(true);
        messageView2.animate().translationY(-messageView2.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
        // Adds a close icon on the right, hinting that a tap hides the bar.
        AppUtils2.setRightDrawable(QuickView.this, messageView2, R.drawable.ic_close_white, 100);
        String message_ = message;
        messageView2.setText(message_);
        String status_ = (status == null) ? "" : status;
        if (status_.equalsIgnoreCase("Success")) {
            messageView2.setBackgroundColor(ContextCompat.getColor(QuickView.this, R.color.success_msg_bg));
        } else {
            messageView2.setBackgroundColor(ContextCompat.getColor(QuickView.this, R.color.error_msg_bg));
        }
        messageView2.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2)).start();
        messageView2.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideMessage3();
            }
        }, 6 * 1000);
    }

    /**
     * Each shows the message bar, as showMessage (status, message) does; with a success flag, as
     * showMessage("success" or "error", message).
     */
    public void showAlert(String status, String message) { showMessage(status, message); }
    public void showAlertDialog(String status, String message) { showMessage(status, message); }
    public void showError(String status, String message) { showMessage(status, message); }
    public void showStatusMessage(String status, String message) { showMessage(status, message); }
    public void showMessageDialog(String status, String message) { showMessage(status, message); }
    public void setStatus(String status, String message) { showMessage(status, message); }
    public void showMessage(String message, boolean success) { showMessage(success ? "success" : "error", message); }
    public void showNotice(String message, boolean success) { showMessage(message, success); }

    /**
     * Slides the bar up by its own height, out of view, and stops it taking taps.
     */
    public void hideMessage3() {
        messageView2.animate().translationY(-messageView2.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
        messageView2.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.process_message: {
                hideMessage3();
            }
            break;

            // The cart is checked before it opens. A result of 1 opens a new QuickView with type
            // 109 and request code 109, whose answer comes back through handleActivityResult. A
            // result of -7 shows the empty-cart message, -9 the incomplete-combo message with the
            // count stored under "extra_items_in_combo", and any other value a generic error.
            case R.id.cartFooterLayout: {
                int validationResult = CartDatabase.validateCart(session, preferences);
                if (validationResult == 1) {
                    Intent i = new Intent(QuickView.this, QuickView.class);
                    i.putExtra("QuickView", 109);
                    i.putExtra("isGiftAMeal", giftAMeal);
                    startActivityForResult(i, 109);

                    // The cart tap is reported to three analytics services only when the cart
                    // actually opens.
                    RalronoApp.getInstance().trackEvent("QuickView", "btn_click", "cart_click", "goto cart", 1L);

                    RalronoApp.getInstance().trackWebEngageEvent("QuickView", "cart_click", new HashMap<>());

                    RalronoApp.getInstance().trackAppsFlyerEvent(R.string.af_event_cart_click);
                } else if (validationResult == -7) {
                    AppUtils2.showErrorDialogWithFinish(getString(R.string.msg_cart_empty), QuickView.this, false);
                } else if (validationResult == -9) {
                    AppUtils2.showErrorDialogWithFinish(getString(R.string.msg_incomplete_combo, preferences.getInt("extra_items_in_combo")), QuickView.this, false);
                } else {
                    AppUtils2.showErrorDialogWithFinish(getString(R.string.common_error_msg), QuickView.this, false);
                }
            }
            break;
        }
    }

    /**
     * Handles any stored result here, where fragment transactions are allowed again, and then
     * refreshes the cart footer on every resume.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (hasPendingResult) {
            hasPendingResult = false;
            handleActivityResult(requestCode, resultCode, resultData);
        }
        hideMessage();
    }

    /**
     * The "data" extra is read into result, defaulting to "" when there is no intent, no extras or
     * no such key. Only OK and CANCELED with a listed request code return early. Every other
     * combination falls through to the forwarding at the end.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle dataBundle = (data != null) ? data.getExtras() : null;
        String result = "";

        result = (dataBundle != null) ? dataBundle.getString("data", "") : "";

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Sign-up (3) and login (25) returning OK continue the flow this activity was
                // opened for.
                case 3:
                case 25: {
                    handleReturnFromCart();
                }
                return;

                // For request codes 12 and 17 this activity closes and passes the child's intent
                // on unchanged.
                case 12:
                case 17: {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                return;

                case 101: {
                    // Nothing happens without extras; with them the previous-orders screen
                    // appears, titled by "rate_meal_title" or "RATE MEAL".
                    if (dataBundle != null) {
                        showActionBarTitle(dataBundle.getString("rate_meal_title", "RATE MEAL"), false);
                        OrdersPreviousFragment fragment = new OrdersPreviousFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    }
                }
                return;

                case 109: {
                    // A returning cart closes this activity too: a gift-a-meal flow reports
                    // CANCELED and any other flow OK, each with the cart's "data" string passed
                    // on.
                    if (giftAMeal) {
                        Intent intent = new Intent();
                        intent.putExtra("data", result);
                        setResult(Activity.RESULT_CANCELED, intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("data", result);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                }
                return;

                case 110: {
                    // The checkout's extras, or a new bundle when it sent none, become the
                    // confirmation's arguments, with the gift-a-meal flag added.
                    OrderConfirmation fragment = new OrderConfirmation();
                    if (dataBundle == null) {
                        dataBundle = new Bundle();
                    }
                    dataBundle.putBoolean("isGiftAMeal", giftAMeal);
                    fragment.setArguments(dataBundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
                return;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // A cancelled cart closes this activity only for a gift-a-meal flow with
                // ApiKeys.isFromCartFlow set; otherwise it stays open.
                case 109: {
                    if (giftAMeal && ApiKeys.isFromCartFlow) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }
                return;

                case 25: {
                    // A returning login that carries a "true_profile" parcelable lets a showing
                    // sign-up screen restore its state from it; otherwise the result is dropped.
                    if (data != null && data.getParcelableExtra("true_profile") != null) {
                        Fragment signupFrag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                        if (signupFrag != null && (signupFrag instanceof SignUpFragment)) {
                            SignUpFragment fragment1 = (SignUpFragment) signupFrag;
                            fragment1.restoreState(data.getParcelableExtra("true_profile"));
                        }
                    }
                }
                return;

                case 110: {
                    // A locality change closes this activity and passes the child's intent back as
                    // CANCELED, ahead of any review handling.
                    if (result.equalsIgnoreCase("LocalityChange")) {
                        setResult(Activity.RESULT_CANCELED, data);
                        finish();
                        return;
                    }
                    // "review_cart" must match exactly and needs extras. For the three listed
                    // "type" values a showing Carts fragment reloads. The "message" extra is then
                    // shown as an error for any type.
                    if (dataBundle != null && (result.equals("review_cart"))) {
                        String errorType = dataBundle.getString("type", "");
                        switch (errorType) {
                            case "insufficient_inventory":
                            case "dish_price_changed":
                            case "dish_price_changed_and_dish_sold_out": {
                                Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                                if (f != null && (f instanceof Carts)) {
                                    ((Carts) f).reload();
                                }
                            }
                            break;
                        }
                        showMessage("error", dataBundle.getString("message"));
                    }
                }
                return;
            }
        }

        // Results not consumed above go to a showing sign-up or login fragment; exceptions they
        // throw are logged rather than passed on, so the activity stays up.
        try {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if ((f != null) && (f instanceof SignUpFragment)) {
                SignUpFragment fragment = (SignUpFragment) f;
                fragment.forwardActivityResult(requestCode, resultCode, data);
            } else if ((f != null) && (f instanceof LogInFragment)) {
                LogInFragment fragment = (LogInFragment) f;
                fragment.onTrueActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Logger.logException(className, String.valueOf(e), e);
        }
    }

}
