/*
 * Keeps the search view given at construction; SearchCompanyModule_ProvideViewFactory reads it
 * through getView to supply that view.
 */
package com.ralrono.corporate.di;

import com.ralrono.corporate.contract.CompanySearchContract;

public class SearchCompanyModule {
    private final CompanySearchContract.CompanySearchView view;

    public SearchCompanyModule(CompanySearchContract.CompanySearchView view) {
        this.view = view;
    }

    public CompanySearchContract.CompanySearchView getView() {
        return view;
    }
}
