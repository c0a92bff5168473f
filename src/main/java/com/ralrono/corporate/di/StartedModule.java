/*
 * Keeps the started view given at construction; StartedModule_ProvideViewFactory reads it through
 * getView.
 */
package com.ralrono.corporate.di;

import com.ralrono.corporate.contract.StartedContract;

public class StartedModule {
    private final StartedContract.StartedView view;

    public StartedModule(StartedContract.StartedView view) {
        this.view = view;
    }

    public StartedContract.StartedView getView() {
        return view;
    }
}
