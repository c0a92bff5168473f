package com.ralrono.common.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.dailymenu.model.Shop;
import com.ralrono.utils.AppUtils2;
import com.squareup.picasso.Picasso;

/**
 * View holder for {@link Shop}.
 */
public abstract class ShopViewHolder extends RecyclerView.ViewHolder
{

    /**
     * ImageView to show shop image.
     */
    protected ImageView imageView = null;
    /**
     * TextView to show name of the shop.
     */
    protected TextView  textView  = null;
    /**
     * Placeholder image resource currently set.
     */
    protected int       placeholderResId = -1;

    /**
     * Reference to Picasso.
     */
    protected Picasso picasso;

    /**
     * Public constructor.
     *
     * @param itemView View to be binded with the viewHolder
     * @param picasso  Picasso instance used to load images.
     */
    public ShopViewHolder(final View itemView, final Picasso picasso)
    {
        super(itemView);
        this.picasso = picasso;
    }

    /**
     * Used to set data in the view holder.
     *
     * @param shop which data to be displayed in the view holder.
     */
    public void bind(final Shop shop)
    {
        // Shop must not be null. Each part is skipped when its view is unset.
        this.loadImage(shop.imageUrl);
        this.showText(shop.displayName);
    }

    /**
     * Loads shop image.
     *
     * @param url of the shop image.
     */
    protected void loadImage(final String url)
    {
        // A positive placeholderResId overrides the dish_def drawable; the initial -1 falls back
        // to it. For an invalid URL any pending load is cancelled and the placeholder is shown.
        if(this.imageView != null && AppUtils2.isValidText(url))
            this.picasso.load(url)
                             .placeholder(placeholderResId > 0 ? placeholderResId : R.drawable.dish_def)
                             .error(placeholderResId > 0 ? placeholderResId : R.drawable.dish_def)
                             .fit()
                             .into(this.imageView);
        else if(this.imageView != null)
        {
            this.picasso.cancelRequest(this.imageView);
            this.imageView.setImageResource(placeholderResId > 0 ? placeholderResId : R.drawable.dish_def);
        }
    }

    /**
     * Shows shop name.
     *
     * @param text is the shop name to be displayed.
     */
    protected void showText(final String text)
    {
        if(this.textView != null && AppUtils2.isValidText(String.valueOf(text)))
            this.textView.setText(text);
    }
}
