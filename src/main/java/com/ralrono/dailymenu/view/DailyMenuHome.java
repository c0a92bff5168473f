/*
 * Fragment for the daily menu home screen: a banner pager with a radio group the presenter fills,
 * a pincode row, a cart row, and a search toolbar over a results list. onCreate builds the Dagger
 * component and injects the presenter. onViewCreated binds the views and only then calls
 * presenter.onCreate, so presenter callbacks that touch views need bindViews to have run.
 * Lifecycle events and clicks are forwarded to DailyMenuPresenter, which drives the screen back
 * through the DailyMenuView methods: they toggle visibilities here, or delegate to HomeActivity
 * when that is the host. The search state (searchToolbar, searchMenu, filterSearchItem,
 * searchEditText) is filled in by setAdapter and clearSearch before onRetry and isSearchEmpty read
 * it.
 */
package com.ralrono.dailymenu.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.common.BaseFragment;
import com.ralrono.dailymenu.component.DaggerDailyMenuHomeComponent;
import com.ralrono.dailymenu.component.DailyMenuHomeModule;
import com.ralrono.dailymenu.contract.DailyMenuContract;
import com.ralrono.dailymenu.model.Banner;
import com.ralrono.dailymenu.presenter.DailyMenuPresenter;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class DailyMenuHome extends BaseFragment implements View.OnClickListener, DailyMenuContract.DailyMenuView {
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private final String logTag = getClass().getName();

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * Assigned by member injection during onCreate and null before that. It is protected so the
     * injector in this package can write it.
     */
    protected DailyMenuPresenter presenter;

    private ViewPager bannerViewPager;
    private RecyclerView searchResultsRecycler;
    private RadioGroup radioGroup;
    private View bottomSheetTitle;
    private TextView cartCountText;
    private TextView cartTotalText;
    private TextView pincodeText;
    private TextView secPincodeText;
    private View locationButton;
    private View coordinatorLayout;
    private View viewShadow;

    private View fullScreenProgressBar;
    private TextView progressMessageText;

    private MenuItem filterSearchItem;
    private Toolbar searchToolbar;
    private Menu searchMenu;

    private EditText searchEditText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Combines the app-wide component with a module that wraps this fragment as the view. It
        // must finish before onViewCreated, which calls presenter.onCreate.
        DaggerDailyMenuHomeComponent.builder()
                .appComponent(RalronoApp.getInstance().getAppComponent())
                .dailyMenuHomeModule(new DailyMenuHomeModule(this))
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_menu_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        presenter.onCreate(savedInstanceState, getArguments());
    }

    private void bindViews(View view) {

        fullScreenProgressBar = view.findViewById(R.id.full_screen_progressbar);
        // The message text is looked up inside the progress overlay, not in the whole fragment
        // layout.
        progressMessageText = (TextView) fullScreenProgressBar.findViewById(R.id.tv_progress_message);

        viewShadow = view.findViewById(R.id.view_shadow);
        searchResultsRecycler = (RecyclerView) view.findViewById(R.id.rv_search_results);
        // Only the layout manager is set here; the adapter arrives later through setAdapter.
        searchResultsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        bottomSheetTitle = view.findViewById(R.id.tv_bottom_sheet_title);
        // All three click targets route to onClick, which picks the presenter action by view id.
        bottomSheetTitle.setOnClickListener(this);
        pincodeText = (TextView) view.findViewById(R.id.pincode_text);
        secPincodeText = (TextView) view.findViewById(R.id.secPincode_text);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);

        view.findViewById(R.id.layoutPincode).setOnClickListener(this);
        view.findViewById(R.id.layoutCart).setOnClickListener(this);

        cartTotalText = (TextView) view.findViewById(R.id.tvCartTotal);
        cartCountText = (TextView) view.findViewById(R.id.tvCartCount);

        locationButton = (View) view.findViewById(R.id.ibLocation);

        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        bannerViewPager = (ViewPager) view.findViewById(R.id.banner_view_pager);

        AppUtils2.applyHalfWidthLayout(bannerViewPager, getActivity());

        // Only onPageSelected passes anything on: it sends the page index to the presenter. The other two
        // callbacks are left empty.
        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                presenter.setCurrentPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        presenter.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.updateLocality();
        // The cart badge belongs to the host activity; the instanceof check skips it under any
        // other host.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).updateCartBadge();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cancelPageTimer();
    }

    /**
     * Public hooks for the host activity, each forwarding to a single presenter call.
     */
    public void requestBannerHide() {
        presenter.showSelectedLocation();
    }

    public void requestSearchStart() {
        presenter.shakeView();
    }

    public void setSearchVisible(boolean visible) {
        presenter.updateLocationMessage(visible);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without setHasOptionsMenu(true) the framework would not call onPrepareOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        presenter.setupAdapter(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The host's menu may lack the search item, so a missing item is skipped.
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_search:
                // The search item is handled by presenter.handleBackPress, and its boolean is
                // returned as the consumed flag for the menu event.
                retVal = presenter.handleBackPress();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.refreshAll();
    }

    @Override
    public Fragment getCurrentFragment() {
        return this;
    }

    @Override
    public void setProgressVisible(boolean visible, String message) {

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setProgressVisible(visible, message);
        }
    }

    @Override
    public void resetFilters() {
        ((HomeActivity) getActivity()).resetFilters();
    }

    @Override
    public int getCurrentPosition() {

        // Falls back to position 0 when the host is not a HomeActivity.
        return (getActivity() instanceof HomeActivity) ? ((HomeActivity) getActivity()).currentPosition : 0;
    }

    @Override
    public void removeItemAt(int position) {
        // Only stores the position in HomeActivity.currentPosition, which getCurrentPosition reads
        // back; no list item is touched here.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).currentPosition = position;
        }
    }

    @Override
    public void showTitledMessage(String title, String msg) {
        // The location row of the menu shows the same title and second line.
        setPincodeText(title, msg);
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showTitledMessage(title, msg);
        }

    }

    @Override
    public void showError(String message) {
        if (getActivity() instanceof HomeActivity) {
            // Any exception from the host's error display is logged rather than passed to the
            // presenter.
            try {
                ((HomeActivity) getActivity()).showError(message);
            } catch (Exception ex) {
                Logger.e(logTag, ex + "", ex);
            }
        }
    }

    @Override
    public void showErrorDialog(String title, String message) {
        // The title is the message status ("Success" or "error"); the host shows it as such.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showMessage(title, message);
        }
    }

    @Override
    public void notifyDataChanged() {
    }

    @Override
    public void showDishDetails(Banner banner) {
        if (getActivity() instanceof HomeActivity) {
            // The banner goes through its JSON text into a JSONObject; a parse failure or a host
            // exception is caught and logged below.
            try {
                ((HomeActivity) getActivity()).showDishDetails(new JSONObject(banner.toJson()));
            } catch (Exception ex) {
                Logger.e(logTag, ex + "", ex);
            }
        }
    }

    @Override
    public void dismissDialog() {
        // dismissDialog sets the host view to GONE and finishScreen sets it back to VISIBLE, so
        // the two act as a pair.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setViewVisibility(View.GONE);
        }
    }

    @Override
    public void finishScreen() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setViewVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.reloadMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also receives results from TrackOrderBottomSheetDialog when this fragment is its target:
        // RESULT_OK from its map button and RESULT_CANCELED on every dismissal.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    public TextView getCartTotalText() {
        return cartTotalText;
    }

    public TextView getCartCountText() {
        return cartCountText;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The search toolbar lives in the activity's layout, not this fragment's. If it is absent,
        // nothing is wired and the adapter is never attached.
        searchToolbar = (Toolbar) getActivity().findViewById(R.id.searchtoolbar);
        if (searchToolbar != null) {
            // The menu is inflated only while it is empty, so repeated setAdapter calls do not add
            // duplicate items.
            if (searchToolbar.getMenu().size() <= 0) {
                searchToolbar.inflateMenu(R.menu.menu_search);
            }
            searchMenu = searchToolbar.getMenu();
            searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onViewClick(view);
                }
            });
            // filterSearchItem is kept for onRetry. Under MenuItemCompat, the listener's return
            // value decides whether the expand or collapse goes ahead; here collapse asks
            // openSearchView and expand asks reloadCartItems.
            filterSearchItem = searchMenu.findItem(R.id.action_filter_search);
            MenuItemCompat.setOnActionExpandListener(filterSearchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    return presenter.openSearchView(menuItem);
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    return presenter.reloadCartItems(menuItem);
                }
            });

            presenter.clearSearchList();

            searchResultsRecycler.setAdapter(adapter);
        }

    }

    @Override
    public void onRetry() {

        // ADJUST_NOTHING keeps the keyboard from resizing the layout while search is open;
        // isSearchEmpty restores ADJUST_RESIZE. searchEditText from clearSearch and
        // filterSearchItem from setAdapter must already be set.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        searchEditText.requestFocus();
        AppUtils2.showKeyboard(this.getActivity(), searchEditText);

        searchToolbar.setVisibility(View.VISIBLE);
        viewShadow.setVisibility(View.VISIBLE);
        searchResultsRecycler.setVisibility(View.VISIBLE);
        // Expanding the action view triggers onMenuItemActionExpand, which calls
        // presenter.reloadCartItems.
        filterSearchItem.expandActionView();
    }

    @Override
    public void clearSearch() {
        // Needs searchMenu from setAdapter. It also sets searchEditText, which onRetry and
        // isSearchEmpty depend on.
        SearchView searchView = (SearchView) searchMenu.findItem(R.id.action_filter_search).getActionView();
        searchView.setSubmitButtonEnabled(false);
        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageResource(R.drawable.ic_clear);
        searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);

        searchEditText.setHint(getActivity().getString(R.string.hint_search_menu));

        // The single-argument setTextSize uses scaled pixels, so this is 15sp.
        searchEditText.setTextSize(15);

        searchEditText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.warm_gray_two));
        searchEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));

        View v;
        try {
            v = searchView.findViewById(R.id.search_plate);
            if (v != null) {
                v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        } catch (Exception ex) {
            Logger.e(logTag, ex + "", ex);
        }

        // Same view as searchEditText (same id), cast to AutoCompleteTextView for the cursor
        // change below.
        AutoCompleteTextView text = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        // The cursor drawable has no public setter, so it is set through reflection.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(text, R.drawable.cursor);
        } catch (Exception e) {
            Logger.e(logTag, e + "", e);
        }

        // The presenter gets the search view only after all styling is applied.
        presenter.bindSearchView(searchView);
    }

    @Override
    public boolean isSearchEmpty() {
        // Returns true only if the toolbar or the results list was visible and got hidden; hiding
        // just the shadow keeps false. Example: toolbar GONE, results VISIBLE, so the results are
        // hidden and true is returned.
        AppUtils2.hideKeyboardFromFocus(getActivity());
        boolean retVal = false;
        if (searchToolbar != null && searchToolbar.getVisibility() == View.VISIBLE) {
            // Clearing the text and resetting the list means a later onRetry opens an empty
            // search.
            searchEditText.setText("");
            presenter.resetSearchList();
            searchToolbar.setVisibility(View.GONE);
            retVal = true;
        }
        if (viewShadow != null && viewShadow.getVisibility() == View.VISIBLE) {
            viewShadow.setVisibility(View.GONE);
        }
        if (searchResultsRecycler != null && searchResultsRecycler.getVisibility() == View.VISIBLE) {
            searchResultsRecycler.setVisibility(View.GONE);
            retVal = true;
        }
        if (retVal) {
            // The Handler posts on the calling thread's looper. After 100 ms it undoes onRetry's
            // ADJUST_NOTHING, and only when something was actually closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DailyMenuHome.this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }, 100);
        }
        return retVal;
    }

    @Override
    public void setPincodeText(String title, String msg) {

        // The null check covers calls made before bindViews; secPincodeText is bound in the same
        // pass, so it is assumed set as well. An empty or null msg hides the second line.
        if (pincodeText != null) {
            pincodeText.setText(title);
            if (TextUtils.isEmpty(msg)) {
                secPincodeText.setVisibility(View.GONE);
            } else {
                secPincodeText.setText(msg);
                secPincodeText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void refreshList() {
        // refreshList hides the banner pager and radio group, and showEmptyState shows them again.
        bannerViewPager.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        bannerViewPager.setVisibility(View.VISIBLE);
        radioGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPageChangeListener(PagerAdapter adapter) {
        bannerViewPager.setAdapter(adapter);
    }

    @Override
    public void setTabVisible(int id, boolean isSmooth) {
        // Moves the banner pager to page id, animated only when isSmooth is true.
        bannerViewPager.setCurrentItem(id, isSmooth);
    }

    @Override
    public void setCurrentPosition(int currentPosition) {
        ((RadioButton) radioGroup.getChildAt(currentPosition)).setChecked(true);
    }

    @Override
    public RadioButton getSelectedRadio() {
        // Inflates a detached button that takes radioGroup's layout params. setRadioSelected
        // attaches it, and hideProgress removes every button.
        return (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.radio_btn, radioGroup, false);
    }

    @Override
    public void setRadioSelected(RadioButton radioBtn) {
        radioGroup.addView(radioBtn);
    }

    @Override
    public void hideProgress() {
        radioGroup.removeAllViews();
    }

    @Override
    public void setItemChecked(int id, boolean isChecked) {
        ((RadioButton) radioGroup.getChildAt(id)).setChecked(isChecked);

    }

    @Override
    public void startAnimation(Animation animation) {
        // setAnimation only attaches the animation; when it plays depends on the animation's own
        // start time.
        locationButton.setAnimation(animation);
    }

    @Override
    public void showMessage(String message) {
        Snackbar snackbar = null;
        // The flags overload of Html.fromHtml exists from API 24 (N); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            snackbar = Snackbar.make(coordinatorLayout, Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT), Snackbar.LENGTH_SHORT);
        } else {
            snackbar = Snackbar.make(coordinatorLayout, Html.fromHtml(message), Snackbar.LENGTH_SHORT);
        }
        View snackbarView = snackbar.getView();

        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
        // The cast assumes Snackbar placed its view inside a CoordinatorLayout. The 55dp bottom
        // margin lifts it off the bottom edge.
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_55dp);

        snackbarView.setLayoutParams(params);
        snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.success_msg_bg));
        TextView text = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        text.setSingleLine(true);

        text.setGravity(Gravity.CENTER_HORIZONTAL);

        snackbar.show();
    }

    @Override
    public void showProgress() {
        // INVISIBLE keeps the title's space in the layout. showContent restores it, while
        // hideContent and scrollToTop show and hide the full-screen progress overlay.
        bottomSheetTitle.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showContent() {
        bottomSheetTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        fullScreenProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void scrollToTop() {
        fullScreenProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the three ids registered in bindViews are handled; any other view is ignored.
        switch (view.getId()) {
            case R.id.tv_bottom_sheet_title:
                presenter.showTrackOrderDialog();
                break;
            case R.id.layoutPincode:
                presenter.openLocationSearch();
                break;
            case R.id.layoutCart:
                presenter.openCart();
                break;
        }
    }


}
