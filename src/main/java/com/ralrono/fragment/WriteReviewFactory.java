/*
 * Populates a WriteReview's three fields from Picasso, ApiClient and RalroNoDbHelper providers
 * stored by the constructor; create is a static wrapper that passes them through unchanged.
 */
package com.ralrono.fragment;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.ApiClient;
import com.squareup.picasso.Picasso;

/**
 * Injects WriteReview's picasso, apiClient and sessionStore. sessionStore comes from the
 * RalroNoDbHelper provider.
 */
public final class WriteReviewFactory implements dagger.MembersInjector<WriteReview> {
    private final javax.inject.Provider<Picasso> picassoProvider;
    private final javax.inject.Provider<ApiClient> utilsProvider;
    private final javax.inject.Provider<RalroNoDbHelper> dataProvider;

    public WriteReviewFactory(javax.inject.Provider<Picasso> provider, javax.inject.Provider<ApiClient> provider2, javax.inject.Provider<RalroNoDbHelper> provider3) {
        // Null providers are only caught here when assertions are enabled; otherwise the first
        // injectMembers call fails on the null provider instead.
        assert provider != null;
        this.picassoProvider = provider;
        assert provider2 != null;
        this.utilsProvider = provider2;
        assert provider3 != null;
        this.dataProvider = provider3;
    }

    @Override
    public void injectMembers(WriteReview writeReview) {
        // A null review throws before any field is touched, so there is no partly injected state.
        if (writeReview == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The providers are read in the field order picasso, apiClient, sessionStore, once per
            // call.
            writeReview.picasso = picassoProvider.get();
            writeReview.apiClient = utilsProvider.get();
            writeReview.sessionStore = dataProvider.get();
        }
    }

    public static dagger.MembersInjector<WriteReview> create(javax.inject.Provider<Picasso> provider, javax.inject.Provider<ApiClient> provider2, javax.inject.Provider<RalroNoDbHelper> provider3) {
        return new WriteReviewFactory(provider, provider2, provider3);
    }
}
