/*
 * Declares the single call that injects an OfferCorporateSearchCompany fragment's dependencies.
 */
package com.ralrono.corporate.di;

import com.ralrono.corporate.view.OfferCorporateSearchCompany;

public interface SearchCompanyComponent {
    void inject(OfferCorporateSearchCompany fragment);
}
