/*
 * Starts the third-party SDKs once per process and offers analytics helpers that screens reach
 * through the static getInstance. onCreate stores the instance, builds the Dagger component and
 * creates the main notification channel on Android O and later. It then swaps the SERIF typeface
 * for an asset font and starts DraneTec, Simpl, the Facebook SDK and WebEngage. The tracking
 * methods share one lazily created Tracker, and each wraps its SDK calls in try/catch, so a
 * failing report is only logged. Typefaces read from assets are cached by path for the life of the
 * process.
 */
package com.ralrono;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import com.appsflyer.i;
import com.crashlytics.android.Crashlytics;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.e;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.injection.component.DaggerAppComponent;
import com.ralrono.di.modules.AppContextHolder;
import com.ralrono.listener.InAppNotificationListener;
import com.ralrono.listener.PushNotificationListener;
import com.ralrono.payment.model.Order;
import com.ralrono.utils.ApiKeys;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.Logger;
import com.dranetec.lib.DraneTec;
import com.lansaro.android.sdk.Simpl;
import com.webengage.sdk.android.PushChannelConfiguration;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.WebEngageConfig;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RalronoApp extends Application {

    /**
     * Returns null until onCreate assigns the field.
     */
    public static synchronized RalronoApp getInstance() {
        return instance;
    }

    /**
     * Built on first use and reused afterwards; synchronized so two threads cannot each build
     * their own tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.a(this);
            tracker = ga.a("UA-00000000-0");
        }
        return tracker;
    }

    /**
     * Synchronized because the HashMap is shared; each path is read from assets once, and later
     * calls return the same Typeface object.
     */
    public synchronized Typeface getTypeface(String typefacePath) {
        if (!typefaceCache.containsKey(typefacePath)) {
            Typeface t = Typeface.createFromAsset(getAssets(), typefacePath);
            typefaceCache.put(typefacePath, t);
        }
        return typefaceCache.get(typefacePath);
    }

    /**
     * A resource id of 0 or below becomes an empty string instead of a lookup; e.g.
     * trackEventFromResources(screenId, catId, 0, 0, 1) passes empty action and label strings with
     * value 1.
     */
    public void trackEventFromResources(int screenNameID, int categoryID, int eventActionID, int eventLabelID, long eventValue) {
        String screenName = screenNameID > 0 ? getString(screenNameID) : "";
        String category = categoryID > 0 ? getString(categoryID) : "";
        String eventAction = eventActionID > 0 ? getString(eventActionID) : "";
        String eventLabel = eventLabelID > 0 ? getString(eventLabelID) : "";
        trackEvent(screenName, category, eventAction, eventLabel, eventValue);
    }

    /**
     * Two separate try blocks: if the Analytics part fails, it is logged and the Facebook part
     * still runs, and the reverse also holds.
     */
    public void trackEvent(String screenName, String category, String action, String label, long value) {
        try{
            Tracker t = getTracker();
            t.a(screenName);
            t.a(new HitBuilders.EventBuilder()
                    .a(category)
                    .b(action)
                    .c(label)
                    .a(value)
                    .a());
        }catch (Exception e){
            Logger.e(className, String.valueOf(e.getMessage()));
        }

        try{
            AppEventsLogger logger = AppEventsLogger.a((Context) this);
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            // The string passed is screenName and action joined with no separator; e.g. "Home" and
            // "Search" give "HomeSearch", and the bundle carries category, action and label.
            logger.a(screenName+action, bundle);
        }catch (Exception e){
            Logger.e(className, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Errors from the resource lookup, such as an unknown id, are caught here and only logged.
     */
    public void trackScreenViewFromResource(int screenResourceID) {
        try{trackScreenView(getString(screenResourceID));
        }catch (Exception e){Logger.e(className, String.valueOf(e), e);}
    }

    public void trackScreenView(String screenName) {
        try{
            Tracker tracker = getTracker();
            tracker.a(screenName);
            tracker.a(new HitBuilders.ScreenViewBuilder().a());
        }catch (Exception e){Logger.e(className, String.valueOf(e), e);}
    }

    /**
     * A missing string resource is caught and logged in the same way as an SDK error.
     */
    public void trackAppsFlyerEvent(int eventNameResID) {
        try {
            i.a().a(this, getString(eventNameResID), null);
        } catch (Exception e) {
            Logger.e(className, String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Changes the caller's map: session_id is put first, and parent_locality_id only when the
     * stored parent_id is non-empty. A null or unmodifiable map throws, and the event is logged
     * and dropped.
     */
    public void trackWebEngageEvent(String category, String eventName, Map<String, Object> data) {
        try {
            data.put("session_id", AppPreferences.getInstance(this).getString("session_id"));
            String parentId = AppPreferences.getInstance(this).getString("parent_id");
            if (!TextUtils.isEmpty(parentId))
                data.put("parent_locality_id", parentId);

            WebEngage.get().analytics().track(eventName, data);
        } catch (Exception e) {
            Logger.e(className, String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * An id of 0 or below is skipped without any logging.
     */
    public void trackWebEngageScreen(int eventNameResID) {
        if (eventNameResID > 0) {
            try {
                WebEngage.get().analytics().screenNavigated(getString(eventNameResID));
            } catch (Exception e) {Logger.e(className, String.valueOf(e), e);}
        }
    }

    /**
     * Same Analytics steps as trackEvent, with params also handed to the event builder; nothing
     * goes to the Facebook logger here.
     */
    public void trackEventWithParams(String screenName, String eCategory, String eAction, String eLabel,
                                     long eValue, Map<String, String> params) {
        try {
            Tracker t = getTracker();
            t.a(screenName);
            t.a(new HitBuilders.EventBuilder()
                    .a(eCategory)
                    .b(eAction)
                    .c(eLabel)
                    .a(eValue)
                    .a(params)
                    .a());
        } catch (Exception e) {
            Logger.e(className, String.valueOf(e.getMessage()));
        }
    }

    /**
     * productAction selects the hit. For 0 and 3, the product goes in with "Add to cart" or
     * "Remove from cart". For 1, a "click" ProductAction is added along with the product. For 2, a
     * "checkout" ProductAction is built from stepNo and CheckoutOption without the product. Any
     * other value leaves the builder as created.
     */
    public void trackProductAction(final int productAction, final String screenName, final String productId,
                                   final String productName, final String productVariant,
                                   final String listName, final String stepNo, final String CheckoutOption) {
        try {
            // Indexes 1 and 4 both receive the stored "id"; each stored value falls back to "NA"
            // when absent.
            Product product = new Product()
                    .a(productId)
                    .b(productName)
                    .d(productVariant)
                    .c("Ralrono")
                    .a(1, AppPreferences.getInstance(this).getString("id", "NA"))
                    .a(2, AppPreferences.getInstance(this).getString("parent_id", "NA"))
                    .a(3, AppPreferences.getInstance(this).getString("name", "NA"))
                    .a(4, AppPreferences.getInstance(this).getString("id", "NA"));

            // An empty or missing UserId also becomes "NA" at index 5.
            String userId = AppPreferences.getInstance(this).getString("UserId");
            if(!TextUtils.isEmpty(userId))
                product.a(5, userId);
            else
                product.a(5, "NA");

            product.e(listName);

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            ProductAction pAction;
            switch (productAction) {
                case 0:
                    builder.a(product, "Add to cart");
                    break;
                case 1:
                    pAction = new ProductAction("click").e("View Product");
                    builder.a(product).a(pAction);
                    break;
                case 2:
                    pAction = new ProductAction("checkout")
                            .c(stepNo)
                            .d(CheckoutOption);

                    builder.a(pAction);
                    break;
                case 3:
                    builder.a(product, "Remove from cart");
                    break;
            }

            Tracker tracker = getTracker();
            tracker.a(screenName);
            tracker.a(builder.a());

        } catch (Exception e) {
            Logger.e(className, String.valueOf(e.getMessage()));
        }
    }

    public void trackPurchase(String screen_name, String products_category, String productId,
                              String coupon, String store_name, String transactionId,
                              double transactionRevenue, String quantity, List<Order> orderItems) {

        // Each order becomes a product line holding only its orderId, the given category and the
        // fixed brand string.
        try {
            HitBuilders.TransactionBuilder builder = new HitBuilders.TransactionBuilder();
            ProductAction mProductAction = new ProductAction("purchase")
                    .a(transactionId)
                    .b("Ralrono - Android")
                    .a(transactionRevenue)
                    .d(store_name)
                    .c(coupon);

            // A null list and null entries are skipped, so a purchase with no orders still carries
            // the purchase ProductAction.
            if(orderItems!=null){
                for (Order order: orderItems) {
                    if(order!=null){
                        Product product3 = new Product();
                        product3.a(String.valueOf(order.orderId));
                        product3.d(products_category);
                        product3.c("Ralrono");
                        builder.a(product3);
                    }
                }
            }

            builder.a(mProductAction);

            Tracker tracker = getTracker();
            tracker.a(screen_name);
            tracker.a("&cu", "INR");
            tracker.a(builder.a());

            // Shares one try block with the Analytics part, so, unlike trackEvent, an Analytics
            // failure also skips the Facebook part.
            AppEventsLogger logger = AppEventsLogger.a((Context) this);
            Bundle bundle = new Bundle();
            bundle.putString("category", products_category);
            bundle.putString("orderId", transactionId);
            bundle.putString("amount", String.valueOf(transactionRevenue));
            bundle.putString("status", "confirm");
            logger.a(screen_name, transactionRevenue, bundle);
        } catch (Exception e) {
            Logger.e(className, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Replaces a static Typeface field by name through reflection; e.g. key "SERIF" makes later
     * reads of Typeface.SERIF return the asset font. Any failure, such as an unknown field name or
     * a missing asset, is logged and leaves the field unchanged.
     */
    public static void setDefaultFont(Context context, String key, String path) {

        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
            Field field = Typeface.class.getDeclaredField(key);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Logger.e("TypefaceUtil", "Can not set custom font " + path + " instead of " + key);
        }
    }

    static {
        // Runs once when the class loads, before onCreate, turning on AppCompat's loading of
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private AppComponent appComponent;
    /**
     * Runtime class name, used as the log tag by every method here.
     */
    private final String className = getClass().getName();
    public final int version = 2;
    private Tracker tracker;
    private HashMap<String, Typeface> typefaceCache = new HashMap<>();
    private static RalronoApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(getBaseContext());
        try{
            // A Crashlytics setup failure is logged, and startup continues.
            Fabric.with(RalronoApp.this, new Crashlytics());
        }catch (Exception e){
            Logger.e(className, String.valueOf(e.getMessage()));
        }

        // Assigned after the Fabric call, so getInstance returns null only during the steps above;
        // every later step and every activity sees the instance.
        instance =  RalronoApp.this;

        appComponent = DaggerAppComponent.builder()
                .applicationModule(new AppContextHolder(this))
                .build();

        // The channel id, name and description come from string resources; the same name and
        // description are passed to WebEngage's push channel configuration below.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                String channelId = getString(R.string.notification_main_channel_id);
                String channelName = getString(R.string.notification_main_channel_name);
                String channelDescription = getString(R.string.notification_main_channel_description);

                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(channelDescription);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Runs before any activity exists, so views created later read the replaced
        // Typeface.SERIF.
        setDefaultFont(getApplicationContext(), "SERIF", getString(R.string.font_avenir_medium));

        // The map library and Simpl get their keys here, before any activity starts.
        DraneTec.initialize(RalronoApp.this, ApiKeys.getApiKey());
        Simpl.init(RalronoApp.this, getString(R.string.simpl_merchant_id));

        // Facebook SDK initialisation
        e.a(getApplicationContext());

        AppEventsLogger.a(RalronoApp.this);

        // Runs only in debug builds; release builds skip both calls.
        if (BuildConfig.DEBUG){
            e.a(true);
            e.a(LoggingBehavior.APP_EVENTS);
        }

        WebEngageConfig webEngageConfig;

        // The config is fully assembled before engage is called, with the push channel added only
        // on O and later and debug mode off in every build.
        WebEngageConfig.Builder builder = new WebEngageConfig.Builder()
                .setWebEngageKey(getString(R.string.webengage_id));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setDefaultPushChannelConfiguration(new PushChannelConfiguration.Builder()
                    .setNotificationChannelName(getString(R.string.notification_main_channel_name))
                    .setNotificationChannelDescription(getString(R.string.notification_main_channel_description))
                    .setNotificationChannelImportance(NotificationManager.IMPORTANCE_DEFAULT)
                    .setNotificationChannelLightColor(ContextCompat.getColor(this, R.color.red))
                    .setNotificationChannelLockScreenVisibility(Notification.VISIBILITY_PUBLIC)
                    .setNotificationChannelShowBadge(true)
                    .setNotificationChannelVibration(true)
                    .build());
        }

        builder.setDebugMode(false);

        webEngageConfig = builder.build();

        WebEngage.engage(getApplicationContext(), webEngageConfig);

// Register Activity Life Cycle With Application
        registerActivityLifecycleCallbacks(new WebEngageActivityLifeCycleCallbacks(this));

// Push Notification Callback For Non InApp Notification
        WebEngage.registerPushNotificationCallback(new PushNotificationListener());

// Inapp Notification Listener
        WebEngage.registerInAppNotificationCallback(new InAppNotificationListener());
    }

    /**
     * Null until onCreate builds the component.
     */
    public AppComponent getAppComponent() {
        return appComponent;
    }
}
