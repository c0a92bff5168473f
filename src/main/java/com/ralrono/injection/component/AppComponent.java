/*
 * Declares the app's dependency component. Five provision methods hand out shared objects: a
 * database helper, preferences, an API client, the Retrofit API service and Picasso. Every other
 * method fills the injectable members of an object the caller has already created.
 * DaggerAppComponent implements this contract: it builds each shared object once per component and
 * forwards each injection method to a members injector for that target type.
 */
package com.ralrono.injection.component;

import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.adapter.BannerPagerAdapter;
import com.ralrono.adapter.GiftMealAdapter;
import com.ralrono.adapter.OrderAdapter;
import com.ralrono.adapter.WalletAdapter;
import com.ralrono.api.ApiService;
import com.ralrono.apprate.view.AppRateDialog;
import com.ralrono.cart.CrossSellingDialog;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.fragment.AccountGeneralInfo;
import com.ralrono.fragment.ChefProfile;
import com.ralrono.fragment.ContactUs;
import com.ralrono.fragment.DidNotLikeAnything;
import com.ralrono.fragment.FreeMeal;
import com.ralrono.fragment.Offers;
import com.ralrono.fragment.PartyOrder;
import com.ralrono.fragment.PartyOrderForm;
import com.ralrono.fragment.PartyOrderSuccess;
import com.ralrono.fragment.ViewReview;
import com.ralrono.fragment.WriteReview;
import com.ralrono.giftmeal.GiftAMealFragment;
import com.ralrono.giftmeal.presenter.GiftMealMessagePresenter;
import com.ralrono.giftmeal.view.GiftHeaderView;
import com.ralrono.drawer.adapter.DrawerMenuAdapter;
import com.ralrono.home.presenter.HomePresenter;
import com.ralrono.order.OrdersPreviousFragment;
import com.ralrono.orderconfirmation.presenter.OrderConfirmationPresenter;
import com.ralrono.orderconfirmation.view.OrderConfirmation;
import com.ralrono.orderreview.OrderDetailsFragment;
import com.ralrono.orderreview.adapter.DishReviewPagerAdapter;
import com.ralrono.orderreview.adapter.OrderItemRatingAdapter;
import com.ralrono.service.HolaGCMListenerService;
import com.ralrono.service.HolaGcmTokenJobIntentService;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.wallet.HolaMoneyPayment;
import com.ralrono.wallet.HolaWallet;
import com.ralrono.wallet.HolaWalletSummary;
import com.squareup.picasso.Picasso;

public interface AppComponent {

    /**
     * Provision methods: go by the return type, not the method name. In DaggerAppComponent,
     * repeated calls on one component return the same cached instance.
     */
    RalroNoDbHelper analytics();
    AppPreferences sessionManager();
    ApiClient preferenceManager();
    ApiService apiService();
    Picasso picasso();
    /**
     * Each inject method only sets members on the object passed in. The caller constructs the
     * object first and must call inject before reading any injected field, otherwise that field is
     * still unset.
     */
    void inject(HomeActivity activity);
    void inject(QuickView view);
    /**
     * The inject methods are overloads; the parameter type decides which object gets injected.
     */
    void inject(BannerPagerAdapter adapter);
    void inject(GiftMealAdapter adapter);
    void inject(OrderAdapter adapter);
    void inject(WalletAdapter adapter);
    void inject(AppRateDialog dialog);
    void inject(CrossSellingDialog dialog);
    void inject(DrawerMenuAdapter adapter);

    void inject(HomePresenter presenter);
    void inject(AccountGeneralInfo info);
    void inject(ChefProfile profile);
    void inject(ContactUs contactUs);
    void inject(DidNotLikeAnything anything);
    void inject(FreeMeal meal);
    void inject(Offers offers);
    /**
     * This one does not share the inject name, so code that injects a PartyOrder has to call
     * injectPartyOrder explicitly.
     */
    void injectPartyOrder(PartyOrder order);
    void inject(PartyOrderForm form);
    void inject(PartyOrderSuccess success);
    void inject(ViewReview review);
    void inject(WriteReview review);
    void inject(GiftAMealFragment fragment);
    void inject(GiftMealMessagePresenter presenter);
    void inject(GiftHeaderView view);
    void inject(OrdersPreviousFragment fragment);
    void inject(OrderConfirmationPresenter presenter);
    void inject(OrderConfirmation confirmation);
    void inject(OrderDetailsFragment fragment);
    void inject(DishReviewPagerAdapter adapter);
    void inject(OrderItemRatingAdapter adapter);
    void inject(HolaGCMListenerService service);
    void inject(HolaGcmTokenJobIntentService service);
    /**
     * This works like the inject overloads but is named injectMembers, so code that injects a
     * HolaMoneyPayment must use this name.
     */
    void injectMembers(HolaMoneyPayment payment);
    void inject(HolaWallet wallet);
    void inject(HolaWalletSummary summary);

}
