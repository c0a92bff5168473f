/*
 * Lets the user pick a location by moving a map under a central view, with a search toolbar for
 * typing a locality. onCreate injects the LocationPresenter, builds the views and hands saved
 * state and intent extras to the presenter. It then requests the map asynchronously, so setupMap
 * attaches the camera listeners and centres on the presenter's stored point only once onMapReady
 * arrives. Each camera move start cancels the presenter's address lookup. Each idle either
 * re-centres after a zoom change or stores the new target and asks for its address, and later
 * idles restart a 300 ms timer that puts the central panel back.
 */
package com.ralrono.location.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.location.BaseLocationActivity;
import com.ralrono.location.contract.LocationContract;
import com.ralrono.location.di.DaggerLocateOnMapComponent;
import com.ralrono.location.di.LocateOnMapModule;
import com.ralrono.location.presenter.LocationPresenter;
import com.ralrono.utils.AppUtils2;

import java.lang.reflect.Field;

/**
 * UI class to locate address on Map
 * */

public class LocateOnMapActivity extends BaseLocationActivity implements View.OnClickListener, OnMapReadyCallback, LocationContract.LocationView {

    /**
     * Null until onMapReady; showLocation checks it, so a call made before the map is ready skips
     * the animation and fetches the address directly.
     */
    private GoogleMap googleMap;
    /**
     * Created lazily by showLoading and then reused, so repeated calls never stack several
     * dialogs.
     */
    private Dialog progressDialog;
    private Toolbar searchToolbar;
    private Menu searchMenu;
    private MenuItem filterMenuItem;
    /**
     * Last zoom seen by the idle listener. It starts at 16, so an idle at any other zoom takes the
     * zoom-change branch rather than the pan branch.
     */
    private float zoomLevel = 16.0F;
    /**
     * Counts camera idle events; the first idle never starts hideTimer, only later ones do.
     */
    private int cameraMoveCount;

    /**
     * Assigned by LocateOnMapActivityMembersInjector during the inject call in onCreate. It is
     * package-private so the injector can set it, and it must not be used before that call.
     */
    LocationPresenter presenter;
    private RecyclerView placesList;
    private TextView browseText;
    private TextView addressText;
    private View centralView;
    private ImageView shadowPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before setupViews, because setupSearchView calls
        // presenter.bindSearchView and every listener built there reads presenter.
        DaggerLocateOnMapComponent.builder()
                .setAppComponent(RalronoApp.getInstance().getAppComponent())
                .setModule(new LocateOnMapModule(this, apiClient))
                .build().inject(this);

        setContentView(R.layout.activity_location);

        setupViews();

        // The presenter gets the saved state and extras before the map exists, so setupMap can
        // read its stored point once the map is ready.
        presenter.initialize(savedInstanceState, getIntent().getExtras());

        // The layout must hold a SupportMapFragment with id map. onMapReady is called back later,
        // so googleMap stays null until then.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Setup the views
     * */
    private void setupViews() {
        setupBaseView();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupSearchToolbar();
        showMessage("Select Location");

        addressText = (TextView) findViewById(R.id.tv_places);
        placesList = (RecyclerView) findViewById(R.id.recycler_view);
        placesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        browseText = (TextView) findViewById(R.id.tvBrowseMenu);
        browseText.setOnClickListener(this);

        centralView = findViewById(R.id.cantral_view);
        shadowPin = (ImageView) findViewById(R.id.shadowPin);

        findViewById(R.id.fab).setOnClickListener(this);

        // Shows a one-line, centred, white-on-brown hint for LENGTH_LONG. The text view's layout
        // params are replaced with a match-parent width so that centred gravity spans the whole
        // bar.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarlocation),
                getString(R.string.pin_delivery_location), Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.greyish_brown));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(Color.WHITE);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }

    /**
     * Both animation callbacks call fetchAddress, so the address is requested whether the
     * animation completes or is interrupted by another camera move. The animated path always zooms
     * to 16, whatever zoomLevel holds. fetchAddress gets no coordinates from here, so the lookup
     * depends on what the presenter holds.
     */
    @Override
    public void showLocation(double lat, double lng, boolean animate) {
        LatLng loc = new LatLng(lat, lng);
        if (animate && googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(loc, 16.0F), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    presenter.fetchAddress();
                }

                @Override
                public void onCancel() {
                    presenter.fetchAddress();
                }
            });
        } else
            presenter.fetchAddress();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Show Loading indicator
     */
    @Override
    public void showLoading() {
        // Skipped while finishing, so no dialog is shown on a window that is going away. The
        // isShowing check makes repeated calls harmless.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = AppUtils2.showProgressDialog(this);
                progressDialog.setCancelable(false);
            }

            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    /**
     * Hides loading Dialog
     */
    @Override
    public void hideProgressDialog() {
        // Each guard matters: the dialog may never have been created, or it may already be
        // dismissed.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showError(String msg) {
        showAlert("Error", msg);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        placesList.setAdapter(adapter);
    }

    /**
     * Reveals the search toolbar and expands the search action view. The reveal is animated from
     * API 21, where circular reveal exists. Through the expand listener, expanding also shows the
     * places list.
     */
    @Override
    public void hideLoading() {
        if (Build.VERSION.SDK_INT >= 21) {
            revealSearchToolbar(R.id.searchtoolbar, 1, true, true);
        } else {
            searchToolbar.setVisibility(View.VISIBLE);
        }
        filterMenuItem.expandActionView();
    }

    @Override
    public void closeSearch() {
        // On API 21+ the reveal shrinks the toolbar and its end listener makes it INVISIBLE; below
        // 21 the toolbar becomes GONE. The places list is hidden either way.
        if (Build.VERSION.SDK_INT >= 21) {
            revealSearchToolbar(R.id.searchtoolbar, 1, true, false);
        } else {
            searchToolbar.setVisibility(View.GONE);
        }
        setPlacesVisibility(View.GONE);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Could not connect to Google API Client: Error " + connectionResult.c(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before setupMap, which reads the field directly and inside its listeners.
        this.googleMap = googleMap;
        setupMap();
    }

    /**
     * Initialize the MapObject
     */
    private void setupMap() {
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.b(false);

        // The b(true) call is made only when fine location permission is already granted; when it
        // is denied, the call is skipped and no prompt is shown here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.b(true);
        }

        // A new camera movement cancels any address lookup in flight, so a lookup started for the
        // previous position is stopped once the map moves again.
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                presenter.cancelAddressLookup();
            }
        });

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The placeholder text is set on every idle, before it is known whether an address
                // will be fetched.
                setAddress(getString(R.string.fetching_address));
                CameraPosition position = googleMap.getCameraPosition();
                // A target at exactly (0, 0) is ignored like a missing one; such an idle only
                // updates the placeholder and the timer.
                if (position.target != null && (position.target.latitude != 0.0 || position.target.longitude != 0.0)) {
                    // A changed zoom with a stored presenter point keeps that point. For example,
                    // with zoomLevel 16, an idle at zoom 17.5 sets zoomLevel to 17.5 and hands
                    // googleMap.a an update for the stored point at 17.5. This neither changes the
                    // presenter's point nor fetches an address. A pan at the same zoom takes the
                    // else branch.
                    if (zoomLevel != position.zoom && googleMap != null && presenter.getLatLng() != null) {
                        zoomLevel = position.zoom;
                        googleMap.a(CameraUpdateFactory.newLatLngZoom(presenter.getLatLng(), zoomLevel));
                    } else {
                        // Stores the new centre and, with animate false, fetches its address at
                        // once.
                        presenter.setLatLng(position.target);
                        showLocation(presenter.getLatLng().latitude, presenter.getLatLng().longitude, false);
                    }
                }
                // Only idles after the first restart hideTimer. Calling cancel then start resets
                // the countdown, so the panel returns 300 ms after the latest idle.
                if (cameraMoveCount != 0) {
                    System.out.println("Camera Setting timer now");
                    hideTimer.cancel();
                    hideTimer.start();
                }
                cameraMoveCount++;
            }
        });

        // Positions the map on the presenter's initial point, if any: zoom 16 when
        // getQuickViewMode returns 106, otherwise 14. Because zoomLevel starts at 16, opening at
        // zoom 14 sends the first idle down the zoom-change branch, which sets zoomLevel to 14.
        if (presenter.getLatLng() != null) {
            setAddress(getString(R.string.fetching_address));
            if (presenter.getQuickViewMode() == 106) {
                googleMap.a(CameraUpdateFactory.newLatLngZoom(presenter.getLatLng(), 16));
            } else {
                googleMap.a(CameraUpdateFactory.newLatLngZoom(presenter.getLatLng(), 14));
            }
            showLocation(presenter.getLatLng().latitude, presenter.getLatLng().longitude, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every item counts as handled. action_search asks the presenter
        // to retry.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                break;
            case R.id.action_search:
                presenter.onRetry();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * possible finish of activity with setting result of the activity
     */
    private void finishWithResult() {
        // Always reports RESULT_CANCELED with a data extra, so callers see the same result code
        // from back and from up navigation.
        Intent location = new Intent();
        location.putExtra("data", "");
        setResult(RESULT_CANCELED, location);
        finish();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // presenter.onDestroy runs on every stop, not only when the activity is destroyed.
        presenter.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search_btn, menu);
        return super.onCreateOptionsMenu(menu);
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
        // The reveal centre moves left from the right edge. By operator precedence, one icon
        // subtracts n*w - w/2 = w/2, and then the overflow width comes off. For example, a 1080 px
        // view with w = 144 and an overflow width of 108 gives 1080 - 72 - 108 = 900, used as both
        // the centre x and the radius.
        if (menuIconNumber > 0) {
            width -= menuIconNumber * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) - getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2;
        }
        if (containsOverflow) {
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        }
        int cx = width;
        int cy = view.getHeight() / 2;

        Animator anim;
        // Showing grows the circle from radius 0 to width, and hiding shrinks it from width to 0.
        // This needs API 21, which each caller in this class checks first.
        if (show)
            anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, width);
        else
            anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, width, 0);

        anim.setDuration(220);

        // make the view Invisible when unrevealing ends
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the hide path changes visibility at the end. Without INVISIBLE, the toolbar
                // would show fully again once the reveal clip ends.
                if (!show) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });

        // make the view visible and start the animation
        if (show)
            view.setVisibility(View.VISIBLE);
        // For show, the view is made visible before the start, so the growing circle is drawn from
        // the first frame.
        anim.start();
    }

    public void setupSearchToolbar() {
        searchToolbar = (Toolbar) findViewById(R.id.searchtoolbar);
        // When the layout lacks searchtoolbar, nothing is wired, and searchMenu and filterMenuItem
        // stay null.
        if (searchToolbar != null) {
            searchToolbar.inflateMenu(R.menu.menu_search);
            searchMenu = searchToolbar.getMenu();

            // Navigation hides only the toolbar; it neither collapses the action view nor hides
            // the places list.
            searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        //   For extracting coordinates of view & for different sizes of views
                        revealSearchToolbar(R.id.searchtoolbar, 1, true, false);
                    } else {
                        // If the Build version is lesser than lollipop than there won't be
                        // any animation
                        //   And no need of giving radius

                        searchToolbar.setVisibility(View.GONE);
                    }
                }
            });

            filterMenuItem = searchMenu.findItem(R.id.action_filter_search);
            // Collapsing the search item hands control to presenter.onCloseSearch, and expanding
            // it shows the places list. Returning true lets the expand or collapse go ahead.
            MenuItemCompat.setOnActionExpandListener(filterMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    presenter.onCloseSearch();
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    setPlacesVisibility(View.VISIBLE);
                    return true;
                }
            });

            setupSearchView();
        }
    }

    /**
     * This function is used to set searchView
     */
    public void setupSearchView() {
        // The action_filter_search item must carry a SearchView action view, and its submit button
        // is hidden.
        SearchView searchView = (SearchView) searchMenu.findItem(R.id.action_filter_search).getActionView();
        searchView.setSubmitButtonEnabled(false);

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_clear);

        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setHint(getString(R.string.hint_search_locality));
        searchText.setTextSize(15);
        searchText.setHintTextColor(ContextCompat.getColor(this, R.color.warm_gray_two));
        searchText.setTextColor(ContextCompat.getColor(this, R.color.greyish_brown));

        //Changing cursor color in EditText
        AutoCompleteTextView searchCursorText = (AutoCompleteTextView) searchText;
        // Sets TextView's private cursor drawable field by reflection. Any failure, such as the
        // field being absent on a platform, is printed, and the default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchCursorText, R.drawable.cursor);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Bound after all styling, so the presenter receives the fully configured SearchView.
        presenter.bindSearchView(searchView);
    }

    @Override
    protected void onLocationReceived(Location location) {
        presenter.onLocationChanged(location);
    }

    @Override
    protected void onLocationFailed() {

    }

    @Override
    public void onClick(View v) {
        // The fab only dismisses the inherited location prompt, and the browse text asks the
        // presenter to locate the current position.
        switch (v.getId()) {
            case R.id.fab:
                dismissLocationPrompt();
                break;
            case R.id.tvBrowseMenu:
                presenter.locateCurrent();
                break;
            default:
                break;
        }
    }

    /**
     * Change the visibility of places recyclerview
     * @param visibility view visibility constant
     */
    public void setPlacesVisibility(int visibility){
        placesList.setVisibility(visibility);
    }

    @Override
    public void setTitle(String title) {
        // The title appears in browseText, not in the action bar.
        browseText.setText(title);
    }

    @Override
    public void setAddress(String address) {
        addressText.setText(address);
    }

    /**
     * One 300 ms countdown whose onTick does nothing. hideSearchBar cancels it, and later camera
     * idles restart it.
     */
    final CountDownTimer hideTimer = new CountDownTimer(300, 300) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Reset to 0 so the next hideSearchBar animates from the rest position.
            panelTranslationY = 0;
            ObjectAnimator panelHideAnimator = ObjectAnimator.ofFloat(centralView, "translationY", hiddenTranslationY, panelTranslationY);
            panelHideAnimator.setDuration(200);
            panelHideAnimator.start();
            shadowPin.setVisibility(View.GONE);
        }
    };

    /**
     * Current panel offset: 0 at rest and -50 after hideSearchBar. The next hide animation starts
     * from it, while hiddenTranslationY is the fixed raised offset.
     */
    int panelTranslationY = 0;
    int hiddenTranslationY = -50;
    @Override
    public void hideSearchBar() {
        setAddress(getString(R.string.fetching_address));
        // Cancels a pending restore first, so it cannot undo this hide. The panel then animates
        // from its current offset to -50: from 0 to -50, or from -50 to -50 when hideSearchBar is
        // called twice with no restore in between.
        hideTimer.cancel();
        ObjectAnimator panelHideAnimator = ObjectAnimator.ofFloat(centralView, "translationY", panelTranslationY, hiddenTranslationY);
        panelHideAnimator.setDuration(200);
        panelHideAnimator.start();
        panelTranslationY = -50;
        shadowPin.setVisibility(View.VISIBLE);
    }
}
