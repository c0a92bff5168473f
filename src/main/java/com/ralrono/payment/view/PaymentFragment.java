/*
 * Screen that lists payment methods and hosts an exact-change panel for cash on delivery, acting
 * as the view for PaymentPresenter. Dagger injects the presenter in onCreate, and onViewCreated
 * builds the views before calling presenter.init, so every presenter callback finds its widgets in
 * place. The presenter supplies adapters for both lists, drives progress and dialogs, and switches
 * the exact-change panel and its payable amount on and off. Clicks, back presses, activity results
 * and lifecycle events are forwarded back to it. The panel's visibility is shared state that
 * several callbacks read and set.
 */
package com.ralrono.payment.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.payment.component.DaggerPaymentComponent;
import com.ralrono.payment.component.PaymentModule;
import com.ralrono.payment.contract.PaymentContract;
import com.ralrono.payment.model.CodExactChangeOption;
import com.ralrono.payment.presenter.PaymentPresenter;
import com.ralrono.utils.AppUtils2;

public class PaymentFragment extends Fragment implements View.OnClickListener, PaymentContract.PaymentView {

    /**
     * Set by PaymentFragmentMembersInjector during the injection in onCreate. It is protected so
     * that injector, in the same package, can assign it.
     */
    protected PaymentPresenter presenter;
    private RecyclerView paymentMethodsRecyclerView, codExactChangeRecyclerView;
    private TextView actionBarTitle, payAmountView, addBpView;
    /**
     * Created on the first showProgress call and reused afterwards.
     */
    private Dialog progressDialog;
    /**
     * codExactChangeView is the inflated exact-change panel; payAmountLayout is the payable-amount
     * row inside it.
     */
    private View codExactChangeView, payAmountLayout;

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the action bar's home button reaches onOptionsItemSelected.
        setHasOptionsMenu(true);

        // Must run before onViewCreated, which calls presenter.init. The module receives this
        // fragment as the view the presenter talks to.
        DaggerPaymentComponent
                .builder().setAppComponent(RalronoApp.getInstance().getAppComponent()).setModule(new PaymentModule(this))
                .build().inject(this);

        // Each new fragment instance starts with no dialog, so showProgress builds one for the
        // current activity.
        progressDialog = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound first because presenter.init may at once call setAdapter, showProgress
        // or the panel methods.
        initViews(view);

        // savedInstanceState is null on a fresh start, and getArguments is null when the fragment
        // was created without arguments.
        presenter.init(savedInstanceState, getArguments());
    }

    private void initViews(View view) {
        // This runs before the header stub is inflated, so the id can only resolve to the main
        // list, not to the grid with the same id inside the panel.
        paymentMethodsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        paymentMethodsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The stub is inflated at once and the panel hidden. A ViewStub can be inflated only once,
        // so the returned view is kept for all later lookups.
        ViewStub headerStub = (ViewStub) view.findViewById(R.id.vsHeader);
        headerStub.setLayoutResource(R.layout.view_cod_exact_change);
        codExactChangeView = headerStub.inflate();
        codExactChangeView.setVisibility(View.GONE);
        payAmountView = (TextView) codExactChangeView.findViewById(R.id.pay_amount);
        payAmountLayout = codExactChangeView.findViewById(R.id.pay_amount_layout);
        codExactChangeRecyclerView = (RecyclerView) codExactChangeView.findViewById(R.id.recycler_view);
        codExactChangeRecyclerView.setHasFixedSize(true);
        // Starts with three columns. setCodOptionCount can change the span count later.
        codExactChangeRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        addBpView = (TextView) codExactChangeView.findViewById(R.id.tvAddBP);
        // Both panel buttons share this fragment's onClick, which tells them apart by id.
        addBpView.setOnClickListener(this);
        codExactChangeView.findViewById(R.id.tvNotAddBP).setOnClickListener(this);

        // The action bar is set up only when the host is an AppCompatActivity with a support
        // action bar. Otherwise actionBarTitle stays null and showMessage does nothing.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayShowHomeEnabled(true);
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setHomeButtonEnabled(true);
                actionbar.setHomeAsUpIndicator(R.drawable.white_back);
                actionbar.setDisplayShowTitleEnabled(false);
                actionbar.setDisplayUseLogoEnabled(false);
                actionbar.setElevation(4);
                actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.colorPrimary)));
                actionbar.setDisplayShowCustomEnabled(true);
                // Inflated with a null parent because setCustomView attaches it to the action bar.
                View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar_customview_white, null);

                actionBarTitle = (TextView) actionBarView.findViewById(R.id.view_actionbar_title);
                actionBarTitle.setText(getString(R.string.payment_method));
                actionbar.setCustomView(actionBarView);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only the home arrow is handled here. Its result comes from presenter.onBackPressed, so
        // the presenter decides whether the event is consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = presenter.onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void showMessage(int messageId) {
        if (actionBarTitle != null) {
            actionBarTitle.setText(messageId);
        }
    }

    @Override
    public void showProgress() {
        // getActivity is null once the fragment is detached, so no dialog is built or shown then.
        if (!isAdded()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = AppUtils2.showProgressDialog(getActivity());
            // Non-cancelable, so neither the back key nor an outside tap can dismiss it; only
            // hideProgress does.
            progressDialog.setCancelable(false);
        }

        // Calling showProgress twice still leaves a single visible dialog.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // Does nothing when the fragment is detached, when no dialog was ever shown, or when it is
        // already dismissed.
        if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showDialog(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
            int messageId) {
        if (isAdded()) {
            // The message comes from a string resource and the buttons are fixed to retry and
            // cancel; the listeners decide what each button does.
            AppUtils2.showCustomDialog(getActivity(), null,
                    getString(messageId), positiveListener,
                    negativeListener, getString(R.string.button_retry), getString(R.string.button_cancel));
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        paymentMethodsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showAlert(String message, DialogInterface.OnClickListener clickListener) {
        if (isAdded()) {
            // Two-button confirm and cancel variant that takes a raw message string instead of a
            // resource id.
            AppUtils2.showConfirmDialogWithCancel(getActivity(), null, message, clickListener,
                    getString(R.string.confirm), getString(R.string.cancel));
        }
    }

    @Override
    public void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener) {
        if (isAdded()) {
            // Single proceed button; clickListener handles that button.
            AppUtils2.showConfirmDialogWithButton(getActivity(), null, message, clickListener,
                    getString(R.string.button_proceed));
        }
    }

    @Override
    public void hideEmptyState() {
        // Shows the payment methods list; navigateBack below hides it again.
        paymentMethodsRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void navigateBack() {
        paymentMethodsRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public boolean isAttachedToView() {
        // True while the exact-change panel is not GONE, so an INVISIBLE panel also counts. It is
        // false before initViews has run.
        return codExactChangeView != null && codExactChangeView.getVisibility() != View.GONE;
    }

    @Override
    public void dismissKeyboard() {
        // Hides the exact-change panel; the null check covers calls made before the view exists.
        if (codExactChangeView != null) {
            codExactChangeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToast(String message) {
        // Shows the exact-change panel: it records the screen view, swaps the action bar title and
        // renders message as HTML. It uses the panel built in initViews, so it must be called
        // after onViewCreated.
        RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_cod_exact_change);
        showMessage(R.string.cod_exact_change_header);
        codExactChangeView.setVisibility(View.VISIBLE);
        TextView headerText = (TextView) codExactChangeView.findViewById(R.id.text);
        // Html.fromHtml(String) is deprecated from API 24, so on those versions the flagged
        // overload with compact mode is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            headerText.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            headerText.setText(Html.fromHtml(message));
        }

        // The payable row stays hidden until selectOption is called for a chosen option.
        payAmountLayout.setVisibility(View.GONE);
    }

    @Override
    public void swapAdapter(RecyclerView.Adapter adapter) {
        codExactChangeRecyclerView.setAdapter(adapter);
    }

    @Override
    public void setCodOptionCount(int spanCount) {
        // Applies only when the grid's layout manager is a GridLayoutManager, as set in initViews.
        // With a span count of 4, four options sit on each row.
        if (codExactChangeRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) codExactChangeRecyclerView.getLayoutManager()).setSpanCount(spanCount);
        }
    }

    @Override
    public void selectOption(CodExactChangeOption option, int amount) {
        // Skipped when the fragment is detached, since getString and ContextCompat need the
        // activity.
        if (getActivity() == null) {
            return;
        }
        // The payable figure is the option's points plus amount: with cashBackPoints 20 and amount
        // 480, the text shows 500.
        payAmountView.setText(getString(R.string.payable_amount, String.valueOf(option.cashBackPoints + amount)));
        // The row is revealed and the add button recolored only on the change from GONE to
        // VISIBLE; later selections just update the text.
        if (payAmountLayout.getVisibility() == View.GONE) {
            payAmountLayout.setVisibility(View.VISIBLE);
            addBpView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }
    }

    @Override
    public void showEmptyState() {
        // Reverses selectOption by hiding the payable row and restoring the add button color. It
        // acts only when the row is showing, so repeated calls do nothing.
        if (getActivity() != null && payAmountLayout.getVisibility() == View.VISIBLE) {
            payAmountLayout.setVisibility(View.GONE);
            addBpView.setTextColor(ContextCompat.getColor(getActivity(), R.color.btn_border));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Lets the presenter close the progress dialog when the screen stops.
        presenter.hideProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Notifies the presenter after the fragment's views are destroyed.
        presenter.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // tvAddBP and tvNotAddBP are the two panel buttons registered in initViews.
        switch (v.getId()) {
            case R.id.tvAddBP:
                presenter.onCodChecked();
                break;
            case R.id.tvNotAddBP:
                presenter.onCodUnchecked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed unchanged to the presenter, whatever its request code.
        presenter.handlePaymentResult(requestCode, resultCode, data);
    }

    /**
     * Public entry point for triggering the presenter's back handling; the boolean result is
     * dropped.
     */
    public void navigateBack2() {
        presenter.onBackPressed();
    }
}
