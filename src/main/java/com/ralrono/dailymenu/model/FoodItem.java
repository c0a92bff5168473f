/*
 * Holds one dish as it arrives in JSON, with the Gson key for each field given by its
 * @SerializedName, and moves it between Android components as a Parcel. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order and with the same types,
 * because Parcel data carries no field names. A new field has to be added at matching positions in
 * both. toString renders the whole object with a default Gson, which is handy for logs.
 */
package com.ralrono.dailymenu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrono.productpage.model.Allergen;
import com.ralrono.productpage.model.DishReview;
import com.ralrono.productpage.model.Ingredient;
import com.ralrono.productpage.model.Nutrition;
import com.ralrono.productpage.model.TasteTag;

import java.util.ArrayList;

public class FoodItem implements Parcelable {
    @SerializedName("id")
    @Expose
    public long id;
    @SerializedName("food_item_id")
    @Expose
    public long foodItemId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("image_url")
    @Expose
    public String imageUrl;
    @SerializedName("meal_type")
    @Expose
    public String mealType;
    @SerializedName("meal_type_id")
    @Expose
    public int mealTypeId;
    @SerializedName("food_type")
    @Expose
    public String foodType;
    @SerializedName("course_type")
    @Expose
    public String courseType;
    @SerializedName("remaining_quantity_for_combo")
    @Expose
    public int remainingQuantityForCombo;
    @SerializedName("is_combo_meal")
    @Expose
    public boolean isComboMeal;
    @SerializedName("sub_course_type_name")
    @Expose
    public String subCourseTypeName;
    @SerializedName("sub_course_type_position")
    @Expose
    public int subCourseTypePosition;
    @SerializedName("dish_rating")
    @Expose
    public String dishRating;
    @SerializedName("average_rating")
    @Expose
    public String averageRating;
    @SerializedName("label")
    @Expose
    public String label;
    @SerializedName("label_html")
    @Expose
    public String labelHtml;
    @SerializedName("label_image")
    @Expose
    public String labelImage;
    @SerializedName("label_bg_color")
    @Expose
    public String labelBgColor;
    @SerializedName("sponsor_icon_url")
    @Expose
    public String sponsorIconUrl;
    @SerializedName("display_dish_price_html")
    @Expose
    public String displayDishPriceHtml;
    @SerializedName("dish_tags")
    @Expose
    public String dishTags;
    @SerializedName("availability_message")
    @Expose
    public String availabilityMessage;
    @SerializedName("slug")
    @Expose
    public String slug;
    @SerializedName("available_quantity")
    @Expose
    public int availableQuantity;
    @SerializedName("orderable_quantity")
    @Expose
    public int orderableQuantity;
    @SerializedName("sell_price")
    @Expose
    public float sellPrice;
    @SerializedName("sold_out")
    @Expose
    public boolean soldOut;
    @SerializedName("active_store_item")
    @Expose
    public boolean activeStoreItem;
    @SerializedName("is_available")
    @Expose
    public boolean isAvailable;
    @SerializedName("date")
    @Expose
    public String date;
    @SerializedName("description")
    @Expose
    public String description;
    /**
     * This and the other five list fields stay null when their JSON key is absent, since they have
     * no initializer. writeTypedList writes a length of -1 for null and createTypedArrayList turns
     * that back into null, so a null list survives a round trip as null, not as an empty list.
     */
    @SerializedName("taste_contents")
    @Expose
    public ArrayList<TasteTag> tasteContents;
    @SerializedName("allergene_contents")
    @Expose
    public ArrayList<Allergen> allergeneContents;
    @SerializedName("ingredients")
    @Expose
    public ArrayList<Ingredient> ingredients;
    @SerializedName("nutritions")
    @Expose
    public ArrayList<Nutrition> nutritions;
    @SerializedName("review_contents")
    @Expose
    public ArrayList<DishReview> reviewContents;
    @SerializedName("food_sub_category")
    @Expose
    public ArrayList<SubCategory> foodSubCategory;
    @SerializedName("minimum_prebook_date")
    @Expose
    public String minimumPrebookDate;
    /**
     * Background of the dish card in lists (DishViewHolder); not written to the Parcel.
     */
    @SerializedName("background_image")
    @Expose
    public com.ralrono.common.base.StaticImage backgroundImage;
    @SerializedName("course_enabled")
    @Expose
    public boolean courseEnabled;
    @SerializedName("share_text")
    @Expose
    public String shareText;
    @SerializedName("is_scheduled")
    @Expose
    public boolean isScheduled;
    @SerializedName("scheduled_date")
    @Expose
    public String scheduledDate;
    /**
     * Set by the product page on a dish loaded for a cart row: whether it came from the cart, and
     * the row's position. They travel with the dish in the Parcel.
     */
    public boolean isFromCart;
    public int position;

    public FoodItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. backgroundImage is skipped, so
     * a copy rebuilt here always has it null.
     */
    protected FoodItem(Parcel in) {
        id = in.readLong();
        foodItemId = in.readLong();
        name = in.readString();
        imageUrl = in.readString();
        mealType = in.readString();
        mealTypeId = in.readInt();
        foodType = in.readString();
        courseType = in.readString();
        remainingQuantityForCombo = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        isComboMeal = in.readByte() != 0;
        subCourseTypeName = in.readString();
        subCourseTypePosition = in.readInt();
        dishRating = in.readString();
        averageRating = in.readString();
        label = in.readString();
        labelHtml = in.readString();
        labelImage = in.readString();
        labelBgColor = in.readString();
        sponsorIconUrl = in.readString();
        displayDishPriceHtml = in.readString();
        dishTags = in.readString();
        availabilityMessage = in.readString();
        slug = in.readString();
        availableQuantity = in.readInt();
        orderableQuantity = in.readInt();
        // Must stay paired with writeFloat at the same position, because reading a different type
        // here would shift every later field.
        sellPrice = in.readFloat();
        soldOut = in.readByte() != 0;
        activeStoreItem = in.readByte() != 0;
        isAvailable = in.readByte() != 0;
        date = in.readString();
        description = in.readString();
        // createTypedArrayList needs each element type's CREATOR to rebuild the elements, so these
        // element classes must stay Parcelable with a CREATOR.
        tasteContents = in.createTypedArrayList(TasteTag.CREATOR);
        allergeneContents = in.createTypedArrayList(Allergen.CREATOR);
        ingredients = in.createTypedArrayList(Ingredient.CREATOR);
        nutritions = in.createTypedArrayList(Nutrition.CREATOR);
        reviewContents = in.createTypedArrayList(DishReview.CREATOR);
        foodSubCategory = in.createTypedArrayList(SubCategory.CREATOR);
        minimumPrebookDate = in.readString();
        courseEnabled = in.readByte() != 0;
        shareText = in.readString();
        isScheduled = in.readByte() != 0;
        scheduledDate = in.readString();
        // The two cart fields come last in the Parcel, after all the JSON-backed ones, and are
        // read last here as well.
        isFromCart = in.readByte() != 0;
        position = in.readInt();
    }

    public static final Creator<FoodItem> CREATOR = new Creator<FoodItem>() {
        @Override
        public FoodItem createFromParcel(Parcel in) {
            return new FoodItem(in);
        }

        @Override
        public FoodItem[] newArray(int size) {
            return new FoodItem[size];
        }
    };

    /**
     * Builds a fresh Gson on each call and serialises every non-transient field, including
     * backgroundImage and all nested lists. The output grows with the number of reviews,
     * ingredients and nutritions.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not passed to the nested lists: writeTypedList writes each element
     * with flags 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(foodItemId);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(mealType);
        dest.writeInt(mealTypeId);
        dest.writeString(foodType);
        dest.writeString(courseType);
        dest.writeInt(remainingQuantityForCombo);
        dest.writeByte((byte) (isComboMeal ? 1 : 0));
        dest.writeString(subCourseTypeName);
        dest.writeInt(subCourseTypePosition);
        dest.writeString(dishRating);
        dest.writeString(averageRating);
        dest.writeString(label);
        dest.writeString(labelHtml);
        dest.writeString(labelImage);
        dest.writeString(labelBgColor);
        dest.writeString(sponsorIconUrl);
        dest.writeString(displayDishPriceHtml);
        dest.writeString(dishTags);
        dest.writeString(availabilityMessage);
        dest.writeString(slug);
        dest.writeInt(availableQuantity);
        dest.writeInt(orderableQuantity);
        dest.writeFloat(sellPrice);
        dest.writeByte((byte) (soldOut ? 1 : 0));
        dest.writeByte((byte) (activeStoreItem ? 1 : 0));
        dest.writeByte((byte) (isAvailable ? 1 : 0));
        dest.writeString(date);
        dest.writeString(description);
        dest.writeTypedList(tasteContents);
        dest.writeTypedList(allergeneContents);
        dest.writeTypedList(ingredients);
        dest.writeTypedList(nutritions);
        dest.writeTypedList(reviewContents);
        dest.writeTypedList(foodSubCategory);
        dest.writeString(minimumPrebookDate);
        dest.writeByte((byte) (courseEnabled ? 1 : 0));
        dest.writeString(shareText);
        dest.writeByte((byte) (isScheduled ? 1 : 0));
        dest.writeString(scheduledDate);
        dest.writeByte((byte) (isFromCart ? 1 : 0));
        dest.writeInt(position);
    }
}
