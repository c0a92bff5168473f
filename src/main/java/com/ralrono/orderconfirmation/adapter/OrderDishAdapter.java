/*
 * Shows the dishes of a placed order in a RecyclerView, with one inflated row per dish holding a
 * quantity-and-name label, an optional chef line and an image loaded through the given Picasso
 * instance. The framework callbacks hand row creation and filling to the public inflateHolder and
 * bindHolder methods. The list is kept by reference and read again on every bind.
 */
package com.ralrono.orderconfirmation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.order.model.OrderDish;
import com.ralrono.utils.AppUtils2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrderDishAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case getItemCount reports zero rows and bindHolder is never reached.
     */
    private ArrayList<OrderDish> dishes;
    private Picasso picasso;

    public OrderDishAdapter(ArrayList<OrderDish> dishes, Picasso picasso){
        this.dishes = dishes;
        this.picasso = picasso;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateHolder creates every holder and ignores viewType, so only
        // one row type exists.
        bindHolder((DishViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return dishes != null ? dishes.size() : 0;
    }

    public DishViewHolder inflateHolder(ViewGroup parent, int viewType){
        View rowView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_order_confirmation_list_item, parent, false);
        return new DishViewHolder(rowView);
    }

    public void bindHolder(DishViewHolder holder, int position) {
        OrderDish dish = dishes.get(position);
        // Passes quantity and then name as the two format arguments of the resource string, so the
        // resource decides their order and wording.
        holder.dishName.setText(holder.itemView.getContext().getString(R.string.dish_quantity_formatted_text, dish.quantity, dish.name));
        // Hiding the chef view when there is no name keeps a recycled row from showing the
        // previous dish's chef.
        if (AppUtils2.isValidText(dish.chefName)) {
            holder.chefName.setVisibility(View.VISIBLE);
            holder.chefName.setText(dish.chefName);
        } else
            holder.chefName.setVisibility(View.GONE);

        if (AppUtils2.isValidText(dish.imageUrl))
            picasso.load(dish.imageUrl).into(holder.foodImage);
        else {
            // A recycled row may still have a pending load from an earlier dish; cancelling it and
            // clearing the drawable stops that image from arriving late or staying visible.
            picasso.cancelRequest(holder.foodImage);
            holder.foodImage.setImageDrawable(null);
        }
    }

    /**
     * Looks up the three views once per inflated row, so bindHolder only has to set their content.
     */
    public class DishViewHolder extends RecyclerView.ViewHolder {
        private final TextView dishName;
        private final TextView chefName;
        private final ImageView foodImage;

        public DishViewHolder(View itemView) {
            super(itemView);
            dishName = (TextView) itemView.findViewById(R.id.dish_name);
            chefName = (TextView) itemView.findViewById(R.id.chef_name);
            foodImage = (ImageView) itemView.findViewById(R.id.food_image);
        }
    }
}
