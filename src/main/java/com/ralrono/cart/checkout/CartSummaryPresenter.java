/*
 * Runs the checkout screen. It prices the cart through a coupon-apply request, then loads delivery
 * addresses and the delivery time, which is either a list of fixed slots or a free time range. It
 * then validates the cart and either opens the payment screen or, when nothing is payable, creates
 * and confirms the order directly. Each request subscribes on an RxJava io thread and is handled
 * on the Android main thread, where the handlers update fields and the view. A counter of finished
 * steps (coupon, address, time) decides when progress is hidden and a queued coupon message is
 * shown. The user's choices of coupon, address, slot, custom time and date are kept in
 * AppPreferences, and later steps read them back from there.
 */
package com.ralrono.cart.checkout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;
import com.ralrono.RalronoApp;
import com.ralrono.Payment;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.api.ApiService;
import com.ralrono.cart.adapter.CouponAdapter;
import com.ralrono.cart.adapter.PaymentComponentAdapter;
import com.ralrono.cart.model.CartAlert;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.cart.model.CartItemNew;
import com.ralrono.cart.model.CartSummary;
import com.ralrono.cart.model.Coupon;
import com.ralrono.cart.model.DeliveryTimeInfo;
import com.ralrono.cart.model.PaymentComponent;
import com.ralrono.cart.model.TimeSlot;
import com.ralrono.cart.presentation.CheckoutContract;
import com.ralrono.common.base.ApiResponse;
import com.ralrono.common.presenter.BasePresenter;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.location.model.Address;
import com.ralrono.location.model.AddressesResponse;
import com.ralrono.location.model.Locality;
import com.ralrono.payment.model.CreateOrderApiResponse;
import com.ralrono.splashscreen.model.AppSettings;
import com.ralrono.utils.ApiKeys;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the coupon list's listener, so a tap on a listed coupon comes back through onCouponSelected
 * and is applied like a typed code.
 */
public class CartSummaryPresenter extends BasePresenter<CheckoutContract.CheckoutView> implements CouponAdapter.OnCouponSelectedListener {
    
    // The coupon, address and time slot requests each count as one completed request
    private static final int COMPLETED_REQUESTS_THRESHOLD = 3;
    
    /**
     * This class never assigns these three fields, yet initCart and every request read them, so
     * they must be set before initCart is called.
     */
    protected RalroNoDbHelper dbHelper;
    protected AppPreferences prefs;
    protected ApiService apiService;
    
    /**
     * Wraps paymentComponents. The coupon handler clears and refills that same list and then
     * notifies the adapter, so the list object must not be replaced by a new one.
     */
    private PaymentComponentAdapter paymentComponentAdapter;
    private ArrayList<PaymentComponent> paymentComponents;
    /**
     * Holds the enabled addresses from the server plus any address created during this visit. An
     * empty list is what makes loadCheckoutData fetch addresses again.
     */
    private ArrayList<Address> addresses;
    /**
     * Fixed delivery slots, kept only for the cart's meal type. An empty list with no usable
     * custom range makes loadCheckoutData request slots again.
     */
    private ArrayList<TimeSlot> timeSlots;
    private ArrayList<Coupon> coupons;
    private CouponAdapter couponAdapter;
    
    /**
     * Base date for every request and for slot times. Several methods change it in place with
     * setTime rather than replacing it, so the hour and minute of slot times are laid onto this
     * day.
     */
    private Date deliveryDate;
    /**
     * Earliest date allowed by the cart's items. It is computed lazily and is null when that
     * computation fails, in which case the date picker is not shown.
     */
    private Date minimumDeliveryDate;
    /**
     * Reset to true at the start of loadCheckoutData. A failing address or slot request clears it,
     * which makes handleRequestsFinished offer a retry instead of showing the queued message.
     */
    private boolean fetchSucceeded;
    /**
     * Counts finished checkout steps against COMPLETED_REQUESTS_THRESHOLD. applyCouponCode resets
     * it to 0, the coupon handler adds 1, and the address and time steps add 1 each, either right
     * away in loadCheckoutData or in their callbacks.
     */
    private int completedRequests;
    
    /**
     * Start and end of the custom delivery range, both placed on deliveryDate's day. They are null
     * when the server sends no range or a time fails to parse.
     */
    private Calendar slotStart;
    private Calendar slotEnd;
    /**
     * First time at or after slotStart that falls on a multiple of slotDurationMinutes past the
     * hour, as computed by computeSelectableSlots. It is null when no range or interval is known.
     */
    private Calendar selectableSlotStart;
    
    /**
     * Taken from the slot response's timeRange flag. When true, the chosen time lives in
     * "custom_delivery_time_millis"; otherwise the chosen fixed slot's id lives in
     * "delivery_time_slot_id".
     */
    private boolean isCustomDeliveryTime;
    /**
     * Set by computeSelectableSlots: isLastSlot when no aligned slot fits before slotEnd,
     * isSingleSlot when exactly the end time is left.
     */
    private boolean isLastSlot;
    private boolean isSingleSlot;
    private int slotDurationMinutes;
    
    /**
     * Coupon result text held back until all checkout steps finish; showPendingMessage shows it
     * once and then empties it.
     */
    private String pendingMessage;
    
    private int mealTypeId;
    private int cartTotal;
    private int payableAmount;
    private int userWalletBalance;
    private int usedWalletAmount;
    private int discountAmount;
    private boolean isCashbackCoupon;
    private boolean isBrowniePointsApplied;
    /**
     * The empty string means no coupon. It is set only from a successful apply response and
     * cleared on a failed one or on a failed cart validation.
     */
    private String appliedCouponCode;
    /**
     * Pin code of the address shown as selected; proceedToPayment only sends it with the checkout
     * analytics event.
     */
    private int pinCode;
    private boolean isGiftAMeal;
    /**
     * One-shot flag: the next showSelectedAddress selects the last address in the list, which is
     * the one just created, and then clears the flag.
     */
    private boolean isAddressJustAdded;
    /**
     * Company tied to the applied coupon, taken from the apply response; 0 means none. A non-zero
     * value is sent with the address and slot requests and selects the company branch of the
     * locality picker.
     */
    private int companyId;
    
    /**
     * Starts with no coupon, company, address or time data and a counter of 0. initCart fills
     * everything in.
     */
    protected CartSummaryPresenter(CheckoutContract.CheckoutView view) {
        super(view);
        this.completedRequests = 0;
        this.appliedCouponCode = "";
        this.minimumDeliveryDate = null;
        this.pinCode = 0;
        this.paymentComponents = new ArrayList<>();
        this.addresses = new ArrayList<>();
        this.couponAdapter = null;
        this.timeSlots = new ArrayList<>();
        this.slotDurationMinutes = 0;
        this.slotStart = null;
        this.slotEnd = null;
        this.selectableSlotStart = null;
        this.isCustomDeliveryTime = false;
        this.isLastSlot = false;
        this.isSingleSlot = false;
        this.companyId = 0;
        this.pendingMessage = "";
    }
    
    /**
     * Sets up the screen from the cart database and saved preferences, then starts the request
     * chain with a silent apply of the saved coupon. That apply sets companyId and the prices
     * before addresses and slots are loaded.
     */
    public void initCart(Bundle savedInstanceState, Bundle arguments) {
        // Analytics and eligibility checks are wrapped so that a failure in them is only logged
        // and does not stop the screen from being set up.
        try {
            AppUtils2.checkSimplEligibility(prefs);
            RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_cart_coupon_apply);
            RalronoApp.getInstance().trackWebEngageScreen(R.string.we_screen_checkout);
        } catch (Exception error) {
            logError(error);
        }
        
        // Without arguments, isGiftAMeal keeps its default of false and the title and message area
        // are left as the view has them.
        if (arguments != null) {
            isGiftAMeal = arguments.getBoolean("isGiftAMeal", false);
            if (isGiftAMeal) {
                view.setScreenTitle(view.getHostActivity().getString(R.string.gam_cart_title_msg));
                view.showSendMessage();
                loadGiftMessage();
            } else {
                view.setScreenTitle(view.getHostActivity().getString(R.string.lbl_checkout));
                view.hideSendMessage();
            }
        }
        
        // The meal type of the first cart item filters the fixed slots and keys the meal entry in
        // the order JSON, so a cart is handled as one meal type.
        mealTypeId = CartDatabase.getFirstMealTypeId(dbHelper);
        deliveryDate = CartDatabase.getLatestTimeStamp(dbHelper, prefs);
        
        // Combo carts hide coupon entry and send no coupon. Otherwise a saved corporate coupon
        // wins over the regular saved coupon and is erased after being read, so it is offered only
        // once.
        if (CartDatabase.isComboEnabled(dbHelper)) {
            view.hideCouponApply();
            appliedCouponCode = "";
        } else {
            view.showCouponApply();
            String savedCorporateCoupon = prefs.getString("CorporateCoupon");
            if (AppUtils2.isEmptyText(savedCorporateCoupon)) {
                appliedCouponCode = prefs.getString("Coupon");
            } else {
                appliedCouponCode = savedCorporateCoupon;
                prefs.setString("CorporateCoupon", "");
            }
        }
        
        // A coupon adapter is created only when stored coupons exist; otherwise it stays null, and
        // every use of it below checks for null first.
        coupons = Coupon.getCoupons(dbHelper);
        if (coupons.isEmpty()) {
            couponAdapter = null;
        } else {
            couponAdapter = new CouponAdapter(view.getHostActivity(), coupons, this);
            view.setCouponAdapter(couponAdapter);
        }
        
        paymentComponentAdapter = new PaymentComponentAdapter(view.getHostActivity(), paymentComponents);
        view.setPaymentAdapter(paymentComponentAdapter);
        
        // Cutlery is offered only when the app settings enable it, and its initial check state
        // also comes from the settings.
        if (AppSettings.isCutleryFeatureEnabled(dbHelper)) {
            view.showCutlery(AppSettings.isCutleryDefaultCheckEnabled(dbHelper));
        } else {
            view.hideCutlery();
        }
        
        // Only the "Cakes & Indian Sweets" category uses a delivery date picker and a cake
        // message, and only it is held to the items' minimum prebook date.
        String category = CartDatabase.getFirstMealType(dbHelper);
        if (category.equalsIgnoreCase("Cakes & Indian Sweets")) {
            view.showCakeMsgInput();
            minimumDeliveryDate = calculateMinimumDeliveryDate();
            if (minimumDeliveryDate != null) {
                try {
                    Date savedDate = null;
                    try {
                        // A stored custom date is used only when positive. A read failure logs the
                        // error and zeroes the stored date so the next start does not fail the
                        // same way.
                        long customDateMillis = prefs.getLong("custom_delivery_date_millis");
                        if (customDateMillis > 0) {
                            savedDate = new Date();
                            savedDate.setTime(customDateMillis);
                        }
                    } catch (Exception error) {
                        logError(error);
                        prefs.setLong("custom_delivery_date_millis", 0L);
                    }
                    
                    // A stored date on or after the minimum is kept. For example, with a minimum
                    // on the 7th, a stored 9th is shown and copied into deliveryDate, while a
                    // stored 5th is dropped: deliveryDate moves to the 7th, the stored value
                    // becomes 0 and the shown date is cleared, so checkout asks for a date.
                    if (savedDate != null && AppUtils2.compareDates(savedDate, minimumDeliveryDate) >= 0) {
                        view.setDeliveryDate(savedDate);
                        deliveryDate.setTime(savedDate.getTime());
                    } else {
                        deliveryDate.setTime(minimumDeliveryDate.getTime());
                        prefs.setLong("custom_delivery_date_millis", 0L);
                        view.setDeliveryDate((Date) null);
                    }
                } catch (Exception error) {
                    logError(error);
                    deliveryDate = CartDatabase.getLatestTimeStamp(dbHelper, prefs);
                    view.setDeliveryDate(deliveryDate);
                    prefs.setLong("custom_delivery_date_millis", deliveryDate.getTime());
                }
            }
        } else {
            view.hideCakeMsgInput();
        }
        
        // A silent apply shows no success message, but a message for a failed non-empty coupon is
        // still queued. Its success handler goes on to loadCheckoutData.
        applyCouponCode(appliedCouponCode, true);
    }
    
    public void onScreenStarted() {
    }
    
    /**
     * An empty or unparsable saved gift message is passed to the view as null.
     */
    private void loadGiftMessage() {
        JSONObject giftMessage = null;
        try {
            if (!prefs.getString("giftmeal_message").isEmpty()) {
                giftMessage = new JSONObject(prefs.getString("giftmeal_message"));
            }
        } catch (JSONException ignored) {
        }
        view.showMessage(giftMessage);
    }
    
    /**
     * Routes results from the screens this presenter opens by request code, and only acts on
     * RESULT_OK, or on RESULT_CANCELED for the payment screen.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle resultBundle = data != null ? data.getExtras() : null;
        // resultData is null when there are no extras and "" when the extras hold no "data"
        // string; only the payment-cancel case reads it.
        String resultData = resultBundle != null ? resultBundle.getString("data", "") : null;
        
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Codes 11 and 107 are the two locality-picker requests sent by
                // openLocalityPicker.
                case 11:
                case 107:
                    if (resultBundle != null) {
                        Address selectedAddress = resultBundle.getParcelable("data");
                        if (selectedAddress != null) {
                            handleAddressSelected(selectedAddress, resultBundle.getString("addressJson", ""));
                        }
                    }
                    break;
                    
                // Code 27 comes back from openPersonalMessage; the message is read again from
                // preferences.
                case 27:
                    loadGiftMessage();
                    break;
                    
                // Code 112 comes back from the fixed-slot list opened by onTimeSlotClicked.
                case 112:
                    try {
                        if (resultBundle != null) {
                            TimeSlot selectedSlot = resultBundle.getParcelable("time");
                            if (selectedSlot != null) {
                                // Only the hour and minute of the slot's start are taken and laid
                                // onto deliveryDate's day, so the tracked time carries the
                                // delivery date, not the parse result's default date.
                                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm a", Locale.ENGLISH);
                                Calendar slotTime = Calendar.getInstance(Locale.ENGLISH);
                                slotTime.setTimeInMillis(timeFormat.parse(selectedSlot.deliveryTimeFrom).getTime());
                                
                                Calendar combinedTime = Calendar.getInstance(Locale.ENGLISH);
                                combinedTime.setTimeInMillis(deliveryDate.getTime());
                                combinedTime.set(Calendar.HOUR_OF_DAY, slotTime.get(Calendar.HOUR_OF_DAY));
                                combinedTime.set(Calendar.MINUTE, slotTime.get(Calendar.MINUTE));
                                
                                trackTimeSlotSelected(combinedTime.getTimeInMillis());
                                RalronoApp.getInstance().trackEvent("CartsCouponApply", "btn_click", "delivery_time_slot", "Success", 1L);
                                // Only the slot id is stored; showSelectedTimeSlot and
                                // proceedToPayment look the slot up again by this id.
                                prefs.setInt("delivery_time_slot_id", selectedSlot.slotId);
                            } else {
                                prefs.setInt("delivery_time_slot_id", 0);
                            }
                        } else {
                            prefs.setInt("delivery_time_slot_id", 0);
                        }
                    } catch (Exception error) {
                        logError(error);
                        prefs.setInt("delivery_time_slot_id", 0);
                    } finally {
                        showSelectedTimeSlot();
                    }
                    break;
                    
                // Code 203 is the payment screen. Its OK result is passed straight to this
                // activity's caller, and the activity is closed.
                case 203:
                    view.getHostActivity().setResult(Activity.RESULT_OK, data);
                    view.getHostActivity().finish();
                    break;
                    
                // Code 113 is the address list from openAddressPicker. A zero
                // "add_address_request_code" means an existing address was picked; 11 or 107 mean
                // the list went on to a locality or address flow, whose result is handled like
                // codes 11 and 107.
                case 113:
                    if (resultBundle != null) {
                        try {
                            int addressRequestCode = resultBundle.getInt("add_address_request_code", 0);
                            if (addressRequestCode == 0) {
                                Address selectedAddress = resultBundle.getParcelable("address");
                                // An address with id 0 counts as no choice and brings back the
                                // select-address prompt.
                                if (selectedAddress != null && selectedAddress.addressDetails.addressId != 0) {
                                    prefs.setLong("delivery_address_id_v1", selectedAddress.addressDetails.addressId);
                                    pinCode = selectedAddress.locality.pinCode;
                                    view.setDeliveryAddress(selectedAddress);
                                    RalronoApp.getInstance().trackEvent("CartsCouponApply", "btn_click", "delivery_address_slot", "Success", 1L);
                                    
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("pin_code", String.valueOf(selectedAddress.locality.pinCode));
                                    RalronoApp.getInstance().trackWebEngageEvent("", "delivery_address_slot", params);
                                } else {
                                    view.showSelectAddressPrompt();
                                }
                            } else {
                                switch (addressRequestCode) {
                                    case 11:
                                    case 107:
                                        Address selectedAddress = resultBundle.getParcelable("data");
                                        if (selectedAddress != null) {
                                            handleAddressSelected(selectedAddress, resultBundle.getString("addressJson", ""));
                                        }
                                        break;
                                }
                            }
                        } catch (Exception error) {
                            logError(error);
                        }
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 203:
                    // A cancelled payment closes checkout only when the payment screen asks to go
                    // back to reviewing the cart; any other cancel keeps the user here.
                    if (resultData != null && resultData.equals("review_cart")) {
                        view.getHostActivity().setResult(Activity.RESULT_CANCELED, data);
                        view.getHostActivity().finish();
                    }
                    break;
            }
        }
    }
    
    /**
     * A newly created address is added and selected. Any other picked address is taken as a
     * different delivery area, and the user is asked whether to switch the app's locality to that
     * pin code.
     */
    private void handleAddressSelected(final Address address, String addressJson) {
        // The picker marks a newly created address with this exact text in "addressJson"; any
        // other text takes the locality-change branch.
        if (addressJson.equalsIgnoreCase("Address created successfully!")) {
            RalronoApp.getInstance().trackEvent("CartsCouponApply", "btn_click", "delivery_address_slot", "Success", 1L);
            Map<String, Object> params = new HashMap<>();
            params.put("pin_code", String.valueOf(address.locality.pinCode));
            RalronoApp.getInstance().trackWebEngageEvent("", "delivery_address_slot", params);
            
            // The address is appended before showSelectedAddress runs, because with
            // isAddressJustAdded set it selects the list's last entry.
            addresses.add(address);
            isAddressJustAdded = true;
            showSelectedAddress();
        } else if (view.isAdded()) {
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Before the locality is changed, the address's own coordinates and details
                    // are copied onto its locality.
                    address.locality.latitude = address.addressDetails.latitude;
                    address.locality.longitude = address.addressDetails.longitude;
                    address.locality.applyAddressDetails(address.addressDetails);
                    Locality.changeLocality(address.locality, 0L, dbHelper, prefs);
                    
                    Intent resultIntent = new Intent();
                    // The "LocalityChange" result with RESULT_CANCELED tells the caller that
                    // checkout ended because the area changed; gift orders also carry
                    // "isFromCart".
                    resultIntent.putExtra("data", "LocalityChange");
                    if (isGiftAMeal) {
                        resultIntent.putExtra("isFromCart", true);
                    }
                    view.getHostActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
                    view.getHostActivity().finish();
                }
            };
            
            // The message shows the picked address's pin code first and the current locality's pin
            // code second.
            String message = view.getHostActivity().getString(R.string.msg_address_changed,
                String.valueOf(address.locality.pinCode),
                String.valueOf(Locality.loadLocality(dbHelper).pinCode));
            
            AppUtils2.showCustomDialog(
                view.getHostActivity(),
                null,
                message,
                yesListener,
                null,
                view.getHostActivity().getString(R.string.lbl_change_delivery_pin_code),
                view.getHostActivity().getString(R.string.lbl_dont_change_pin_code));
        }
    }
    
    /**
     * Hands disposal to the base presenter, which holds every subscription registered through
     * addDisposable.
     */
    public void onViewDestroyed() {
        super.dispose();
    }
    
    /**
     * Typing shows the apply button. Clearing the field shows the full coupon list again and the
     * cancel button.
     */
    public void onCouponSearchChanged(CharSequence text) {
        if (text.length() > 0) {
            view.showApplyCoupon();
        } else {
            if (couponAdapter != null) {
                couponAdapter.filterCoupons("all");
            }
            view.showCancelCoupon();
        }
    }

    
    /**
     * Passes "all" to the coupon adapter when checked and "clear" when unchecked; without stored
     * coupons nothing happens.
     */
    public void onCouponFilterToggled(boolean isChecked) {
        if (couponAdapter != null) {
            if (isChecked) {
                couponAdapter.filterCoupons("all");
            } else {
                couponAdapter.filterCoupons("clear");
            }
        }
    }

    
    /**
     * The view receives the current length together with the limit of 50.
     */
    public void onCakeMessageChanged(CharSequence text) {
        view.showCakeMsgLength(text.length(), 50);
    }

    
    public void onHaveCouponClicked() {
        view.showCouponEditor();
    }

    
    public void onCouponSearchDismissed() {
        view.showCouponApply();
    }

    
    /**
     * An empty code is refused locally with an error; any other code is sent as a non-silent
     * apply, so its success message is shown too.
     */
    public void onCouponApplyClicked(String couponCode) {
        if (couponCode.isEmpty()) {
            view.showError(view.getHostActivity().getString(R.string.msg_enter_valid_coupon));
        } else {
            view.hideKeyboard();
            applyCouponCode(couponCode, false);
        }
    }

    
    /**
     * With no coupon applied, only the coupon UI is reset. Otherwise an empty code is applied
     * silently, which reprices the cart on the server and reloads addresses and slots.
     */
    public void removeCoupon() {
        if (AppUtils2.isEmptyText(appliedCouponCode)) {
            view.resetCouponView();
            if (couponAdapter != null) {
                couponAdapter.filterCoupons("clear");
            }
        } else {
            applyCouponCode("", true);
        }
        view.hideKeyboard();
    }

    
    /**
     * When no coupon is applied, removeCoupon takes its local branch and resets the coupon UI
     * without sending a request before checkout continues.
     */
    public void onProceedClicked() {
        if (AppUtils2.isEmptyText(appliedCouponCode)) {
            removeCoupon();
        }
        RalronoApp.getInstance().trackEvent("CartsCouponApply", "button", "checkout", "goto_payment", 1L);
        proceedToPayment();
    }

    
    /**
     * Works out the minimum date if it is not known yet. The picker opens on the stored custom
     * date if there is one, otherwise on the minimum, and cannot go earlier than the minimum.
     */
    public void showDeliveryDatePicker() {
        try {
            if (minimumDeliveryDate == null) {
                minimumDeliveryDate = calculateMinimumDeliveryDate();
            }
            
            if (minimumDeliveryDate != null) {
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                long savedMillis = prefs.getLong("custom_delivery_date_millis");
                if (savedMillis > 0) {
                    calendar.setTimeInMillis(savedMillis);
                } else {
                    calendar.setTime(minimumDeliveryDate);
                }
                view.showDatePicker(minimumDeliveryDate, calendar);
            }
        } catch (Exception error) {
            logError(error);
            minimumDeliveryDate = calculateMinimumDeliveryDate();
        }
    }

    
    /**
     * Calendar.getInstance keeps the current time of day, so only year, month and day come from
     * the picker. A date before the minimum is ignored; an accepted one is saved and then triggers
     * a new slot load.
     */
    public void onDateSelected(int year, int month, int dayOfMonth) {
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(Calendar.YEAR, year);
        selectedCalendar.set(Calendar.MONTH, month);
        selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        
        if (AppUtils2.compareDates(selectedCalendar.getTime(), minimumDeliveryDate) >= 0) {
            prefs.setLong("custom_delivery_date_millis", selectedCalendar.getTimeInMillis());
            view.setDeliveryDate(selectedCalendar.getTime());
            deliveryDate.setTime(selectedCalendar.getTimeInMillis());
            // Slots depend on the delivery date, so the old slot state is dropped and fetched
            // again for the new day.
            resetDeliverySlot();
        }
    }

    
    /**
     * The list screen receives the addresses already loaded and the company id, and replies under
     * request code 113.
     */
    public void openAddressPicker() {
        view.hideKeyboard();
        try {
            Intent intent = new Intent(view.getHostActivity(), QuickView.class);
            intent.putExtra("QuickView", 113);
            intent.putExtra("HeaderTitle", "Select Delivery Address");
            intent.putParcelableArrayListExtra("list", addresses);
            intent.putExtra("company_id", String.valueOf(companyId));
            intent.putExtra("gift_a_meal", isGiftAMeal);
            view.startActivityForResult(intent, 113);
        } catch (Exception error) {
            logError(error);
        }
    }

    
    /**
     * Without a company, the picker starts from the current locality's pin code under code 11.
     * With a company, it is sent the company id and an empty pin code under code 107.
     */
    public void openLocalityPicker() {
        Locality currentLocality = Locality.loadLocality(dbHelper);
        Intent intent = new Intent(view.getHostActivity(), QuickView.class);
        
        if (companyId == 0) {
            intent.putExtra("QuickView", 11);
            intent.putExtra("pinCode", String.valueOf(currentLocality.pinCode));
            intent.putExtra("pinCodeName", currentLocality.name);
            intent.putExtra("parent_id", String.valueOf(currentLocality.parentId));
            intent.putExtra("isGiftAMeal", isGiftAMeal);
            view.startActivityForResult(intent, 11);
        } else {
            intent.putExtra("QuickView", 107);
            intent.putExtra("company_id", String.valueOf(companyId));
            intent.putExtra("pinCode", "");
            intent.putExtra("pinCodeName", "");
            intent.putExtra("parent_id", String.valueOf(currentLocality.parentId));
            intent.putExtra("data", ApiKeys.DATA_VALUE);
            intent.putExtra("isGiftAMeal", isGiftAMeal);
            view.startActivityForResult(intent, 107);
        }
    }

    
    /**
     * In custom-range mode the time picker is built from the computed range; in fixed-slot mode
     * the slot list screen opens. In either mode a missing range or an empty slot list shows the
     * not-available error.
     */
    public void onTimeSlotClicked() {
        if (isCustomDeliveryTime) {
            if (isLastSlot) {
                view.showMessage(R.string.msg_last_time_slot);
            } else if (selectableSlotStart == null || slotStart == null || slotEnd == null) {
                AppUtils2.showErrorDialog("Sorry! Time slot not available", view.getHostActivity());
            } else {
                // The picker opens only for an interval from 1 to 60 minutes, and only when
                // AppUtils2.compareYearDays orders selectableSlotStart before slotEnd; otherwise
                // the tap does nothing.
                if (slotDurationMinutes > 0 && slotDurationMinutes <= 60 && AppUtils2.compareYearDays(selectableSlotStart, slotEnd) < 0) {
                    if (isSingleSlot) {
                        // With a single slot left, the end time is the only choice offered.
                        view.showTimePicker(new Calendar[]{slotEnd}, slotEnd, slotEnd, slotEnd, slotEnd, slotDurationMinutes);
                    } else {
                        // Otherwise choices run from the first aligned start to the end, spaced by
                        // slotDurationMinutes.
                        view.showTimePicker(null, selectableSlotStart, selectableSlotStart, selectableSlotStart, slotEnd, slotDurationMinutes);
                    }
                }
            }
        } else {
            view.hideKeyboard();
            if (timeSlots.isEmpty()) {
                AppUtils2.showErrorDialog("Sorry! Time slot not available", view.getHostActivity());
            } else {
                Intent intent = new Intent(view.getHostActivity(), QuickView.class);
                intent.putExtra("QuickView", 112);
                intent.putExtra("HeaderTitle", "Select Delivery Time");
                intent.putParcelableArrayListExtra("list", timeSlots);
                view.startActivityForResult(intent, 112);
            }
        }
    }

    
    /**
     * The chosen hour and minute are laid onto deliveryDate's day with seconds and milliseconds
     * zeroed, so a stored custom time compares exactly with slotStart.
     */
    public void onCustomTimeSelected(int hour, int minute, int seconds) {
        Calendar selectedTime = Calendar.getInstance(Locale.ENGLISH);
        Calendar baseTime = Calendar.getInstance(Locale.ENGLISH);
        baseTime.setTimeInMillis(deliveryDate.getTime());
        
        selectedTime.setTimeInMillis(baseTime.getTimeInMillis());
        selectedTime.set(Calendar.HOUR_OF_DAY, hour);
        selectedTime.set(Calendar.MINUTE, minute);
        selectedTime.set(Calendar.SECOND, 0);
        selectedTime.set(Calendar.MILLISECOND, 0);
        
        // Choosing a custom time clears the stored fixed slot id, so only one kind of delivery
        // time is stored at once.
        prefs.setInt("delivery_time_slot_id", 0);
        prefs.setLong("custom_delivery_time_millis", selectedTime.getTimeInMillis());
        RalronoApp.getInstance().trackEvent("CartsCouponApply", "btn_click", "delivery_time_slot", "Success", 1L);
        trackTimeSlotSelected(selectedTime.getTimeInMillis());
        showSelectedTimeSlot();
    }

    
    public void openPersonalMessage() {
        Intent intent = new Intent(view.getHostActivity(), QuickView.class);
        intent.putExtra("QuickView", 27);
        intent.putExtra("HeaderTitle", "Personal Message");
        view.startActivityForResult(intent, 27);
    }

    
    /**
     * isPressed filters out changes made in code, such as the view ticking the earliest-time box,
     * so only a user's tap stores a new time. Ticking stores slotStart as the time; unticking
     * stores 0, which leaves the time unselected.
     */
    public void onCustomTimeToggled(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            if (isChecked) {
                prefs.setLong("custom_delivery_time_millis", slotStart.getTimeInMillis());
                trackTimeSlotSelected(slotStart.getTimeInMillis());
            } else {
                prefs.setLong("custom_delivery_time_millis", 0L);
            }
            showSelectedTimeSlot();
        }
    }

    
    /**
     * Only a user's tap counts. The choice is stored under "isBPApplied" and the current coupon is
     * applied again, non-silently, so the prices come back with or without wallet use.
     */
    public void onBrowniePointsToggled(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            isBrowniePointsApplied = isChecked;
            prefs.setBoolean("isBPApplied", isBrowniePointsApplied);
            applyCouponCode(appliedCouponCode, false);
        }
    }

    
    /**
     * Zeroing the counter here means a later applyCouponCode or retry starts its count fresh.
     */
    public void onScreenStopped() {
        view.hideProgress();
        completedRequests = 0;
    }
    
    /**
     * Clears the time state and the stored custom time so that loadCheckoutData requests slots
     * again. The counter starts at 1 because the coupon step does not run here, so the address and
     * slot steps still bring it to 3.
     */
    private void resetDeliverySlot() {
        timeSlots.clear();
        slotStart = null;
        slotEnd = null;
        slotDurationMinutes = 0;
        prefs.setLong("custom_delivery_time_millis", 0L);
        completedRequests = 1;
        loadCheckoutData();
    }
    
    private void logError(Throwable error) {
        Logger.error(getClass().getName(), String.valueOf(error), error);
    }
    
    /**
     * A null coupon clears the code field and applies an empty code. In both cases the list is
     * collapsed with "clear" before the non-silent apply.
     */
    @Override
    public void onCouponSelected(Coupon selectedCoupon) {
        view.hideKeyboard();
        if (couponAdapter != null) {
            couponAdapter.filterCoupons("clear");
        }
        view.setCouponCode(selectedCoupon == null ? "" : selectedCoupon.couponCode);
        applyCouponCode(selectedCoupon == null ? "" : selectedCoupon.couponCode, false);
    }

    
    /**
     * Starts from the latest cart timestamp and moves it to the latest minimum prebook date of any
     * item. For example, a default of the 5th with items needing the 7th and the 6th gives the
     * 7th. Any parse failure returns null.
     */
    private Date calculateMinimumDeliveryDate() {
        Date defaultDate = CartDatabase.getLatestTimeStamp(dbHelper, prefs);
        
        try {
            List<CartItemNew> cartItems = CartDatabase.getCartItems(dbHelper);
            for (CartItemNew item : cartItems) {
                if (!AppUtils2.isEmptyText(item.foodItem.minimumPrebookDate)) {
                    Date itemDate = ApiKeys.dateFormat.parse(item.foodItem.minimumPrebookDate);
                    if (AppUtils2.compareDates(itemDate, defaultDate) > 0) {
                        defaultDate.setTime(itemDate.getTime());
                    }
                }
            }
            return defaultDate;
        } catch (Exception error) {
            logError(error);
            return null;
        }
    }
    
    /**
     * Runs the address and time steps, reusing data already held. When both are reused, the
     * counter reaches the threshold here and progress ends at once; otherwise
     * handleRequestsFinished finishes the count from the callbacks.
     */
    private void loadCheckoutData() {
        fetchSucceeded = true;
        view.showProgress();
        
        if (addresses.isEmpty()) {
            fetchAddresses();
        } else {
            completedRequests++;
            showSelectedAddress();
        }
        
        // Slots are requested only when there is no fixed list and no complete custom range with a
        // positive interval.
        if (timeSlots.isEmpty() && (slotStart == null || slotEnd == null || slotDurationMinutes <= 0)) {
            fetchDeliveryTimeSlots();
        } else {
            completedRequests++;
            showSelectedTimeSlot();
        }
        
        // Reached synchronously only when neither request was needed. fetchSucceeded is still true
        // here, so the queued message is shown directly.
        if (completedRequests >= COMPLETED_REQUESTS_THRESHOLD) {
            completedRequests = 0;
            view.hideProgress();
            showPendingMessage();
        }
    }
    
    /**
     * The queued text is shown as an error when no coupon ended up applied and as a success
     * otherwise, then it is cleared so it is shown only once.
     */
    private void showPendingMessage() {
        if (!AppUtils2.isEmptyText(pendingMessage)) {
            if (AppUtils2.isEmptyText(appliedCouponCode)) {
                view.showError(pendingMessage);
            } else {
                view.showSuccess(pendingMessage);
            }
            pendingMessage = "";
        }
    }
    
    /**
     * Loads the user's addresses for the current locality, plus the company when one is set. The
     * callback counts one finished step whatever the outcome.
     */
    private void fetchAddresses() {
        view.showProgress();
        String endpoint = "api/users/{user_id}/addresses.json";
        // addLocalityParams builds the base query for this endpoint; company_id is added on top of
        // it only for a non-zero company.
        HashMap<String, String> params = AppUtils2.addLocalityParams(prefs, dbHelper, (HashMap) null, endpoint);
        
        if (companyId != 0) {
            params.put("company_id", String.valueOf(companyId));
        }
        
        String userId = prefs.getString("UserId");
        apiService.getUserAddresses(userId, true, params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer() {
                @Override
                public void onNext(Object response) {
                    handleAddresses((AddressesResponse) response);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    // Each subscription is registered with the base presenter, so onViewDestroyed
                    // can reach it.
                    addDisposable(d);
                }

                @Override
                public void onError(Throwable throwable) {
                    completedRequests++;
                    if (view.isAdded()) {
                        fetchSucceeded = false;
                        handleRequestsFinished();
                    }
                }

                @Override
                public void onComplete() {
                }
                
                // A successful reply replaces the list with the enabled addresses only; disabled
                // ones are dropped. An unsuccessful reply keeps the old list and marks the fetch
                // as failed.
                public void handleAddresses(AddressesResponse response) {
                    completedRequests++;
                    if (view.isAdded()) {
                        if (response.isSuccess()) {
                            if (addresses == null) {
                                addresses = new ArrayList<>();
                            }
                            addresses.clear();
                            
                            if (response.addresses != null) {
                                if (!response.addresses.isEmpty()) {
                                    for (Address address : response.addresses) {
                                        if (address.addressDetails.enabled) {
                                            addresses.add(address);
                                        }
                                    }
                                }
                            }
                            showSelectedAddress();
                        } else {
                            fetchSucceeded = false;
                        }
                        handleRequestsFinished();
                    }
                }
            });
    }
    
    /**
     * Asks for the delivery time for deliveryDate, the company, the applied coupon and the cart.
     * The reply either switches to a custom time range or gives fixed slots, which are filtered by
     * meal type.
     */
    private void fetchDeliveryTimeSlots() {
        view.showProgress();
        String endpoint = "api/delivery_time_slots.json";
        JsonObject params = AppUtils2.addLocalityGsonParams(prefs, dbHelper, (JsonObject) null, endpoint);
        
        // The date sent is deliveryDate, so for cake orders the range depends on the chosen date;
        // this is why onDateSelected reloads the time.
        params.addProperty("date", AppUtils2.formatDateString(deliveryDate));
        if (companyId != 0) {
            params.addProperty("company_id", String.valueOf(companyId));
        }
        params.addProperty("coupon_code", appliedCouponCode);
        
        List<CartItemNew> cartItems = CartDatabase.getCartItems(dbHelper);
        JsonObject cartJson = CartDatabase.buildOrderJson(cartItems, deliveryDate);
        params.add("cart", cartJson);
        
        apiService.getDeliveryTimeSlots(params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer() {
                @Override
                public void onNext(Object response) {
                    handleDeliveryTimeSlots((DeliveryTimeInfo) response);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onError(Throwable throwable) {
                    completedRequests++;
                    if (view.isAdded()) {
                        fetchSucceeded = false;
                        handleRequestsFinished();
                    }
                }

                @Override
                public void onComplete() {
                }
                
                // Counts the step before checking the view, like the address callback, so the
                // counter still advances after detach.
                public void handleDeliveryTimeSlots(DeliveryTimeInfo response) {
                    completedRequests++;
                    if (view.isAdded()) {
                        if (response.isSuccess()) {
                            // Entering range mode clears the stored fixed slot id, because only
                            // the custom time is read in that mode.
                            isCustomDeliveryTime = response.timeRange;
                            if (isCustomDeliveryTime) {
                                timeSlots.clear();
                                prefs.setInt("delivery_time_slot_id", 0);
                                
                                // Range mode without range data clears every piece of time state,
                                // which leaves the time unselected and the time picker
                                // unavailable.
                                if (response.customizedDeliveryTimeSlots == null) {
                                    prefs.setInt("delivery_time_slot_id", 0);
                                    prefs.setLong("custom_delivery_time_millis", 0L);
                                    slotStart = null;
                                    slotEnd = null;
                                    selectableSlotStart = null;
                                    slotDurationMinutes = 0;
                                    isLastSlot = false;
                                    isSingleSlot = false;
                                } else {
                                    // Server times are read as 24-hour "HH:mm:ss". Only their hour
                                    // and minute are laid onto deliveryDate's day, with seconds
                                    // and milliseconds zeroed.
                                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                                    
                                    if (AppUtils2.isEmptyText(response.customizedDeliveryTimeSlots.startTime)) {
                                        slotStart = null;
                                        prefs.setLong("custom_delivery_time_millis", 0L);
                                    } else {
                                        try {
                                            Calendar startTime = Calendar.getInstance(Locale.ENGLISH);
                                            startTime.setTime(timeFormat.parse(response.customizedDeliveryTimeSlots.startTime));
                                            slotStart = Calendar.getInstance();
                                            slotStart.setTime(deliveryDate);
                                            slotStart.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
                                            slotStart.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
                                            slotStart.set(Calendar.SECOND, 0);
                                            slotStart.set(Calendar.MILLISECOND, 0);
                                        } catch (ParseException error) {
                                            logError(error);
                                            slotStart = null;
                                            prefs.setLong("custom_delivery_time_millis", 0L);
                                        }
                                    }
                                    
                                    if (AppUtils2.isEmptyText(response.customizedDeliveryTimeSlots.endTime)) {
                                        slotEnd = null;
                                    } else {
                                        try {
                                            Calendar endTime = Calendar.getInstance(Locale.ENGLISH);
                                            endTime.setTime(timeFormat.parse(response.customizedDeliveryTimeSlots.endTime));
                                            slotEnd = Calendar.getInstance();
                                            slotEnd.setTime(deliveryDate);
                                            
                                            // An end time of midnight is treated as the end of the delivery day
                                            int hour = endTime.get(Calendar.HOUR_OF_DAY);
                                            if (hour == 0) {
                                                slotEnd.set(Calendar.HOUR_OF_DAY, 23);
                                                slotEnd.set(Calendar.MINUTE, 59);
                                            } else {
                                                slotEnd.set(Calendar.HOUR_OF_DAY, hour);
                                                slotEnd.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
                                            }
                                            
                                            slotEnd.set(Calendar.SECOND, 0);
                                            slotEnd.set(Calendar.MILLISECOND, 0);
                                        } catch (ParseException error) {
                                            logError(error);
                                            slotEnd = null;
                                        }
                                    }
                                    
                                    // A zero or negative interval is stored as 0. That stops
                                    // computeSelectableSlots from aligning and keeps the time
                                    // picker closed.
                                    slotDurationMinutes = response.customizedDeliveryTimeSlots.interval > 0 ? response.customizedDeliveryTimeSlots.interval : 0;
                                    
                                    // With a full range, a stored custom time of 0 defaults to
                                    // slotStart. A stored time that compareYearDays places from
                                    // slotStart up to (but not including) slotEnd is kept;
                                    // anything else is replaced by slotStart, and the
                                    // earliest-time box is ticked.
                                    if (slotStart != null && slotEnd != null) {
                                        view.showFastestDelivery(slotStart.getTime());
                                        long savedTime = prefs.getLong("custom_delivery_time_millis");
                                        if (savedTime <= 0) {
                                            prefs.setLong("custom_delivery_time_millis", slotStart.getTimeInMillis());
                                        } else {
                                            try {
                                                Calendar savedCalendar = Calendar.getInstance();
                                                savedCalendar.setTimeInMillis(savedTime);
                                                
                                                if (AppUtils2.compareYearDays(savedCalendar, slotStart) >= 0 && AppUtils2.compareYearDays(savedCalendar, slotEnd) < 0) {
                                                    if (AppUtils2.compareYearDays(savedCalendar, slotStart) == 0) {
                                                        view.checkEarliestTime();
                                                    } else {
                                                        view.showFastestDeliveryUnchecked();
                                                    }
                                                } else {
                                                    view.checkEarliestTime();
                                                    prefs.setLong("custom_delivery_time_millis", slotStart.getTimeInMillis());
                                                }
                                            } catch (Exception error) {
                                                logError(error);
                                                prefs.setLong("custom_delivery_time_millis", slotStart.getTimeInMillis());
                                            }
                                        }
                                        // Tracks whichever custom time ended up stored after the
                                        // checks above.
                                        trackTimeSlotSelected(prefs.getLong("custom_delivery_time_millis"));
                                    }
                                    // Runs even when the range is incomplete; without slotStart or
                                    // an interval it just leaves the flags false and
                                    // selectableSlotStart null.
                                    computeSelectableSlots();
                                }
                            } else {
                                slotStart = null;
                                slotEnd = null;
                                selectableSlotStart = null;
                                slotDurationMinutes = 0;
                                view.hideFastestDelivery();
                                
                                timeSlots.clear();
                                // Fixed-slot mode keeps only slots of the cart's meal type. An
                                // empty result leaves the list empty, which makes the slot tap
                                // show the not-available error.
                                if (response.deliveryTimeSlots != null) {
                                    for (TimeSlot slot : response.deliveryTimeSlots) {
                                        if (slot.mealTypeId == mealTypeId) {
                                            timeSlots.add(slot);
                                        }
                                    }
                                }
                            }
                            showSelectedTimeSlot();
                        } else {
                            fetchSucceeded = false;
                            prefs.setInt("delivery_time_slot_id", 0);
                            prefs.setLong("custom_delivery_time_millis", 0L);
                            slotStart = null;
                            slotEnd = null;
                            selectableSlotStart = null;
                            slotDurationMinutes = 0;
                            isCustomDeliveryTime = false;
                            isLastSlot = false;
                            isSingleSlot = false;
                            timeSlots.clear();
                            view.resetDeliveryTime();
                        }
                        handleRequestsFinished();
                    }
                }
            });
    }
    
    /**
     * Reprices the cart with the given code, which may be empty to remove a coupon. It always
     * resets the counter, and its success handler ends in loadCheckoutData. silent only suppresses
     * the success message and success tracking.
     */
    private void applyCouponCode(String couponCode, boolean silent) {
        completedRequests = 0;
        view.showProgress();
        
        // Wallet use defaults to on until the user switches it off; the stored choice is read
        // again on every apply.
        isBrowniePointsApplied = prefs.getBoolean("isBPApplied", true);
        
        String endpoint = "api/v1/users/{user_id}/coupons/apply.json";
        JsonObject params = AppUtils2.addLocalityGsonParams(prefs, dbHelper, (JsonObject) null, endpoint);
        
        params.addProperty("coupon_code", couponCode);
        // used_wallet is sent only when wallet use is on; otherwise it is left out of the request.
        if (isBrowniePointsApplied) {
            params.addProperty("used_wallet", true);
        }
        params.addProperty("cart_value", String.valueOf(CartDatabase.getCartTotal(dbHelper)));
        params.addProperty("is_combo_meal", CartDatabase.isComboEnabled(dbHelper));
        
        List<CartItemNew> cartItems = CartDatabase.getCartItems(dbHelper);
        JsonObject cartJson = CartDatabase.buildOrderJson(cartItems, deliveryDate);
        params.add("carts", cartJson);
        
        String userId = prefs.getString("UserId");
        apiService.applyCoupon(userId, params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer() {
                @Override
                public void onNext(Object response) {
                    handleCouponApplied((CartSummary) response);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onError(Throwable throwable) {
                    // A network failure does not start the address and slot steps; the retry
                    // dialog repeats this same apply with the same silent flag.
                    completedRequests = 0;
                    if (view.isAdded()) {
                        showCouponApplyError(couponCode, silent);
                    }
                }

                @Override
                public void onComplete() {
                }
                
                // On success the code becomes the applied coupon. On failure the coupon is cleared
                // and companyId drops to 0. Either way the payment breakdown, wallet and totals
                // come from the reply before the other steps load.
                public void handleCouponApplied(CartSummary response) {
                    completedRequests++;
                    if (view.isAdded()) {
                        boolean companyChanged = false;
                        if (response.isSuccess()) {
                            appliedCouponCode = couponCode;
                            prefs.setString("Coupon", couponCode);
                            
                            isCashbackCoupon = response.isCashbackCoupon;
                            // A cashback coupon's value comes from cashbackAmount and any other
                            // coupon's from discountAmount; the view receives whichever applies.
                            discountAmount = isCashbackCoupon ? response.cashbackAmount : response.discountAmount;
                            
                            // companyChanged records whether the coupon moved the order to another
                            // company or away from one, which decides below whether addresses are
                            // fetched again.
                            if (companyId != response.companyId) {
                                companyId = response.companyId;
                                companyChanged = true;
                            }
                            
                            view.showCouponApplied(couponCode, isCashbackCoupon, discountAmount);
                            
                            if (!silent) {
                                pendingMessage = response.message;
                                RalronoApp.getInstance().trackEvent("CartsCouponApply", "button", "CouponApply_success", "success", 1L);
                                Map<String, Object> eventParams = new HashMap<>();
                                eventParams.put("coupon_code", couponCode);
                                RalronoApp.getInstance().trackWebEngageEvent("CartsCouponApply", "CouponApply_success", eventParams);
                            }
                        } else {
                            if (companyId != 0) {
                                companyId = 0;
                                companyChanged = true;
                            }
                            
                            isCashbackCoupon = false;
                            appliedCouponCode = "";
                            prefs.setString("Coupon", appliedCouponCode);
                            
                            discountAmount = 0;
                            view.removeCouponView();
                            
                            // A failure message is queued only when a code was actually tried; a
                            // failed removal of a coupon stays quiet.
                            if (!AppUtils2.isEmptyText(couponCode)) {
                                pendingMessage = response.message;
                                RalronoApp.getInstance().trackEvent("CartsCouponApply", "button", "CouponApply_failed", "failed", 1L);
                                Map<String, Object> eventParams = new HashMap<>();
                                eventParams.put("coupon_code", couponCode);
                                RalronoApp.getInstance().trackWebEngageEvent("CartsCouponApply", "CouponApply_failed", eventParams);
                            }
                        }
                        
                        paymentComponents.clear();
                        if (response.paymentComponents != null && !response.paymentComponents.isEmpty()) {
                            paymentComponents.addAll(response.paymentComponents);
                        }
                        
                        cartTotal = response.cartTotal;
                        payableAmount = response.payableAmount;
                        usedWalletAmount = response.usedWalletAmount;
                        userWalletBalance = response.userWalletBalance;
                        paymentComponentAdapter.notifyDataSetChanged();
                        
                        // With a wallet balance the view shows how much of it is used. Without
                        // one, wallet use is turned off for this visit only; the stored choice is
                        // left unchanged.
                        if (userWalletBalance > 0) {
                            view.showWalletBalance(usedWalletAmount, isBrowniePointsApplied);
                        } else {
                            isBrowniePointsApplied = false;
                            view.hideWallet();
                        }
                        
                        view.showGrandTotal(payableAmount);
                        
                        // Clearing the slot state, and the addresses when the company changed,
                        // makes loadCheckoutData fetch them again for the new company or coupon.
                        if (companyChanged || response.refreshTimeSlot) {
                            if (companyChanged) {
                                addresses.clear();
                            }
                            timeSlots.clear();
                            slotStart = null;
                            slotEnd = null;
                            slotDurationMinutes = 0;
                        }
                        
                        // The counter is already 1 here, so the address and time steps bring it to
                        // the threshold of 3.
                        loadCheckoutData();
                    }
                }
            });
    }
    
    /**
     * The retry button repeats the apply with the same code and silent flag; the close button ends
     * checkout.
     */
    private void showCouponApplyError(final String couponCode, final boolean silent) {
        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyCouponCode(couponCode, silent);
            }
        };
        
        DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.getHostActivity().finish();
            }
        };
        
        view.showRetryDialog(retryListener, closeListener, R.string.MSG_ERROR_RESPONSE);
    }
    
    /**
     * Picks the address to show. An address just created wins; then the stored delivery address
     * id; then, if none is stored, the corporate or default id, which is also stored. An id of 0,
     * or one missing from the list, leads to the select-address prompt.
     */
    private void showSelectedAddress() {
        if (addresses == null || addresses.isEmpty()) {
            view.showAddAddress();
        } else {
            view.hideAddAddress();
            if (isAddressJustAdded) {
                isAddressJustAdded = false;
                Address newAddress = addresses.get(addresses.size() - 1);
                view.setDeliveryAddress(newAddress);
                pinCode = newAddress.locality.pinCode;
                prefs.setLong("delivery_address_id_v1", newAddress.addressDetails.addressId);
            } else {
                long selectedAddressId = prefs.getLong("delivery_address_id_v1");
                // The fallback depends on whether a company is set: a corporate coupon uses
                // "corporate_address_id", otherwise "default_selected_address_id".
                if (selectedAddressId == 0) {
                    if (companyId != 0) {
                        selectedAddressId = prefs.getLong("corporate_address_id");
                    } else {
                        selectedAddressId = prefs.getLong("default_selected_address_id");
                    }
                    prefs.setLong("delivery_address_id_v1", selectedAddressId);
                }
                
                if (selectedAddressId == 0) {
                    view.showSelectAddressPrompt();
                } else {
                    boolean addressFound = false;
                    for (Address address : addresses) {
                        if (selectedAddressId == address.addressDetails.addressId) {
                            view.setDeliveryAddress(address);
                            pinCode = address.locality.pinCode;
                            addressFound = true;
                            break;
                        }
                    }
                    
                    // A stored id that matches no loaded address is erased, so checkout cannot go
                    // on with an address that is not in the list.
                    if (!addressFound) {
                        prefs.setLong("delivery_address_id_v1", 0L);
                        view.showSelectAddressPrompt();
                    }
                }
            }
        }
    }
    
    /**
     * Runs after each callback. Once all three steps have counted, progress ends; a clean load
     * shows the queued message, and a failed one offers a retry that reloads addresses and slots.
     */
    private void handleRequestsFinished() {
        if (view.isAdded()) {
            if (completedRequests >= COMPLETED_REQUESTS_THRESHOLD) {
                completedRequests = 0;
                view.hideProgress();
                if (fetchSucceeded) {
                    showPendingMessage();
                } else {
                    DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The retry skips the coupon step, so the counter starts at 1 as in
                            // resetDeliverySlot.
                            completedRequests = 1;
                            loadCheckoutData();
                        }
                    };
                    DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            view.getHostActivity().finish();
                        }
                    };
                    view.showRetryDialog(retryListener, closeListener, R.string.MSG_ERROR_RESPONSE);
                }
            }
        }
    }
    
    /**
     * The tracked time is the given custom time only in range mode with a positive value;
     * otherwise it is deliveryDate.
     */
    private void trackTimeSlotSelected(long timeInMillis) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("time_slot", (isCustomDeliveryTime && timeInMillis > 0) ? new Date(timeInMillis) : deliveryDate);
            RalronoApp.getInstance().trackWebEngageEvent("", "delivery_time_slot", params);
        } catch (Exception error) {
            logError(error);
        }
    }
    
    // Rounds the earliest time up to the next slot boundary and flags whether
    // that leaves no later slot or exactly one slot before the end time
    private void computeSelectableSlots() {
        // Flags are cleared first, so a missing start or interval leaves no aligned start and no
        // last or single slot.
        isLastSlot = false;
        isSingleSlot = false;
        selectableSlotStart = null;
        
        try {
            if (slotStart != null && slotDurationMinutes > 0) {
                selectableSlotStart = (Calendar) slotStart.clone();
                // The remainder tells how far slotStart is past the last interval boundary. For
                // example, 10:20 with a 30-minute interval has a remainder of 20.
                int minuteRemainder = selectableSlotStart.get(Calendar.MINUTE) % slotDurationMinutes;
                
                // An aligned start moves one interval ahead. With 10:30 and 30 minutes that gives
                // 11:00; an end of 10:45 is earlier, so it steps back and marks the last slot,
                // while an end of exactly 11:00 steps back and marks a single slot.
                if (minuteRemainder == 0) {
                    selectableSlotStart.add(Calendar.MINUTE, slotDurationMinutes);
                    if (selectableSlotStart.compareTo(slotEnd) > 0) {
                        selectableSlotStart.add(Calendar.MINUTE, -slotDurationMinutes);
                        isLastSlot = true;
                    } else if (selectableSlotStart.compareTo(slotEnd) == 0) {
                        selectableSlotStart.add(Calendar.MINUTE, -slotDurationMinutes);
                        isLastSlot = false;
                        isSingleSlot = true;
                    }
                } else {
                    // An unaligned start moves up to the next boundary: 10:20 plus 10 gives 10:30.
                    // Past the end it is the last slot, at the end it is a single slot, and in
                    // both cases it steps back to 10:20; before the end, 10:30 is kept and the
                    // method returns.
                    int minutesToAdd = slotDurationMinutes - minuteRemainder;
                    selectableSlotStart.add(Calendar.MINUTE, minutesToAdd);
                    if (selectableSlotStart.compareTo(slotEnd) > 0) {
                        isLastSlot = true;
                    } else if (selectableSlotStart.compareTo(slotEnd) == 0) {
                        isLastSlot = false;
                        isSingleSlot = true;
                    } else {
                        return;
                    }
                    selectableSlotStart.add(Calendar.MINUTE, -minutesToAdd);
                }
            }
        } catch (Exception error) {
            selectableSlotStart = null;
            isLastSlot = false;
            isSingleSlot = false;
            logError(error);
        }
    }
    
    /**
     * Redraws the delivery time from preferences. In range mode it shows the stored custom time;
     * in slot mode it shows the stored slot, found by id and meal type. A missing choice clears
     * the field.
     */
    private void showSelectedTimeSlot() {
        if (isCustomDeliveryTime) {
            long customTimeMillis = prefs.getLong("custom_delivery_time_millis");
            if (customTimeMillis <= 0) {
                view.clearDeliveryTime();
            } else {
                view.showDeliveryTime(new Date(customTimeMillis), isLastSlot);
                // The earliest-time box is ticked when the stored time is slotStart itself, or
                // when no later slot exists, and unticked otherwise.
                if (isLastSlot || customTimeMillis == slotStart.getTimeInMillis()) {
                    view.checkEarliestTime();
                } else {
                    view.showFastestDeliveryUnchecked();
                }
            }
        } else {
            int timeSlotId = prefs.getInt("delivery_time_slot_id");
            if (timeSlotId == 0) {
                view.clearDeliveryTime();
            } else {
                boolean foundSlot = false;
                for (TimeSlot slot : timeSlots) {
                    if (slot.slotId == timeSlotId && slot.mealTypeId == mealTypeId) {
                        view.showDeliveryTimeSlot(slot);
                        foundSlot = true;
                        break;
                    }
                }
                // A stored slot id that is not in the current list, for example after a date
                // change, is erased.
                if (!foundSlot) {
                    prefs.setInt("delivery_time_slot_id", 0);
                    view.clearDeliveryTime();
                }
            }
        }
    }
    
    /**
     * Checks that a delivery time, an address and, for cakes, a date are chosen, writes them into
     * the cart JSON, tracks the checkout and sends the cart for validation. Each missing choice
     * shows its own message and stops, in that order.
     */
    private void proceedToPayment() {
        List<CartItemNew> cartItems = CartDatabase.getCartItems(dbHelper);
        if (!cartItems.isEmpty()) {
            // Ids and names are joined with a trailing bar, so cart items 12 and 15 give "12|15|".
            StringBuilder foodIds = new StringBuilder();
            StringBuilder foodNames = new StringBuilder();
            for (CartItemNew item : cartItems) {
                foodIds.append(item.foodItem.id).append("|");
                foodNames.append(item.foodItem.name).append("|");
            }
            
            int mealCount = 1;
            JsonObject cartJson = CartDatabase.buildOrderJson(cartItems, deliveryDate);
            // Delivery details go into the entry for the delivery date and meal type
            JsonObject mealJson = cartJson.getAsJsonObject(AppUtils2.formatDateString(deliveryDate)).getAsJsonObject(String.valueOf(mealTypeId));
            
            int timeSlotId = prefs.getInt("delivery_time_slot_id");
            long customTimeMillis = prefs.getLong("custom_delivery_time_millis");
            
            // A positive custom time in range mode is sent as hour and minute with an empty slot
            // id; otherwise the stored slot id is sent with empty hour and minute. Without either,
            // checkout stops.
            if (isCustomDeliveryTime && customTimeMillis > 0) {
                Calendar customTime = Calendar.getInstance(Locale.ENGLISH);
                customTime.setTimeInMillis(customTimeMillis);
                mealJson.addProperty("hour", customTime.get(Calendar.HOUR_OF_DAY));
                mealJson.addProperty("minute", customTime.get(Calendar.MINUTE));
                mealJson.addProperty("delivery_time_slot_id", "");
            } else if (timeSlotId == 0) {
                view.showMessage(R.string.msg_delivery_time_not_selected);
                return;
            } else {
                mealJson.addProperty("delivery_time_slot_id", timeSlotId);
                mealJson.addProperty("hour", "");
                mealJson.addProperty("minute", "");
            }
            
            long deliveryAddressId = prefs.getLong("delivery_address_id_v1");
            if (deliveryAddressId == 0) {
                view.showMessage(R.string.msg_delivery_address_not_selected);
                return;
            }
            mealJson.addProperty("delivery_address_id", deliveryAddressId);
            
            // The cake date check reads the first item's meal type and requires a custom date
            // greater than 0.
            if (cartItems.get(0).foodItem.mealType.equals("Cakes & Indian Sweets")) {
                long savedDateMillis = prefs.getLong("custom_delivery_date_millis");
                if (savedDateMillis <= 0) {
                    view.showMessage(R.string.msg_delivery_date_not_selected);
                    return;
                }
            }
            
            // The cake message is sent for every category, trimmed; for other categories it is
            // whatever the cake field holds.
            mealJson.addProperty("message_on_cake", String.valueOf(view.getCakeMessage()).trim());
            
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("cart_total", cartTotal);
                params.put("grand_total", payableAmount);
                params.put("delivery_time", (isCustomDeliveryTime && customTimeMillis > 0) ? new Date(customTimeMillis) : deliveryDate);
                params.put("pin_code", pinCode);
                params.put("coupon", appliedCouponCode);
                params.put("discount", discountAmount);
                params.put("food_item_ids", foodIds.toString());
                params.put("food_item_name", foodNames.toString());
                RalronoApp.getInstance().trackWebEngageEvent("", "cart_checkout", params);
            } catch (Exception error) {
                logError(error);
            }
            
            // The cart value sent comes from the cart database total, not from the repriced
            // payable amount.
            validateCartAndPay(cartJson, CartDatabase.getCartTotal(dbHelper), mealCount);
        }
    }
    
    /**
     * Asks the server to check the cart, prices and coupon. On success it goes on to payment, and
     * on failure it recovers according to the error type.
     */
    private void validateCartAndPay(final JsonObject cartJson, float cartValue, final int mealCount) {
        view.showProgress();
        String endpoint = "api/validate_cart.json";
        JsonObject params = AppUtils2.addLocalityGsonParams(prefs, dbHelper, (JsonObject) null, endpoint);
        
        if (!AppUtils2.isEmptyText(appliedCouponCode)) {
            params.addProperty("coupon_code", appliedCouponCode);
        }
        params.addProperty("cart_value", cartValue);
        params.add("cart", cartJson);
        params.addProperty("validate_prices", true);
        params.addProperty("is_combo_meal", CartDatabase.isComboEnabled(dbHelper));
        
        apiService.validateCart(params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer() {
                @Override
                public void onNext(Object response) {
                    handleCartValidation((CartAlert) response);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onError(Throwable throwable) {
                    if (view.isAdded()) {
                        view.hideProgress();
                        AppUtils2.showErrorDialog(view.getHostActivity().getString(R.string.msg_internet_error), view.getHostActivity());
                    }
                }

                @Override
                public void onComplete() {
                }
                
                public void handleCartValidation(CartAlert response) {
                    if (view.isAdded()) {
                        view.hideProgress();
                        if (response.isSuccess()) {
                            // With nothing left to pay, no payment screen opens: after the user
                            // confirms, the order is created directly, and the confirmation text
                            // depends on whether wallet points are used.
                            if (payableAmount == 0) {
                                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        createOrder(cartJson);
                                    }
                                };
                                
                                String confirmMsg = (isBrowniePointsApplied ? view.getHostActivity().getString(R.string.msg_confirm_order_with_brownie_points) : view.getHostActivity().getString(R.string.msg_confirm_order));
                                AppUtils2.showConfirmDialogWithButton(view.getHostActivity(), null, confirmMsg, confirmListener, view.getHostActivity().getString(R.string.button_proceed));
                            } else {
                                // Otherwise the payment screen gets the cart JSON, coupon, payable
                                // amount, wallet and cutlery choices, and replies under request
                                // code 203.
                                Intent intent = new Intent(view.getHostActivity(), Payment.class);
                                intent.putExtra("data", cartJson.toString());
                                intent.putExtra("Coupon", appliedCouponCode);
                                intent.putExtra("cart_value", payableAmount);
                                intent.putExtra("Wallet", isBrowniePointsApplied);
                                intent.putExtra("cultery_req", view.isCutleryChecked());
                                intent.putExtra("multiMealCount", mealCount);
                                intent.putExtra("isGiftAMeal", isGiftAMeal);
                                view.startActivityForResult(intent, 203);
                            }
                        } else {
                            String errorType = String.valueOf(response.type);
                            switch (errorType) {
                                // An expired slot is reported in a dialog whose OK button clears
                                // the time choice and loads slots again.
                                case "time_slot_expired":
                                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            resetDeliverySlot();
                                        }
                                    };
                                    AppUtils2.showDialogWithListener(String.valueOf(response.message), view.getHostActivity(), okListener, false);
                                    break;
                                // Inventory problems are passed to the shared cart-event handler
                                // with the validation reply.
                                case "insufficient_inventory":
                                    CartDatabase.handleCartEvent(response, view.getHostActivity(), true, null, dbHelper);
                                    break;
                                // Any other failure drops the coupon and its stored discount,
                                // clears the time state and applies an empty code silently, which
                                // reprices the cart and reloads everything.
                                default:
                                    view.showError(String.valueOf(response.message));
                                    appliedCouponCode = "";
                                    discountAmount = 0;
                                    prefs.setString("Coupon", appliedCouponCode);
                                    prefs.setInt("discount", discountAmount);
                                    prefs.setBoolean("isCashbackCoupon", false);
                                    timeSlots.clear();
                                    slotStart = null;
                                    slotEnd = null;
                                    slotDurationMinutes = 0;
                                    applyCouponCode("", true);
                                    break;
                            }
                        }
                    }
                }
            });
    }
    
    /**
     * Creates the order without the payment screen. The method id is the wallet method when wallet
     * points are used and the cash-on-delivery method otherwise, and a created order is then
     * confirmed.
     */
    private void createOrder(final JsonObject cartJson) {
        view.showProgress();
        String endpoint = "api/v1/users/{user_id}/orders.json";
        JsonObject params = AppUtils2.addLocalityGsonParams(prefs, dbHelper, (JsonObject) null, endpoint);
        
        int paymentMethodId = isBrowniePointsApplied ? AppSettings.getWalletPaymentMethodId(dbHelper) : AppSettings.getCodPaymentMethodId(dbHelper);
        params.addProperty("payment_method_id", paymentMethodId);
        params.add("carts", cartJson);
        params.addProperty("use_wallet", true);
        params.addProperty("is_combo_meal", CartDatabase.isComboEnabled(dbHelper));
        params.addProperty("validate_prices", true);
        params.addProperty("no_cutlery", view.isCutleryChecked());
        if (!AppUtils2.isEmptyText(appliedCouponCode)) {
            params.addProperty("coupon_code", appliedCouponCode);
        }
        
        String userId = prefs.getString("UserId");
        apiService.createOrder(userId, params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer() {
                @Override
                public void onNext(Object response) {
                    handleOrderCreated((CreateOrderApiResponse) response);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onError(Throwable throwable) {
                    if (view.isAdded()) {
                        view.hideProgress();
                        String errorMsg;
                        if (throwable instanceof IOException) {
                            errorMsg = view.getHostActivity().getString(R.string.msg_internet_error);
                        } else {
                            errorMsg = view.getHostActivity().getString(R.string.common_error_msg);
                        }
                        AppUtils2.showErrorDialog(errorMsg, view.getHostActivity());
                    }
                }

                @Override
                public void onComplete() {
                }
                
                // A created order is tracked and confirmed. A refusal goes to the shared
                // cart-event handler, which ends by showing the message in a dialog that finishes
                // the screen.
                public void handleOrderCreated(CreateOrderApiResponse response) {
                    if (view.isAdded()) {
                        view.hideProgress();
                        if (response.isSuccess()) {
                            RalronoApp.getInstance().trackEvent("CartsCouponApply", "Api_Response", "Payment_order_create", String.valueOf(response.createOrderId), 1L);
                            Map<String, Object> params = new HashMap<>();
                            // Only the first order's payment mode is tracked, so a successful
                            // reply has to carry at least one order.
                            params.put("mode_of_payment", response.orders.get(0).paymentMode);
                            RalronoApp.getInstance().trackWebEngageEvent("", "Payment_order_create", params);
                            RalronoApp.getInstance().trackAppsFlyerEvent(R.string.af_event_order_create);
                            confirmOrder(response);
                        } else {
                            final String message = String.valueOf(response.message);
                            CartDatabase.handleCartEvent(response, view.getHostActivity(), true, new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils2.showErrorDialogWithFinish(message, view.getHostActivity(), false);
                                }
                            }, dbHelper);
                        }
                    }
                }
            });
    }
    
    /**
     * Marks the created parent order as confirmed. A failure offers a retry of this call alone, so
     * the order already created is not created again.
     */
    private void confirmOrder(final CreateOrderApiResponse orderResponse) {
        view.showProgress();
        String endpoint = "api/orders/{parent_id}/update_parent_order_status.json";
        JsonObject params = AppUtils2.addLocalityGsonParams(prefs, dbHelper, (JsonObject) null, endpoint);
        
        params.addProperty("status", "confirmed");
        apiService.updateParentOrderStatus(String.valueOf(orderResponse.createOrderId), params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer() {
                @Override
                public void onNext(Object response) {
                    handleOrderConfirmed((ApiResponse) response);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onError(Throwable throwable) {
                    // A failed request always leads to showOrderCreateError, which does nothing
                    // once the view is detached.
                    view.hideProgress();
                    showOrderCreateError(orderResponse);
                }

                @Override
                public void onComplete() {
                }
                
                // Success returns the created order to the caller with RESULT_OK and closes
                // checkout; a refused confirmation shows the message in a dialog.
                public void handleOrderConfirmed(ApiResponse response) {
                    if (view.isAdded() && view.getHostActivity() != null) {
                        view.hideProgress();
                        if (response.isSuccess()) {
                            RalronoApp.getInstance().trackEvent("CartsCouponApply", "Api_Response", "Payment_order_confirm", String.valueOf(orderResponse.createOrderId), 1L);
                            
                            try {
                                Map<String, Object> params = new HashMap<>();
                                params.put("order_id", orderResponse.createOrderId);
                                RalronoApp.getInstance().trackWebEngageEvent("", "Payment_order_confirm", params);
                                RalronoApp.getInstance().trackAppsFlyerEvent(R.string.af_event_order_confirm);
                            } catch (Exception error) {
                                logError(error);
                            }
                            
                            Intent intent = new Intent();
                            intent.putExtra("data", orderResponse);
                            view.getHostActivity().setResult(Activity.RESULT_OK, intent);
                            view.getHostActivity().finish();
                        } else {
                            RalronoApp.getInstance().trackEvent("CartsCouponApply", "Api_Response", "Payment_order_not_confirm", String.valueOf(orderResponse.createOrderId), 1L);
                            AppUtils2.showErrorDialogWithFinish(String.valueOf(response.message), view.getHostActivity(), true);
                        }
                    }
                }
            });
    }
    
    /**
     * The retry button repeats only the confirmation with the same created order; the close button
     * just dismisses the dialog and leaves the user on checkout.
     */
    private void showOrderCreateError(final CreateOrderApiResponse orderResponse) {
        if (view.isAdded()) {
            DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmOrder(orderResponse);
                }
            };
            
            DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            
            view.showRetryDialog(retryListener, closeListener, R.string.MSG_ERROR_RESPONSE);
        }
    }
}
