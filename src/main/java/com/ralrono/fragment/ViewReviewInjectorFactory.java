/*
 * Injects a ViewReview from Picasso, ApiClient and RalroNoDbHelper providers; the constructor and
 * create take them in that order, and injectMembers writes all three fields in one pass after a
 * null check.
 */
package com.ralrono.fragment;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.ApiClient;
import com.squareup.picasso.Picasso;

/**
 * Field names do not match the provider names. imageLoader gets Picasso, viewRegistry gets the
 * ApiClient and reviewStore gets the RalroNoDbHelper.
 */
public final class ViewReviewInjectorFactory implements dagger.MembersInjector<ViewReview> {
    private final javax.inject.Provider<Picasso> picassoProvider;
    private final javax.inject.Provider<ApiClient> utilsProvider;
    private final javax.inject.Provider<RalroNoDbHelper> dataProvider;

    /**
     * Each parameter has a different Provider type, so the arguments cannot be swapped without a
     * compile error; the asserts only run with Java assertions enabled.
     */
    public ViewReviewInjectorFactory(javax.inject.Provider<Picasso> provider, javax.inject.Provider<ApiClient> provider2, javax.inject.Provider<RalroNoDbHelper> provider3) {
        assert provider != null;
        this.picassoProvider = provider;
        assert provider2 != null;
        this.utilsProvider = provider2;
        assert provider3 != null;
        this.dataProvider = provider3;
    }

    @Override
    public void injectMembers(ViewReview viewReview) {
        if (viewReview == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Every injection calls get again, so a ViewReview injected twice receives whatever
            // the providers return the second time.
            viewReview.imageLoader = picassoProvider.get();
            viewReview.viewRegistry = utilsProvider.get();
            viewReview.reviewStore = dataProvider.get();
        }
    }

    public static dagger.MembersInjector<ViewReview> create(javax.inject.Provider<Picasso> provider, javax.inject.Provider<ApiClient> provider2, javax.inject.Provider<RalroNoDbHelper> provider3) {
        return new ViewReviewInjectorFactory(provider, provider2, provider3);
    }
}
