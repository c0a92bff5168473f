/*
 * Holds a ProductView given at construction and returns it from getPresenter, which
 * ProductPageModuleFactory calls. Null is not rejected here; it fails later in the factory's
 * checkNotNull.
 */
package com.ralrono.productpage.injection;

import com.ralrono.productpage.ProductPageContract;

public class ProductPageModule {
    private final ProductPageContract.ProductView presenter;

    public ProductPageModule(ProductPageContract.ProductView presenter) {
        this.presenter = presenter;
    }

    public ProductPageContract.ProductView getPresenter(){return presenter;}
}
