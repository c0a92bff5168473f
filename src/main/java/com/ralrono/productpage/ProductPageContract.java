/*
 * Declares the contract between the product page screen and the code that drives it. The screen
 * implements ProductView. The driving side pushes a dish's details, image, taste tags, allergens,
 * ingredients, nutrition, reviews, price, discount, stock and cart count into it. It also switches
 * the loading, error, retry, sold-out and empty states, and asks the screen about login,
 * favourites and meal eligibility. No state lives here; each method is a callback that the
 * implementing view fulfils.
 */
package com.ralrono.productpage;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;

import com.ralrono.database.RalroNoDbHelper;
import com.ralrono.common.viewholder.BaseView;
import com.ralrono.dailymenu.model.FoodItem;
import com.ralrono.location.model.Locality;
import com.ralrono.productpage.model.Allergen;
import com.ralrono.productpage.model.DishReview;
import com.ralrono.productpage.model.Ingredient;
import com.ralrono.productpage.model.Nutrition;
import com.ralrono.productpage.model.TasteTag;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public interface ProductPageContract {

    /**
     * Extends BaseView, so an implementer also owes whatever BaseView declares. getHostActivity
     * gives callers an Activity when they need one.
     */
    interface ProductView extends BaseView {


        boolean isLoggedIn();

        void showSoldOut();

        void showError();

        void showQuantity(int cartCount);

        void hideProgress();

        void showDishDetails(FoodItem foodItem, int cartCount, Locality currentLocality);

        void showDishImage(FoodItem foodItem, Picasso picasso, RalroNoDbHelper imageLoader);

        void showCakeNotice();

        void showTasteTags(ArrayList<TasteTag> arrayList);

        void showAllergens(ArrayList<Allergen> arrayList, Picasso picasso);

        void showDescription(Spanned description);

        void showLocality(Locality currentLocality);

        void setLoading(boolean show);

        void showIngredients(ArrayList<Ingredient> arrayList);

        void showNutrition(ArrayList<Nutrition> arrayList);

        void showReviews(ArrayList<DishReview> arrayList);

        void showStockLevel(int stockLevel);

        void setPrice(int price);

        void showDiscount(int discount);

        void showRetry();

        void setCartCount(int cartCount);

        boolean isFavourite();

        void showEmptyState();

        void showTitle(final String name, final boolean isCurrentPageDish);

        void showStarRating(int dishId, float rating, boolean myOwnReviewPresent);

        void setListAdapter(RecyclerView.Adapter adapter);

        void showSignIn();

        Activity getHostActivity();

        boolean isEligible(String meal);

        void dismissDialog();
    }
}
