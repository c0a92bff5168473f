/*
 * Supplies the CompanyDetailView stored in a CompanyDetailModule to the component, and fails if
 * that view is null.
 */
package com.ralrono.corporate.di;

import com.ralrono.corporate.contract.CompanyDetailContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CompanyDetailModule_ProvideViewFactory implements Factory<CompanyDetailContract.CompanyDetailView> {
    private final CompanyDetailModule module;

    public CompanyDetailModule_ProvideViewFactory(CompanyDetailModule module) {
        // This is checked only when Java assertions are enabled; otherwise a null module surfaces
        // later as a NullPointerException in provideView.
        assert module != null;
        this.module = module;
    }

    @Override
    public CompanyDetailContract.CompanyDetailView get() {
        return provideView();
    }

    public CompanyDetailContract.CompanyDetailView provideView() {
        // Reads the module on every call and throws NullPointerException with this message if the
        // view is null. DaggerCompanyDetailComponent caches the first result.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CompanyDetailContract.CompanyDetailView> create(CompanyDetailModule module) {
        return new CompanyDetailModule_ProvideViewFactory(module);
    }
}
