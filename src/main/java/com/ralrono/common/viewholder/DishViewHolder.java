/*
 * Abstract RecyclerView holder that fills a dish row from a StoreItem. Subclasses assign whichever
 * view fields their layout has. Every setter skips a field left null, so a layout may leave out
 * any part. bind calls the setters in a fixed order and picks one of three control states: sold
 * out, a quantity in the cart, or nothing in the cart, where the add button shows only for an
 * active item. All images load through the Picasso instance given to the constructor.
 */
package com.ralrono.common.viewholder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ralrono.R;
import com.ralrono.common.base.StaticImage;
import com.ralrono.customviews.MyStyleableTextView;
import com.ralrono.dailymenu.model.StoreItem;
import com.ralrono.dailymenu.model.SubCategory;
import com.ralrono.productpage.model.TasteTag;
import com.ralrono.utils.AppUtils2;
import com.ralrono.utils.StrikethroughTagHandler;
import com.ralrono.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * ViewHolder for dishes.
 */
public abstract class DishViewHolder extends RecyclerView.ViewHolder
{
    protected TextView     nameView         = null;
    protected TextView     priceView        = null;
    protected TextView     quantityView     = null;
    protected TextView     cartView         = null;
    protected TextView     soldOutView      = null;
    protected TextView     categoryView     = null;
    protected TextView     bannerText       = null;
    protected TextView     subtitleView     = null;
    protected ImageView    backgroundImage  = null;
    protected ImageView    dishImage        = null;
    protected ImageView    foodTypeIcon     = null;
    protected ImageView    thumbnailView    = null;
    protected ImageView    bannerImage      = null;
    protected View         addButton        = null;
    protected View         removeButton     = null;
    protected ViewGroup    tasteTagContainer = null;
    /**
     * Shared loader for every image in the row: dish, thumbnail, banner and background.
     */
    protected Picasso      picasso;
    /**
     * Side length in pixels for banner images, passed straight to Picasso's resize. It stays 0
     * unless a subclass assigns it.
     */
    protected int          imageSize;

    /**
     * @param itemView is view to be binded to the viewHolder
     */
    public DishViewHolder(final View itemView, final Picasso picasso)
    {
        super(itemView);
        this.picasso = picasso;
    }

    /**
     * Used to set data in the view holder.
     *
     * @param storeItem which data to be displayed in the view holder.
     */
    public void bind(final StoreItem storeItem)
    {
        // Needs foodItem and its courseType to be non-null. The category match ignores case. The
        // cake hook runs before any view is filled.
        if(storeItem.foodItem.courseType.equalsIgnoreCase("Cakes & Indian Sweets")) this.onCakeItem();
        this.setDishImage(storeItem.foodItem.imageUrl);
        this.setThumbnail(storeItem.foodItem.sponsorIconUrl);
        this.setFoodType(storeItem.foodItem.foodType);
        this.setName(storeItem.foodItem.name);
        this.setPrice(storeItem.foodItem.displayDishPriceHtml);
        // Exactly one control state applies. Sold out wins over cart count. With nothing in the
        // cart, the other controls hide and the add button follows activeStoreItem.
        if(storeItem.foodItem.soldOut) this.showSoldOut();
        else if(storeItem.cartCount > 0) this.showQuantity(storeItem.cartCount);
        else
        {
            this.hideControls();
            this.setAddButtonVisible(storeItem.foodItem.activeStoreItem);
        }
        this.setCategory(storeItem.foodItem.foodSubCategory, storeItem.foodItem.subCourseTypeName);
        // A null or URL-less background leaves the view's current image in place, such as a
        // placeholder a subclass set in its constructor.
        this.setBackground(storeItem.foodItem.backgroundImage);
        this.setBanner(storeItem.foodItem.labelImage, storeItem.foodItem.labelHtml, storeItem.foodItem.labelBgColor);
        // Taste tags are rebuilt as new views on every bind.
        this.setTasteTags(storeItem.foodItem.tasteContents);
        this.setSubtitle(storeItem.foodItem.dishTags);
    }

    /**
     * Hides the price view when {@code hidden} is true, shows it otherwise.
     */
    protected void setNameVisible(final boolean hidden)
    {
        if(this.priceView != null)
        {
            if(hidden) this.priceView.setVisibility(View.GONE);
            else this.priceView.setVisibility(View.VISIBLE);
        }
    }

    protected void setSubtitle(final String subtitle)
    {
        if(this.subtitleView != null)
        {
            // When the text fails AppUtils2.isValidText, the view becomes INVISIBLE rather than
            // GONE, so it keeps its space in the layout.
            if(AppUtils2.isValidText(subtitle))
            {
                this.subtitleView.setText(subtitle);
                this.subtitleView.setVisibility(View.VISIBLE);
            }
            else this.subtitleView.setVisibility(View.INVISIBLE);
        }
    }

    protected void setBanner(final String image, final String text, final String color)
    {
        if(this.bannerImage != null && this.bannerText != null)
        {
            // An image URL takes priority over the HTML text; with neither, both banner views
            // hide. Both views must be assigned for either one to change.
            if(AppUtils2.isValidText(image))
            {
                this.bannerImage.setVisibility(View.VISIBLE);
                this.bannerText.setVisibility(View.GONE);
                // Loaded with centerCrop into a square imageSize pixels on each side.
                this.picasso.load(image)
                                 .resize(this.imageSize, this.imageSize)
                                 .centerCrop()
                                 .into(this.bannerImage);
            }
            else if(AppUtils2.isValidText(text))
            {
                // Android N added the flags overload of Html.fromHtml; older versions use the
                // single-argument form.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    this.bannerText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                }
                else
                {
                    this.bannerText.setText(Html.fromHtml(text));
                }
                // The color must be a string Color.parseColor accepts, such as #FF5722. A bad
                // value, or a background that is not a GradientDrawable, throws. The error is
                // logged and the text still shows. Without a color the background is not reset, so
                // it keeps whatever color was last set on this view.
                if(AppUtils2.isValidText(color))
                    try
                    {
                        ((GradientDrawable) this.bannerText.getBackground()).setColor(Color.parseColor(color));
                    }
                    catch(Exception e)
                    {
                        Logger.logException(this.getClass().getName(), String.valueOf(e.getMessage()), e);
                    }
                this.bannerImage.setVisibility(View.GONE);
                this.bannerText.setVisibility(View.VISIBLE);
            }
            else
            {
                this.bannerImage.setVisibility(View.GONE);
                this.bannerText.setVisibility(View.GONE);
            }
        }
    }

    protected void setTasteTags(final ArrayList<TasteTag> tags)
    {
        if(this.tasteTagContainer != null)
            if(tags == null || tags.isEmpty()) this.tasteTagContainer.setVisibility(View.GONE);
            else
                try
                {
                    // Old tags are removed first because the holder is reused for other rows.
                    this.tasteTagContainer.removeAllViews();
                    // One LayoutParams object is shared by every tag view. It has a top margin of
                    // padding_3dp and a right margin of padding_5dp, and no left or bottom margin.
                    final FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    final int padding5 = this.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.padding_5dp);
                    params.setMargins(0, this.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.padding_3dp), padding5, 0);
                    final int padding2 = this.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.padding_2dp);
                    for(final TasteTag tag : tags)
                    {
                        final TextView textView = new MyStyleableTextView(this.itemView.getContext());
                        textView.setLayoutParams(params);
                        textView.setTextAppearance(this.itemView.getContext(), R.style.TextAppearance_Dish_TasteTag);
                        textView.setBackgroundResource(R.drawable.rounded_corners_bg_light_gray);
                        // Horizontal padding is padding_5dp and vertical padding is padding_2dp,
                        // matching the margin dimensions above.
                        textView.setPadding(padding5, padding2, padding5, padding2);
                        textView.setText(tag.name);
                        this.tasteTagContainer.addView(textView);
                    }
                    this.tasteTagContainer.setVisibility(View.VISIBLE);
                }
                catch(final Exception e)
                {
                    // Any failure while building tags hides the whole container, so a partial set
                    // is never shown.
                    this.tasteTagContainer.setVisibility(View.GONE);
                }
    }

    protected void setCategory(final ArrayList<SubCategory> subCategories, String category)
    {
        if(this.categoryView != null)
        {
            final StringBuilder subCategory = new StringBuilder();
            // Each name gets a ", " prefix, and substring(1) then drops only the first comma, so a
            // leading space remains. Example: category "Mains" with sub-categories A and B gives
            // "Mains A, B".
            if(subCategories != null) for(final SubCategory sub : subCategories) subCategory.append(", ").append(sub.displayName);
            if(subCategory.length() > 1) category += subCategory.substring(1);
            if(AppUtils2.isValidText(category))
            {
                this.categoryView.setText(category);
                this.categoryView.setVisibility(View.VISIBLE);
            }
            else this.categoryView.setVisibility(View.GONE);
        }
    }

    protected void setThumbnail(final String url)
    {
        if(this.thumbnailView != null)
            if(AppUtils2.isValidText(url))
            {
                this.thumbnailView.setVisibility(View.VISIBLE);
                this.picasso.load(url)
                                 .into(this.thumbnailView);
            }
            else this.thumbnailView.setVisibility(View.GONE);
    }

    /**
     * Does nothing by default; a subclass overrides it to adjust the row for cake items.
     */
    protected void onCakeItem()
    {
    }

    /**
     * Sets the background image.
     *
     * @param bg Static image resource to set as background.
     */
    protected void setBackground(final StaticImage bg)
    {
        // Requires both a view and an image with a valid URL; otherwise nothing changes.
        if(this.backgroundImage != null && bg != null && AppUtils2.isValidText(bg.url))
            this.picasso.load(bg.url)
                             .into(this.backgroundImage);
    }

    protected void setDishImage(final String url)
    {
        if(this.dishImage != null)
            if(AppUtils2.isValidText(url))
                this.picasso.load(url)
                                 .into(this.dishImage);
            else
            {
                // Cancelling first stops a pending load for an earlier item from landing in this
                // view after it is cleared.
                this.picasso.cancelRequest(this.dishImage);
                this.dishImage.setImageDrawable(null);
            }
    }

    protected void setFoodType(final String foodType)
    {
        // Anything other than "veg" (case ignored), including null or empty text, shows the
        // non-veg icon.
        if(this.foodTypeIcon != null)
            if(AppUtils2.isValidText(foodType) && foodType.equalsIgnoreCase("veg"))
                this.foodTypeIcon.setImageResource(R.drawable.veg);
            else this.foodTypeIcon.setImageResource(R.drawable.non_veg);
    }

    protected void setName(final CharSequence name)
    {
        // An invalid name leaves the previous text in place rather than clearing it.
        if(this.nameView != null && AppUtils2.isValidText(String.valueOf(name)))
            this.nameView.setText(name);
    }

    protected void setPrice(final String price)
    {
        // An invalid price clears the text, unlike setName, which keeps the old one.
        if(this.priceView != null)
            if(AppUtils2.isValidText(price))
            {
                // The price is HTML. StrikethroughTagHandler receives tags that Html does not handle
                // itself, and SPANNABLE allows the spans to be changed later.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    this.priceView.setText(Html.fromHtml(price, Html.FROM_HTML_MODE_COMPACT, null, new StrikethroughTagHandler()), TextView.BufferType.SPANNABLE);
                else this.priceView.setText(Html.fromHtml(price, null, new StrikethroughTagHandler()), TextView.BufferType.SPANNABLE);
            }
            else this.priceView.setText("");
    }

    protected void showSoldOut()
    {
        // Sold out hides all four controls, the add button included, and shows only the sold-out
        // label.
        if(this.removeButton != null) this.removeButton.setVisibility(View.GONE);
        if(this.quantityView != null) this.quantityView.setVisibility(View.GONE);
        if(this.addButton != null) this.addButton.setVisibility(View.GONE);
        if(this.cartView != null) this.cartView.setVisibility(View.GONE);
        if(this.soldOutView != null) this.soldOutView.setVisibility(View.VISIBLE);
    }

    protected void showQuantity(final int cartCount)
    {
        // A count of zero or less changes nothing; bind only calls this with a positive count.
        // Example: a count of 2 shows "2" in the quantity view and the in_cart string formatted
        // with 2 in the cart view.
        if(cartCount > 0)
        {
            if(this.removeButton != null) this.removeButton.setVisibility(View.VISIBLE);
            if(this.cartView != null)
            {
                this.cartView.setVisibility(View.VISIBLE);
                this.cartView.setText(this.itemView.getContext().getString(R.string.in_cart, cartCount));
            }
            if(this.quantityView != null)
            {
                this.quantityView.setVisibility(View.VISIBLE);
                this.quantityView.setText(String.valueOf(cartCount));
            }
            // Add and remove are both visible while the item is in the cart.
            if(this.addButton != null) this.addButton.setVisibility(View.VISIBLE);
            if(this.soldOutView != null) this.soldOutView.setVisibility(View.GONE);
        }
    }

    protected void hideControls()
    {
        // The add button is left alone here; bind sets it next through setAddButtonVisible.
        if(this.removeButton != null) this.removeButton.setVisibility(View.GONE);
        if(this.cartView != null) this.cartView.setVisibility(View.GONE);
        if(this.quantityView != null) this.quantityView.setVisibility(View.GONE);
        if(this.soldOutView != null) this.soldOutView.setVisibility(View.GONE);
    }

    protected void setAddButtonVisible(final boolean visible)
    {
        if(this.addButton != null)
            if(visible) this.addButton.setVisibility(View.VISIBLE);
            else this.addButton.setVisibility(View.GONE);
    }
}
