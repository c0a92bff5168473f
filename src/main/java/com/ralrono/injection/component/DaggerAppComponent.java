/*
 * Implements AppComponent by wiring a graph of providers once, from the constructor, using the
 * module instances collected by Builder. Most providers are wrapped in DoubleCheck.provider, so
 * each shared object is created on its first get() and then reused for the rest of this
 * component's life. Members-injector fields combine those providers for one target type each, and
 * every inject method only delegates to its injector. Builder.build supplies default modules
 * except AppContextHolder, which must be given. Inside initialize, a provider must be assigned
 * before it is passed to a dependent factory.
 */
package com.ralrono.injection.component;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.google.gson.Gson;
import com.ralrono.HomeActivity;
import com.ralrono.HomeActivityInjector;
import com.ralrono.QuickView;
import com.ralrono.QuickViewInjector;
import com.ralrono.adapter.BannerPagerAdapter;
import com.ralrono.adapter.BannerPagerAdapterInjector;
import com.ralrono.adapter.GiftMealAdapter;
import com.ralrono.adapter.GiftMealAdapterInjector;
import com.ralrono.adapter.OrderAdapter;
import com.ralrono.adapter.OrderAdapter_MembersInjector;
import com.ralrono.adapter.WalletAdapter;
import com.ralrono.adapter.WalletAdapter_MembersInjector;
import com.ralrono.api.ApiService;
import com.ralrono.apprate.view.AppRateDialog;
import com.ralrono.apprate.view.AppRateDialog_MembersInjector;
import com.ralrono.cart.CrossSellingDialog;
import com.ralrono.cart.CrossSellingDialogMembersInjector;
import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.di.modules.ApiServiceFactory;
import com.ralrono.di.modules.AppContextFactory;
import com.ralrono.di.modules.AppContextHolder;
import com.ralrono.di.modules.ClientModule;
import com.ralrono.di.modules.ContextHelperFactory;
import com.ralrono.di.modules.DateFormatFactory;
import com.ralrono.di.modules.DateFormatModule;
import com.ralrono.di.modules.GsonFactory;
import com.ralrono.di.modules.HeadersFactory;
import com.ralrono.di.modules.HeadersInterceptorFactory;
import com.ralrono.di.modules.JsonRequestFactory;
import com.ralrono.di.modules.LocalStoreFactory;
import com.ralrono.di.modules.NetworkModule;
import com.ralrono.di.modules.OkHttpClientFactory;
import com.ralrono.di.modules.PicassoFactory;
import com.ralrono.di.modules.PicassoModule;
import com.ralrono.di.modules.RequestQueueFactory;
import com.ralrono.di.modules.RetryPolicyFactory;
import com.ralrono.di.modules.RetrofitFactory;
import com.ralrono.drawer.adapter.DrawerMenuAdapter;
import com.ralrono.drawer.adapter.DrawerMenuAdapterMembersInjector;
import com.ralrono.fragment.AccountGeneralInfo;
import com.ralrono.fragment.AccountGeneralInfoMembersInjector;
import com.ralrono.fragment.ChefProfile;
import com.ralrono.fragment.ChefProfileMembersInjector;
import com.ralrono.fragment.ContactUs;
import com.ralrono.fragment.ContactUsFactory;
import com.ralrono.fragment.DidNotLikeAnything;
import com.ralrono.fragment.DidNotLikeFactory;
import com.ralrono.fragment.FreeMeal;
import com.ralrono.fragment.FreeMealFactory;
import com.ralrono.fragment.Offers;
import com.ralrono.fragment.PartyOrder;
import com.ralrono.fragment.PartyOrderFactory;
import com.ralrono.fragment.PartyOrderForm;
import com.ralrono.fragment.PartyOrderFormFactory;
import com.ralrono.fragment.PartyOrderSuccess;
import com.ralrono.fragment.PartyOrderSuccessFactory;
import com.ralrono.fragment.ViewReview;
import com.ralrono.fragment.OffersFactory;
import com.ralrono.fragment.ViewReviewInjectorFactory;
import com.ralrono.fragment.WriteReview;
import com.ralrono.fragment.WriteReviewFactory;
import com.ralrono.giftmeal.GiftAMealFragment;
import com.ralrono.giftmeal.GiftAMealFragment_MembersInjector;
import com.ralrono.giftmeal.presenter.GiftMealMessagePresenter;
import com.ralrono.giftmeal.presenter.GiftMealMessagePresenterInjector;
import com.ralrono.giftmeal.view.GiftHeaderView;
import com.ralrono.giftmeal.view.GiftHeaderViewInjector;
import com.ralrono.home.presenter.HomePresenter;
import com.ralrono.home.presenter.HomePresenterMembersInjector;
import com.ralrono.login.presenter.OtpPresenter;
import com.ralrono.login.presenter.OtpPresenterMembersInjector;
import com.ralrono.login.presenter.ResetPasswordPresenter;
import com.ralrono.login.presenter.ResetPasswordPresenterMembersInjector;
import com.ralrono.order.OrdersPreviousFragment;
import com.ralrono.order.OrdersPreviousFragment_MembersInjector;
import com.ralrono.orderconfirmation.presenter.OrderConfirmationPresenter;
import com.ralrono.orderconfirmation.presenter.PresenterMembersInjector;
import com.ralrono.orderconfirmation.view.OrderConfirmation;
import com.ralrono.orderconfirmation.view.OrderConfirmationMembersInjector;
import com.ralrono.orderreview.OrderDetailsFragment;
import com.ralrono.orderreview.OrderDetailsFragmentMembersInjector;
import com.ralrono.orderreview.adapter.DishReviewPagerAdapter;
import com.ralrono.orderreview.adapter.DishReviewPagerAdapterMembersInjector;
import com.ralrono.orderreview.adapter.OrderItemRatingAdapter;
import com.ralrono.orderreview.adapter.OrderItemRatingAdapterMembersInjector;
import com.ralrono.service.HolaGCMListenerMembersInjector;
import com.ralrono.service.HolaGCMListenerService;
import com.ralrono.service.HolaGcmTokenJobIntentService;
import com.ralrono.service.HolaGcmTokenJobMembersInjector;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;
import com.ralrono.wallet.HolaMoneyPayment;
import com.ralrono.wallet.HolaMoneyPaymentMembersInjector;
import com.ralrono.wallet.HolaWallet;
import com.ralrono.wallet.HolaWalletMembersInjector;
import com.ralrono.wallet.HolaWalletSummary;
import com.ralrono.wallet.HolaWalletSummaryMembersInjector;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Shared header map. Because it is wrapped in DoubleCheck, the same map instance reaches both
   * JsonRequestFactory and HeadersInterceptorFactory, so the ApiClient path and the OkHttp path
   * read the same headers.
   */
  private Provider<HashMap<String, String>> headersProvider;

  /**
   * Comes from the AppContextHolder the caller must set on Builder. It feeds the request queue,
   * both storage objects and Picasso.
   */
  private Provider<Context> contextProvider;

  private Provider<RequestQueue> volleyStackProvider;

  /**
   * Despite the field name, this supplies the RetryPolicy that JsonRequestFactory receives
   * alongside the RequestQueue.
   */
  private Provider<RetryPolicy> requestQueueProvider;

  /**
   * The ApiClient, built from the headers, the RequestQueue and the RetryPolicy. More injectors
   * below depend on it than on any other provider.
   */
  private Provider<ApiClient> preferenceManagerProvider;

  private Provider<RalroNoDbHelper> analyticsProvider;

  /**
   * AppPreferences built by the storage module from the application context, the same way as the
   * database helper above.
   */
  private Provider<AppPreferences> sessionManagerProvider;

  private MembersInjector<HomeActivity> mainActivityInjector;

  /**
   * Start of the Retrofit chain: this Interceptor feeds the OkHttpClient, which feeds Retrofit,
   * which feeds ApiService.
   */
  private Provider<Interceptor> okHttpClientProvider;

  private Provider<OkHttpClient> okHttpBuilderProvider;

  /**
   * A String from the tools module. Its only consumer is GsonFactory.
   */
  private Provider<String> baseUrlProvider;

  private Provider<Gson> gsonProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<ApiService> apiServiceProvider;

  /**
   * Each members-injector field serves one inject method. Field names do not follow the target
   * types, so match a field to its method by its generic type argument.
   */
  private MembersInjector<HomePresenter> categoryInjector;

  private MembersInjector<QuickView> quickViewInjector;

  private MembersInjector<OtpPresenter> signupPresenterInjector;

  private MembersInjector<ResetPasswordPresenter> forgotPasswordPresenterInjector;

  private MembersInjector<ContactUs> contactUsInjector;

  /**
   * Shared Picasso instance. Most image-showing targets (adapters, dialogs, review and wallet
   * screens) receive this one provider.
   */
  private Provider<Picasso> picassoProvider;

  private MembersInjector<DrawerMenuAdapter> chefDetailsInjector;

  private MembersInjector<BannerPagerAdapter> accountInjector;

  private MembersInjector<DidNotLikeAnything> didNotLikeInjector;

  private MembersInjector<GiftAMealFragment> giftAMealInjector;

  private MembersInjector<GiftMealMessagePresenter> giftMealInjector;

  private MembersInjector<GiftMealAdapter> chefListInjector;

  private MembersInjector<GiftHeaderView> giftMealPresenterInjector;

  private MembersInjector<Offers> offersInjector;

  private MembersInjector<FreeMeal> freeMealInjector;

  private MembersInjector<ChefProfile> chefProfileInjector;

  private MembersInjector<AccountGeneralInfo> accountGeneralInfoInjector;

  private MembersInjector<CrossSellingDialog> crossSellingInjector;

  private MembersInjector<PartyOrder> partyOrderInjector;

  private MembersInjector<PartyOrderForm> partyOrderFormInjector;

  private MembersInjector<PartyOrderSuccess> partyOrderSuccessInjector;

  private MembersInjector<HolaWallet> holaWalletInjector;

  private MembersInjector<HolaWalletSummary> holaWalletSummaryInjector;

  private MembersInjector<WalletAdapter> menuDialogInjector;

  private MembersInjector<HolaMoneyPayment> holaMoneyPaymentInjector;

  private MembersInjector<OrderConfirmationPresenter> orderConfirmationPresenterInjector;

  private MembersInjector<OrderConfirmation> orderConfirmationInjector;

  private MembersInjector<OrderDetailsFragment> orderDetailsInjector;

  private MembersInjector<AppRateDialog> appRateDialogInjector;

  private MembersInjector<DishReviewPagerAdapter> orderReviewPresenterInjector;

  private MembersInjector<OrderItemRatingAdapter> orderReviewAdapterInjector;

  private MembersInjector<WriteReview> writeReviewInjector;

  private MembersInjector<ViewReview> viewReviewInjector;

  private MembersInjector<OrdersPreviousFragment> ordersPreviousInjector;

  private MembersInjector<OrderAdapter> deliveryInjector;

  private MembersInjector<HolaGcmTokenJobIntentService> gcmTokenServiceInjector;

  private MembersInjector<HolaGCMListenerService> gcmListenerServiceInjector;

  /**
   * Private, so a component can only be made through Builder.build. The assert runs only when
   * assertions are enabled; build always passes itself, so the builder is never null here.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point: callers chain applicationModule(...) and then build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider or injector below takes earlier fields as arguments. Java fields start as null,
   * so moving a line above the fields it reads would hand null providers to a factory. Nothing is
   * actually created in this method: DoubleCheck defers the first real instance until get() is
   * first called and then caches it with double-checked locking.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Built first because both the ApiClient at 335 and the interceptor at 350 read it.
    this.headersProvider = DoubleCheck.provider(HeadersFactory.create(builder.networkModule));

    // Assigned early because the request queue, both storage providers and Picasso all read it.
    this.contextProvider = DoubleCheck.provider(AppContextFactory.create(builder.applicationModule));

    // The RequestQueue needs the application context, so this line must come after
    // contextProvider.
    this.volleyStackProvider =
        DoubleCheck.provider(RequestQueueFactory.create(builder.networkModule, contextProvider));

    this.requestQueueProvider = DoubleCheck.provider(RetryPolicyFactory.create(builder.networkModule));

    // Needs headersProvider, volleyStackProvider and requestQueueProvider, so all three must
    // already be set.
    this.preferenceManagerProvider =
        DoubleCheck.provider(
            JsonRequestFactory.create(
                builder.networkModule, headersProvider, volleyStackProvider, requestQueueProvider));

    // The database helper and AppPreferences at 343 both come from the same storage module and the
    // same context provider.
    this.analyticsProvider =
        DoubleCheck.provider(LocalStoreFactory.create(builder.storageModule, contextProvider));

    this.sessionManagerProvider =
        DoubleCheck.provider(ContextHelperFactory.create(builder.storageModule, contextProvider));

    // Reads the three providers assigned just above. Placing this earlier would pass nulls.
    // Members injectors are not wrapped in DoubleCheck: they keep the provider references and
    // inject whatever those providers yield.
    this.mainActivityInjector =
        HomeActivityInjector.create(
            preferenceManagerProvider, analyticsProvider, sessionManagerProvider);

    // Wraps the shared header map in an OkHttp Interceptor, so requests made through Retrofit
    // carry the same headers as those made through the ApiClient.
    this.okHttpClientProvider =
        DoubleCheck.provider(HeadersInterceptorFactory.create(builder.networkModule, headersProvider));

    // The OkHttpClient takes the interceptor. It is cached, so the Retrofit instance below always
    // gets this one client.
    this.okHttpBuilderProvider =
        DoubleCheck.provider(OkHttpClientFactory.create(builder.networkModule, okHttpClientProvider));

    this.baseUrlProvider = DoubleCheck.provider(DateFormatFactory.create(builder.toolsModule));

    // Gson is configured with the String from baseUrlProvider, so that provider must be set before
    // this line.
    this.gsonProvider = DoubleCheck.provider(GsonFactory.create(builder.networkModule, baseUrlProvider));

    // Retrofit combines the cached OkHttpClient and Gson. It must follow 353 and 358.
    this.retrofitProvider =
        DoubleCheck.provider(
            RetrofitFactory.create(builder.networkModule, okHttpBuilderProvider, gsonProvider));

    // The last link of the network chain. A first call to apiService() obtains Retrofit through
    // this provider, which in turn needs the client and Gson built above.
    this.apiServiceProvider =
        DoubleCheck.provider(ApiServiceFactory.create(builder.networkModule, retrofitProvider));

    // The HomePresenter injector is the first that needs ApiService, so it has to come after 364.
    this.categoryInjector =
        HomePresenterMembersInjector.create(
            apiServiceProvider, analyticsProvider, sessionManagerProvider);

    this.quickViewInjector =
        QuickViewInjector.create(analyticsProvider, sessionManagerProvider);

    this.signupPresenterInjector =
        OtpPresenterMembersInjector.create(
            apiServiceProvider, sessionManagerProvider, analyticsProvider);

    this.forgotPasswordPresenterInjector =
        ResetPasswordPresenterMembersInjector.create(apiServiceProvider, sessionManagerProvider);

    // ContactUs only receives the ApiClient and the database helper, so it could sit anywhere
    // after 340.
    this.contactUsInjector = ContactUsFactory.create(preferenceManagerProvider, analyticsProvider);

    // Picasso needs the image module and the context. It must precede every injector from 385
    // onward that takes picassoProvider.
    this.picassoProvider = DoubleCheck.provider(PicassoFactory.create(builder.imageModule, contextProvider));

    // The adapters and views from here to 400 receive only Picasso, except the gift-meal presenter
    // at 395 and the screens at 389 and 391, which take other providers.
    this.chefDetailsInjector = DrawerMenuAdapterMembersInjector.create(picassoProvider);

    this.accountInjector = BannerPagerAdapterInjector.create(picassoProvider);

    this.didNotLikeInjector = DidNotLikeFactory.create(preferenceManagerProvider);

    this.giftAMealInjector =
        GiftAMealFragment_MembersInjector.create(
            preferenceManagerProvider, sessionManagerProvider, analyticsProvider);

    this.giftMealInjector =
        GiftMealMessagePresenterInjector.create(preferenceManagerProvider);

    this.chefListInjector = GiftMealAdapterInjector.create(picassoProvider);

    this.giftMealPresenterInjector = GiftHeaderViewInjector.create(picassoProvider);

    this.offersInjector = OffersFactory.create(preferenceManagerProvider);

    this.freeMealInjector = FreeMealFactory.create(preferenceManagerProvider);

    this.chefProfileInjector =
        ChefProfileMembersInjector.create(
            picassoProvider, preferenceManagerProvider, analyticsProvider);

    this.accountGeneralInfoInjector
        = AccountGeneralInfoMembersInjector.create(preferenceManagerProvider);

    // The cross-selling dialog takes the database helper, AppPreferences and Picasso, in that
    // argument order.
    this.crossSellingInjector = CrossSellingDialogMembersInjector.create(analyticsProvider,sessionManagerProvider,picassoProvider);

    // The argument order differs from one injector factory to the next. It has to match the order
    // each factory's create method expects, or a provider of the wrong type would be passed.
    this.partyOrderInjector = PartyOrderFactory.create(picassoProvider,preferenceManagerProvider,analyticsProvider);

    this.partyOrderFormInjector = PartyOrderFormFactory.create(preferenceManagerProvider);

    this.partyOrderSuccessInjector = PartyOrderSuccessFactory.create(picassoProvider);

    // The wallet screen receives Picasso, the ApiClient and the database helper. The wallet
    // summary and the wallet adapter below receive only the ApiClient.
    this.holaWalletInjector = HolaWalletMembersInjector.create(picassoProvider,preferenceManagerProvider,analyticsProvider);

    this.holaWalletSummaryInjector = HolaWalletSummaryMembersInjector.create(preferenceManagerProvider);

    this.menuDialogInjector = WalletAdapter_MembersInjector.create(preferenceManagerProvider);

    this.holaMoneyPaymentInjector = HolaMoneyPaymentMembersInjector.create(preferenceManagerProvider,sessionManagerProvider);

    // OrderConfirmationPresenter is wired through PresenterMembersInjector, with the ApiClient and
    // AppPreferences.
    this.orderConfirmationPresenterInjector
        = PresenterMembersInjector.create(preferenceManagerProvider,sessionManagerProvider);

    this.orderConfirmationInjector
        = OrderConfirmationMembersInjector.create(picassoProvider,analyticsProvider,sessionManagerProvider);

    this.orderDetailsInjector = OrderDetailsFragmentMembersInjector.create(analyticsProvider);

    this.appRateDialogInjector = AppRateDialog_MembersInjector.create(picassoProvider);

    this.orderReviewPresenterInjector = DishReviewPagerAdapterMembersInjector.create(picassoProvider);

    this.orderReviewAdapterInjector = OrderItemRatingAdapterMembersInjector.create(picassoProvider);

    // The write-review and view-review injectors take the same three providers in the same order.
    this.writeReviewInjector = WriteReviewFactory.create(picassoProvider,preferenceManagerProvider,analyticsProvider);

    this.viewReviewInjector = ViewReviewInjectorFactory.create(picassoProvider,preferenceManagerProvider,analyticsProvider);

    this.ordersPreviousInjector = OrdersPreviousFragment_MembersInjector.create(preferenceManagerProvider,analyticsProvider);

    this.deliveryInjector = OrderAdapter_MembersInjector.create(preferenceManagerProvider);

    // The two GCM services get the ApiClient. Only the token job service also gets AppPreferences.
    this.gcmTokenServiceInjector = HolaGcmTokenJobMembersInjector.create(preferenceManagerProvider,sessionManagerProvider);

    this.gcmListenerServiceInjector = HolaGCMListenerMembersInjector.create(preferenceManagerProvider);



  }

  /**
   * Every inject method follows this pattern: hand the caller-created object to its stored members
   * injector, which sets the members from the providers wired in initialize.
   */
  @Override
  public void inject(HomeActivity activity) {
    mainActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(HomePresenter presenter) {
    categoryInjector.injectMembers(presenter);
  }

  @Override
  public void inject(QuickView view) {
    quickViewInjector.injectMembers(view);
  }

  @Override
  public void inject(ContactUs contactUs) {
    contactUsInjector.injectMembers(contactUs);
  }

  @Override
  public void inject(DrawerMenuAdapter adapter) {
    chefDetailsInjector.injectMembers(adapter);
  }

  @Override
  public void inject(BannerPagerAdapter adapter) {
    accountInjector.injectMembers(adapter);
  }

  @Override
  public void inject(DidNotLikeAnything anything) {
    didNotLikeInjector.injectMembers(anything);
  }

  @Override
  public void inject(GiftAMealFragment fragment) {
    giftAMealInjector.injectMembers(fragment);
  }

  @Override
  public void inject(GiftMealMessagePresenter presenter) {
    giftMealInjector.injectMembers(presenter);
  }

  @Override
  public void inject(GiftMealAdapter adapter) {
    chefListInjector.injectMembers(adapter);
  }

  @Override
  public void inject(GiftHeaderView view) {
    giftMealPresenterInjector.injectMembers(view);
  }

  @Override
  public void inject(Offers offers) {
    offersInjector.injectMembers(offers);
  }

  @Override
  public void inject(FreeMeal meal) {
    freeMealInjector.injectMembers(meal);
  }

  @Override
  public void inject(ChefProfile profile) {
    chefProfileInjector.injectMembers(profile);
  }

  @Override
  public void inject(AccountGeneralInfo info) {
    accountGeneralInfoInjector.injectMembers(info);
  }

  @Override
  public void inject(CrossSellingDialog dialog) {
    crossSellingInjector.injectMembers(dialog);
  }

  /**
   * Implements the separately named injectPartyOrder. It behaves like the inject overloads.
   */
  @Override
  public void injectPartyOrder(PartyOrder order) {
    partyOrderInjector.injectMembers(order);
  }

  @Override
  public void inject(PartyOrderForm form) {
    partyOrderFormInjector.injectMembers(form);
  }

  @Override
  public void inject(PartyOrderSuccess success) {
    partyOrderSuccessInjector.injectMembers(success);
  }

  @Override
  public void inject(HolaWallet wallet) {
    holaWalletInjector.injectMembers(wallet);
  }

  @Override
  public void inject(HolaWalletSummary summary) {
    holaWalletSummaryInjector.injectMembers(summary);
  }

  @Override
  public void inject(WalletAdapter adapter) {
    menuDialogInjector.injectMembers(adapter);
  }

  /**
   * Implements injectMembers from AppComponent for HolaMoneyPayment. It delegates like every
   * inject method.
   */
  @Override
  public void injectMembers(HolaMoneyPayment payment) {
    holaMoneyPaymentInjector.injectMembers(payment);
  }

  @Override
  public void inject(OrderConfirmationPresenter presenter) {
    orderConfirmationPresenterInjector.injectMembers(presenter);
  }

  @Override
  public void inject(OrderConfirmation confirmation) {
    orderConfirmationInjector.injectMembers(confirmation);
  }

  @Override
  public void inject(OrderDetailsFragment fragment) {
    orderDetailsInjector.injectMembers(fragment);
  }

  @Override
  public void inject(AppRateDialog dialog) {
    appRateDialogInjector.injectMembers(dialog);
  }

  @Override
  public void inject(DishReviewPagerAdapter adapter) {
    orderReviewPresenterInjector.injectMembers(adapter);
  }

  @Override
  public void inject(OrderItemRatingAdapter adapter) {
    orderReviewAdapterInjector.injectMembers(adapter);
  }

  @Override
  public void inject(WriteReview review) {
    writeReviewInjector.injectMembers(review);
  }

  @Override
  public void inject(ViewReview review) {
    viewReviewInjector.injectMembers(review);
  }

  @Override
  public void inject(OrdersPreviousFragment fragment) {
    ordersPreviousInjector.injectMembers(fragment);
  }

  @Override
  public void inject(OrderAdapter adapter) {
    deliveryInjector.injectMembers(adapter);
  }

  @Override
  public void inject(HolaGcmTokenJobIntentService service) {
    gcmTokenServiceInjector.injectMembers(service);
  }

  @Override
  public void inject(HolaGCMListenerService service) {
    gcmListenerServiceInjector.injectMembers(service);
  }

  /**
   * Provision methods return provider.get(). All five providers behind them are
   * DoubleCheck-wrapped, so the first call creates the object and later calls on this component
   * return that same instance. A second component would build its own.
   */
  @Override
  public RalroNoDbHelper analytics() {
    return analyticsProvider.get();
  }

  @Override
  public AppPreferences sessionManager() {
    return sessionManagerProvider.get();
  }

  @Override
  public ApiClient preferenceManager() {
    return preferenceManagerProvider.get();
  }

  @Override
  public ApiService apiService() {
    return apiServiceProvider.get();
  }

  @Override
  public Picasso picasso() {
    return picassoProvider.get();
  }



  /**
   * Collects module instances for the constructor. Only applicationModule has a setter here, so
   * the other four are always created by build.
   */
  public static final class Builder {
    private NetworkModule networkModule;

    private AppContextHolder applicationModule;

    private ClientModule storageModule;

    private DateFormatModule toolsModule;

    private PicassoModule imageModule;

    private Builder() {
    }

    /**
     * Fills in no-argument defaults for the network, storage, tools and image modules.
     * AppContextHolder has no default: builder().build() without applicationModule(...) throws
     * IllegalStateException, with a message naming AppContextHolder's canonical class name.
     */
    public AppComponent build() {
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (applicationModule == null) {
        throw new IllegalStateException(AppContextHolder.class.getCanonicalName() + " must be set");
      }
      if (storageModule == null) {
        this.storageModule = new ClientModule();
      }
      if (toolsModule == null) {
        this.toolsModule = new DateFormatModule();
      }
      if (imageModule == null) {
        this.imageModule = new PicassoModule();
      }
      return new DaggerAppComponent(this);
    }

    /**
     * checkNotNull throws right away on null, so a null module never reaches build. Calling this
     * again replaces the earlier module, and it returns this for chaining.
     */
    public Builder applicationModule(AppContextHolder module) {
      this.applicationModule = checkNotNull(module);
      return this;
    }
  }
}
