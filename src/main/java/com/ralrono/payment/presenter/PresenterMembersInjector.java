/*
 * Takes providers for ApiService, RalroNoDbHelper and AppPreferences and, on each injectMembers
 * call, pulls one value from each. PresenterFactory calls it right after constructing a presenter.
 */
package com.ralrono.payment.presenter;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.api.ApiService;
import com.ralrono.utils.AppPreferences;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Fills PaymentPresenter's apiService, cart and session fields after the presenter has been
 * constructed.
 */
public final class PresenterMembersInjector
        implements MembersInjector<PaymentPresenter> {
    private final Provider<ApiService> repositoryProvider;
    private final Provider<RalroNoDbHelper> dbHelperProvider;
    private final Provider<AppPreferences> configProvider;

    public PresenterMembersInjector(Provider<ApiService> repositoryProvider,
                                    Provider<RalroNoDbHelper> dbHelperProvider, Provider<AppPreferences> configProvider) {
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
        assert dbHelperProvider != null;
        this.dbHelperProvider = dbHelperProvider;
        assert configProvider != null;
        this.configProvider = configProvider;
    }

    @Override
    public void injectMembers(PaymentPresenter instance) {
        // Delegates to injectPresenter, which other code may also call directly.
        injectPresenter(instance);
    }

    public static MembersInjector<PaymentPresenter> create(
            Provider<ApiService> repositoryProvider,
            Provider<RalroNoDbHelper> dbHelperProvider, Provider<AppPreferences> configProvider) {
        return new PresenterMembersInjector(repositoryProvider, dbHelperProvider, configProvider);
    }

    public void injectPresenter(PaymentPresenter instance) {
        // Explicit check so a null instance fails with a clear message before any provider is
        // asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each field takes a fresh get, so the result depends on the provider: the payment
        // component's providers return whatever the app component hands back at that moment.
        instance.apiService = repositoryProvider.get();
        instance.cart = dbHelperProvider.get();
        instance.session = configProvider.get();
    }
}
