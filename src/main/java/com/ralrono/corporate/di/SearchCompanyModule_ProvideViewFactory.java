/*
 * Supplies the CompanySearchView stored in a SearchCompanyModule to the component, and fails if
 * that view is null.
 */
package com.ralrono.corporate.di;

import com.ralrono.corporate.contract.CompanySearchContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SearchCompanyModule_ProvideViewFactory implements Factory<CompanySearchContract.CompanySearchView> {
    private final SearchCompanyModule module;

    public SearchCompanyModule_ProvideViewFactory(SearchCompanyModule module) {
        // This is checked only when Java assertions are enabled; otherwise a null module fails
        // later in provideView.
        assert module != null;
        this.module = module;
    }

    @Override
    public CompanySearchContract.CompanySearchView get() {
        return provideView();
    }

    public CompanySearchContract.CompanySearchView provideView() {
        // Reads the module on every call and throws NullPointerException with this message if the
        // view is null. DaggerSearchCompanyComponent caches the first result.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CompanySearchContract.CompanySearchView> create(SearchCompanyModule module) {
        return new SearchCompanyModule_ProvideViewFactory(module);
    }
}
