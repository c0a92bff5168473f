/*
 * Writes the protected utils, preferences and dataManager fields of a GiftAMealFragment from three
 * providers; the fragment itself never assigns them.
 */
package com.ralrono.giftmeal;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.ApiClient;
import com.ralrono.utils.AppPreferences;

import dagger.MembersInjector;

public final class GiftAMealFragment_MembersInjector implements MembersInjector<GiftAMealFragment> {
    private final javax.inject.Provider<ApiClient> utilsProvider;
    private final javax.inject.Provider<AppPreferences> preferencesProvider;
    private final javax.inject.Provider<RalroNoDbHelper> dataManagerProvider;

    /**
     * Parameter order is ApiClient, AppPreferences, RalroNoDbHelper, matching create; the asserts
     * only run with Java assertions enabled, so a null provider may instead fail inside
     * injectMembers.
     */
    public GiftAMealFragment_MembersInjector(javax.inject.Provider<ApiClient> provider, javax.inject.Provider<AppPreferences> provider2, javax.inject.Provider<RalroNoDbHelper> provider3) {
        assert provider != null;
        this.utilsProvider = provider;
        assert provider2 != null;
        this.preferencesProvider = provider2;
        assert provider3 != null;
        this.dataManagerProvider = provider3;
    }

    @Override
    public void injectMembers(GiftAMealFragment gFragment) {
        // Refusing a null fragment up front means no provider is read for it.
        if (gFragment == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Each call reads all three providers anew, so injecting the same fragment again
            // replaces every field.
            gFragment.utils = utilsProvider.get();
            gFragment.preferences = preferencesProvider.get();
            gFragment.dataManager = dataManagerProvider.get();
        }
    }

    public static MembersInjector<GiftAMealFragment> create(javax.inject.Provider<ApiClient> provider, javax.inject.Provider<AppPreferences> provider2, javax.inject.Provider<RalroNoDbHelper> provider3) {
        return new GiftAMealFragment_MembersInjector(provider, provider2, provider3);
    }
}
