/*
 * Static helpers shared by the app's screens. They cover network checks that can fall back to an
 * error dialog, toast and dialog builders, view sizes derived from a cached screen width, keyboard
 * control, date parsing and comparison, hashing, and share and store intents. Request-parameter
 * builders copy login and locality values from preferences or the database into a map or JSON
 * body. The dialog helpers cast their Context to Activity, so callers must pass an Activity.
 * Screen width and card width are kept in static fields once measured, and the helpers near the
 * end forward to the ones above them with fixed arguments.
 */
package com.ralrono.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ralrono.HTMapActivity;
import com.ralrono.HomeActivity;
import com.ralrono.Payment;
import com.ralrono.PaymentWebView;
import com.ralrono.R;
import com.ralrono.customviews.MyStyleableTextView;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.location.model.Locality;
import com.ralrono.productpage.view.DishViewActivity;
import com.ralrono.splashscreen.view.MainActivity;
import com.lansaro.android.sdk.Simpl;
import com.lansaro.android.sdk.SimplUser;
import com.lansaro.android.sdk.SimplUserApprovalListenerV2;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AppUtils2 {

    /**
     * Tag passed to Logger by every method here that logs a caught exception.
     */
    private static String logTag = AppUtils2.class.getName();

    private static int spareCounter = 0;
    /**
     * Zero means the width has not been measured yet; getScreenWidth fills it once, and later
     * calls from any activity return this value unchanged.
     */
    private static int cachedScreenWidth = 0;
    /**
     * Zero means not computed yet; getCardWidth derives it once from the cached screen width and a
     * dimension resource, then reuses it.
     */
    private static int cachedCardWidth = 0;

    /**
     * Always shows the internet error dialog when offline; use checkNetworkAvailable with
     * showError false to test silently.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        return checkNetworkAvailable(activity, true);
    }

    /**
     * Returns whether the active network is connected, and when showError is true and it is not,
     * also opens an error dialog on the given activity.
     */
    public static boolean checkNetworkAvailable(Activity activity, boolean showError) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network info means no default network at all, which counts as unavailable
        // just like a network that exists but is not connected.
        boolean isAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (showError && !isAvailable) {
            showErrorDialog(activity.getString(R.string.MSG_INTENET_ERROR), activity);
        }

        return isAvailable;
    }


    public static void showToast(String message, Activity activity) {
        showToastWithDuration(message, activity, false);
    }

    /**
     * Passes -1 as the background color, so the toast keeps the drawable's own background color.
     */
    public static void showToastWithDuration(String message, Activity activity,
                                             boolean isLongDuration) {
        showStyledToast(message, activity, isLongDuration, -1);
    }

    /**
     * Builds a toast with a custom text view instead of the default layout; nothing happens when
     * the activity is null or finishing, so no toast is raised for a screen that is closing.
     */
    public static void showStyledToast(CharSequence message, Activity activity, boolean isLongDuration, int backgroundColor) {
        if (activity != null && !activity.isFinishing()) {
            Toast toast = new Toast(activity);
            MyStyleableTextView textView = new MyStyleableTextView(activity);
            textView.loadFontRes(activity, R.string.font_avenir_medium);
            textView.setText(message);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setBackgroundResource(R.drawable.white_round1);
            // backgroundColor is a color resource id, resolved by ContextCompat.getColor; -1 or
            // any value of zero or less keeps the drawable's color.
            if (backgroundColor > 0) {
                try {
                    // The cast assumes the white_round1 background inflates as a GradientDrawable;
                    // if it does not, the exception is logged and the toast is still shown with
                    // its original background.
                    GradientDrawable background = (GradientDrawable) textView.getBackground();
                    background.setColor(ContextCompat.getColor(activity, backgroundColor));
                } catch (Exception e) {
                    Logger.logError(logTag, String.valueOf(e), e);
                }
            }
            textView.setTextColor(Color.WHITE);
            // These paddings are raw pixels, not dp, so the text inset looks smaller on denser
            // screens.
            textView.setPadding(20, 15, 20, 15);
            toast.setView(textView);
            if (isLongDuration) {
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * Shows the error dialog without closing the activity when OK is pressed.
     */
    public static void showErrorDialog(String message, final Context context) {
        showErrorDialogWithFinish(message, context, false);
    }

    public static void showErrorDialogWithFinish(String message, final Context context,
                                                 final boolean finish) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here; the finishing check avoids showing a window for an activity that is closing.
        if (context != null && !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // With finish set, dismissing the error also closes the screen that showed it.
                    if (finish)
                        ((Activity) context).finish();
                }
            });
            // builder.show() creates and shows the dialog in one step; the message view can only
            // be found after that, which is why centering comes after showing.
            AlertDialog alert = builder.show();
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Unlike the error dialog, the caller supplies the OK handler and decides whether back press
     * or outside touch may dismiss the dialog.
     */
    public static void showDialogWithListener(String message, Context context,
                                              DialogInterface.OnClickListener listener, boolean isCancellable) {
        if (context != null && !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton("OK", listener);
            builder.setCancelable(isCancellable);
            // Shown before looking up the message view, since the view is created when the dialog
            // is shown.
            AlertDialog alert = builder.show();
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Uses "OK" and then "CANCEL" as button labels through the chain of helpers below.
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener okListener) {
        showConfirmDialogWithButton(context, title, message, okListener, "OK");
    }

    public static void showConfirmDialogWithButton(Context context, String title, String message,
                                                   DialogInterface.OnClickListener okListener, String okText) {
        showConfirmDialogWithCancel(context, title, message, okListener, okText, "CANCEL");
    }

    /**
     * The cancel button only cancels the dialog; the OK listener is the only caller code that
     * runs.
     */
    public static void showConfirmDialogWithCancel(Context context, String title, String message,
                                                   DialogInterface.OnClickListener okListener, String okText,
                                                   String cancelText) {
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        showCustomDialog(context, title, message, okListener, cancelListener, okText, cancelText);
    }

    /**
     * The dialog is not cancelable, so the user must press one of the two buttons; it uses the
     * customDialog style rather than the default alert theme.
     */
    public static void showCustomDialog(Context context, String title, String message,
                                        DialogInterface.OnClickListener okListener,
                                        DialogInterface.OnClickListener cancelListener, String ok, String cancel) {
        if (context != null && !((Activity) context).isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.customDialog)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(ok, okListener)
                    .setNegativeButton(cancel, cancelListener).create();

            // show() must run before findViewById, because the message view does not exist until
            // the dialog is shown.
            alertDialog.show();
            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        }
    }

    // check non-empty String that is not "null"
    public static boolean isValidText(String text) {
        // Text of spaces only counts as valid, while "null" in any case, such as "NULL", does not.
        return !isEmptyText(text) && !text.equalsIgnoreCase("null");
    }

    public static boolean isEmptyText(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Note that "NA" itself also counts as missing, so the input "NA" returns the default "NA".
     */
    public static String valueOrNA(String value) {
        return valueOrDefault(value, "NA");
    }

    /**
     * Treats null, empty, "null" and "NA" (case ignored) as missing; for example "na" returns
     * defaultValue, while "N/A" is returned unchanged.
     */
    public static String valueOrDefault(String value, String defaultValue) {
        return value == null || value.length() == 0 || value.equalsIgnoreCase("null")
                || value.equalsIgnoreCase("NA") ? defaultValue : value;
    }

    // check valid email
    public static boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return Pattern.compile(EMAIL_PATTERN).matcher(email).matches();
    }


    /* Pixel processing */


    public static int getScreenWidth(Activity activity) {
        // Measures only while the cache is still zero; every later caller gets the first measured
        // width.
        if (cachedScreenWidth == 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            cachedScreenWidth = displaymetrics.widthPixels;
        }
        return cachedScreenWidth;
    }

    /**
     * @return available pixels after padding
     */
    public static int getAvailableWidth(Activity activity, int rightPadding, int leftPadding) {
        // Example: a width of 1080 with paddings 20 and 40 gives 1020; the result goes negative if
        // the paddings exceed the width.
        int avaiableWidth = getScreenWidth(activity) - rightPadding - leftPadding;
        return avaiableWidth;
    }

    /**
     * Width of a side-scrolling card: 80 percent of the screen minus a page margin.
     */
    private static int getCardWidth(Activity activity) {
        if (cachedCardWidth == 0) {
            int screenWidth = getScreenWidth(activity);
            int cardSideScrolledMargin = activity.getResources()
                    .getDimensionPixelSize(R.dimen.page_margin_cross_selling);
            // Integer arithmetic; with a screen width of 1080 and a margin of 48 px this gives 864
            // - 48 = 816.
            cachedCardWidth = ((screenWidth * 80) / 100) - cardSideScrolledMargin;
        }
        return cachedCardWidth;
    }

    public static RelativeLayout.LayoutParams applyImageLayout(ImageView imageView, Activity activity) {

        // Percent 100 makes the height exactly two-thirds of the screen width.
        return applyPercentLayout(imageView, activity, 100);
    }

    /**
     * No side padding, so the view spans the full cached screen width.
     */
    public static RelativeLayout.LayoutParams applyPercentLayout(View imageView, Activity activity, int percent) {
        return applyMarginLayout(imageView, activity, percent, 0, 0);
    }

    /**
     * Sets the view to the available width and a height of two-thirds of it, scaled by percent.
     */
    public static RelativeLayout.LayoutParams applyMarginLayout(View imageView, Activity activity, int percent,
                                                                int rightPadding,
                                                                int leftPadding) {
        int avaiableWidth = getAvailableWidth(activity, rightPadding, leftPadding);
        // Integer division truncates at each step; width 1020 with percent 50 gives 1020 * 2 / 3 =
        // 680, then 680 * 50 / 100 = 340.
        int height = ((avaiableWidth * 2 / 3) * percent) / 100;
        // New params replace the view's existing ones, so any rules or margins set earlier on the
        // view are dropped.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(avaiableWidth, height);
        imageView.setLayoutParams(layoutParams);

        return layoutParams;
    }

    public static RelativeLayout.LayoutParams applySquareLayout(View squareView, Activity activity) {
        int screenWidth = getScreenWidth(activity);
        // 20 dp in total is taken from the width, e.g. 60 px at density 3, so a 1080 px screen
        // gives a 1020 x 1020 square.
        int dpPaddedWidth = screenWidth - dpToPx(20, activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpPaddedWidth, dpPaddedWidth);
        squareView.setLayoutParams(layoutParams);
        return layoutParams;
    }

    public static RelativeLayout.LayoutParams applyCardLayout(View cardView, Activity activity) {
        int cardWidth = getCardWidth(activity);
        // Multiplying by 100 and dividing by 100 leaves the value unchanged, so the height is
        // two-thirds of the card width, e.g. 816 gives 544.
        int height = ((cardWidth * 2 / 3) * 100) / 100;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cardWidth, height);
        cardView.setLayoutParams(layoutParams);
        return layoutParams;
    }

    public static RelativeLayout.LayoutParams applyHalfLayout(View halfWidthView, Activity activity,
                                                              int rightPadding, int leftPadding) {
        int screenWidth = getScreenWidth(activity);
        // Half of the screen minus both paddings; 1080 with paddings 20 and 20 gives 500, and a
        // height of 333.
        int halfWidth = (screenWidth / 2) - rightPadding - leftPadding;
        int halfHeight = ((halfWidth * 2 / 3) * 100) / 100;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(halfWidth, halfHeight);
        halfWidthView.setLayoutParams(layoutParams);
        return layoutParams;
    }

    public static RelativeLayout.LayoutParams applyHalfWidthLayout(final View sliderCover, Activity context) {
        int screenWidth = getScreenWidth(context);
        // Full width and half its height, a 2:1 box, e.g. 1080 x 540.
        int avaiableHeight = screenWidth / 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth,
                avaiableHeight);
        sliderCover.setLayoutParams(layoutParams);
        return layoutParams;
    }

    /**
     * Returns a drawable whose bounds are scaled from its intrinsic size, ready for
     * setCompoundDrawables.
     */
    public static Drawable getScaledDrawable(Context context, int resourceId, int percent) {
        Drawable imageCorner = ContextCompat.getDrawable(context, resourceId);
        // Explicit bounds are needed because setCompoundDrawables uses the bounds as set; at
        // percent 50 a 48 x 48 drawable gets bounds of 24 x 24.
        imageCorner.setBounds(0, 0, percent * imageCorner.getIntrinsicWidth() / 100,
                percent * imageCorner.getIntrinsicHeight() / 100);
        return imageCorner;
    }

    public static void setLeftDrawable(Activity activity, TextView textView, int resourceId,
                                       int percent) {
        Drawable imageCorner = getScaledDrawable(activity, resourceId, percent);
        // The drawable is passed as the second argument, the top position, and the other three
        // positions are cleared.
        textView.setCompoundDrawables(null, imageCorner, null, null);
    }

    public static void setRightDrawable(Context activity, TextView textView, int resourceId,
                                        int percent) {
        Drawable imageCorner = getScaledDrawable(activity, resourceId, percent);
        // Places the drawable in the right position and clears the other three, removing any
        // drawables the text view already had.
        textView.setCompoundDrawables(null, null, imageCorner, null);
    }
    /* Keyboard handling */


    // Show the soft keyboard
    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example with
        // hideKeyboard.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    // Hide the soft keyboard
    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token, so the field must be attached to a window for the
        // hide to take effect.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard for whichever view has focus, for callers that do not hold an EditText.
     */
    public static void hideKeyboardFromFocus(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        View currentFocus = activity.getCurrentFocus();
        // With no focused view or no window token there is nothing to hide, and the method returns
        // silently.
        if (currentFocus != null) {
            IBinder iBinder = currentFocus.getApplicationWindowToken();
            if (iBinder != null) {
                inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
            }
        }
    }

    /* Date Parsing */
    public static Calendar parseDate(String dateStr) {
        // Starts from the current date and time, which is returned unchanged when the text is
        // invalid or cannot be parsed.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        if (isValidText(dateStr)) {
            try {
                // Expects a "yyyy-MM-dd" prefix: year at characters 0-3, month at 5-6, day at 8-9;
                // a shorter string throws and is logged.
                int day = Integer.parseInt(dateStr.substring(8, 10));
                // Calendar months count from zero, so "03" becomes 2.
                int month = Integer.parseInt(dateStr.substring(5, 7)) - 1;
                int year = Integer.parseInt(dateStr.substring(0, 4));

                // The date is set only after all three parts parse, so a failure never leaves a
                // half-updated calendar; the time of day stays that of now.
                calendar.set(year, month, day);
            } catch (Exception e) {
                Logger.log(logTag, String.valueOf(e.getMessage()));
            }
        }
        return calendar;
    }

    /**
     * Builds a label from the weekday abbreviation, the two-digit day and the month abbreviation,
     * in the device locale.
     */
    public static String formatDateWithDay(Date date) {
        return DateFormat.format("EEE", date) + ", " + DateFormat.format("dd", date) + " "
                + DateFormat.format("MMM", date);
    }

    public static String formatDateWithSuffix(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTime(date);
        // The result is HTML markup, not plain text: the ordinal suffix is wrapped in superscript
        // and two levels of small tags, so it must be rendered as HTML.
        return DateFormat.format("dd", date) + "<small><small><sup>"
                + AppUtils2.getDaySuffix(calendar.get(Calendar.DAY_OF_MONTH)) + "</sup></small></small> "
                + DateFormat.format("MMM", date);
    }

    /**
     * Ordinal suffix for a day of the month: 1 gives "st", 2 "nd", 3 "rd", 11 to 13 "th", 21 "st",
     * 22 "nd", 23 "rd" and 31 "st".
     */
    private static String getDaySuffix(final int n) {
        // The teens must be checked before the last digit, or 11, 12 and 13 would get "st", "nd"
        // and "rd".
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Builds, but does not show, a progress dialog with a fixed message that is never updated.
     */
    public static Dialog showProgressDialog(Activity activity) {
        return createProgressDialog(activity, "Please wait...", false);
    }

    /**
     * The caller must show the returned dialog. With updateMessage set, the please_wait string
     * appears first and the given message replaces it after a delay; otherwise the message is
     * shown at once.
     */
    public static Dialog createProgressDialog(Activity activity, String message,
                                              boolean updateMessage) {
        final Dialog progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View vi = inflater.inflate(R.layout.view_progress_view, null);
        final TextView tvMessage = (TextView) vi.findViewById(R.id.tv_msg);

        if (updateMessage) {
            tvMessage.setText(activity.getString(R.string.please_wait));
        } else {
            tvMessage.setText(message);
        }

        progressDialog.setContentView(vi);
        // A transparent window background leaves only the inflated progress layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if (updateMessage) {
            scheduleMessageUpdate(activity, progressDialog, message, tvMessage);
        }
        return progressDialog;
    }

    private static void scheduleMessageUpdate(final Activity activity, final Dialog progressDialog,
                                              final String message, final TextView tvMessage) {
        // Each call starts a new Timer whose task runs once after ApiKeys.messageUpdateDelay
        // milliseconds.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, and views may only be changed on the UI
                // thread, so the update is posted to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the dialog was dismissed before the delay ran out, the text is left
                        // alone.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            tvMessage.setText(message);
                        }
                    }
                });
            }
        }, ApiKeys.messageUpdateDelay);
    }


    // Shared prefs
    public static void resetCartPrefs(AppPreferences appPreferences) {
        // Clears the stored coupon, delivery address, time slot and custom delivery time and date;
        // the address and millis values are stored as long zero and the slot as int zero.
        appPreferences.put("Coupon", "");
        appPreferences.put("delivery_address_id_v1", 0L);
        appPreferences.put("delivery_time_slot_id", 0);
        appPreferences.put("custom_delivery_time_millis",
                0L);
        appPreferences.put("custom_delivery_date_millis",
                0L);
    }

    public static void markBpApplied(AppPreferences appPreferences) {
        appPreferences.put("isBPApplied", true);
    }

    /**
     * A single wake lock shared by all calls; it is created on the first call and reused after
     * that.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Keeps the CPU awake for a limited time; the lock releases itself when the timeout passes.
     */
    static void acquireWakeLock(final Context context, long time) {
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = powerManager
                    .newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MATH_ALARM");
        }

        // Time is in milliseconds; zero or a negative value falls back to 5 seconds.
        if (time > 0) {
            wakeLock.acquire(time);
        } else {
            wakeLock.acquire(5 * 1000L); // default value
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 128 lowercase hex
     * characters, or an empty string if SHA-512 is unavailable.
     */
    public static String sha512Hex(String message) {
        String digest = "";
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-512");
            sha.update(message.getBytes());

            byte[] mdbytes = sha.digest();

            //convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (byte mdbyte : mdbytes) {
                // The 0xff mask turns signed bytes into 0 to 255, so byte -1 gives "ff"; byte 10
                // gives "a", which the loop pads to "0a".
                String hex = Integer.toHexString(0xff & mdbyte);
                while (hex.length() < 2)
                    hex = 0 + hex;
                sb.append(hex);
            }

            digest = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Computes HMAC-SHA256 keyed by the secret's default-charset bytes and returns 64 lowercase
     * hex characters; an empty string means the algorithm or key was rejected.
     */
    public static String hmacSha256Hex(String message, String secret) {

        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);

            byte[] mdbytes = sha256_HMAC.doFinal(message.getBytes());

            //convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (byte mdbyte : mdbytes) {
                String hex = Integer.toHexString(0xff & mdbyte);
                while (hex.length() < 2)
                    hex = 0 + hex;
                sb.append(hex);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int dpToPx(int dp, Activity activity) {
        int px = 0;
        try {
            float density = activity.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds to the nearest pixel: 20 dp at density 2.625 is
            // 52.5, which becomes 53. An exception leaves the result at 0.
            px = (int) (dp * density + 0.5f);
        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }
        return px;
    }

    /**
     * True only when the package has a launch intent and at least one activity resolves it; any
     * package that cannot be launched reports false.
     */
    public static boolean isAppInstalled(Context context, String packageName) throws Exception {
        boolean appInstalled = false;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfoList.size() > 0) {
                appInstalled = true;
            }
        }

        return appInstalled;
    }

    public static void openPlayStore(String packageName, Context mContext) {
        try {
            // Uses the market scheme when the store app can be launched, and the web page
            // otherwise; an exception from the check also falls back to the web page.
            if (isAppInstalled(mContext, "com.android.vending")) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } else {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } catch (Exception e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens a chooser for ACTION_SEND with the text and type; the subject is added only when it is
     * valid text, and any failure is logged with nothing shown to the user.
     */
    public static void shareText(Context context, String title, String textToshare, String type,
                                 String emailSubject) {
        try {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, textToshare);
            if (isValidText(emailSubject)) {
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            }
            sharingIntent.setType(type);
            context.startActivity(Intent.createChooser(sharingIntent, title));
        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }
    }

    public static void sendEmail(Context context, String title, String[] emailIds, String emailSubject,
                                 String emailBody) {
        try {
            Intent sharingIntent = new Intent();
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, and the
            // recipients come from the EXTRA_EMAIL array.
            sharingIntent.setAction(Intent.ACTION_SENDTO);
            sharingIntent.setData(Uri.parse("mailto:"));
            sharingIntent.putExtra(Intent.EXTRA_EMAIL, emailIds);
            // Body and subject are added only when they are valid text, so null, empty or "null"
            // values are left out.
            if (isValidText(emailBody)) {
                sharingIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
            }
            if (isValidText(emailSubject)) {
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            }
            context.startActivity(Intent.createChooser(sharingIntent, title));
        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }
    }

    /**
     * @param packageName ex-> "com.whatsapp"
     */
    public static void shareToPackage(Context context, String packageName, String shareText,
                                      String mimeType) {
        try {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sharingIntent.setType(mimeType);
            // Setting the package sends the intent straight to that app with no chooser; if it is
            // not installed, the start fails and the exception is logged.
            sharingIntent.setPackage(packageName);
            context.startActivity(sharingIntent);
        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Asks the payment SDK whether the user with the stored email and mobile number is approved.
     * The answer arrives later in a callback and is written to preferences, so callers must read
     * "simpl_user_eligible" after the callback runs rather than right after this call.
     */
    public static void checkSimplEligibility(final AppPreferences appPreferences) throws Exception {
        SimplUser simplUser = new SimplUser(appPreferences.get("email", ""),
                appPreferences.get("mobile_number", ""));
        Simpl.getInstance().isUserApproved(simplUser).execute(new SimplUserApprovalListenerV2() {
            @Override
            public void onSuccess(boolean eligibility, String simplPaymentText, boolean userExists) {

                try {
                    if (eligibility) {
                        appPreferences.put("simpl_user_eligible", true);
                        // The payment text is saved only when eligible; an ineligible result
                        // leaves any earlier title in place.
                        appPreferences.put("simpl_payment_title", simplPaymentText);
                    } else {
                        appPreferences.put("simpl_user_eligible", false);
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, String.valueOf(e.getMessage()), e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                try {
                    // Any error from the check marks the user as not eligible.
                    appPreferences.put("simpl_user_eligible", false);
                } catch (Exception e) {
                    Logger.logError(logTag, String.valueOf(e.getMessage()), e);
                }
            }
        });
    }

    /**
     * Maps a relative URL to the API version sent with it. Matching is exact, so
     * "api/validate_cart.json" gives "2", while a path with a real id in place of the braces
     * placeholder, or with a query string, falls to the default "1".
     */
    private static String getApiVersion(String relativeUrl) {

        switch (relativeUrl) {
            case "api/delivery_time_slots.json":
            case "api/validate_cart.json":
            case "orders/order_history.json":
            case "api/orders/order_history.json":
            case "api/orders/{order_id}/track_order.json":
            case "api/v1/store_items.json":
                return "2";

            case "orders/get_payment_methods.json":
            case "api/orders/get_payment_methods.json":
                return "4";

            case "v1/users/{user_id}/orders.json":
            case "api/v1/users/{user_id}/orders.json":
            case "api/v1/users/{user_id}/coupons/apply.json":
                return "3";
            default:
                return "1";
        }
    }

    /**
     * Adds the parameters shared by all requests to the given map, creating one when it is null,
     * and returns that map. An exception is logged and the partly filled map is still returned.
     */
    public static HashMap<String, String> addCommonParams(Context context,
                                                          HashMap<String, String> paramsHashMap, String relativeUrl) {
        try {

            if (paramsHashMap == null) {
                paramsHashMap = new HashMap<String, String>();
            }

            // The auth token and mobile number are sent only when a user id is stored, so requests
            // made before login carry neither.
            if (isValidText(AppPreferences.getInstance(context).get("UserId", ""))) {
                paramsHashMap.put("auth_token",
                        AppPreferences.getInstance(context).get("authentication_token", ""));
                paramsHashMap.put("mobile_number",
                        AppPreferences.getInstance(context).get("mobile_number", ""));
            }

            // The locality id is read from the "id" preference and sent only when it is valid
            // text.
            if (isValidText(AppPreferences.getInstance(context).get("id", ""))) {
                paramsHashMap.put("locality_id",
                        AppPreferences.getInstance(context).get("id", ""));
            }

            if (isValidText(AppPreferences.getInstance(context).get("parent_id", ""))) {
                paramsHashMap.put("parent_locality_id",
                        AppPreferences.getInstance(context).get("parent_id", ""));
            }

            // These three keys are always written last, so they overwrite any same-named values
            // the caller put in the map.
            paramsHashMap.put("version", getApiVersion(relativeUrl));
            paramsHashMap.put("source", "android");
            paramsHashMap.put("app_version", String.valueOf(62));

        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }

        return paramsHashMap;
    }

    /**
     * Same parameters as addCommonParams, but read from the given preferences object instead of
     * AppPreferences.getInstance.
     */
    public static HashMap<String, String> addCommonParamsFromPrefs(AppPreferences prefs,
                                                                   HashMap<String, String> paramsHashMap, String relativeUrl) {
        try {

            if (paramsHashMap == null) {
                paramsHashMap = new HashMap<String, String>();
            }

            if (isValidText(prefs.get("UserId", ""))) {
                paramsHashMap.put("auth_token",
                        prefs.get("authentication_token", ""));
                paramsHashMap.put("mobile_number",
                        prefs.get("mobile_number", ""));
            }

            if (isValidText(prefs.get("id", ""))) {
                paramsHashMap.put("locality_id",
                        prefs.get("id", ""));
            }

            if (isValidText(prefs.get("parent_id", ""))) {
                paramsHashMap.put("parent_locality_id",
                        prefs.get("parent_id", ""));
            }

            paramsHashMap.put("version", getApiVersion(relativeUrl));
            paramsHashMap.put("source", "android");
            paramsHashMap.put("app_version", String.valueOf(62));

        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }

        return paramsHashMap;
    }

    /**
     * Like addCommonParamsFromPrefs, but the locality ids come from the database instead of
     * preferences.
     */
    public static HashMap<String, String> addLocalityParams(AppPreferences prefs,
                                                            RalroNoDbHelper helper,
                                                            HashMap<String, String> paramsHashMap,
                                                            String relativeUrl) {
        try {

            if (paramsHashMap == null) {
                paramsHashMap = new HashMap<String, String>();
            }

            if (isValidText(prefs.get("UserId", ""))) {
                paramsHashMap.put("auth_token", prefs.get("authentication_token", ""));
                paramsHashMap.put("mobile_number", prefs.get("mobile_number", ""));
            }

            Locality locality = Locality.loadLocality(helper);

            // With no stored locality, both locality keys are left out; when present, the ids are
            // converted to strings.
            if (locality != null) {
                paramsHashMap.put("locality_id", String.valueOf(locality.localityId));
                paramsHashMap.put("parent_locality_id", String.valueOf(locality.parentId));
            }

            paramsHashMap.put("version", getApiVersion(relativeUrl));
            paramsHashMap.put("source", "android");
            paramsHashMap.put("app_version", String.valueOf(62));

        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }

        return paramsHashMap;
    }

    /**
     * JSONObject version of addCommonParams; a JSONException from put is logged, and the object
     * filled so far is returned.
     */
    public static JSONObject addCommonJsonParams(Context context, JSONObject paramsHashMap,
                                                 String relativeUrl) {
        try {

            if (paramsHashMap == null) {
                paramsHashMap = new JSONObject();
            }

            if (isValidText(AppPreferences.getInstance(context).get("UserId", ""))) {
                paramsHashMap.put("auth_token",
                        AppPreferences.getInstance(context).get("authentication_token", ""));
                paramsHashMap.put("mobile_number",
                        AppPreferences.getInstance(context).get("mobile_number", ""));
            }

            if (isValidText(AppPreferences.getInstance(context).get("id", ""))) {
                paramsHashMap.put("locality_id",
                        AppPreferences.getInstance(context).get("id", ""));
            }

            if (isValidText(AppPreferences.getInstance(context).get("parent_id", ""))) {
                paramsHashMap.put("parent_locality_id",
                        AppPreferences.getInstance(context).get("parent_id", ""));
            }

            paramsHashMap.put("version", getApiVersion(relativeUrl));
            paramsHashMap.put("source", "android");
            paramsHashMap.put("app_version", String.valueOf(62));

        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }

        return paramsHashMap;
    }

    /**
     * Same as addCommonJsonParams, but reads the given preferences object instead of
     * AppPreferences.getInstance.
     */
    public static JSONObject addCommonJsonParamsFromPrefs(AppPreferences prefs,
                                                          JSONObject jParams, String relativeUrl) {
        try {

            if (jParams == null) {
                jParams = new JSONObject();
            }

            if (isValidText(prefs.get("UserId", ""))) {
                jParams.put("auth_token",
                        prefs.get("authentication_token", ""));
                jParams.put("mobile_number",
                        prefs.get("mobile_number", ""));
            }

            if (isValidText(prefs.get("id", ""))) {
                jParams.put("locality_id",
                        prefs.get("id", ""));
            }

            if (isValidText(prefs.get("parent_id", ""))) {
                jParams.put("parent_locality_id",
                        prefs.get("parent_id", ""));
            }

            jParams.put("version", getApiVersion(relativeUrl));
            jParams.put("source", "android");
            jParams.put("app_version", String.valueOf(62));

        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }

        return jParams;
    }

    /**
     * Gson version of addCommonParams; addProperty replaces any member of the same name, so the
     * fixed keys win over caller values.
     */
    public static JsonObject addCommonGsonParams(Context context, JsonObject jsonParams,
                                                 String relativeUrl) {
        try {

            if (jsonParams == null) {
                jsonParams = new JsonObject();
            }

            if (isValidText(AppPreferences.getInstance(context).get("UserId", ""))) {
                jsonParams.addProperty("auth_token",
                        AppPreferences.getInstance(context).get("authentication_token", ""));
                jsonParams.addProperty("mobile_number",
                        AppPreferences.getInstance(context).get("mobile_number", ""));
            }

            if (isValidText(AppPreferences.getInstance(context).get("id", ""))) {
                jsonParams.addProperty("locality_id",
                        AppPreferences.getInstance(context).get("id", ""));
            }

            if (isValidText(AppPreferences.getInstance(context).get("parent_id", ""))) {
                jsonParams.addProperty("parent_locality_id",
                        AppPreferences.getInstance(context).get("parent_id", ""));
            }

            jsonParams.addProperty("version", getApiVersion(relativeUrl));
            jsonParams.addProperty("source", "android");
            jsonParams.addProperty("app_version", String.valueOf(62));

        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }

        return jsonParams;
    }

    /**
     * Gson version taking the preferences object directly; all values, ids included, are added as
     * JSON strings.
     */
    public static JsonObject addCommonGsonParamsFromPrefs(AppPreferences prefs, JsonObject jsonParams, String relativeUrl) {
        try {

            if (jsonParams == null) {
                jsonParams = new JsonObject();
            }

            if (isValidText(prefs.get("UserId", ""))) {
                jsonParams.addProperty("auth_token",
                        prefs.get("authentication_token", ""));
                jsonParams.addProperty("mobile_number",
                        prefs.get("mobile_number", ""));
            }

            if (isValidText(prefs.get("id", ""))) {
                jsonParams.addProperty("locality_id",
                        prefs.get("id", ""));
            }

            if (isValidText(prefs.get("parent_id", ""))) {
                jsonParams.addProperty("parent_locality_id",
                        prefs.get("parent_id", ""));
            }

            jsonParams.addProperty("version", getApiVersion(relativeUrl));
            jsonParams.addProperty("source", "android");
            jsonParams.addProperty("app_version", String.valueOf(62));

        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }

        return jsonParams;
    }

    /**
     * Unlike the string ids of addLocalityParams, the locality ids here are added as JSON numbers,
     * while the fixed keys stay strings.
     */
    public static JsonObject addLocalityGsonParams(AppPreferences prefs, RalroNoDbHelper dbhelper, JsonObject jParams,
                                                   String relativeUrl) {
        try {

            if (jParams == null) {
                jParams = new JsonObject();
            }

            if (isValidText(prefs.get("UserId", ""))) {
                jParams.addProperty("auth_token", prefs.get("authentication_token", ""));
                jParams.addProperty("mobile_number", prefs.get("mobile_number", ""));
            }

            Locality locality = Locality.loadLocality(dbhelper);
            if (locality != null) {
                jParams.addProperty("locality_id", Integer.valueOf(locality.localityId));
                jParams.addProperty("parent_locality_id", Integer.valueOf(locality.parentId));
            }

            jParams.addProperty("version", getApiVersion(relativeUrl));
            jParams.addProperty("source", "android");
            jParams.addProperty("app_version", String.valueOf(62));

        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }

        return jParams;
    }

    /**
     * True when any of six screens has its flag set in preferences, stored under the class's
     * simple name plus "_visible"; a failure reading preferences gives false.
     */
    public static boolean isAnyScreenVisible(Context context) {

        boolean youDashboardVisible = false;

        try {
            AppPreferences prefs = AppPreferences.getInstance(context);

            if (prefs.get(DishViewActivity.class.getSimpleName() + "_visible", false)
                    || prefs.get(HTMapActivity.class.getSimpleName() + "_visible", false)
                    || prefs.get(MainActivity.class.getSimpleName() + "_visible", false)
                    || prefs.get(HomeActivity.class.getSimpleName() + "_visible", false)
                    || prefs.get(Payment.class.getSimpleName() + "_visible", false)
                    || prefs.get(PaymentWebView.class.getSimpleName()+"_visible",false)
                    ) {
                youDashboardVisible = true;
            }

        } catch (Exception e) {
            Logger.logError(logTag, String.valueOf(e.getMessage()), e);
        }

        return youDashboardVisible;
    }

    public static void setCrossSellingPopupShown(AppPreferences appPreferences, boolean isShown) {
        appPreferences.put("has_cross_selling_popup_already_shown", isShown);
    }

    /**
     * True for http or https links whose host is the main site with a known first path segment, or
     * the blog host with an empty first segment. Exceptions end in the catch and give false, for
     * example a null host in the switch or a link with no path segments when get(0) is called.
     */
    public static boolean isAppDeepLink(String deepLinkUrl) {

        boolean isAppDeeplink = false;

        try {

            if (deepLinkUrl != null && !deepLinkUrl.isEmpty()) {
                Uri deepLink = Uri.parse(deepLinkUrl);
                if (deepLink != null && ((deepLink.getScheme() != null
                        && deepLink.getScheme().equalsIgnoreCase("https")
                        || deepLink.getScheme().equalsIgnoreCase("http")))) {

                    List<String> pathSegements = deepLink.getPathSegments();

                    if (pathSegements != null) {

                        // The first path segment is mapped to a section from 0 to 13 and left at
                        // -1 when unknown; for example "daily-menus" gives 1 and counts as a link,
                        // while "about" stays -1 and does not.
                        int section = -1;
                        String host = deepLink.getHost();
                        switch (host) {

                            case "www.mealapp.example":

                                switch (pathSegements.get(0)) {
                                    case "":
                                        section = 0;
                                        break;

                                    case "daily-menus":
                                        section = 1;
                                        break;

                                    case "food-items":
                                        section = 2;
                                        break;

                                    case "track-order":
                                        section = 3;
                                        break;

                                    case "rate-meal":
                                        section = 4;
                                        break;

                                    case "health-assist":
                                        section = 5;
                                        break;

                                    case "brownie-points":
                                        section = 6;
                                        break;

                                    case "coupons":
                                        section = 7;
                                        break;

                                    case "address-book":
                                        section = 8;
                                        break;

                                    case "gift-a-meal":
                                        section = 9;
                                        break;

                                    case "refer-a-friend":
                                        section = 10;
                                        break;

                                    case "party-order":
                                        section = 11;
                                        break;

                                    case "corporate":
                                        section = 12;
                                        break;

                                    case "chat":
                                        section = 13;
                                        break;
                                }

                                // Any mapped section, 0 to 13, marks the link as one the app
                                // handles.
                                switch (section) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                        isAppDeeplink = true;
                                        break;
                                }

                                break;

                            case "blog.mealapp.example":

                                switch (pathSegements.get(0)) {
                                    case "":
                                        isAppDeeplink = true;
                                        break;
                                }

                                break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.logError(logTag, String.valueOf(e), e);
        }

        return isAppDeeplink;
    }

    /**
     * Reverse-geocodes to at most one address and prefers its sub-locality, falling back to the
     * locality, which may be null. It returns an empty string when there are no results or the
     * lookup throws. The geocoder call may block on network I/O.
     */
    public static String getLocalityName(Context context, double latitude, double longitude) {
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> fetchedAddressList = geoCoder.getFromLocation(latitude, longitude, 1);
            if (fetchedAddressList.size() > 0) {
                Address address = fetchedAddressList.get(0);

                String localityName = TextUtils.isEmpty(address.getSubLocality()) ?
                        address.getLocality() :
                        address.getSubLocality();

                return localityName;
            }
        } catch (Exception e) {
            Logger.log(logTag, String.valueOf(e.getMessage()));
        }

        return "";

    }

    /**
     * Compares only the calendar days of two dates and returns negative, zero or positive like
     * Calendar.compareTo.
     */
    public static int compareDates(Date firstDate, Date secondDate) {

        Calendar firstCalendar = Calendar.getInstance(Locale.ENGLISH);
        firstCalendar.setTime(firstDate);

        Calendar secondCalendar = Calendar.getInstance(Locale.ENGLISH);
        secondCalendar.setTime(secondDate);

        return compareDaysIgnoringTime(firstCalendar, secondCalendar);
    }

    public static int compareDaysIgnoringTime(Calendar firstCalendar, Calendar secondCalendar) {

        Calendar firstCalendar2 = Calendar.getInstance(Locale.ENGLISH);
        firstCalendar2.setTime(firstCalendar.getTime());

        // Both copies are set to 01:00:00.000 on their own day, so only the dates differ; 09:30
        // and 22:10 on the same day compare as 0.
        firstCalendar2.set(Calendar.HOUR_OF_DAY, 1);
        firstCalendar2.set(Calendar.MINUTE, 0);
        firstCalendar2.set(Calendar.SECOND, 0);
        firstCalendar2.set(Calendar.MILLISECOND, 0);


        Calendar secondCalendar2 = Calendar.getInstance(Locale.ENGLISH);
        secondCalendar2.setTime(secondCalendar.getTime());

        secondCalendar2.set(Calendar.HOUR_OF_DAY, 1);
        secondCalendar2.set(Calendar.MINUTE, 0);
        secondCalendar2.set(Calendar.SECOND, 0);
        secondCalendar2.set(Calendar.MILLISECOND, 0);

        return firstCalendar2.compareTo(secondCalendar2);
    }

    /**
     * Copies the first calendar's year and day of year onto a copy of the second, and zeroes
     * seconds and milliseconds on both, so only hour and minute decide the result. For example,
     * 10:15 on one day against 09:40 on another gives a positive result.
     */
    public static int compareYearDays(Calendar firstCalendar, Calendar secondCalendar) {
        Calendar firstCalendar2 = Calendar.getInstance(Locale.ENGLISH);
        firstCalendar2.setTime(firstCalendar.getTime());

        firstCalendar2.set(Calendar.SECOND, 0);
        firstCalendar2.set(Calendar.MILLISECOND, 0);

        Calendar secondCalendar2 = Calendar.getInstance(Locale.ENGLISH);
        secondCalendar2.setTime(secondCalendar.getTime());

        secondCalendar2.set(Calendar.YEAR, firstCalendar2.get(Calendar.YEAR));
        secondCalendar2.set(Calendar.DAY_OF_YEAR, firstCalendar2.get(Calendar.DAY_OF_YEAR));

        secondCalendar2.set(Calendar.SECOND, 0);
        secondCalendar2.set(Calendar.MILLISECOND, 0);

        return firstCalendar2.compareTo(secondCalendar2);

    }

    public static Calendar getCurrentCalendar(AppPreferences prefs) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTime(getCurrentTime(prefs));
        return calendar;
    }

    /**
     * Uses the stored "current_time_stamp" in milliseconds when it is positive, and the device
     * clock otherwise; each call returns a new Date.
     */
    public static Date getCurrentTime(AppPreferences prefs) {

        Date date = new Date();
        if (prefs.getLong("current_time_stamp") > 0) {
            date.setTime(prefs.getLong("current_time_stamp"));
        }

        return date;
    }

    public static String getTodayLabel(AppPreferences prefs) {
        // The quoted text is output literally, followed by the month abbreviation and the
        // two-digit day of the stored current time.
        return String.valueOf(DateFormat.format("'Today, 'MMM dd", AppUtils2.getCurrentTime(prefs)));
    }

    /**
     * Stores the date in milliseconds, and that value then takes the place of the device clock in
     * getCurrentTime and as a fallback in getDailyMenuDate.
     */
    public static void setCurrentTime(Date date, AppPreferences prefs) {
        prefs.put("current_time_stamp", date.getTime());
    }

    /**
     * Resolution order: the stored daily menu date, then the stored current time, then the device
     * clock; a value counts only when positive.
     */
    public static Date getDailyMenuDate(AppPreferences prefs) {

        Date date = new Date();

        if (prefs.getLong("daily_menu_date") > 0) {
            date.setTime(prefs.getLong("daily_menu_date"));
        } else if (prefs.getLong("current_time_stamp") > 0) {
            date.setTime(prefs.getLong("current_time_stamp"));
        }

        return date;

    }

    public static String getDailyMenuDateString(AppPreferences prefs) {
        // Formats the resolved menu date with the shared ApiKeys.dateFormat, the same formatter
        // used by formatDateString.
        return ApiKeys.dateFormat.format(getDailyMenuDate( prefs));
    }

    public static void setDailyMenuDate(Date date, AppPreferences prefs) {
        prefs.put("daily_menu_date", date.getTime());
    }

    public static String formatDateString(Date date) {
        return ApiKeys.dateFormat.format(date);
    }

    /* Shorthands for the members above */

    public static void showToast(String message, Context context) {
        // Casts to Activity, so a non-Activity context throws ClassCastException.
        showToast(message, (Activity) context);
    }

    public static void showMessage(String message, Activity activity) {
        showToast(message, activity);
    }

    public static void showMessage(String message, Activity activity, boolean isLongDuration) {
        showToastWithDuration(message, activity, isLongDuration);
    }

    public static void showAlertMessage(String message, Activity activity, boolean finish) {
        showErrorDialogWithFinish(message, activity, finish);
    }

    public static void showDialogWithListener(String message, Context context,
                                              DialogInterface.OnClickListener listener) {
        // This overload makes the dialog cancelable by back press or outside touch.
        showDialogWithListener(message, context, listener, true);
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener okListener, String okText,
                                         String cancelText) {
        showConfirmDialogWithCancel(context, title, message, okListener, okText, cancelText);
    }

    public static Dialog createProgressDialog(Activity activity) {
        // Returns the default progress dialog, which the caller still has to show.
        return showProgressDialog(activity);
    }

    public static boolean isEmpty(CharSequence text) {
        return isEmptyText(text);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmptyText(text);
    }

    public static boolean isDeepLink(String link) {
        return isAppDeepLink(link);
    }

    /**
     * Reports whether any of the tracked screens is marked visible in preferences.
     */
    public static boolean isAppRunning(Context context) {
        return isAnyScreenVisible(context);
    }

    /** The daily menu page of the app's site ("/daily-menus" on the deep-link host or the backend). */
    public static boolean isMenuUrl(String url) {
        // A null url is never a menu URL.
        return url != null && isMenuUri(Uri.parse(url));
    }

    public static boolean isMenuUri(Uri uri) {
        if (uri == null || uri.getHost() == null) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        // The host matches when it is the main site, ignoring case, or when the whole URI starts
        // with ApiKeys.baseUrl().
        boolean siteHost = uri.getHost().equalsIgnoreCase("www.mealapp.example")
                || uri.toString().startsWith(ApiKeys.baseUrl());
        // The first path segment must be exactly "daily-menus", case included;
        // "/daily-menus/today" matches, and a URI with no path does not.
        return siteHost && segments != null && !segments.isEmpty() && segments.get(0).equals("daily-menus");
    }

    /** Share text as the server sends it may carry HTML markup; the plain text is shared. */
    public static String formatShareText(String shareText) {
        // Html.fromHtml drops tags and decodes entities, and trim removes the whitespace left at
        // the edges by block tags; "<b>Hi</b> &amp; bye" becomes "Hi & bye".
        return android.text.Html.fromHtml(shareText).toString().trim();
    }

    /** A dish slug as the dish page asks for it: trimmed, lower case, words joined by '-'. */
    public static String formatSlug(String slug) {
        // "  Paneer Tikka  Wrap " becomes "paneer-tikka-wrap", with each run of whitespace turned
        // into one hyphen; an English locale keeps lower-casing independent of the device
        // language.
        return slug == null ? "" : slug.trim().toLowerCase(Locale.ENGLISH).replaceAll("\\s+", "-");
    }

    public static String getErrorText() {
        return "Something went wrong. Please try again.";
    }

    public static Calendar toCalendar(String dateStr) {
        // Same parsing as parseDate, so invalid text gives the current date and time.
        return parseDate(dateStr);
    }

    public static JSONObject buildRequestJson(Context context, JSONObject params, String relativeUrl) {
        return addCommonJsonParams(context, params, relativeUrl);
    }

    public static HashMap<String, String> getCommonParams(AppPreferences prefs,
                                                          HashMap<String, String> params, String relativeUrl) {
        return addCommonParamsFromPrefs(prefs, params, relativeUrl);
    }

    public static JsonObject getCommonJsonParams(AppPreferences prefs, JsonObject params, String relativeUrl) {
        return addCommonGsonParamsFromPrefs(prefs, params, relativeUrl);
    }

    /** The delivery date is the date the menu and the cart are for. */
    public static Date getDeliveryDate(AppPreferences prefs) {
        // Follows the same fallback as getDailyMenuDate: stored menu date, then stored current
        // time, then the device clock.
        return getDailyMenuDate(prefs);
    }

    public static Calendar getDeliveryCalendar(AppPreferences prefs) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTime(getDeliveryDate(prefs));
        return calendar;
    }

    public static void saveDeliveryDate(Date date, AppPreferences prefs) {
        // Saved under the same key as the daily menu date, so it also changes what
        // getDailyMenuDate returns.
        setDailyMenuDate(date, prefs);
    }

    public static void openInStore(String packageName, Activity activity) {
        // Opens the store listing through openPlayStore, with the same web fallback.
        openPlayStore(packageName, activity);
    }

    public static void shareToApp(Activity activity, String packageName, String shareText, String mimeType) {
        // Sends straight to the named app with no chooser, logging the failure if that app cannot
        // handle the intent.
        shareToPackage(activity, packageName, shareText, mimeType);
    }

    public static void shareWithChooser(Activity activity, String title, String shareText, String mimeType,
                                        String subject) {
        // Opens a share chooser; the subject is included only when it is valid text.
        shareText(activity, title, shareText, mimeType, subject);
    }
}
