/*
 * Adapts a ProductPageModule to a Factory of ProductView, where each get() reads
 * module.getPresenter() and fails if it is null. DaggerProductPageComponent wraps the result in
 * DoubleCheck, so there get runs only once.
 */
package com.ralrono.productpage.injection;

import com.ralrono.productpage.ProductPageContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProductPageModuleFactory implements Factory<ProductPageContract.ProductView> {
  private final ProductPageModule module;

  public ProductPageModuleFactory(ProductPageModule module) {  
    // The assert only runs when assertions are enabled; otherwise a null module surfaces as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public ProductPageContract.ProductView get() {  
    return Preconditions.checkNotNull(
        module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProductPageContract.ProductView> create(ProductPageModule module) {  
    return new ProductPageModuleFactory(module);
  }
}
