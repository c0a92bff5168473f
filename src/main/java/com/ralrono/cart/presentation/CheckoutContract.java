/*
 * Declares what callers may do with the checkout view. This covers delivery date, time and slot
 * display with date and time pickers, and address selection. It also covers coupon entry and its
 * result, cutlery and cake-message inputs, and wallet and grand-total display. The rest handles
 * messages, retry dialogs, keyboard and progress. Among its queries, only getCakeMessage and
 * isCutleryChecked return user input.
 */
package com.ralrono.cart.presentation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ralrono.cart.model.TimeSlot;
import com.ralrono.common.viewholder.BaseView;
import com.ralrono.location.model.Address;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public interface CheckoutContract {
    interface CheckoutView extends BaseView {

        Activity getHostActivity();

        void setDeliveryDate(Date date);

        void showFastestDelivery(Date date);

        void showDeliveryTime(Date date, boolean isAdded);

        void showDeliveryTimeSlot(TimeSlot timeSlot);

        void showTimePicker(Calendar[] time, Calendar minTime, Calendar maxTime, Calendar selectedTime, Calendar defaultTime, int which);

        /**
         * Mixes types: the lower bound is a Date, the upper a Calendar.
         */
        void showDatePicker(Date minDate, Calendar maxDate);

        void setDeliveryAddress(Address address);

        void resetDeliveryTime();

        void clearDeliveryTime();

        void showAddAddress();

        void hideAddAddress();

        void setCouponAdapter(RecyclerView.Adapter adapter);

        /**
         * errorRes is an int, like showMessage(int). showError takes the message as a String instead.
         */
        void showCouponApplied(String couponCode, boolean isValid, int errorRes);

        void setPaymentAdapter(RecyclerView.Adapter mAdapter);

        void hideCouponApply();

        void showSelectAddressPrompt();

        void hideFastestDelivery();

        void hideCutlery();

        void showCutlery(boolean isChecked);

        void showCakeMsgInput();

        void hideCakeMsgInput();

        CharSequence getCakeMessage();

        boolean isCutleryChecked();

        /**
         * showError, showInfo and showSuccess take a String, while showMessage has JSONObject and
         * int overloads instead.
         */
        void showError(String message);

        void showInfo(String message);

        void showFastestDeliveryUnchecked();

        void showCouponApply();

        void showCancelCoupon();

        void showApplyCoupon();

        void hideSendMessage();

        void showSendMessage();

        void showSuccess(String message);

        void showMessage(JSONObject response);

        /**
         * Totals here are ints, unlike CartView.setCartTotal, which takes a float.
         */
        void showGrandTotal(int grandTotalVal);

        void showWalletBalance(int totalWalletBalance, boolean isApplied);

        void showCakeMsgLength(int valueOf, int length);

        void checkEarliestTime();

        void setScreenTitle(String title);

        void hideFastestDeliveryRow();

        void showMessage(int errorRes);

        void resetCouponView();

        void hideWallet();

        void showRetryDialog(DialogInterface.OnClickListener retry, DialogInterface.OnClickListener cancel, int whichError);

        void showCouponEditor();

        void hideKeyboard();

        void showProgress();

        void hideProgress();

        void removeCouponView();

        void setCouponCode(String couponCode);

        /**
         * isAdded and startActivityForResult match Fragment's own methods, so a Fragment
         * implementing this view already provides them.
         */
        boolean isAdded();

        void startActivityForResult(Intent intent, int requestCode);
    }
}
