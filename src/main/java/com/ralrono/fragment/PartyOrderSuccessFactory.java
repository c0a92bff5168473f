/*
 * Injects PartyOrderSuccess with only a Picasso instance, taken from the provider and written to
 * its picasso field; no ApiClient or database helper is involved.
 */
package com.ralrono.fragment;

import com.squareup.picasso.Picasso;

public final class PartyOrderSuccessFactory implements dagger.MembersInjector<PartyOrderSuccess> {
    private final javax.inject.Provider<Picasso> picassoProvider;

    public PartyOrderSuccessFactory(javax.inject.Provider<Picasso> provider) {
        // With assertions disabled this check does nothing, so a null provider would only fail
        // when get is called in injectMembers.
        assert provider != null;
        this.picassoProvider = provider;
    }

    @Override
    public void injectMembers(PartyOrderSuccess partyOrderSuccess) {
        if (partyOrderSuccess == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            partyOrderSuccess.picasso = picassoProvider.get();
        }
    }

    public static dagger.MembersInjector<PartyOrderSuccess> create(javax.inject.Provider<Picasso> provider) {
        return new PartyOrderSuccessFactory(provider);
    }
}
