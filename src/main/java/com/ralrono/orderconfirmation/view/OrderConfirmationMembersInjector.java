/*
 * A Dagger MembersInjector for the OrderConfirmation fragment that sets its three protected
 * @Inject fields, picasso, appState and prefs, which setupBanner, bindOrderDetails and the dish
 * adapter use later. The constructor stores one provider per field, and create is a static factory
 * for it. injectMembers throws NullPointerException for a null fragment and otherwise takes a
 * value from each provider on every call. The asserts take effect only when assertions are
 * enabled.
 */
package com.ralrono.orderconfirmation.view;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.utils.AppPreferences;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OrderConfirmationMembersInjector implements MembersInjector<OrderConfirmation> {    
    private final Provider<Picasso> picassoProvider;    
    private final Provider<RalroNoDbHelper> appStateProvider;    
    private final Provider<AppPreferences> prefsProvider;
    
    public OrderConfirmationMembersInjector(
            Provider<Picasso> picassoProvider, 
            Provider<RalroNoDbHelper> appStateProvider, 
            Provider<AppPreferences> prefsProvider) {  
        assert picassoProvider != null;
        this.picassoProvider = picassoProvider;  
        assert appStateProvider != null;
        this.appStateProvider = appStateProvider;  
        assert prefsProvider != null;
        this.prefsProvider = prefsProvider;
    }

    public static MembersInjector<OrderConfirmation> create(
            Provider<Picasso> picassoProvider, 
            Provider<RalroNoDbHelper> appStateProvider, 
            Provider<AppPreferences> prefsProvider) {    return new OrderConfirmationMembersInjector(
            picassoProvider, appStateProvider, prefsProvider);
    }

    @Override
    public void injectMembers(OrderConfirmation instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are assigned in declaration order, each from its own provider, with no check for
        // null values.
        instance.picasso = picassoProvider.get();
        instance.appState = appStateProvider.get();
        instance.prefs = prefsProvider.get();
    }
}
