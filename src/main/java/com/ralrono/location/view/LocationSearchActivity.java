/*
 * A search screen for picking a locality. onCreate injects the presenter and an ApiClient, builds
 * the list and the search toolbar, then hands saved state and intent extras to the
 * LocationSearchPresenter. The presenter attaches its place listener on each start, is released on
 * each stop, and drives the view back through the LocationSearchView methods. Leaving by back, up,
 * toolbar navigation or collapsing the search item always finishes with RESULT_CANCELED. Activity
 * results are stored and replayed to the presenter from onResumeFragments.
 */
package com.ralrono.location.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.location.BaseLocationActivity;
import com.ralrono.location.contract.LocationSearchContract;
import com.ralrono.location.di.DaggerLocationSearchComponent;
import com.ralrono.location.di.LocationSearchModule;
import com.ralrono.location.presenter.LocationSearchPresenter;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.lang.reflect.Field;

public class LocationSearchActivity extends BaseLocationActivity implements View.OnClickListener, LocationSearchContract.LocationSearchView {

    /**
     * Assigned by LocationSearchActivityMembersInjector; protected, so the injector in the same
     * package can set it.
     */
    protected ApiClient searchHelper;
    protected LocationSearchPresenter presenter;

    /**
     * These four fields hold one deferred onActivityResult until onResumeFragments replays it; a
     * newer result overwrites one not yet replayed.
     */
    private int requestCode;
    private int resultCode;
    private boolean hasPendingResult;
    private Intent resultData;

    private Toolbar searchToolbar;
    private Menu searchMenu;
    private MenuItem filterMenuItem;
    private EditText searchEditText;

    private Dialog progressDialog = null;
    private RecyclerView placesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before setupViews, because setupSearchView calls
        // presenter.bindSearchView.
        DaggerLocationSearchComponent.builder()
                .setAppComponent(RalronoApp.getInstance().getAppComponent())
                .setModule(new LocationSearchModule(this, apiClient))
                .build().inject(this);
        setContentView(R.layout.activity_location_search);

        setupViews();

        presenter.setupView(savedInstanceState, getIntent().getExtras());
    }

    /**
     * Sets up the views
     */
    private void setupViews() {

        placesList = (RecyclerView) findViewById(R.id.recycler_view);
        placesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // The check view's only action, handled in onClick, is to hide the keyboard.
        findViewById(R.id.activity_search_view_check).setOnClickListener(this);

        setSupportActionBar(mToolbar);
        setupSearchToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items return false, so other handlers may process them. action_search expands
        // the search and focuses its text field.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                break;
            case R.id.action_search:
                expandSearch();
                searchEditText.requestFocus();
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * possible finish of activity with setting result of the activity
     *
     */
    private void finishWithResult() {
        // Always RESULT_CANCELED, so callers get the cancel code from every exit path in this
        // class.
        Intent location = new Intent();
        location.putExtra("data", "");
        setResult(RESULT_CANCELED, location);
        finish();
    }
    @Override
    protected void onStart() {
        super.onStart();
        presenter.attachPlaceListener();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search_btn, menu);
        // Returns true directly, so the inflated menu is always displayed.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs whenever the menu is prepared. If the stored UserId preference fails
        // AppUtils2.isValidText, the search is expanded each time.
        if (!AppUtils2.isValidText(AppPreferences.
                getInstance(this).getString("UserId"))) {
            expandSearch();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_search_view_check:
                AppUtils2.hideKeyboard(this, searchEditText);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Execute the pending result callback.
        if (hasPendingResult) {
            // The flag is cleared before the call, so each stored result is handled at most once.
            hasPendingResult = false;

            presenter.handleActivityResult(requestCode, resultCode, resultData);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Defer the callback until onResumeFragments.
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.hasPendingResult = true;
        this.resultData = data;

        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onLocationReceived(Location location) {
        presenter.onLocationReceived(location);
    }

    @Override
    protected void onLocationFailed() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.release();
    }
    /**
     * Reveal or unreveal searchToolbar
     *
     * @param toolbarId        toolbar to be revealed of unrevealed
     * @param menuIconNumber   number of menu item we have
     * @param containsOverflow whether the toolbar has an overflow menu button
     * @param show             to show or not to show
     */
    public void revealSearchToolbar(int toolbarId, final int menuIconNumber, boolean containsOverflow, final boolean show) {

        // get the toolbar view
        final View view = findViewById(toolbarId);

        // get the final radius for the clipping circle
        int width = view.getWidth();
        if (menuIconNumber > 0) {
            // Same radius arithmetic as LocateOnMapActivity: one icon removes half an action
            // button width, and then the overflow width comes off.
            width -= menuIconNumber * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) - getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2;
        }
        if (containsOverflow) {
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        }
        int cx = width;
        int cy = view.getHeight() / 2;

        // A circular reveal animator cannot start on a detached view. When the view is detached,
        // nothing happens, and its visibility is left unchanged too.
        if (view.isAttachedToWindow()) {
            Animator anim;
            if (show)
                anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, width);
            else
                anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, width, 0);

            anim.setDuration(220);

            // make the view Invisible when unrevealing ends
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!show) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // make the view visible and start the animation
            if (show)
                view.setVisibility(View.VISIBLE);
            anim.start();
        }
    }

    /**
     * Initializes the search view
     */
    private void setupSearchToolbar() {
        searchToolbar = (Toolbar) findViewById(R.id.searchtoolbar);
        if (searchToolbar != null) {
            searchToolbar.inflateMenu(R.menu.menu_search);
            searchMenu = searchToolbar.getMenu();

            // Navigation here leaves the screen instead of only hiding the toolbar.
            searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult();
                }
            });

            filterMenuItem = searchMenu.findItem(R.id.action_filter_search);
            // Collapsing the search item finishes the activity, while expanding it needs no extra
            // work.
            MenuItemCompat.setOnActionExpandListener(filterMenuItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            finishWithResult();

                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {

                            return true;
                        }
                    });

            setupSearchView();
        } else {
            Logger.logDebug("toolbar","setSearchToolBar: NULL");
        }
    }

    /**
     * This function is used to set searchView
     */
    private void setupSearchView() {
        SearchView searchView = (SearchView) searchMenu.findItem(R.id.action_filter_search).getActionView();
        searchView.setSubmitButtonEnabled(false);

        final ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_clear);

        // Kept in a field for focus requests and keyboard hiding from other methods.
        searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint(getString(R.string.hint_search_locality));
        searchEditText.setTextSize(15);
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.warm_gray_two));

        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.greyish_brown));

        //Changing cursor color in EditText
        AutoCompleteTextView searchCursorText = (AutoCompleteTextView) searchEditText;
        // Sets TextView's private cursor drawable field by reflection; on any failure the trace is
        // printed and the default cursor remains.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchCursorText, R.drawable.cursor);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Clears focus and hides the keyboard so setup leaves the keyboard closed; action_search
        // requests focus again later.
        searchEditText.clearFocus();
        AppUtils2.hideKeyboard(this, searchEditText);
        presenter.bindSearchView(searchView);
    }


    /**
     * this will expand the search view
     */
    @Override
    public void expandSearch() {
        // Reveals the toolbar (as a circle on API 21+) and then expands the action view, whose
        // expand listener only returns true.
        if (Build.VERSION.SDK_INT >= 21)
            revealSearchToolbar(R.id.searchtoolbar, 1, true, true);
        else {
            searchToolbar.setVisibility(View.VISIBLE);
        }
        filterMenuItem.expandActionView();
    }

    @Override
    public void retryLoading() {
        retryLocation();
    }

    /**
     * Shows the progress dialog
     */
    @Override
    public void showProgress() {
        // Unlike hideProgress, this calls show even when the dialog is already showing.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = AppUtils2.showProgressDialog(this);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }
    }

    /**
     * Hides the progress dialog
     */
    @Override
    public void hideProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showError(String msg) {
        // Errors appear through the inherited showMessage rather than as an alert.
        showMessage(msg);
    }

    @Override
    public void setTitle(String title) {
        // Forwards to Activity.setTitle, so the title goes to the activity's title bar.
        super.setTitle(title);
    }

    @Override
    public void closeSearch() {
        if (Build.VERSION.SDK_INT >= 21) {
            revealSearchToolbar(R.id.searchtoolbar, 1, true, false);
        } else {
            searchToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPlacesAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // Focus moves to the list after each new adapter.
        placesList.setAdapter(adapter);
        placesList.requestFocus();
    }

    @Override
    public void dismissLocationPrompt() {
        // Exposes the inherited dismissLocationPrompt as the contract's public method.
        super.dismissLocationPrompt();
    }

    @Override
    public void hideKeyboard() {
        AppUtils2.hideKeyboard(this, searchEditText);
    }

}
