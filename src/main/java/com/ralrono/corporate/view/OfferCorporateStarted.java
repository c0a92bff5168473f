/*
 * Shows the corporate offer start screen: a banner image, two HTML-formatted discount titles, two
 * link rows, share buttons and a get-started action. onCreate injects the presenter and Picasso
 * through a Dagger component built on the application's component. onViewCreated binds the views
 * and then passes the saved state and arguments to the presenter, which reaches back through the
 * StartedView methods such as showCompany, the loading toggles and the host accessors. Each click
 * and each activity result is forwarded to a presenter method.
 */
package com.ralrono.corporate.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.corporate.contract.StartedContract;
import com.ralrono.corporate.di.DaggerStartedComponent;
import com.ralrono.corporate.di.StartedModule;
import com.ralrono.corporate.model.CorporateDetails;
import com.ralrono.corporate.presenter.CorporateDetailPresenter;
import com.ralrono.utils.AppUtils2;
import com.squareup.picasso.Picasso;

public class OfferCorporateStarted  extends Fragment implements View.OnClickListener, StartedContract.StartedView {

    protected CorporateDetailPresenter presenter;
    protected Picasso picasso;

    private View scrollView, progressLayout;
    private TextView corporateDiscountTitle, firstTimeUsersDiscountTitle;
    private ImageView banner;

    @Override public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * Injection happens here, before onViewCreated, so presenter and picasso are already set when
     * initialize runs; StartedModule receives this fragment as its constructor argument.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerStartedComponent.builder()
                .setAppComponent(RalronoApp.getInstance().getAppComponent())
                .setModule(new StartedModule(this))
                .build()
                .inject(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_corporate_start, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Views are bound before initialize, so any presenter callback into showCompany or the
        // loading methods finds its fields set.
        presenter.initialize(savedInstanceState, getArguments());
    }

    private void bindViews(View parent){
        scrollView = parent.findViewById(R.id.scrollView);
        progressLayout = parent.findViewById(R.id.progress_layout);

        banner = parent.findViewById(R.id.ivBanner);

        corporateDiscountTitle = parent.findViewById(R.id.tvCorporateDiscountTitle);
        firstTimeUsersDiscountTitle = parent.findViewById(R.id.tvFirstTimeUsersDiscountTitle);

        TextView howItWorks = parent.findViewById(R.id.tvHowItWorks);
        howItWorks.setOnClickListener(this);
        // Both link rows get the same right-hand arrow drawable, applied through the activity
        // context.
        AppUtils2.setRightDrawable(getActivity(), howItWorks, R.drawable.forward_orenge, 40);

        TextView tvTnc = parent.findViewById(R.id.tvTnc);
        tvTnc.setOnClickListener(this);
        AppUtils2.setRightDrawable(getActivity(), tvTnc, R.drawable.forward_orenge, 40);

        // The share and get-started buttons only need click handling, so no references to them are
        // kept.
        parent.findViewById(R.id.ib_fb).setOnClickListener(this);
        parent.findViewById(R.id.ib_twitter).setOnClickListener(this);
        parent.findViewById(R.id.ib_whatsapp).setOnClickListener(this);
        parent.findViewById(R.id.ib_share_more).setOnClickListener(this);

        parent.findViewById(R.id.tvGetStarted).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // Views whose ids are not listed here are ignored.
        switch (v.getId()) {
            case R.id.tvHowItWorks:
                presenter.openHowItWorks();
                break;
            case R.id.tvTnc:
                presenter.openTerms();
                break;
            case R.id.ib_fb:
                presenter.shareOnFacebook();
                break;
            case R.id.ib_twitter:
                presenter.shareOnTwitter();
                break;
            case R.id.ib_whatsapp:
                presenter.shareOnWhatsApp();
                break;
            case R.id.ib_share_more:
                presenter.shareGeneric();
                break;
            case R.id.tvGetStarted:
                presenter.openSearch();
                break;
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter receives the result exactly as delivered, after the superclass has handled
        // it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        showLoading();
        presenter.reload();
    }

    @Override public FragmentManager getHostFragmentManager() {
        // Returns the host activity's fragment manager, not this fragment's child manager.
        return getActivity().getSupportFragmentManager();
    }

    @Override public void showLoading() {
        // The isAdded check turns these callbacks into no-ops while the fragment is not attached
        // to an activity, so they never touch views that are gone.
        if(!isAdded())
            return;
        progressLayout.setVisibility(View.GONE);
    }

    @Override public void hideLoading() {
        if(!isAdded())
            return;
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override public void showCompany(CorporateDetails corporateDetails) {
        // The banner is resized and loaded only when AppUtils2 accepts the URL text; otherwise it
        // keeps its layout appearance.
        if(AppUtils2.isValidText(corporateDetails.headerImageUrl)) {
            AppUtils2.applyHalfWidthLayout(banner, getActivity());
            picasso
                    .load(corporateDetails.headerImageUrl)
                    .into(banner);
        }

        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24, so older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            corporateDiscountTitle.setText(Html.fromHtml(corporateDetails.corporateCouponDiscountTitle, Html.FROM_HTML_MODE_COMPACT));
            firstTimeUsersDiscountTitle.setText(Html.fromHtml(corporateDetails.corporateFirstTimeDiscountTitle, Html.FROM_HTML_MODE_COMPACT));
        } else {
            //noinspection deprecation
            corporateDiscountTitle.setText(Html.fromHtml(corporateDetails.corporateCouponDiscountTitle));
            //noinspection deprecation
            firstTimeUsersDiscountTitle.setText(Html.fromHtml(corporateDetails.corporateFirstTimeDiscountTitle));
        }
    }
}
