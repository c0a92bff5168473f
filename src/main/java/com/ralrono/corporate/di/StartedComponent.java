/*
 * Declares the single call that injects an OfferCorporateStarted fragment's dependencies.
 */
package com.ralrono.corporate.di;

import com.ralrono.corporate.view.OfferCorporateStarted;

public interface StartedComponent {
    void inject(OfferCorporateStarted fragment);
}
