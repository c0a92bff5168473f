/*
 * Injects a PartyOrder's three fields from three providers kept for the injector's lifetime;
 * injectMembers reads each provider once per call, in the order Picasso, ApiClient,
 * RalroNoDbHelper, after refusing a null target.
 */
package com.ralrono.fragment;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.ApiClient;
import com.squareup.picasso.Picasso;

/**
 * Fills three PartyOrder fields: picasso, httpRequester (from the ApiClient provider) and
 * contactInfo (from the RalroNoDbHelper provider).
 */
public final class PartyOrderFactory implements dagger.MembersInjector<PartyOrder> {
    private final javax.inject.Provider<Picasso> picassoProvider;
    private final javax.inject.Provider<ApiClient> utilsProvider;
    private final javax.inject.Provider<RalroNoDbHelper> dataProvider;

    /**
     * Parameters come in the order Picasso, ApiClient, RalroNoDbHelper. create passes them
     * through in that same order.
     */
    public PartyOrderFactory(javax.inject.Provider<Picasso> provider, javax.inject.Provider<ApiClient> provider2, javax.inject.Provider<RalroNoDbHelper> provider3) {
        // The asserts guard the providers only when Java assertions are on; with them off, a null
        // provider is kept and surfaces as a NullPointerException inside injectMembers.
        assert provider != null;
        this.picassoProvider = provider;
        assert provider2 != null;
        this.utilsProvider = provider2;
        assert provider3 != null;
        this.dataProvider = provider3;
    }

    @Override
    public void injectMembers(PartyOrder partyOrder) {
        // Checking for null first means no provider is queried and no field is partly set when the
        // target is missing.
        if (partyOrder == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            partyOrder.picasso = picassoProvider.get();
            partyOrder.httpRequester = utilsProvider.get();
            partyOrder.contactInfo = dataProvider.get();
        }
    }

    public static dagger.MembersInjector<PartyOrder> create(javax.inject.Provider<Picasso> provider, javax.inject.Provider<ApiClient> provider2, javax.inject.Provider<RalroNoDbHelper> provider3) {
        return new PartyOrderFactory(provider, provider2, provider3);
    }
}
