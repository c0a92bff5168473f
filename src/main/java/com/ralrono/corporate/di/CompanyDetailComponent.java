/*
 * Declares the single call that injects an OfferCorporateCompanyDetail fragment's dependencies.
 */
package com.ralrono.corporate.di;

import com.ralrono.corporate.view.OfferCorporateCompanyDetail;

public interface CompanyDetailComponent {
    void inject(OfferCorporateCompanyDetail fragment);
}
