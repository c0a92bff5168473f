/*
 * Sets two fields on a ContactUs from providers: apiRequester gets the ApiClient and appConfig
 * gets the RalroNoDbHelper, each read afresh from its provider on every injectMembers call.
 */
package com.ralrono.fragment;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.ApiClient;

public final class ContactUsFactory implements dagger.MembersInjector<ContactUs> {
    private final javax.inject.Provider<ApiClient> utilsProvider;
    private final javax.inject.Provider<RalroNoDbHelper> dataProvider;

    public ContactUsFactory(javax.inject.Provider<ApiClient> provider, javax.inject.Provider<RalroNoDbHelper> provider2) {
        // These asserts only run when Java assertions are enabled; otherwise a null provider is
        // stored and fails later with a NullPointerException inside injectMembers.
        assert provider != null;
        this.utilsProvider = provider;
        assert provider2 != null;
        this.dataProvider = provider2;
    }

    @Override
    public void injectMembers(ContactUs contactUs) {
        if (contactUs == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            contactUs.apiRequester = utilsProvider.get();
            contactUs.appConfig = dataProvider.get();
        }
    }

    public static dagger.MembersInjector<ContactUs> create(javax.inject.Provider<ApiClient> provider, javax.inject.Provider<RalroNoDbHelper> provider2) {
        return new ContactUsFactory(provider, provider2);
    }
}
