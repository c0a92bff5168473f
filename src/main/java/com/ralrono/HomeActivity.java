/*
 * Hosts the home screen. onCreate wires the toolbar, the drawer toggle and two RecyclerView
 * drawers, then asks HomePresenter for the address check, which ends in showMessage and the daily
 * menu. Every way of leaving the screen funnels into openScreen: drawer items, banners, tiles,
 * launch intents and activity results. openScreen checks sign-in, recognises dish links, then maps
 * a name or link to a QuickView type through screenType and linkType. Some state outlives a single
 * call: pendingScreen carries a screen across the sign-in result, the next openHome consumes
 * giftAMeal and currentPosition, and a "_visible" preference follows onStart and onStop.
 */
package com.ralrono;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.ralrono.cart.model.CartDatabase;
import com.ralrono.dailymenu.model.Tile;
import com.ralrono.dailymenu.view.DailyMenuHome;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.drawer.DrawerContract;
import com.ralrono.drawer.adapter.DrawerMenuAdapter;
import com.ralrono.drawer.model.MenuItem2;
import com.ralrono.home.presenter.HomePresenter;
import com.ralrono.productpage.view.DishViewActivity;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.ApiKeys;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * Home screen: the daily menu in content_frame under a toolbar with the locality, date and cart
 * badge, and the drawers built from the drawer_menu table. A drawer item, a tile, a banner, a
 * notification or a result names a screen; most open in QuickView.
 */
public class HomeActivity extends BaseActivity implements DrawerContract.Navigation.NavigationView,
        DrawerMenuAdapter.OnItemClickListener {

    /**
     * The tag is the runtime simple class name, so a subclass would log under its own name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * refresh, openScreen, the cart methods and the lifecycle callbacks read these fields.
     * onCreate calls the app component's inject(this) before any of them can run.
     */
    ApiClient apiClient;
    RalroNoDbHelper dbHelper;
    AppPreferences prefs;

    public Toolbar toolbar;
    /**
     * Read by the daily menu when it is created: 1 after a locality change, 2 after a date change.
     * The menu sets it back to 0.
     */
    public int currentPosition = 0;

    private DrawerLayout drawerLayout;
    private RecyclerView leftDrawer;
    private RecyclerView rightDrawer;
    private TextView titleView;
    private TextView subtitleView;
    private TextView progressView;
    private TextView preOrderDaysView;
    private TextView cartBadgeView;
    private View searchIntroView;
    /**
     * Created in onCreate on every launch, including recreation, so it is set before any lifecycle
     * callback forwards to it.
     */
    private DrawerContract.Navigation presenter;
    /**
     * Screen (name, title, link) waiting for the sign-in it needs.
     */
    private String[] pendingScreen;
    /**
     * Set by the gift-a-meal area result; the next menu shown is the gift menu.
     */
    private boolean giftAMeal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before anything below touches prefs or dbHelper; onStart and onResume
        // rely on it as well.
        RalronoApp.getInstance().getAppComponent().inject(this);
        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just above.
        // The toolbar's own title is hidden, and showTitledMessage writes titleView and
        // subtitleView instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.lbl_open_drawer, R.string.lbl_close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState, called after the listener is added, sets the drawer icon to match whether the
        // drawer is open or closed.
        drawerToggle.syncState();

        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        subtitleView = (TextView) findViewById(R.id.tv_toolbar_subtitle);
        progressView = (TextView) findViewById(R.id.tv_toolbar_progress);
        preOrderDaysView = (TextView) findViewById(R.id.tv_pre_order_days);
        cartBadgeView = (TextView) findViewById(R.id.tv_cart_badge);
        searchIntroView = findViewById(R.id.tv_search_intro);
        // Both clicks reach this activity's onClick, which dispatches on the view id: the badge
        // opens the cart and the search hint hides itself.
        findViewById(R.id.layout_cart_badge).setOnClickListener(this);
        searchIntroView.setOnClickListener(this);
        initMessageViewFromActivity();

        leftDrawer = (RecyclerView) findViewById(R.id.rv_left_drawer);
        leftDrawer.setLayoutManager(new LinearLayoutManager(this));
        rightDrawer = (RecyclerView) findViewById(R.id.rv_right_drawer);
        rightDrawer.setLayoutManager(new LinearLayoutManager(this));

        // The presenter is rebuilt on every create, but the address fetch and the launch-intent
        // handling run only on a fresh start. After recreation the fragment manager restores the
        // menu fragment itself, and a rotation does not reopen the launch screen.
        presenter = new HomePresenter(this);
        if (savedInstanceState == null) {
            // The presenter shows the menu once the saved addresses are checked.
            presenter.fetchAddresses();
            handleLaunchIntent(getIntent());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The key is the simple class name plus "_visible", so "HomeActivity_visible" is true only
        // between onStart and onStop.
        prefs.put(HomeActivity.class.getSimpleName() + "_visible", true);
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sign-in state and the cart may have changed on another screen.
        refresh();
        updateCartBadge();
        presenter.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        prefs.put(HomeActivity.class.getSimpleName() + "_visible", false);
        presenter.onStop();
    }

    /**
     * Extras from the launcher: the drawer item a result or a notification names, or a deep link.
     */
    private void handleLaunchIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Order matters here. A data URI wins over extras, so a deep link is followed even when
        // extras are present. Every branch passes signInRequired false, so none of them opens
        // sign-in first.
        if (intent.getData() != null) {
            openScreen(null, null, intent.getDataString(), false);
        } else if (extras != null && "drawer-items".equals(extras.getString("data"))) {
            // For a drawer item, id is the screen name, so it goes through screenType before the
            // url is tried.
            openScreen(extras.getString("id"), extras.getString("HeaderTitle"), extras.getString("url"), false);
        } else if (extras != null && extras.getBoolean("notification", false)) {
            openScreen(extras.getString("name"), extras.getString("headerName"), extras.getString("link"), false);
        }
    }

    /**
     * Reloads both drawers; items shown only after sign-in follow the stored user.
     */
    public void refresh() {
        // Signed in means the stored UserId passes isValidText; openScreen and onActivityResult
        // apply the same test.
        boolean signedIn = AppUtils2.isValidText(prefs.getString("UserId"));
        // The boolean picks the left (true) or right (false) list; both lists are filtered by
        // sign-in state from the drawer_menu table through dbHelper.
        List<MenuItem2> leftItems = MenuItem2.loadAll(true, signedIn, dbHelper);
        List<MenuItem2> rightItems = MenuItem2.loadAll(false, signedIn, dbHelper);
        // Both adapters are new on every call, so every onResume rebuilds both lists; this
        // activity receives the item clicks.
        leftDrawer.setAdapter(new DrawerMenuAdapter(leftItems, this));
        rightDrawer.setAdapter(new DrawerMenuAdapter(rightItems, this));
        // An empty right list locks the end drawer closed, so it cannot be swiped open onto a
        // blank panel. The drawer unlocks again once items appear.
        drawerLayout.setDrawerLockMode(rightItems.isEmpty() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                : DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
    }

    @Override
    public void onItemClick(MenuItem2 item) {
        // Both drawers close before navigating. headerTitle wins over displayTitle when it is
        // non-empty, and the item's own signInRequired decides whether sign-in comes first.
        drawerLayout.closeDrawers();
        openScreen(item.title, AppUtils2.isValidText(item.headerTitle) ? item.headerTitle : item.displayTitle,
                item.actionLink, item.signInRequired);
    }

    /**
     * QuickView screen a name stands for: 0 for the daily menu, -1 for a name with no screen.
     */
    private static int screenType(String name) {
        // A switch on a String throws NullPointerException for null, and openScreen only calls
        // this with names that pass isValidText. Matching is exact and case-sensitive; "Upcoming
        // Orders" and "Track Order" share 103.
        switch (name) {
            case "Daily Menu": return 0;
            case "Chef Profile": return 1;
            case "Health Assist": return 2;
            case "Sign In": return 25;
            case "Did Not Like Anything": return 26;
            case "My Account": return 7;
            case "Address Book": return 8;
            case "Change Password": return 9;
            case "Blog": return 28;
            case "Gift A Meal": return 29;
            case "Party Order": return 30;
            case "Coupons": return 31;
            case "Refer A Friend": return 32;
            case "Brownie Points": return 33;
            case "Contact Us": return 34;
            case "Previous Orders": return 102;
            case "Upcoming Orders":
            case "Track Order": return 103;
            case "Corporate Offers": return 105;
            default: return -1;
        }
    }

    /**
     * QuickView screen a link stands for: an app link names its section (AppUtils2.isAppDeepLink),
     * any other web link opens in a web view (36); 0 for the daily menu, -1 for none.
     */
    private static int linkType(String link) {
        // isNetworkUrl is false for null or for text that is not http or https, so a null link
        // returns -1 here before Uri.parse is reached.
        if (!URLUtil.isNetworkUrl(link)) return -1;
        // Any http(s) link that is not an app link opens in a web view (36).
        if (!AppUtils2.isAppDeepLink(link)) return 36;
        Uri uri = Uri.parse(link);
        // The blog host is checked first, so any path on it opens the blog (28), whatever its
        // segments.
        if (uri.getHost().equalsIgnoreCase("blog.mealapp.example")) return 28;
        // Only the first path segment counts. No segments maps to "" and so, like daily-menus, to
        // the menu (0). For example, a path /coupons/x gives "coupons" and then 31.
        switch (uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0)) {
            case "":
            case "daily-menus": return 0;
            case "track-order": return 103;
            case "rate-meal": return 102;
            case "health-assist": return 2;
            case "brownie-points": return 33;
            case "coupons": return 31;
            case "address-book": return 8;
            case "gift-a-meal": return 29;
            case "refer-a-friend": return 32;
            case "party-order": return 30;
            case "corporate": return 105;
            default: return -1;
        }
    }

    /**
     * Opens the screen a name, or else a link, stands for; a dish link opens the dish. A name
     * starting with "Link" stands for its link. A screen that needs sign-in first opens sign-in.
     */
    private void openScreen(String name, String title, String link, boolean signInRequired) {
        // Sign-in is checked first. With no stored user, the request is parked in pendingScreen
        // and sign-in (QuickView type 25) opens under request code 25. onActivityResult then
        // replays the request with signInRequired false once a user exists.
        if (signInRequired && !AppUtils2.isValidText(prefs.getString("UserId"))) {
            pendingScreen = new String[]{name, title, link};
            Intent signIn = new Intent(this, QuickView.class);
            signIn.putExtra("QuickView", 25);
            startActivityForResult(signIn, 25);
            return;
        }
        // String.valueOf turns a null link into the text "null", so Uri.parse never receives null;
        // isNetworkUrl on the real link then rejects that case.
        Uri uri = Uri.parse(String.valueOf(link));
        List<String> segments = uri.getPathSegments();
        // A web link whose first path segment is food-items (in any case) opens the dish named by
        // the second segment, before any name is considered. For example, a path food-items/abc
        // opens slug abc.
        if (URLUtil.isNetworkUrl(link) && segments.size() > 1 && segments.get(0).equalsIgnoreCase("food-items")) {
            openDish(segments.get(1));
            return;
        }
        // A missing name, or one starting with "Link", skips the name table; an unknown name (-1)
        // also falls back to the link.
        int type = (!AppUtils2.isValidText(name) || name.startsWith("Link")) ? -1 : screenType(name);
        if (type < 0) type = linkType(link);
        // Type 0 shows the menu in place, and both 0 and -1 stop there, so only positive types
        // start QuickView. For example, "Daily Menu" gives 0 and runs openHome(""). An unknown
        // name with a null link gives -1 and does nothing.
        if (type == 0) openHome("");
        if (type <= 0) return;
        Intent intent = new Intent(this, QuickView.class);
        intent.putExtra("QuickView", type);
        // The header title is the given title, else the drawer table's header for the name, else
        // empty.
        intent.putExtra("HeaderTitle", AppUtils2.isValidText(title) ? title
                : AppUtils2.isValidText(name) ? MenuItem2.findHeaderTitle(name, dbHelper) : "");
        intent.putExtra("url", link);
        // A numeric link is an id (the chef of a chef profile).
        if (link != null && link.matches("\\d+")) intent.putExtra("data", Integer.parseInt(link));
        else intent.putExtra("data", link);
        // The QuickView type doubles as the request code. onActivityResult therefore sees 105 for
        // corporate offers and 29 for gift a meal, and handles them like a locality change (12).
        startActivityForResult(intent, type);
    }

    /**
     * The search button of the toolbar; the daily menu shows it and opens its dish search from it.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_btn, menu);
        return true;
    }

    /**
     * Request code 38 has no branch of its own in onActivityResult; only the generic "1", "3" and
     * "LocalityChange" results apply to it.
     */
    public void openDish(String slug) {
        Intent intent = new Intent(this, DishViewActivity.class);
        intent.putExtra("food_item_slug", slug);
        startActivityForResult(intent, 38);
    }

    /**
     * The name argument is null and the banner's name is used only as the title, so the url alone
     * decides the screen. optString returns "" for a missing key, and an empty url then opens
     * nothing.
     */
    public void onBannerClicked(JSONObject banner) {
        openScreen(null, banner.optString("name"), banner.optString("url"), false);
    }

    /**
     * Follows the same path as a banner click.
     */
    public void showDishDetails(JSONObject banner) {
        onBannerClicked(banner);
    }

    /**
     * Shows the daily menu, for the given meal type when one is named.
     */
    public void openHome(String mealTypeId) {
        // Each call builds a new fragment, and showFragment replaces the current content instead
        // of stacking on it.
        DailyMenuHome fragment = new DailyMenuHome();
        Bundle args = new Bundle();
        args.putString("selectedMealType", mealTypeId);
        // The flag is read once and cleared, so only the next menu after a gift-a-meal result is
        // the gift menu.
        args.putBoolean("isGiftAMeal", giftAMeal);
        giftAMeal = false;
        fragment.setArguments(args);
        showFragment(fragment);
    }

    public void openMenu(String mealTypeId) {
        openHome(mealTypeId);
    }

    public void navigateHome(String mealTypeId) {
        openHome(mealTypeId);
    }

    /**
     * Shows the daily menu once the presenter has checked the saved addresses.
     */
    @Override
    public void showMessage(String mealTypeId) {
        openHome(mealTypeId);
    }

    /**
     * After a locality change the menu reloads and shakes the new locality.
     */
    public void showMealType(String mealTypeId) {
        // The flag is set before openHome so that the new fragment reads 1 when it is created.
        currentPosition = 1;
        openHome(mealTypeId);
    }

    @Override
    public void showDateSelection(Date date, String mealTypeId) {
        // The date is stored in prefs before the menu is rebuilt, so the new fragment reads the
        // chosen date.
        AppUtils2.setDailyMenuDate(date, prefs);
        openHome(mealTypeId);
    }

    @Override
    public void showTitleRes(int position) {
        // Only records the position; nothing is redrawn until the next menu reads it.
        currentPosition = position;
    }

    public void selectTab(int position) {
        currentPosition = position;
    }

    @Override
    public void showFragment(Fragment fragment) {
        // Uses replace without addToBackStack, so Back never returns to an earlier menu fragment.
        // commit applies the change asynchronously, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void showAlert(String name, String title, String link, boolean signInRequired, boolean fromTile) {
        // fromTile is not used, so tiles and presenter alerts take the same openScreen path.
        openScreen(name, title, link, signInRequired);
    }

    public void handleTileAction(Tile tile) {
        presenter.handleDeepLink(tile);
    }

    /**
     * A tab action (action_type, action_id, date "yyyy-MM-dd") becomes the tile it stands for.
     */
    public void handleTabAction(JSONObject tabData) {
        Tile tile = new Tile();
        // action_id becomes the landing course type and date becomes the orderable-to day;
        // optString and optInt give "" and 0 when a key is missing.
        tile.actionType = tabData.optString("action_type");
        tile.landingCourseTypeId = tabData.optInt("action_id");
        try {
            // A date that fails to parse, such as the "" of a missing key, is logged and the tab
            // is dropped without reaching the presenter.
            tile.orderableTo = ApiKeys.dateFormat.parse(tabData.optString("date"));
        } catch (Exception e) {
            Logger.e(tag, String.valueOf(e), e);
            return;
        }
        presenter.handleDeepLink(tile);
    }

    @Override
    public android.app.Activity getHostActivity() {
        return this;
    }

    /**
     * The toolbar badge and the daily menu's cart bar (count and total) show the cart.
     */
    public void updateCartBadge() {
        // One count drives both the toolbar badge and, while the menu is showing, its cart bar;
        // both hide at zero.
        int count = CartDatabase.getTotalItemCount(dbHelper);
        cartBadgeView.setText(String.valueOf(count));
        cartBadgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        Fragment menu = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The cart bar is updated only when the fragment in content_frame is the daily menu and
        // its count view is already built; otherwise only the badge changes.
        if (menu instanceof DailyMenuHome && ((DailyMenuHome) menu).getCartCountText() != null) {
            TextView countView = ((DailyMenuHome) menu).getCartCountText();
            countView.setText(String.valueOf(count));
            // Next, with items in the cart the total is cast to int for rs_cart_total (249.5 shows
            // as 249); with no items the bar shows the cart_count string.
            countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            ((DailyMenuHome) menu).getCartTotalText().setText(count > 0
                    ? getString(R.string.rs_cart_total, (int) CartDatabase.getCartTotal(dbHelper)) : getString(R.string.cart_count));
        }
    }

    public void updateCartCount() {
        updateCartBadge();
    }

    public void setPreOrderDayCount(String count) {
        // The label text is formatted even when the label is hidden; an empty count, which the int
        // overload passes for 0 or less, hides it.
        preOrderDaysView.setText(getString(R.string.lbl_pre_order_days, count));
        preOrderDaysView.setVisibility(AppUtils2.isValidText(count) ? View.VISIBLE : View.GONE);
    }

    public void setPreOrderDayCount(int count) {
        // For example, 3 shows "3", while 0 or a negative count passes an empty string and the
        // label is hidden.
        setPreOrderDayCount(count > 0 ? String.valueOf(count) : "");
    }

    /**
     * The line under the title: the menu's date label.
     */
    public void setProgressVisible(boolean visible, String message) {
        progressView.setText(message);
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Title with an optional second line (the locality and its area).
     */
    public void showTitledMessage(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // The subtitle row collapses when the subtitle is empty or null, leaving a one-line title.
        subtitleView.setVisibility(AppUtils2.isValidText(subtitle) ? View.VISIBLE : View.GONE);
    }

    public void setToolbarTitle(boolean refreshCart, String title) {
        // A null subtitle hides the second line, so a plain title replaces any locality line.
        showTitledMessage(title, null);
        if (refreshCart) updateCartBadge();
    }

    public void setTitle(boolean refreshCart, String title) { setToolbarTitle(refreshCart, title); }
    public void setHeaderTitle(boolean refreshCart, String title) { setToolbarTitle(refreshCart, title); }
    public void updateHeader(boolean refreshCart, String title) { setToolbarTitle(refreshCart, title); }
    public void setScreenTitle(boolean refreshCart, String title) { setToolbarTitle(refreshCart, title); }

    /**
     * Maps the boolean to the status "success" or "error" and forwards to the inherited
     * showMessage that takes two strings.
     */
    public void showMessage(boolean success, String message) { showMessage(success ? "success" : "error", message); }
    public void showStatusMessage(String status, String message) { showMessage(status, message); }
    public void showMessageDialog(String status, String message) { showMessage(status, message); }
    public void showAlertDialog(String status, String message) { showMessage(status, message); }
    public void showError(String message) { showMessage("error", message); }

    /**
     * A new menu starts with the price sort off.
     */
    public void resetFilters() {
        prefs.putInt("sortByPrice", 0);
    }

    /**
     * The search hint under the toolbar; it is shown once.
     */
    public void setViewVisibility(int visibility) {
        searchIntroView.setVisibility(visibility);
        // Only showing the hint marks it as seen; hiding it, as the tap in onClick does, writes
        // nothing.
        if (visibility == View.VISIBLE) prefs.putBoolean("search_intro_shown", true);
    }

    @Override
    public void onClick(View v) {
        // Any other id goes to BaseActivity's onClick, so clicks on views that this activity does
        // not handle still reach it.
        if (v.getId() == R.id.layout_cart_badge) {
            openCart();
        } else if (v.getId() == R.id.tv_search_intro) {
            setViewVisibility(View.GONE);
        } else {
            super.onClick(v);
        }
    }

    private void openCart() {
        // The status from validateCart decides what happens. 1 opens the cart (QuickView 109), -7
        // reports an empty cart, and -9 reports an incomplete combo, with the missing count read
        // from prefs. Any other value shows the generic error.
        int status = CartDatabase.validateCart(dbHelper, prefs);
        if (status == 1) {
            Intent intent = new Intent(this, QuickView.class);
            intent.putExtra("QuickView", 109);
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The cart opens in gift mode when the fragment in content_frame was built with
            // isGiftAMeal true; the null checks cover a missing fragment and missing arguments.
            intent.putExtra("isGiftAMeal", shown != null && shown.getArguments() != null && shown.getArguments().getBoolean("isGiftAMeal"));
            startActivityForResult(intent, 109);
        } else if (status == -7) {
            showError(getString(R.string.msg_cart_empty));
        } else if (status == -9) {
            showError(getString(R.string.msg_incomplete_combo, prefs.getInt("extra_items_in_combo")));
        } else {
            showError(getString(R.string.common_error_msg));
        }
    }

    /**
     * Results name what to show next: 12 a new locality, 25 a finished sign-in, "1" the order
     * tracking and "3" the app screen or link of a banner; "LocalityChange" reloads the menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data may be null, for example when a screen is cancelled, so extras default to null and
        // result to "".
        Bundle extras = (data != null) ? data.getExtras() : null;
        String result = (extras != null) ? extras.getString("data", "") : "";
        // After sign-in, the parked screen is always cleared. It is replayed only if a user id now
        // exists, and with signInRequired false so the check does not open sign-in again.
        if (requestCode == 25 && pendingScreen != null) {
            String[] screen = pendingScreen;
            pendingScreen = null;
            if (AppUtils2.isValidText(prefs.getString("UserId"))) openScreen(screen[0], screen[1], screen[2], false);
        } else if (requestCode == 12 || requestCode == 105 || requestCode == 29) {
            // 105: the corporate offer's "go" chose the company's address as the delivery area.
            // 29: gift a meal chose the friend's area (isGiftAMeal), so the menu is the gift menu,
            // also when that area is the current one ("failed": nothing changed).
            if (resultCode == RESULT_OK && extras != null && (requestCode == 29 || !result.equalsIgnoreCase("failed"))) {
                // For example, locality result 12 with "failed" is skipped, but 29 with "failed"
                // still shows the gift menu; isGiftAMeal defaults to false when it is absent.
                giftAMeal = extras.getBoolean("isGiftAMeal", false);
                showMealType(extras.getString("mealTypeId", ""));
            }
        } else if (resultCode == RESULT_OK && result.equals("1")) {
            // Result "1" opens order tracking by name, which screenType maps to 103.
            openScreen("Track Order", null, null, false);
        } else if (resultCode == RESULT_OK && result.equals("3")) {
            // A banner of type "app" names its screen in id, and any other type uses "Link", which
            // openScreen skips so the url decides. extras is non-null here, because result can
            // only be "3" when extras exist.
            String name = "app".equalsIgnoreCase(extras.getString("type")) ? extras.getString("id") : "Link";
            openScreen(name, extras.getString("HeaderTitle"), extras.getString("url"), false);
        } else if (result.equalsIgnoreCase("LocalityChange")) {
            // This is checked last and regardless of resultCode, and it reloads the menu with no
            // meal type chosen.
            openHome("");
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first, and nothing else happens on that press.
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
        } else {
            // The daily menu first closes its dish search, then goes back from the tabs of a
            // tapped shop to the shops.
            Fragment menu = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            android.support.v4.app.FragmentManager menuPages = menu instanceof DailyMenuHome ? menu.getChildFragmentManager() : null;
            // When isSearchEmpty returns true, Back stops here: the activity neither pops a page
            // nor runs the default handling.
            if (menuPages != null && ((DailyMenuHome) menu).isSearchEmpty()) return;
            // Pops only when the child back stack holds more than one entry and the top one is
            // named after DailyMenuTab_NewDesign; otherwise the default Back handling runs.
            if (menuPages != null && menuPages.getBackStackEntryCount() > 1 && com.ralrono.dailymenu.view.DailyMenuTab_NewDesign.class.getName()
                    .equals(menuPages.getBackStackEntryAt(menuPages.getBackStackEntryCount() - 1).getName())) {
                menuPages.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }
}
