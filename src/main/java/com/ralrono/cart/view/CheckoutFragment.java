/*
 * Checkout screen view: it shows delivery address, date and time, coupon entry, wallet points,
 * cutlery choice, cake message, payment list and grand total, and passes user actions to an
 * injected CartSummaryPresenter. The presenter drives the screen back through the
 * CheckoutContract.CheckoutView methods, which switch visibility, text, checkbox state and open
 * pickers or dialogs. Dagger injects the presenter in onCreate, and onViewCreated binds the
 * widgets before initCart runs, so widget fields exist by the time the presenter calls back. The
 * fastest-delivery and wallet checkboxes keep their listener registered, so setChecked calls made
 * on the presenter's behalf come back to it through onCheckedChanged.
 */
package com.ralrono.cart.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.checkout.CartSummaryPresenter;
import com.ralrono.cart.di.CheckoutViewModule;
import com.ralrono.cart.di.DaggerCheckoutComponent;
import com.ralrono.cart.model.TimeSlot;
import com.ralrono.cart.presentation.CheckoutContract;
import com.ralrono.location.model.Address;
import com.ralrono.utils.AppUtils2;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class CheckoutFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        View.OnClickListener, View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener, CheckoutContract.CheckoutView {

    /**
     * Delivery dates are shown as a two-digit day, an English short month name and a four-digit
     * year.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /**
     * 12-hour clock with an AM/PM marker, so hour 14 and minute 5 print as 02:05 PM.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    /**
     * Set by the Dagger injector in onCreate and null before that, so no code here may use it
     * earlier.
     */
    protected CartSummaryPresenter presenter;
    /**
     * Created lazily on the first showProgress call and reused for every later one.
     */
    private Dialog loadingDialog = null;
    private TextView deliveryTimeText;
    private TextView deliveryAddressText;
    private TextView deliveryDateText;
    private TextView grandTotalText;
    private TextView walletValueText;
    private TextView couponCodeText;
    private TextView discountText;
    private TextView applyCouponButton;
    private TextView deliveryAddressHint;
    private TextView cakeMsgLengthText;
    private TextView messageText;
    private CheckBox fastestDeliveryCheckBox;
    private CheckBox walletCheckBox;
    private CheckBox cutleryCheckBox;
    private EditText couponCodeInput;
    private EditText cakeMsgInput;
    private ImageView messageIcon;
    private View applyCouponLayout;
    private View addAddressView;
    private View haveCouponView;
    private View changeAddressView;
    private View changeTimeView;
    private View fastestDeliveryLayout;
    private View changeDateView;
    private View grandTotalLayout;
    private View walletLayout;
    private View cutleryLayout;
    private View dateLayout;
    private View deliveryDateLabel;
    private View cakeMsgLabel;
    private View grandTotalPayView;
    private View brownieBorderDown;
    private View addressLayout;
    private View sendMessageLayout;
    private RecyclerView couponsRecycler;
    private RecyclerView paymentRecycler;

    /**
     * Forwards the hour of day, minute and second picked in the dialog opened by showTimePicker to
     * the presenter.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog dialog, int hour, int minute, int second) {
            presenter.onCustomTimeSelected(hour, minute, second);
        }
    };

    /**
     * Returns the attached activity, which is null while the fragment is detached.
     */
    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the checkout component from the app-wide component plus a module wrapping this
        // view and injects presenter; this must happen before onViewCreated calls initCart.
        DaggerCheckoutComponent.builder().appComponent(RalronoApp.getInstance().getAppComponent())
                .checkoutViewModule(new CheckoutViewModule(this)).build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carts_couponapply, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Widgets are bound first because initCart can call back into view methods that read these
        // fields; it receives the saved state and the fragment arguments unchanged.
        bindViews(view);
        presenter.initCart(savedInstanceState, getArguments());
    }

    private void bindViews(View view) {
        // Taps on the outer container only dismiss the keyboard.
        view.findViewById(R.id.rl_container).setOnClickListener(this);

        applyCouponLayout = view.findViewById(R.id.ll_apply_coupon);
        couponsRecycler = (RecyclerView) view.findViewById(R.id.rv_coupons);
        couponsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        messageText = (TextView) view.findViewById(R.id.tvMessage);
        messageIcon = (ImageView) view.findViewById(R.id.ivRightIcon);
        sendMessageLayout = view.findViewById(R.id.layoutSendMessage);

        fastestDeliveryLayout = view.findViewById(R.id.rl_fastest_delivery_time);
        fastestDeliveryCheckBox = (CheckBox) view.findViewById(R.id.cb_fastest_delivery_time);
        // This listener also fires for the programmatic setChecked calls made by the show and hide
        // methods below.
        fastestDeliveryCheckBox.setOnCheckedChangeListener(this);

        addAddressView = view.findViewById(R.id.tvAddNewAddress);
        addAddressView.setOnClickListener(this);

        haveCouponView = view.findViewById(R.id.have_coupon);
        haveCouponView.setOnClickListener(this);

        applyCouponButton = (TextView) view.findViewById(R.id.btn_apply_coupon);
        applyCouponButton.setOnClickListener(this);

        couponCodeText = (TextView) view.findViewById(R.id.tv_coupon_code);

        discountText = (TextView) view.findViewById(R.id.tvDiscountText);

        couponCodeInput = (EditText) view.findViewById(R.id.et_coupon_code);
        couponCodeInput.setOnFocusChangeListener(this);
        // The text present at subscription is skipped, and changes are debounced so only text left
        // alone for 150 ms reaches the presenter; typing three letters quickly yields one call
        // carrying all three.
        RxTextView.textChanges(couponCodeInput).skipInitialValue()
                .debounce(150, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CharSequence>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The subscription handle goes to the presenter, which holds it from then
                        // on.
                        presenter.addDisposable(disposable);
                    }

                    @Override
                    public void onNext(CharSequence charSequence) {
                        presenter.onCouponSearchChanged(charSequence);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        paymentRecycler = (RecyclerView) view.findViewById(R.id.rv_payment_components);
        paymentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        grandTotalText = (TextView) view.findViewById(R.id.tvGrandTotal);
        grandTotalPayView = view.findViewById(R.id.tvGrandTotalPay);
        grandTotalLayout = view.findViewById(R.id.rl_grand_total);
        grandTotalLayout.setOnClickListener(this);

        brownieBorderDown = view.findViewById(R.id.brownie_points_border_down);
        walletLayout = view.findViewById(R.id.layoutWallet);
        walletValueText = (TextView) view.findViewById(R.id.wallet_value);
        walletCheckBox = (CheckBox) view.findViewById(R.id.cb_wallet);
        walletCheckBox.setOnCheckedChangeListener(this);

        cutleryLayout = view.findViewById(R.id.rl_cutlery);
        // No listener is attached to this box; its state is read on demand through
        // isCutleryChecked.
        cutleryCheckBox = (CheckBox) view.findViewById(R.id.cb_cutlery);

        deliveryTimeText = (TextView) view.findViewById(R.id.tvDeliveryTime);
        changeTimeView = view.findViewById(R.id.tvChangeTime);
        changeTimeView.setOnClickListener(this);
        addressLayout = view.findViewById(R.id.layoutAddress);
        addressLayout.setOnClickListener(this);
        deliveryAddressText = (TextView) view.findViewById(R.id.tvDeliveryAddress);
        deliveryAddressHint = (TextView) view.findViewById(R.id.tvDeliveryAddressHint);

        // Shows the forward arrow on the right of the address hint.
        AppUtils2.setRightDrawable(getActivity(), deliveryAddressHint, R.drawable.forward_orenge, 40);

        changeAddressView = view.findViewById(R.id.tvChangeAddress);
        changeAddressView.setOnClickListener(this);

        View timeLayout = view.findViewById(R.id.layoutTime);
        timeLayout.setOnClickListener(this);

        cakeMsgInput = (EditText) view.findViewById(R.id.etCakeMsg);
        deliveryDateText = (TextView) view.findViewById(R.id.tvDeliveryDate);
        changeDateView = view.findViewById(R.id.tvChangeDate);
        deliveryDateLabel = view.findViewById(R.id.lblDeliveryDate);
        dateLayout = view.findViewById(R.id.layoutDate);
        cakeMsgLabel = view.findViewById(R.id.lblCakeMsg);
        cakeMsgLengthText = (TextView) view.findViewById(R.id.lblCakeMsgLength);
    }

    @Override
    public void showSuccess(String message) {
        // Alerts go through the host activity and are dropped when the fragment is detached or the
        // host is not a QuickView.
        if (isAdded() && getActivity() != null && getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).showAlert("success", message);
        }
    }

    @Override
    public void showError(String message) {
        if (isAdded() && getActivity() != null && getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).showAlert("error", message);
        }
    }

    @Override
    public void showMessage(int messageResource) {
        // Messages given as a resource id are shown with the error style.
        showError(getString(messageResource));
    }

    @Override
    public void showProgress() {
        if (isAdded()) {
            // The dialog is made non-cancelable, so it stays up until hideProgress dismisses it.
            if (loadingDialog == null) {
                loadingDialog = AppUtils2.showProgressDialog(getActivity());
                loadingDialog.setCancelable(false);
            }
            // Showing is skipped when the dialog is already visible, so repeated showProgress
            // calls leave one dialog on screen.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    @Override
    public void hideProgress() {
        // Does nothing if the dialog was never created or is already hidden.
        if (isAdded() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showSendMessage() {
        sendMessageLayout.setVisibility(View.VISIBLE);
        // The row only becomes clickable once this method has made it visible.
        sendMessageLayout.setOnClickListener(this);
    }

    @Override
    public void hideSendMessage() {
        sendMessageLayout.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(JSONObject jsonObject) {
        // Null means there is no message yet, so the add prompt and its icon appear; otherwise the
        // object's message field is shown with the edit icon, and optString gives an empty string
        // when that field is absent.
        if (jsonObject == null) {
            messageText.setText(getString(R.string.add_message));
            messageIcon.setImageResource(R.drawable.ic_action_name);
        } else {
            messageText.setText(jsonObject.optString("message"));
            messageIcon.setImageResource(R.drawable.ic_edit_button);
        }
    }

    @Override
    public void hideCouponApply() {
        applyCouponLayout.setVisibility(View.GONE);
    }

    @Override
    public void showCouponApply() {
        applyCouponLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCancelCoupon() {
        applyCouponButton.setText(R.string.cancel);
    }

    @Override
    public void setCouponAdapter(RecyclerView.Adapter adapter) {
        couponsRecycler.setAdapter(adapter);
    }

    @Override
    public void setPaymentAdapter(RecyclerView.Adapter adapter) {
        paymentRecycler.setAdapter(adapter);
    }

    @Override
    public void showCutlery(boolean cutleryChecked) {
        cutleryLayout.setVisibility(View.VISIBLE);
        cutleryCheckBox.setChecked(cutleryChecked);
    }

    @Override
    public void hideCutlery() {
        cutleryLayout.setVisibility(View.GONE);
    }

    @Override
    public void showCakeMsgLength(int currentLength, int maxLength) {
        // With maxLength 150: length 0 gives (150 chars max), 149 gives (1 char left), 140 gives
        // (10 chars left); a length above the maximum gives a negative count with chars left.
        int remainingChars = maxLength - currentLength;
        cakeMsgLengthText.setText(new StringBuilder().append("(").append(String.valueOf(remainingChars)).append(remainingChars == 1 ?
                        " char" :
                        " chars").append(remainingChars == maxLength ? " max)" :
                " left)").toString());
    }

    @Override
    public void showCakeMsgInput() {
        // The delivery date row and its click listeners come up together with the cake message
        // box.
        deliveryDateLabel.setVisibility(View.VISIBLE);
        dateLayout.setVisibility(View.VISIBLE);
        changeDateView.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        cakeMsgLabel.setVisibility(View.VISIBLE);
        cakeMsgInput.setVisibility(View.VISIBLE);
        cakeMsgInput.setOnTouchListener(new View.OnTouchListener() {

            // Scroll on EditText inside a scroll view
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (v.getId()) {
                    case R.id.etCakeMsg:
                        // While a finger is on the message box the parent may not intercept
                        // touches, so the box scrolls its own text; ACTION_UP hands interception
                        // back.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                }

                // Returning false keeps the normal EditText touch handling such as cursor
                // placement.
                return false;
            }
        });

        cakeMsgLengthText.setVisibility(View.VISIBLE);
        // Unlike the coupon field there is no debounce, so each edit reaches onCakeMessageChanged;
        // the text present at subscription is skipped.
        RxTextView.textChanges(cakeMsgInput).skipInitialValue().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CharSequence>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        presenter.addDisposable(disposable);
                    }

                    @Override
                    public void onNext(CharSequence charSequence) {
                        presenter.onCakeMessageChanged(charSequence);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void hideCakeMsgInput() {
        // The date row is hidden as well, but its click listeners stay attached.
        deliveryDateLabel.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);
        cakeMsgLabel.setVisibility(View.GONE);
        cakeMsgInput.setVisibility(View.GONE);
        cakeMsgLengthText.setVisibility(View.GONE);
    }

    @Override
    public void setDeliveryDate(Date deliveryDate) {
        // Null clears the date, shows the arrow prompt and hides the change link; a date is
        // formatted with dateFormat and the arrow is removed.
        if (deliveryDate == null) {
            deliveryDateText.setText("");
            AppUtils2.setRightDrawable(getActivity(), deliveryDateText, R.drawable.forward_orenge, 40);
            changeDateView.setVisibility(View.GONE);
        } else {
            deliveryDateText.setText(dateFormat.format(deliveryDate));
            deliveryDateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            changeDateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAddAddress() {
        // The add-address link and the address row exclude each other: showing one hides the
        // other.
        addAddressView.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideAddAddress() {
        addAddressView.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDeliveryAddress(Address address) {
        // Needs a non-null address with non-null addressDetails and locality; the
        // full_address_formatted_text pattern is filled with address, landmark, locality name and
        // locality id in that order.
        deliveryAddressHint.setVisibility(View.GONE);
        deliveryAddressText.setVisibility(View.VISIBLE);
        deliveryAddressText.setText(getString(R.string.full_address_formatted_text, address.addressDetails.address,
                address.addressDetails.landmark, address.locality.name, address.locality.localityId));
        changeAddressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSelectAddressPrompt() {
        deliveryAddressHint.setVisibility(View.VISIBLE);
        deliveryAddressText.setVisibility(View.GONE);
        changeAddressView.setVisibility(View.GONE);
    }

    @Override
    public void showRetryDialog(DialogInterface.OnClickListener positiveListener,
                                DialogInterface.OnClickListener negativeListener, int messageResource) {
        // Retry and cancel labels come from resources, and the dialog gets no title.
        AppUtils2.showCustomDialog(getActivity(), null, getString(messageResource),
                positiveListener, negativeListener, getString(R.string.button_retry),
                getString(R.string.button_cancel));
    }

    @Override
    public void showFastestDelivery(Date deliveryTime) {
        // Only the label changes, showing the earliest time in 12-hour format; row visibility is
        // set by other methods.
        fastestDeliveryCheckBox.setText(getString(R.string.lbl_select_fastest_delivery_time,
                timeFormat.format(deliveryTime)));
    }

    @Override
    public void hideFastestDelivery() {
        fastestDeliveryLayout.setVisibility(View.GONE);
    }

    @Override
    public void showFastestDeliveryUnchecked() {
        fastestDeliveryLayout.setVisibility(View.VISIBLE);
        // Because the listener is already registered, unchecking a checked box here calls
        // onCustomTimeToggled.
        fastestDeliveryCheckBox.setChecked(false);
    }

    @Override
    public void checkEarliestTime() {
        fastestDeliveryLayout.setVisibility(View.VISIBLE);
        // When the box was unchecked, checking it here calls onCustomTimeToggled through the
        // registered listener.
        fastestDeliveryCheckBox.setChecked(true);
    }

    @Override
    public void setScreenTitle(String title) {
        if (getActivity() != null && getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).showActionBarTitle(title, false);
        }
    }

    @Override
    public void hideFastestDeliveryRow() {
        fastestDeliveryLayout.setVisibility(View.GONE);
    }

    @Override
    public void resetDeliveryTime() {
        // Clears the shown time and also hides the fastest-delivery row.
        clearDeliveryTime();
        fastestDeliveryLayout.setVisibility(View.GONE);
    }

    @Override
    public void clearDeliveryTime() {
        deliveryTimeText.setText("");
        AppUtils2.setRightDrawable(getActivity(), deliveryTimeText, R.drawable.forward_orenge, 40);
        changeTimeView.setVisibility(View.GONE);
    }

    @Override
    public void showDeliveryTime(Date deliveryDate, boolean isFastestDelivery) {
        deliveryTimeText.setText(timeFormat.format(deliveryDate));
        deliveryTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // A fastest-delivery time hides the change link; any other chosen time shows it.
        if (isFastestDelivery) {
            changeTimeView.setVisibility(View.GONE);
        } else {
            changeTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showDeliveryTimeSlot(TimeSlot timeSlot) {
        // The slot is shown as a from-to range built from the slot's own two strings.
        deliveryTimeText.setText(getString(R.string.lbl_delivery_time_slot_formatted_text,
                timeSlot.deliveryTimeFrom, timeSlot.deliveryTimeTo));
        deliveryTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        changeTimeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCouponApplied(String couponCode, boolean isCashback, int value) {
        couponCodeInput.setVisibility(View.GONE);
        haveCouponView.setVisibility(View.GONE);
        couponCodeText.setVisibility(View.VISIBLE);
        discountText.setVisibility(View.VISIBLE);
        // isCashback picks the word Cashback or Discount; for example false and 50 fill
        // discount_text with Discount and 50.
        discountText.setText(getString(R.string.discount_text,
                isCashback ? "Cashback" : "Discount", String.valueOf(value)));
        couponCodeText.setText(getString(R.string.success_coupon,
                couponCode));
        // Green code text plus a cancel label mark the coupon as applied, and that label decides
        // what the button does when clicked.
        couponCodeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.cart_green));
        applyCouponButton.setVisibility(View.VISIBLE);
        applyCouponButton.setText(getString(R.string.cancel));
    }

    @Override
    public void resetCouponView() {
        couponCodeInput.setVisibility(View.GONE);
        applyCouponButton.setVisibility(View.GONE);
        haveCouponView.setVisibility(View.VISIBLE);
        couponCodeText.setVisibility(View.GONE);
        discountText.setVisibility(View.GONE);
    }

    @Override
    public void showGrandTotal(int value) {
        // The cast assumes the total text sits in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) grandTotalText.getLayoutParams();
        // A positive total shows the pay view and a left-aligned, content-wide amount; zero or
        // less turns the text into a full-width, centred place-order label. For example 250 fills
        // grand_total with 250, while 0 shows place_order.
        if (value > 0) {
            grandTotalPayView.setVisibility(View.VISIBLE);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            grandTotalText.setLayoutParams(params);
            grandTotalText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            grandTotalText.setText(getString(R.string.grand_total, String.valueOf(value)));
        } else {
            grandTotalPayView.setVisibility(View.GONE);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            grandTotalText.setLayoutParams(params);
            grandTotalText.setGravity(Gravity.CENTER);
            grandTotalText.setText(R.string.place_order);
        }
        if (grandTotalLayout.getVisibility() != View.VISIBLE) {
            grandTotalLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showWalletBalance(int value, boolean isChecked) {
        // The value fills the brownie_point_value pattern; the text turns black when checked and
        // light grey when not.
        walletValueText.setText(getString(R.string.brownie_point_value, value));
        brownieBorderDown.setVisibility(View.VISIBLE);
        walletLayout.setVisibility(View.VISIBLE);
        if (isChecked) {
            walletValueText.setTextColor(Color.BLACK);
        } else {
            walletValueText.setTextColor(Color.parseColor("#BBBBBB"));
        }
        // The listener is already registered, so a change of state here calls onBrowniePointsToggled.
        walletCheckBox.setChecked(isChecked);
    }

    @Override
    public void hideWallet() {
        brownieBorderDown.setVisibility(View.GONE);
        walletLayout.setVisibility(View.GONE);
        // Unchecking a checked wallet box here also calls onBrowniePointsToggled.
        walletCheckBox.setChecked(false);
    }

    @Override
    public void showCouponEditor() {
        haveCouponView.setVisibility(View.GONE);
        couponCodeInput.setVisibility(View.VISIBLE);
        applyCouponButton.setText(getString(R.string.cancel));
        applyCouponButton.setVisibility(View.VISIBLE);
        // Clearing the text counts as a text change and reaches onCouponSearchChanged after the
        // debounce.
        couponCodeInput.setText("");
        couponCodeInput.requestFocus();
        AppUtils2.showKeyboard(getActivity(), couponCodeInput);
    }

    @Override
    public void hideKeyboard() {
        // The coupon input serves as the anchor view for hiding the keyboard.
        AppUtils2.hideKeyboard(getActivity(), couponCodeInput);
    }

    @Override
    public void removeCouponView() {
        couponCodeInput.setVisibility(View.GONE);
        applyCouponButton.setVisibility(View.GONE);
        haveCouponView.setVisibility(View.VISIBLE);
        couponCodeText.setVisibility(View.GONE);
        discountText.setVisibility(View.GONE);
    }

    @Override
    public CharSequence getCakeMessage() {
        // Returns the input's current Editable, so later edits show through in the returned
        // object.
        return cakeMsgInput.getText();
    }

    @Override
    public void showDatePicker(Date startDate, Calendar calendar) {
        if (isAdded() && getActivity() != null) {
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed
            // unconverted; the pick comes back to this fragment's onDateSet.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            // Days before startDate cannot be picked.
            datePickerDialog.getDatePicker().setMinDate(startDate.getTime());

            datePickerDialog.show();
        }
    }

    @Override
    public void showTimePicker(Calendar[] availableTimes, Calendar selectedTime, Calendar currentTime,
                               Calendar minimumTime, Calendar maximumTime, int intervalMinutes) {
        if (isAdded() && getActivity() != null) {
            // Opens in 12-hour mode at selectedTime; setInitialSelection below then sets the
            // starting time from currentTime.
            TimePickerDialog dialog = TimePickerDialog.newInstance(timeSetListener, selectedTime.get(Calendar.HOUR_OF_DAY),
                    selectedTime.get(Calendar.MINUTE), false);
            dialog.setAccentColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            dialog.vibrate(true);
            dialog.setThemeDark(false);
            // A non-empty list limits the choice to exactly those hour:minute points, and
            // interval, minimum and maximum are not applied; minimumTime and maximumTime must be
            // non-null only in the other branch.
            if (availableTimes != null && availableTimes.length > 0) {
                Timepoint[] timepoints = new Timepoint[availableTimes.length];
                for (int i = 0; i < timepoints.length; i++) {
                    timepoints[i] = new Timepoint(availableTimes[i].get(Calendar.HOUR_OF_DAY),
                            availableTimes[i].get(Calendar.MINUTE));
                }
                dialog.setSelectableTimes(timepoints);
            } else {
                // Steps of one hour, intervalMinutes minutes and one second, so an interval of 15
                // allows minutes 0, 15, 30 and 45, bounded by the minimum and maximum times.
                dialog.setTimeInterval(1, intervalMinutes, 1);
                dialog.setMinTime(new Timepoint(minimumTime.get(Calendar.HOUR_OF_DAY),
                        minimumTime.get(Calendar.MINUTE)));
                dialog.setMaxTime(new Timepoint(maximumTime.get(Calendar.HOUR_OF_DAY),
                        maximumTime.get(Calendar.MINUTE)));
            }
            dialog.setInitialSelection(currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE));
            // Shown on the activity's platform fragment manager under the tag time_picker.
            dialog.show(getActivity().getFragmentManager(), "time_picker");
        }
    }

    @Override
    public void setCouponCode(String code) {
        couponCodeInput.setText(code);
    }

    @Override
    public boolean isCutleryChecked() {
        return cutleryCheckBox.isChecked();
    }

    public boolean isSlotSelectionEnabled() {
        return false;
    }

    @Override
    public void showInfo(String message) {
        // Notices go to the host's showNotice when it is a QuickView; otherwise nothing is shown.
        if (getActivity() != null && getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).showNotice(message, false);
        }
    }

    @Override
    public void showApplyCoupon() {
        applyCouponButton.setText(R.string.apply_small);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is told each time the screen returns to the foreground.
        presenter.onScreenStarted();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any open keyboard when the screen leaves the foreground.
        AppUtils2.hideKeyboardFromFocus(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is told after the superclass has torn down the widget tree.
        presenter.onViewDestroyed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the fastest-delivery and wallet boxes have this listener, and it fires for user
        // taps and programmatic setChecked calls alike.
        switch (buttonView.getId()) {
            case R.id.cb_fastest_delivery_time:
                presenter.onCustomTimeToggled(buttonView, isChecked);
                break;

            case R.id.cb_wallet:
                presenter.onBrowniePointsToggled(buttonView, isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_container:
                AppUtils2.hideKeyboardFromFocus(getActivity());
                break;

            case R.id.btn_apply_coupon:
                // The same button applies a typed coupon or cancels the current one
                if (applyCouponButton.getText().toString().equalsIgnoreCase("apply")) {
                    // The shown label is compared case-insensitively with apply, and any other
                    // label, such as cancel, removes the coupon; the typed code is trimmed, so
                    // surrounding spaces are dropped.
                    presenter.onCouponApplyClicked(couponCodeInput.getText().toString().trim());
                } else {
                    presenter.removeCoupon();
                }
                break;

            case R.id.have_coupon:
                presenter.onHaveCouponClicked();
                break;

            case R.id.tvGrandTotal:
            case R.id.rl_grand_total:
                presenter.onProceedClicked();
                break;

            case R.id.layoutTime:
            case R.id.tvChangeTime:
                presenter.onTimeSlotClicked();
                break;

            case R.id.layoutAddress:
            case R.id.tvChangeAddress:
                presenter.openAddressPicker();
                break;

            case R.id.tvAddNewAddress:
                // The add-address link opens the locality picker, not the address picker.
                presenter.openLocalityPicker();
                break;

            case R.id.layoutDate:
            case R.id.tvChangeDate:
                presenter.showDeliveryDatePicker();
                break;

            case R.id.layoutSendMessage:
                presenter.openPersonalMessage();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_coupon_code:
                // Gaining or losing focus on the coupon input switches the presenter's coupon
                // filter.
                presenter.onCouponFilterToggled(hasFocus);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Forwards only while the picker view is on screen, and the month stays zero-based as
        // supplied.
        if (view.isShown()) {
            presenter.onDateSelected(year, month, day);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the presenter unfiltered after the superclass has seen it.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onScreenStopped is reported from onStop while onScreenStarted comes from onResume, so
        // the two calls mark different lifecycle stages.
        presenter.onScreenStopped();
    }
}
