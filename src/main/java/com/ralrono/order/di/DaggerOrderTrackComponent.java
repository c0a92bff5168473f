/*
 * Wires the order-tracking screen. The builder collects a module holding the view and an app
 * component that supplies the API service, and initialize chains providers so that injecting a
 * fragment hands it a presenter built on that view with its API service filled in. Each field in
 * initialize is built from fields set before it, so the assignment order cannot change. The view
 * provider is wrapped in DoubleCheck and reuses one view, but the presenter provider is not, so
 * each of its get calls builds a new presenter.
 */
package com.ralrono.order.di;

import com.ralrono.api.ApiService;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.order.contract.OrderTrackContract;
import com.ralrono.order.presenter.OrderTrackPresenter;
import com.ralrono.order.presenter.OrderTrackPresenter_Factory;
import com.ralrono.order.presenter.OrderTrackPresenter_MembersInjector;
import com.ralrono.order.view.OrderTrackFragment;
import com.ralrono.order.view.OrderTrackFragmentMembersInjector;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerOrderTrackComponent implements OrderTrackComponent {
  private Provider<ApiService> apiServiceProvider;

  private MembersInjector<OrderTrackPresenter> presenterMembersInjector;

  private Provider<OrderTrackContract.OrderTrackView> viewProvider;

  private Provider<OrderTrackPresenter> presenterProvider;

  private MembersInjector<OrderTrackFragment> fragmentMembersInjector;

  private DaggerOrderTrackComponent(OrderTrackComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static OrderTrackComponentBuilder builder() {
    return new OrderTrackComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final OrderTrackComponentBuilder builder) {

    // The app component is asked for the API service on each get, not once here.
    this.apiServiceProvider = new OrderTrackApiServiceProvider(builder.appComponent);

    this.presenterMembersInjector = OrderTrackPresenter_MembersInjector.create(apiServiceProvider);

    this.viewProvider = dagger.internal.DoubleCheck.provider(OrderTrackModule_ProvideViewFactory.create(builder.module));

    this.presenterProvider = OrderTrackPresenter_Factory.create(presenterMembersInjector, viewProvider);

    this.fragmentMembersInjector = OrderTrackFragmentMembersInjector.create(presenterProvider);
  }

  @Override
  public void inject(OrderTrackFragment fragment) {
    fragmentMembersInjector.injectMembers(fragment);
  }

  public static final class OrderTrackComponentBuilder {
    private OrderTrackModule module;

    private AppComponent appComponent;

    private OrderTrackComponentBuilder() {
    }

    public OrderTrackComponent build() {
      // build fails fast if either input was never set. The setters already reject null, so these
      // checks only catch a missing call.
      if (module == null) {
        throw new IllegalStateException(OrderTrackModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerOrderTrackComponent(this);
    }

    public OrderTrackComponentBuilder setModule(OrderTrackModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public OrderTrackComponentBuilder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  private static class OrderTrackApiServiceProvider implements Provider<ApiService> {
    private final AppComponent appComponent;

    OrderTrackApiServiceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ApiService get() {
      // A null API service from the app component throws at injection time rather than later
      // inside the presenter.
      return Preconditions.checkNotNull(appComponent.apiService(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
