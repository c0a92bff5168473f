/*
 * Fragment that shows a corporate company's offer: banner and logo images, HTML-formatted coupon
 * and discount texts, a coupon code, an address row, a go button and share buttons. It is a
 * passive view. onCreate builds a Dagger component with this fragment as the module argument and
 * injects into it, and onViewCreated binds the widgets before handing saved state and arguments to
 * the presenter. The presenter then drives the screen through the view methods below. Every click
 * and activity result is forwarded to a presenter method, and view teardown is reported through
 * onDestroy.
 */
package com.ralrono.corporate.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.corporate.contract.CompanyDetailContract;
import com.ralrono.corporate.di.CompanyDetailModule;
import com.ralrono.corporate.di.DaggerCompanyDetailComponent;
import com.ralrono.corporate.presenter.CompanyPresenter;
import com.ralrono.customviews.RoundedCornersImageView;
import com.ralrono.utils.Logger;
import com.ralrono.utils.AppUtils2;
import com.squareup.picasso.Picasso;

public class OfferCorporateCompanyDetail extends Fragment implements View.OnClickListener, CompanyDetailContract.CompanyDetailView {
    /**
     * Every click, lifecycle and result callback below is routed to this presenter, so it must be
     * set before onViewCreated runs.
     */
    protected CompanyPresenter presenter;
    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    private View progressLayout;
    private ImageView banner;
    private RoundedCornersImageView companyIcon;
    private TextView copyCouponCodeText;
    private TextView corporateDiscountTitle;
    private TextView couponCode;
    private TextView forDiscountText;

    private TextView selectAddressText;
    private TextView goButton;

    /**
     * Image loader that showError and showAddress depend on; nothing in this class assigns it.
     */
    Picasso picasso;
    private CoordinatorLayout coordinatorLayout;

    @Override
    public Activity getHostActivity() {
        // Gives the presenter the hosting activity through the contract; getActivity returns null
        // while the fragment is not attached.
        return super.getActivity();
    }

    /**
     * Android recreates fragments by reflection through this no-argument constructor, so any input
     * has to arrive through getArguments.
     */
    public OfferCorporateCompanyDetail() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The component combines the app-wide component with a module that wraps this view.
        // Because this runs in onCreate, before any view exists, dependencies are in place once
        // bindViews and presenter.init run.
        DaggerCompanyDetailComponent.builder()
                .setAppComponent(RalronoApp.getInstance().getAppComponent())
                .setModule(new CompanyDetailModule(this))
                .build().inject(this);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_corporate_companydetail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes before init because the presenter may call view methods right away, and
        // those methods use the widget fields set here.
        bindViews(view);
        presenter.init(savedInstanceState, getArguments());
    }

    /**
     * Looks up every widget, points the click listeners at this fragment, and adds a right-hand
     * arrow drawable to the address and terms rows. It also hides the company icon while the
     * scroll view is scrolled down.
     */
    private void bindViews(View view) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        progressLayout = view.findViewById(R.id.progress_layout);
        banner = (ImageView) view.findViewById(R.id.ivBanner);
        companyIcon = (RoundedCornersImageView) view.findViewById(R.id.companyIcon);

        corporateDiscountTitle = (TextView) view.findViewById(R.id.tvCorporateDiscountTitle);
        couponCode = (TextView) view.findViewById(R.id.tvCouponCode);
        copyCouponCodeText = (TextView) view.findViewById(R.id.tvCopyCouponCodeText);
        forDiscountText = (TextView) view.findViewById(R.id.tvForDiscountText);

        selectAddressText = (TextView) view.findViewById(R.id.tvSelectAddress);
        selectAddressText.setOnClickListener(this);
        AppUtils2.setRightDrawable(getActivity(), selectAddressText, R.drawable.forward_orenge, 40);

        // The terms row is only needed for its click, so it stays a local variable instead of a
        // field.
        TextView tac = (TextView) view.findViewById(R.id.tvTnc);
        tac.setOnClickListener(this);
        AppUtils2.setRightDrawable(getActivity(), tac, R.drawable.forward_orenge, 50);
        goButton = (TextView) view.findViewById(R.id.btn_go);
        goButton.setOnClickListener(this);

        ((FloatingActionButton) view.findViewById(R.id.changeCompany)).setOnClickListener(this);
        final NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.scroll);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The test uses the previous offset in pixels. Scrolling from 80 to 90 hides the
                // icon. Scrolling from 60 to 75 keeps it visible, because oldScrollY is 60, which
                // is not above 70.
                if(oldScrollY > 70){
                    companyIcon.setVisibility(View.GONE);
                }else {
                    companyIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        /*Share options*/
        view.findViewById(R.id.ib_hangout).setOnClickListener(this);
        // All share buttons report to the same onClick, which picks the share route by view id.
        view.findViewById(R.id.ib_skype).setOnClickListener(this);
        view.findViewById(R.id.ib_whatsapp).setOnClickListener(this);
        view.findViewById(R.id.ib_share_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each clicked view id to one presenter action; ids that are not listed do nothing.
        switch (v.getId()) {
            case R.id.btn_go:
                presenter.proceed();
                break;
            case R.id.changeCompany:
                presenter.openCompanySearch();
                break;
            case R.id.ib_hangout:
                presenter.shareViaHangouts();
                break;
            case R.id.ib_share_more:
                presenter.share();
                break;
            case R.id.ib_skype:
                presenter.shareViaSkype();
                break;
            case R.id.ib_whatsapp:
                presenter.shareViaWhatsApp();
                break;
            case R.id.tvSelectAddress:
                presenter.openAddressSelection();
                break;
            case R.id.tvTnc:
                presenter.openTerms();
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter sees every result after the default handling, so it alone decides which
        // request codes matter.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showTitle(String msg) {
        // Shows msg in a dialog titled "error" on whichever of the two known host activity types
        // holds the fragment. Any other host, or no host, shows nothing.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showMessageDialog("error", msg);
        } else if (getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).showMessageDialog("error", msg);
        }
    }

    @Override
    public void showMessage(String s) {
        // HomeActivity and QuickView take the text and the false flag in opposite argument order.
        // A host of any other type, or no host, gets no message.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showMessage(false, s);
        } else if (getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).showMessage(s, false);
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void showProgress() {
        // Sets the progress layout to GONE. The isAdded check skips the change once the fragment
        // is detached, and any exception is logged instead of propagating.
        try {
            if (isAdded()) {
                progressLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void hideProgress() {
        // Sets the progress layout to VISIBLE, with the same attached check and exception logging
        // as showProgress.
        try {
            if (isAdded()) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void showEmpty() {
        try {
            // Hides the whole coordinator layout, so no content shows; close makes it visible
            // again.
            if (isAdded()) {
                coordinatorLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void close() {
        try {
            // Makes the coordinator layout visible again, which undoes showEmpty. It does not
            // remove the fragment.
            if (isAdded()) {
                coordinatorLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void showError(String url) {
        // Resizes the banner with applyHalfWidthLayout first, then has Picasso load the image at
        // url into it asynchronously.
        AppUtils2.applyHalfWidthLayout(banner, getActivity());
        picasso.load(url)
                .into(banner);
    }

    @Override
    public void showAddress(String url) {
        // Loads the image at url into the rounded company icon, showing the company-change
        // drawable while loading and again if loading fails.
        picasso.load(url)
                .placeholder(R.drawable.ic_company_change)
                .error(R.drawable.ic_company_change)
                .into(companyIcon);
    }

    @Override
    public void showDetails(String coupon, String forDiscount, String couponCode11, String discountTitle) {
        // Uses the FROM_HTML_MODE_COMPACT overload from API 24 (N) up and the older one-argument
        // form below that. Only coupon and discountTitle are parsed as HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            copyCouponCodeText.setText(Html.fromHtml(coupon, Html.FROM_HTML_MODE_COMPACT));
            corporateDiscountTitle.setText(Html.fromHtml(discountTitle, Html.FROM_HTML_MODE_COMPACT));
        } else {
            copyCouponCodeText.setText(Html.fromHtml(coupon));
            corporateDiscountTitle.setText(Html.fromHtml(discountTitle));
        }
        // Set as plain text, so getCouponCode reads back exactly this string.
        couponCode.setText(couponCode11);

        // TextUtils.isEmpty treats null and "" alike, so either one hides the row instead of
        // rendering empty HTML.
        if (TextUtils.isEmpty(forDiscount)) {
            forDiscountText.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                forDiscountText.setText(Html.fromHtml(forDiscount, Html.FROM_HTML_MODE_COMPACT));
            } else {
                forDiscountText.setText(Html.fromHtml(forDiscount));
            }
        }
    }

    @Override
    public String getCouponCode() {
        // Reads the coupon text that showDetails last displayed, not a separately stored value.
        CharSequence textCouponCode = couponCode.getText();
        return String.valueOf(textCouponCode);
    }

    @Override
    public void showEmail(String text) {
        // Sets the go button's label to the given text.
        goButton.setText(text);
    }

    @Override
    public void showWebsite(String address) {
        // Puts the given string into the select-address row.
        selectAddressText.setText(address);
    }

    private void logError(Exception e) {
        // Logs the exception's string form as the message and passes the exception itself so its
        // stack trace is kept.
        Logger.error(tag, String.valueOf(e), e);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fragment's view can be destroyed and recreated several times while the fragment
        // survives, for example on the back stack, so the presenter is notified once for each
        // view.
        presenter.onDestroy();
    }
}
