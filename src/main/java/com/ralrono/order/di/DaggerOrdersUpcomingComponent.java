/*
 * Assembles the upcoming-orders screen's dependencies. The builder takes a module wrapping the
 * view and an app component supplying the API service, and initialize links them into a presenter
 * provider that the fragment injector draws from. Each field depends on the ones assigned before
 * it, so their order in initialize is fixed. A component can only be created through build, which
 * refuses to run until both inputs are set.
 */
package com.ralrono.order.di;

import com.ralrono.api.ApiService;
import com.ralrono.injection.component.AppComponent;
import com.ralrono.order.contract.OrdersUpcomingContract;
import com.ralrono.order.presenter.OrdersUpcomingPresenter;
import com.ralrono.order.presenter.OrdersUpcomingPresenter_Factory;
import com.ralrono.order.presenter.OrdersUpcomingPresenter_MembersInjector;
import com.ralrono.order.view.OrdersUpcomingFragment;
import com.ralrono.order.view.OrdersUpcomingFragmentMembersInjector;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerOrdersUpcomingComponent implements OrdersUpcomingComponent {
  private Provider<ApiService> apiServiceProvider;

  private MembersInjector<OrdersUpcomingPresenter> presenterMembersInjector;

  private Provider<OrdersUpcomingContract.OrdersUpcomingView> viewProvider;

  private Provider<OrdersUpcomingPresenter> presenterProvider;

  private MembersInjector<OrdersUpcomingFragment> fragmentMembersInjector;

  private DaggerOrdersUpcomingComponent(OrdersUpcomingComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static OrdersUpcomingComponentBuilder builder() {
    return new OrdersUpcomingComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final OrdersUpcomingComponentBuilder builder) {

    // Wraps the app component so apiService() is called on demand, each time a presenter is
    // injected.
    this.apiServiceProvider = new OrdersUpcomingApiServiceProvider(builder.appComponent);

    this.presenterMembersInjector = OrdersUpcomingPresenter_MembersInjector.create(apiServiceProvider);

    // DoubleCheck caches the first view the module returns, so every presenter from this component
    // shares that one view instance.
    this.viewProvider = dagger.internal.DoubleCheck.provider(OrdersUpcomingModule_ProvideViewFactory.create(builder.module));

    // This provider is not cached: each get constructs a new presenter, and that presenter's
    // constructor registers a new broadcast receiver.
    this.presenterProvider = OrdersUpcomingPresenter_Factory.create(presenterMembersInjector, viewProvider);

    // The presenter's constructor calls getHostActivity on the view, so the view must already have
    // its activity when the fragment is injected.
    this.fragmentMembersInjector = OrdersUpcomingFragmentMembersInjector.create(presenterProvider);
  }

  @Override
  public void inject(OrdersUpcomingFragment fragment) {
    fragmentMembersInjector.injectMembers(fragment);
  }

  public static final class OrdersUpcomingComponentBuilder {
    private OrdersUpcomingModule module;

    private AppComponent appComponent;

    private OrdersUpcomingComponentBuilder() {
    }

    public OrdersUpcomingComponent build() {
      // Both checks throw IllegalStateException naming the missing type. setModule and
      // setAppComponent already reject null through checkNotNull.
      if (module == null) {
        throw new IllegalStateException(OrdersUpcomingModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerOrdersUpcomingComponent(this);
    }

    public OrdersUpcomingComponentBuilder setModule(OrdersUpcomingModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public OrdersUpcomingComponentBuilder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  private static class OrdersUpcomingApiServiceProvider implements Provider<ApiService> {
    private final AppComponent appComponent;

    OrdersUpcomingApiServiceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ApiService get() {
      // Throws a NullPointerException with this message if the app component yields no API
      // service.
      return Preconditions.checkNotNull(appComponent.apiService(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
