/*
 * Declares the one injection entry point, which fills a DishViewActivity's members.
 */
package com.ralrono.productpage.injection;

import com.ralrono.productpage.view.DishViewActivity;

public interface ProductPageComponent {
    void inject(DishViewActivity dish);
}
