/*
 * Runs the launch screen. On launch it works out a deep link from the intent or the saved state,
 * resets list filters, sets up in-app chat and its notifications, starts device registration and
 * install tracking, and then asks the server for app settings. The settings reply picks the next
 * screen: an update dialog, a dish page for a food-item link, location selection when no locality
 * is stored, or home. Activity results are stored by storeActivityResult and acted on only when
 * dispatchPendingResult runs. The deepLink, launchExtras and localityName fields carry state
 * between launch, the async replies and later results.
 */
package com.ralrono.splashscreen.presenter;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineConfig;
import com.freshdesk.hotline.HotlineNotificationConfig;
import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.location.model.Locality;
import com.ralrono.location.model.LocalityResponse;
import com.ralrono.location.view.LocationSearchActivity;
import com.ralrono.productpage.view.DishViewActivity;
import com.ralrono.service.HolaGcmTokenJobIntentService;
import com.ralrono.splashscreen.contract.SplashContract;
import com.ralrono.splashscreen.model.AppSettings;
import com.ralrono.splashscreen.model.AppSettingsHolder;
import com.ralrono.splashscreen.view.MainActivity;
import com.ralrono.utils.ApiKeys;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * preferences, api and database are filled by SplashPresenterMembersInjector after the constructor
 * returns, so they are still null inside the constructor.
 */
public class SplashPresenter extends BasePresenter<SplashContract.SplashView> {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String logTag = this.getClass().getName();
    /**
     * The injected fields are protected, not private, so the members injector in the same package
     * can assign them directly.
     */
    @Inject
    protected AppPreferences preferences;
    @Inject
    protected ApiService api;
    @Inject
    protected RalroNoDbHelper database;
    /**
     * These four fields hold the latest activity result until dispatchPendingResult runs; their
     * starting values are read only after storeActivityResult has set hasPendingResult.
     */
    private int requestCode = -1;
    private int resultCode = 0;
    private Intent resultData = null;
    private boolean hasPendingResult = false;
    /**
     * An empty string means there is no link. The value survives activity recreation through
     * saveState and the savedInstanceState branch of handleLaunchIntent.
     */
    private String deepLink = "";
    /**
     * Forwarded to HomeActivity when settings send the user home; it stays null after a
     * recreation, because only a fresh launch reads the intent.
     */
    private Bundle launchExtras = null;
    /**
     * Set by geocoding in onLocationReceived; handleLocality falls back to the server's locality
     * name when this is not valid text.
     */
    private String localityName;

    /**
     * Protected so that SplashPresenterFactory, in the same package, can construct it.
     */
    protected SplashPresenter(SplashContract.SplashView view) {
        super(view);
    }

    /**
     * deepLink is resolved before the startup steps, because fetchSettings and its reply handler
     * read it; the settings request is sent last.
     */
    public void handleLaunchIntent(Bundle savedInstanceState, Intent intent) {
        view.initView();

        // On a fresh launch the link comes from the intent data, then from the "we_deep_link"
        // extra, and otherwise is empty; a recreated activity reads the saved "deep_link" instead.
        if (savedInstanceState == null) {
            if (intent != null) {
                launchExtras = intent.getExtras();
                deepLink = intent.getDataString();

                if (deepLink == null || deepLink.isEmpty()) {
                    if (intent.hasExtra("we_deep_link"))
                        deepLink = intent.getStringExtra("we_deep_link");
                    else
                        deepLink = "";
                }
            } else {
                deepLink = "";
            }
        } else {
            // The key must match the one written in saveState.
            deepLink = savedInstanceState.getString("deep_link", "");
        }

        resetFilters();
        configureHotline();
        registerDevice();
        initTracking();
        fetchSettings();
    }

    /**
     * The flag key is the activity's simple class name plus "_visible", so an activity class Foo
     * writes Foo_visible.
     */
    public void markVisible() {
        preferences.putBoolean(view.getActivity().getClass().getSimpleName() + "_visible", true);
    }

    /**
     * The flag is cleared before handling, so a second call with no new stored result does
     * nothing.
     */
    public void dispatchPendingResult() {

        if (hasPendingResult) {
            hasPendingResult = false;
            handleActivityResult(requestCode, resultCode, resultData);
        }
    }

    /**
     * A later result overwrites an unread earlier one; only the most recent result is dispatched.
     */
    public void storeActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.resultData = data;
        hasPendingResult = true;
    }

    /**
     * location must be non-null. The locality name is geocoded locally first, then the server is
     * asked for the service-area locality at the same coordinates.
     */
    public void onLocationReceived(Location location) {

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        localityName = AppUtils2.getLocalityName(view.getActivity(), latitude, longitude);

        fetchServiceAreaLocality(latitude, longitude);
    }

    public void onLocationUnavailable() {
        openLocationSearch();
    }

    /**
     * Clears the visibility flag and calls dispose() on the base presenter, which holds the
     * subscriptions added in each onSubscribe.
     */
    public void markHidden() {
        preferences.putBoolean(view.getActivity().getClass().getSimpleName() + "_visible", false);
        dispose();
    }

    public void saveState(Bundle outState) {
        outState.putString("deep_link", deepLink);
    }

    /**
     * Only a stored "non-veg" value, trimmed and in any case, is cleared; other veg-filter values
     * survive. Price sorting is reset to 0 on every launch.
     */
    private void resetFilters() {
        String vegFilter = preferences.getString("filterVegOnly").trim();
        if (vegFilter.equalsIgnoreCase("non-veg"))
            preferences.putString("filterVegOnly", "");

        preferences.putInt("sortByPrice", 0);
    }

    /**
     * The chat SDK is initialised with the app id and key before the notification config is set on
     * the same instance. Tapping a notification opens MainActivity when it finishes.
     */
    private void configureHotline() {

        HotlineConfig config = new HotlineConfig(
                view.getActivity().getString(R.string.hotline_app_id),
                view.getActivity().getString(R.string.hotline_app_key));

        config.setVoiceMessagingEnabled(true);
        config.setCameraCaptureEnabled(true);
        config.setPictureMessagingEnabled(true);

        Hotline.getInstance(view.getActivity().getApplicationContext()).init(config);


        HotlineNotificationConfig notificationConfig = new HotlineNotificationConfig()
                .setNotificationSoundEnabled(true)
                .setSmallIcon(R.drawable.ic_notification_transparent)
                .setLargeIcon(R.drawable.ic_notification_transparent)
                .launchDeepLinkTargetOnNotificationClick(true)
                .launchActivityOnFinish(MainActivity.class.getName());

        // On API 26 and above, notifications go to a named channel; older versions set a high
        // priority instead.
        if (Build.VERSION.SDK_INT >= 26)
            notificationConfig.setNotificationChannelId(view.getActivity().getString(R.string.notification_main_channel_id));
        else
            notificationConfig.setPriority(Notification.PRIORITY_HIGH);


        Hotline.getInstance(view.getActivity().getApplicationContext()).setNotificationConfig(notificationConfig);
    }

    /**
     * The first launch of this version code sets its "V62" flag and clears the registration flag.
     * On an upgrade the key is missing, so the token refresh always starts once, and it starts
     * again on any launch while registration stays false.
     */
    private void registerDevice() {
        // 62 is this build's version code
        if (!preferences.getBoolean("V" + String.valueOf(62))) {
            preferences.putBoolean("V" + String.valueOf(62), true);
            preferences.putBoolean("isRegisteredOnServerWithoutLogin", false);
        }

        if (!preferences.getBoolean("isRegisteredOnServerWithoutLogin")) {
            HolaGcmTokenJobIntentService.startTokenRefresh(view.getActivity(), new Intent());
        }
    }

    /**
     * Any failure here is logged and dropped, so tracking problems never stop startup.
     */
    private void initTracking() {
        try {
            AppsFlyerLib.getInstance().a(view.getActivity().getString(R.string.gcm_app_id));
            AppsFlyerLib.getInstance().startTracking(RalronoApp.getInstance(), view.getActivity().getString(R.string.apps_flyer_key));
            AppsFlyerLib.getInstance().setCustomerUserId(preferences.getString("UserId"));
        } catch (Exception e) {
            Logger.error(logTag, String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * pin_code is added only while the stored "id" is empty. A direct deep link takes precedence;
     * the deferred link is checked only when deepLink is empty. For example, a link on the
     * expected host with query pin_code=123 adds pin_code=123.
     */
    private void fetchSettings() {

        HashMap<String, String> params = AppUtils2.addLocalityParams(preferences,
                database, null, "api/v1/settings.json");

        try {
            if (preferences.getStringOrDefault("id", "").isEmpty()) {
                if (deepLink != null && !deepLink.isEmpty()) {
                    Uri deepLinkUri = Uri.parse(deepLink);
                    // The host must match and the link must have at least one query parameter; a
                    // missing or empty pin_code adds nothing.
                    if (deepLinkUri != null && deepLinkUri.getHost().equalsIgnoreCase("www.mealservice.example") && !deepLinkUri.getQueryParameterNames().isEmpty()) {
                        String code = deepLinkUri.getQueryParameter("pin_code");
                        if (code != null && !code.isEmpty()) {
                            params.put("pin_code", code);
                        }
                    }
                } else {
                    if (!preferences.getStringOrDefault("deferred_deep_link", "").isEmpty()) {
                        Uri deepLinkUri = Uri.parse(preferences.getStringOrDefault("deferred_deep_link", ""));
                        if (deepLinkUri != null && deepLinkUri.getHost().equalsIgnoreCase("www.mealservice.example") && !deepLinkUri.getQueryParameterNames().isEmpty()) {
                            String code = deepLinkUri.getQueryParameter("pin_code");
                            if (code != null && !code.isEmpty()) {
                                params.put("pin_code", code);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure only drops pin_code; the settings request is still sent.
            Logger.error(logTag, String.valueOf(e), e);
        }


        // The request runs on the io scheduler and its callbacks run on the main thread, so the
        // handlers can touch the activity and show dialogs.
        api.getSettings(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AppSettingsHolder>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull AppSettingsHolder appSettingsHolder) {
                        handleSettings(appSettingsHolder);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Any failure, network or parsing, leads to the retry or close dialog
                        // rather than navigation.
                        showNetworkError();
                    }

                    @Override
                    public void onComplete() {

                    }

                    // isGoToHome starts true and each branch that routes elsewhere clears it. A
                    // reply that is not successful and has any error code other than PL_404 or
                    // L_404 therefore still leads home.
                    public void handleSettings(AppSettingsHolder appSettingsHolder) {

                        String currentTime = null;
                        String whichDeepLink = null;
                        boolean isGoToHome = true, isFoodItemDeepLink = false;

                        try {

                            if (appSettingsHolder.isSuccess()) {

                                // Runs before the settings are stored, so a cart dated differently
                                // from the server timestamp is cleared before any navigation.
                                saveToday(appSettingsHolder.timestamp);

                                try {
                                    // session_id is the device's ANDROID_ID joined with the
                                    // timestamp Date's toString text; a failure skips only the
                                    // session id.
                                    String registrationId = Settings.Secure.getString(view.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

                                    preferences.putString("session_id", registrationId + appSettingsHolder.timestamp);

                                } catch (Exception e) {
                                    Logger.error(logTag, String.valueOf(e.getMessage()), e);
                                }

                                AppSettings.saveSettings(appSettingsHolder.appSettings, database);

                                try {

                                    // 62 is this build's version code
                                    if (62 < appSettingsHolder.appSettings.minimumVersionSupport) {

                                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppUtils2.openPlayStore(view.getActivity().getApplication().getPackageName(), view.getActivity());
                                            }
                                        };

                                        AppUtils2.showCustomDialog(view.getActivity(), null, view.getActivity().getString(R.string.MSG_UPDATE_VERSION), okListener, null, view.getActivity().getString(R.string.button_update), null);

                                        isGoToHome = false;
                                    }

                                } catch (Exception e) {
                                    Logger.error(logTag, String.valueOf(e.getMessage()), e);
                                }

                                // The server's pin-code locality is applied only when no locality
                                // is stored yet, so an existing choice is kept.
                                if (appSettingsHolder.appSettings.localityByPinCode != null) {
                                    if (Locality.loadLocality(database) == null)
                                        Locality.changeLocality(appSettingsHolder.appSettings.localityByPinCode, 0L, database, preferences);
                                }

                                // A deferred food-item link wins over the direct link. Its slug is
                                // path segment 1 and its date is the selected_date query, so a
                                // path /food-items/abc gives the slug "abc".
                                if (!preferences.getStringOrDefault("deferred_deep_link", "").isEmpty()) {

                                    try {
                                        isFoodItemDeepLink = isFoodItemLink(preferences.getStringOrDefault("deferred_deep_link", ""));
                                        if (isFoodItemDeepLink) {
                                            Uri foodItemDeepLinkUri = Uri.parse(preferences.getStringOrDefault("deferred_deep_link", ""));
                                            whichDeepLink = foodItemDeepLinkUri.getPathSegments().get(1);
                                            currentTime = foodItemDeepLinkUri.getQueryParameter("selected_date");
                                            isGoToHome = false;
                                        }
                                    } catch (Exception e) {
                                        Logger.error(logTag, String.valueOf(e), e);
                                        // On a parse failure the dish target is dropped, but
                                        // isGoToHome may already be false.
                                        isFoodItemDeepLink = false;
                                        currentTime = null;
                                    }
                                }

                                // The direct link is tried only when the deferred link was not a
                                // food item and the stored "id" is empty.
                                if (isFoodItemDeepLink == false) {
                                    if (deepLink != null && !deepLink.isEmpty()) {
                                        if (preferences.getString("id").isEmpty()) {
                                            try {
                                                isFoodItemDeepLink = isFoodItemLink(deepLink);
                                                if (isFoodItemDeepLink) {
                                                    Uri foodItemDeepLinkUri = Uri.parse(deepLink);
                                                    whichDeepLink = foodItemDeepLinkUri.getPathSegments().get(1);
                                                    currentTime = foodItemDeepLinkUri.getQueryParameter("selected_date");
                                                    isGoToHome = false;
                                                }
                                            } catch (Exception e) {
                                                Logger.error(logTag, String.valueOf(e), e);
                                                isFoodItemDeepLink = false;
                                            }
                                        }
                                    }
                                }

                                // With no stored locality and no dish target, the user picks a
                                // location: the main view when the server enables the location
                                // service, otherwise the search screen.
                                if (!isFoodItemDeepLink && Locality.loadLocality(database) == null) {
                                    if (appSettingsHolder.appSettings.googleLocationService)
                                        view.navigateToMain();
                                    else
                                        openLocationSearch();
                                    isGoToHome = false;
                                }


                            } else if (appSettingsHolder.errorCode != null
                                    && (appSettingsHolder.errorCode.equalsIgnoreCase("PL_404")
                                    || appSettingsHolder.errorCode.equalsIgnoreCase("L_404"))) {
                                // Both codes clear the stored localities and return to the main
                                // view instead of going home.
                                isGoToHome = false;
                                Locality.clearLocalities(database, preferences);
                                view.navigateToMain();
                            }


                        } catch (Exception e) {
                            // Exceptions are logged and routing continues with whatever flags were
                            // set, so an early failure still goes home.
                            Logger.error(logTag, String.valueOf(e.getMessage()), e);
                        }



                        // At most one of the two targets starts; if neither flag is set, the
                        // screen stays for a dialog or for a screen opened above.
                        if (isGoToHome) {

                            Logger.debug(logTag, "Going to home");

                            Intent intent = new Intent(view.getActivity(), HomeActivity.class);

                            // The original launch extras and link are passed on so that
                            // HomeActivity can act on them.
                            if (launchExtras != null)
                                intent.putExtras(launchExtras);

                            if (deepLink != null && !deepLink.isEmpty())
                                intent.setData(Uri.parse(deepLink));

                            view.getActivity().startActivity(intent);
                            view.getActivity().finish();

                        } else if (isFoodItemDeepLink) {

                            Logger.debug(logTag, "Going to foodItem deepLink");

                            Intent foodItemIntent = new Intent(view.getActivity(), DishViewActivity.class);

                            if (whichDeepLink != null)
                                foodItemIntent.putExtra("food_item_slug", whichDeepLink);

                            if (currentTime != null)
                                foodItemIntent.putExtra("cart_date", currentTime);

                            // The deferred link is cleared before the dish page opens, so the next
                            // settings reply does not open it again.
                            preferences.putString("deferred_deep_link", "");

                            // Request code 38 matches the case in handleActivityResult that
                            // handles the dish page's result.
                            view.getActivity().startActivityForResult(foodItemIntent, 38);

                        }
                    }
                });
    }

    /**
     * Shown only while the activity is alive and not finishing. Retry sends the settings request
     * again with the current deepLink, and Close finishes the activity.
     */
    private void showNetworkError() {

        if (view.getActivity() != null && (!view.getActivity().isFinishing())) {
            DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fetchSettings();
                }
            };


            DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    view.getActivity().finish();
                }
            };

            AppUtils2.showCustomDialog(view.getActivity(), null,
                    view.getActivity().getString(R.string.MSG_INTENET_ERROR),
                    retryListener, closeListener,
                    view.getActivity().getString(R.string.button_retry),
                    view.getActivity().getString(R.string.button_close));
        }
    }

    /**
     * Request code 12 matches the RESULT_OK case in handleActivityResult that goes home.
     */
    private void openLocationSearch() {
        Intent intent = new Intent(view.getActivity(), LocationSearchActivity.class);
        intent.putExtra("HeaderTitle", view.getActivity().getString(R.string.lbl_select_location));
        intent.putExtra("isGiftAMeal", false);
        view.getActivity().startActivityForResult(intent, 12);
    }

    /**
     * True only for an https link on the expected host with at least two path segments, where the
     * first is "food-items" (any case) and the second is non-empty. A link with no scheme throws
     * inside the try and returns false.
     */
    private boolean isFoodItemLink(String deepLink) {

        try {
            Uri foodItemDeepLinkUri = Uri.parse(deepLink);
            if (foodItemDeepLinkUri.getScheme().equalsIgnoreCase("https")) {
                if (foodItemDeepLinkUri.getHost().equalsIgnoreCase("www.mealservice.example")) {
                    if (foodItemDeepLinkUri.getPathSegments() != null && foodItemDeepLinkUri.getPathSegments().size() > 1) {

                        String foodItem = foodItemDeepLinkUri.getPathSegments().get(0);
                        if (foodItem.equalsIgnoreCase("food-items")) {

                            String dishSlug = foodItemDeepLinkUri.getPathSegments().get(1);
                            if (!dishSlug.isEmpty()) {
                                return true;

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, String.valueOf(e), e);
        }

        return false;
    }

    /**
     * Only RESULT_OK and RESULT_CANCELED are handled; other result codes are ignored. On OK, 12
     * goes home and 38 goes home carrying optional drawer extras. On cancel, 38 and unknown codes
     * fetch the settings again, and 206 reopens location search.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.debug(logTag, "processing activity result");

        // Both values become null when the result has no intent or no extras.
        Bundle bundle = (data != null) ? data.getExtras() : null;
        String dataExtra = (bundle != null) ? bundle.getString("data") : null;

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 12: {
                    Intent homeIntent = new Intent(view.getActivity(), HomeActivity.class);
                    view.getActivity().startActivity(homeIntent);
                    view.getActivity().finish();
                    break;
                }

                case 38: {

                    try {
                        // Both links are cleared so that the dish page is not opened again by a
                        // later settings reply.
                        preferences.putString("deferred_deep_link", "");
                        deepLink = "";

                        Intent homeIntent = new Intent(view.getActivity(), HomeActivity.class);

                        if (dataExtra != null && dataExtra.equalsIgnoreCase("3")) {

                            // bundle is non-null here because dataExtra could only come from a
                            // non-null bundle. For "3", id is overwritten unless type is "app".
                            bundle.putString("data", "drawer-items");
                            String type = bundle.getString("type", "");
                            if (!type.equalsIgnoreCase("app"))
                                bundle.putString("id", "Link xyz");
                            homeIntent.putExtras(bundle);

                        } else if (dataExtra != null && dataExtra.equalsIgnoreCase("1")) {

                            // A "1" result turns into a drawer request for "Track Order"; any
                            // other data value opens home with no extras.
                            bundle.putString("data", "drawer-items");
                            bundle.putString("id", "Track Order");
                            homeIntent.putExtras(bundle);

                        }

                        view.getActivity().startActivity(homeIntent);
                        view.getActivity().finish();
                        break;

                    } catch (Exception e) {
                        // If building the home intent fails, the settings are fetched again so the
                        // splash flow routes once more.
                        Logger.error(logTag, String.valueOf(e), e);
                        fetchSettings();
                    }

                }

                default:
                    break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {

            switch (requestCode) {
                case 38:
                    // Cancelling the dish page drops both links, so the refetch falls through to
                    // the normal locality and home routing.
                    preferences.putString("deferred_deep_link", "");
                    deepLink = "";
                    fetchSettings();
                    break;

                case 206:
                    openLocationSearch();
                    break;

                default:
                    fetchSettings();
                    break;
            }
        }
    }

    private void saveToday(Date timestamp) {
        // The server timestamp sets the stored "today", the current time and the daily menu date,
        // so local dates follow the server clock.
        preferences.putString("today", ApiKeys.DateFormats.format(timestamp));
        AppUtils2.setCurrentTime(timestamp, preferences);
        AppUtils2.setDailyMenuDate(timestamp, preferences);

        Date cartlastUpdatedAt = CartDatabase.getLatestTimeStamp(database, preferences);

        // The cart is cleared whenever compareDates reports that its latest timestamp differs from
        // the server timestamp.
        if (AppUtils2.compareDates(cartlastUpdatedAt, timestamp) != 0) {
            CartDatabase.clearCart(database);
        }
    }

    /**
     * Coordinates go as arguments together with the common preference params; callbacks run on the
     * main thread.
     */
    private void fetchServiceAreaLocality(double latitude, double longitude) {
        api.getServiceAreaLocality(
                latitude,
                longitude,
                AppUtils2.addCommonParamsFromPrefs(preferences,
                        null, "api/v1/localities/get_service_area_locality.json")
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LocalityResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull LocalityResponse localityHolder) {
                        handleLocality(localityHolder);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Retry calls this method again with the same coordinates.
                        showLocationError(latitude, longitude);
                    }

                    @Override
                    public void onComplete() {

                    }


                    // On success, the server locality gets the device's coordinates, is stored as
                    // current and the app goes home; otherwise the user picks a location by hand.
                    public void handleLocality(LocalityResponse localityHolder) {

                        if (localityHolder.isSuccess()) {

                            // Called before the locality change, so a cart with a different date
                            // is cleared first.
                            saveToday(localityHolder.timestamp);

                            if (!AppUtils2.isValidText(localityName))
                                localityName = localityHolder.locality.name;

                            // The device's coordinates replace whatever the server returned for
                            // this locality.
                            localityHolder.locality.latitude = latitude;
                            localityHolder.locality.longitude = longitude;

                            Locality.changeLocality(localityHolder.locality, 0L, database, preferences);

                            Intent intent = new Intent(view.getActivity(), HomeActivity.class);
                            view.getActivity().startActivity(intent);
                            view.getActivity().finish();

                        } else {
                            openLocationSearch();
                        }

                    }
                });
    }

    /**
     * Shown only while the activity is alive. Retry repeats the locality lookup for the same
     * point, and Close finishes the activity.
     */
    private void showLocationError(double latitude, double longitude) {


        if (view.getActivity() != null && (!view.getActivity().isFinishing())) {
            DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fetchServiceAreaLocality(latitude, longitude);
                }
            };


            DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    view.getActivity().finish();
                }
            };

            AppUtils2.showCustomDialog(view.getActivity(), null,
                    view.getActivity().getString(R.string.common_error_msg),
                    retryListener, closeListener,
                    view.getActivity().getString(R.string.button_retry),
                    view.getActivity().getString(R.string.button_close));
        }

    }
}
