/*
 * A fragment that shows a placed order. onCreateView inflates the layout, records the screen view,
 * sets the toolbar, prepares a WebView and a banner, then builds the presenter and passes it the
 * fragment's arguments, and the presenter calls back into showOrder. showOrder fills the amount,
 * payment components, extra message, details and dishes, clears cart state and loads the optional
 * web page. onClick toggles the details panel or forwards banner taps to the listener, and
 * onDestroyView detaches the listener so its requests are cancelled. Dependencies are injected in
 * onCreate, before onCreateView needs them.
 */
package com.ralrono.orderconfirmation.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.cart.adapter.PaymentComponentAdapter;
import com.ralrono.cart.model.CartDatabase;
import com.ralrono.cart.model.PaymentComponent;
import com.ralrono.common.base.StaticImage;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.orderconfirmation.OrderConfirmationContract;
import com.ralrono.orderconfirmation.adapter.OrderDishAdapter;
import com.ralrono.orderconfirmation.presenter.OrderConfirmationPresenter;
import com.ralrono.payment.model.CreateOrderApiResponse;
import com.ralrono.payment.model.Order;
import com.ralrono.utils.AppPreferences;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Fragment showing the confirmation of a placed order.
 */
public class OrderConfirmation extends Fragment implements View.OnClickListener, OrderConfirmationContract.View2 {
    private final String tag = getClass().getName();
    @Inject
    protected Picasso picasso;
    @Inject
    protected RalroNoDbHelper appState;
    @Inject
    protected AppPreferences prefs;

    private TextView orderDetailsToggle;
    private View detailsLayout;
    /**
     * showProgress creates this lazily and hideProgress sets it back to null, so each show after a
     * hide builds a new dialog.
     */
    private Dialog progressDialog = null;
    private TextView orderNoText;
    private TextView amountText;
    /**
     * The list given to PaymentComponentAdapter; showOrder refills it in place.
     */
    private ArrayList<PaymentComponent> paymentComponents = null;
    /**
     * Set by the presenter during handleArguments and null before that; while null, banner taps
     * and detach are skipped.
     */
    private OrderConfirmationContract.View2.Listener listener = null;
    private WebView webView;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because showOrder runs inside onCreateView through the presenter and calls
        // clear on this list.
        paymentComponents = new ArrayList<>();
        // add fragment dependencies components
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_order_confirmation, container, false);

        RalronoApp.getInstance().trackScreenViewFromResource(R.string.ga_screen_order_confirmation);
        RalronoApp.getInstance().trackWebEngageScreen(R.string.we_screen_order_confirmation);

        // The toolbar is set only when the host is a QuickView; other hosts keep their own.
        if (getActivity() instanceof QuickView) {
            ((QuickView) getActivity()).setupToolbar(
                    getString(R.string.lbl_order_confirmation), false);
        }

        detailsLayout = view.findViewById(R.id.ll_order_details);
        orderNoText = (TextView) view.findViewById(R.id.tv_order_no);
        amountText = (TextView) view.findViewById(R.id.tv_order_amount);

        orderDetailsToggle = (TextView) view.findViewById(R.id.tv_view_order_details);
        orderDetailsToggle.setOnClickListener(this);

        View webViewContainer = view.findViewById(R.id.web_view_container);
        webView = (WebView) view.findViewById(R.id.webView);

        // The cast requires the container's parent to be a LinearLayout; forcing wrap_content lets
        // the page set the container's height.
        LinearLayout.LayoutParams webViewLayoutParams =
                (LinearLayout.LayoutParams) webViewContainer.getLayoutParams();
        webViewLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        webViewContainer.setLayoutParams(webViewLayoutParams);

        // The WebView must be set up before the presenter is created, because showOrder may call
        // loadUrl during handleArguments.
        configureWebView();

        setupBanner(view);

        // configure presenter to respond to interactions on this view
        OrderConfirmationPresenter presenter = new OrderConfirmationPresenter(this);
        // process arguments received in this fragment
        presenter.handleArguments(getArguments());

        return view;
    }

    /**
     * Turns on JavaScript and DOM storage, turns off content and file access and zoom support, and
     * sets plain clients so that links load inside this WebView and do not open another app.
     */
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
        });
        WebChromeClient webChromeClient = new WebChromeClient() {
        };
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * The banner comes from the database and shows only if its url is non-empty; the StaticImage
     * is kept in the view's tag for onClick.
     */
    private void setupBanner(View view) {
        RelativeLayout bannerLay = (RelativeLayout) view.findViewById(R.id.confirm_banner_lay);
        ImageView banner = (ImageView) bannerLay.findViewById(R.id.confirm_banner);

        StaticImage staticImage = StaticImage.loadOrderConfirmationBanner(appState);
        if (staticImage != null && AppUtils2.isValidText(staticImage.url)) {
            AppUtils2.applyImageLayout(banner, getActivity());
            picasso.load(staticImage.url).into(banner);
            bannerLay.setVisibility(View.VISIBLE);
            banner.setTag(staticImage);
            banner.setOnClickListener(this);
        } else
            bannerLay.setVisibility(View.GONE);

    }

    private void bindOrderDetails(CreateOrderApiResponse createOrderApiResponse) {

        // Only the first order in the response is shown; an empty list throws before the try
        // below.
        Order order = createOrderApiResponse.orders.get(0);

        TextView oneDeliverySlot = (TextView) detailsLayout.findViewById(R.id.tv_lbl_time_slot);
        TextView tv_delivery_slot = (TextView) detailsLayout.findViewById(R.id.tv_time_slot);
        TextView delivery_address = (TextView) detailsLayout.findViewById(R.id.tv_delivery_address);
        TextView paymentModeText = (TextView) detailsLayout.findViewById(R.id.tv_payment_mode);
        RecyclerView dishList = (RecyclerView) detailsLayout.findViewById(R.id.rv_order_items);
        dishList.setLayoutManager(
                new LinearLayoutManager(getActivity()));
        dishList.setNestedScrollingEnabled(false);

        // Failures while filling these text fields are logged, so the dish adapter and cart
        // cleanup below still run.
        try {

            tv_delivery_slot.setText(order.deliverySlot);
            oneDeliverySlot.setText(getString(R.string.label_formatted_text, order.deliverySlotTitle));
            delivery_address.setText(getString(R.string.partial_address_formatted_text,
                    order.address,
                    order.localityName,
                    order.pinCode));
            orderNoText.setText(String.valueOf(order.orderId));
            String paymentModeString = order.paymentMode;
            // Use the Simpl payment title when one is stored
            if (createOrderApiResponse.extraInfo != null
                    && createOrderApiResponse.extraInfo.equalsIgnoreCase("Simpl")) {
                // With the empty default, a missing stored title keeps order.paymentMode.
                String simplPaymentContent = prefs.getString("simpl_payment_title", "");
                if (!simplPaymentContent.isEmpty()) {
                    paymentModeString = simplPaymentContent;
                }
            }
            // API 24 and later need the flag argument, while older versions have only the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                paymentModeText.setText(Html.fromHtml(paymentModeString, Html.FROM_HTML_MODE_COMPACT));
            } else {
                // noinspection deprecation
                paymentModeText.setText(Html.fromHtml(paymentModeString));
            }
        } catch (Exception exception) {
            Logger.error(tag, String.valueOf(exception.getMessage()), exception);
        }

        dishList.setAdapter(new OrderDishAdapter(order.dishes, this.picasso));
        // Cart state is cleared each time an order is displayed, after the details are bound.
        CartDatabase.clearCart(appState);
        AppUtils2.resetCartPrefs(prefs);
        AppUtils2.markBpApplied(prefs);
        AppUtils2.setCrossSellingPopupShown(prefs, false);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_view_order_details:
                // The arrow points down while the panel is hidden and up while it is shown.
                if (detailsLayout.getVisibility() == View.VISIBLE) {
                    orderDetailsToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_orange, 0);
                    detailsLayout.setVisibility(View.GONE);
                } else {
                    orderDetailsToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_orange, 0);
                    detailsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.confirm_banner:
                // The tag holds the StaticImage that setupBanner attached.
                if (listener != null && view.getTag() != null
                        && view.getTag() instanceof StaticImage)
                    listener.onBannerClicked((StaticImage) view.getTag());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching cancels the presenter's requests, so their callbacks do not run against a
        // destroyed view.
        if (listener != null)
            listener.detach();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void showOrder(CreateOrderApiResponse order) {
        // Clearing first keeps a repeated call from appending the components twice.
        paymentComponents.clear();
        if (order.paymentComponents != null)
            paymentComponents.addAll(order.paymentComponents);

        RecyclerView paymentComponentsView = (RecyclerView) detailsLayout
                .findViewById(R.id.rv_payment_components);
        PaymentComponentAdapter paymentComponentAdapter = new PaymentComponentAdapter(
                getActivity(), paymentComponents);
        paymentComponentsView.setLayoutManager(
                new LinearLayoutManager(getActivity()));
        paymentComponentsView.setAdapter(paymentComponentAdapter);
        amountText.setText(getString(R.string.rs_text, String.valueOf(order.netAmount)));

        TextView extraMsgView = ((TextView) detailsLayout.findViewById(R.id.tv_msg_add_bp));
        // A positive extraCount shows the separator and the message. For example, 50 is formatted
        // as "50" into cod_exact_change_msg; zero or a negative value hides both.
        if(order.extraCount > 0) {
            detailsLayout.findViewById(R.id.separator_msg_add_bp).setVisibility(View.VISIBLE);
            extraMsgView.setVisibility(View.VISIBLE);
            extraMsgView.setText(String.format(getString(R.string.cod_exact_change_msg), String.valueOf(order.extraCount)));
        } else {
            detailsLayout.findViewById(R.id.separator_msg_add_bp).setVisibility(View.GONE);
            extraMsgView.setVisibility(View.GONE);
        }

        bindOrderDetails(order);

        // A null or empty link hides the WebView; otherwise the page is loaded into it.
        if (AppUtils2.isEmptyText(order.orderConfirmationWebViewLink)){
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(order.orderConfirmationWebViewLink);
        }
    }

    @Override
    public void showProgress() {
        // An existing dialog is reused. It is not cancelable, so the user cannot dismiss it while
        // a request is running.
        if (progressDialog == null) {
            progressDialog = AppUtils2.showProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // The dialog is released only if it is showing; one that exists but is not showing is kept
        // and reused by showProgress.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
