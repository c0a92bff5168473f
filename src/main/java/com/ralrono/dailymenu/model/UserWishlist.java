/*
 * Gson model of wishlist settings tied to a course type id: a feature flag, a position and an
 * image given as a DailyMenuItem.
 */
package com.ralrono.dailymenu.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserWishlist
{
    @Expose
    @SerializedName(value="course_type_id")
    public int courseTypeId;
    
    @Expose
    @SerializedName(value="user_wish_list_feature")
    public boolean userWishListFeature;
    
    @Expose
    @SerializedName(value="app_user_wishlist_position")
    public int wishlistPosition;
    
    @Expose
    @SerializedName(value="app_user_wishlist_image")
    public DailyMenuItem wishlistImage;
    
    public UserWishlist()
    {
        
    }
    
    /**
     * Copies the three primitive fields and passes the source's wishlistImage to a new
     * DailyMenuItem constructor; the source itself must be non-null.
     */
    public UserWishlist(UserWishlist userWishlist)
    {
        courseTypeId=userWishlist.courseTypeId;
        userWishListFeature=userWishlist.userWishListFeature;
        wishlistPosition=userWishlist.wishlistPosition;
        wishlistImage=new DailyMenuItem(userWishlist.wishlistImage);
    }
}
