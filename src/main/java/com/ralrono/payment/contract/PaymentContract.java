/*
 * Defines what the payment presenter may ask of its screen: progress and message display, dialogs,
 * list adapter changes, navigation, starting activities for a result and keyboard control.
 * PaymentModule holds an implementation of PaymentView, which reaches PaymentPresenter's
 * constructor through PresenterFactory.
 */
package com.ralrono.payment.contract;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ralrono.common.viewholder.BaseView;
import com.ralrono.payment.model.CodExactChangeOption;

public interface PaymentContract {

    /**
     * Also carries whatever BaseView declares.
     */
    interface PaymentView  extends BaseView{
        void showProgress();

        void hideProgress();

        void showToast(String message);

        void showMessage(int messageId);

        void setCodOptionCount(int count);

        void swapAdapter(RecyclerView.Adapter adapter);

        /**
         * The two listeners serve the dialog's two buttons, and message is a resource id rather
         * than text.
         */
        void showDialog(DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener cartClickListener, int message);

        void showConfirmDialog(String confirmMessage, DialogInterface.OnClickListener clickListener);

        void navigateBack();

        void setAdapter(RecyclerView.Adapter adapter);

        void showEmptyState();

        void hideEmptyState();

        void startActivityForResult(Intent intent, int requestCode);

        /**
         * Lets the presenter check the screen is still present before touching it after
         * asynchronous work.
         */
        boolean isAttachedToView();

        boolean isAdded();

        Activity getHostActivity();

        void dismissKeyboard();

        /**
         * Takes the position along with the option so a single list row can be updated.
         */
        void selectOption(CodExactChangeOption option, int position);

        void showAlert(String message, DialogInterface.OnClickListener doneActionListener);
    }

}
