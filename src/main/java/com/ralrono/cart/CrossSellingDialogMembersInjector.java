/*
 * Dagger members injector that fills the three injected fields of CrossSellingDialog. The static
 * create factory builds it from one provider per field. Each injectMembers call takes a fresh
 * get() from every provider and assigns the results to session, loadingHelper and picasso; a null
 * dialog is rejected with a NullPointerException.
 */
package com.ralrono.cart;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CrossSellingDialogMembersInjector implements MembersInjector<CrossSellingDialog> {
    private final Provider<RalroNoDbHelper> sessionProvider;
    private final Provider<AppPreferences> loadingHelperProvider;
    private final Provider<Picasso> picassoProvider;

    public CrossSellingDialogMembersInjector(
            Provider<RalroNoDbHelper> sessionProvider,
            Provider<AppPreferences> loadingHelperProvider,
            Provider<Picasso> picassoProvider) {
        // These checks run only when Java assertions are enabled. Otherwise a null provider is
        // stored and fails later, at get() inside injectMembers.
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
        assert loadingHelperProvider != null;
        this.loadingHelperProvider = loadingHelperProvider;
        assert picassoProvider != null;
        this.picassoProvider = picassoProvider;
    }

    public static MembersInjector<CrossSellingDialog> create(
            Provider<RalroNoDbHelper> sessionProvider,
            Provider<AppPreferences> loadingHelperProvider,
            Provider<Picasso> picassoProvider) {
        return new CrossSellingDialogMembersInjector(sessionProvider, loadingHelperProvider, picassoProvider);
    }

    @Override
    public void injectMembers(CrossSellingDialog dialog) {
        if (dialog == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        dialog.session = sessionProvider.get();
        dialog.loadingHelper = loadingHelperProvider.get();
        dialog.picasso = picassoProvider.get();
    }
}
