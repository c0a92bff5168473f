/*
 * Keeps the detail view given at construction; CompanyDetailModule_ProvideViewFactory reads it
 * through getView to supply that view.
 */
package com.ralrono.corporate.di;

import com.ralrono.corporate.contract.CompanyDetailContract;

public class CompanyDetailModule {
    private final CompanyDetailContract.CompanyDetailView view;

    public CompanyDetailModule(CompanyDetailContract.CompanyDetailView view) {
        this.view = view;
    }

    public CompanyDetailContract.CompanyDetailView getView() {
        return view;
    }
}
