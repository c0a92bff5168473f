/*
 * A Dagger MembersInjector that fills OrderConfirmationPresenter's two protected @Inject fields,
 * which it can reach because both classes share a package. create is a static factory.
 * injectMembers takes one value from each provider per call and throws NullPointerException for a
 * null target. The asserts run only when assertions are enabled, so otherwise a null provider
 * fails later, at get().
 */
package com.ralrono.orderconfirmation.presenter;

import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PresenterMembersInjector implements MembersInjector<OrderConfirmationPresenter> {
    private final Provider<ApiClient> apiProvider;
    private final Provider<AppPreferences> prefsProvider;

    public PresenterMembersInjector(Provider<ApiClient> apiProvider, Provider<AppPreferences> prefsProvider) {
        assert apiProvider != null;
        this.apiProvider = apiProvider;
        assert prefsProvider != null;
        this.prefsProvider = prefsProvider;
    }

    public static MembersInjector<OrderConfirmationPresenter> create(Provider<ApiClient> apiProvider, Provider<AppPreferences> prefsProvider) {
        return new PresenterMembersInjector(apiProvider, prefsProvider);
    }

    @Override
    public void injectMembers(OrderConfirmationPresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.apiClient = apiProvider.get();
        instance.prefs = prefsProvider.get();
    }
}
