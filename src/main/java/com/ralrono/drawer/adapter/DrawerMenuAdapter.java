/*
 * RecyclerView adapter that renders the drawer menu as a flat list of MenuItem2 rows and expands
 * or collapses header rows in place. Each row's viewType (1, 2 or 3) picks both its layout and its
 * click behaviour. A type 1 header keeps its hidden children in subMenus: non-null means
 * collapsed, and a tap moves those rows into the shared menuItems list. Null means expanded, and a
 * tap moves the following type 3 rows back out. Taps on type 2 and 3 rows go to the
 * OnItemClickListener, and icons load through the injected Picasso.
 */
package com.ralrono.drawer.adapter;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.RalronoApp;
import com.ralrono.R;
import com.ralrono.drawer.model.MenuItem2;
import com.ralrono.utils.AppUtils2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawerMenuAdapter extends RecyclerView.Adapter {
    private List<MenuItem2> menuItems = null;
    private OnItemClickListener listener = null;

    /**
     * Set by the Dagger injection inside the constructor, so it is available before any row is
     * bound.
     */
    Picasso picasso;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MenuViewHolder) holder, position);
    }

    public DrawerMenuAdapter(List<MenuItem2> menuItems, OnItemClickListener listener) {
        // The list is kept by reference and mutated in place by expand and collapse, so the
        // caller's list changes along with the adapter.
        this.menuItems = menuItems;
        this.listener = listener;
        // Dependency injection implementation through Dagger2
        RalronoApp.getInstance().getAppComponent().inject(this);
    }

    public MenuViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        MenuViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 1 and 2 share the header layout; type 3 uses the sub-menu layout.
        switch (viewType) {
            case 1:
            case 2:
                itemView =  inflater.inflate(R.layout.list_header,parent, false);
                viewHolder = new MenuViewHolder(itemView);
                break;

            case 3:
                itemView =  inflater.inflate(R.layout.left_submenu,parent, false);
                viewHolder = new MenuViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    public void bindHolder(MenuViewHolder holder, int position) {
        MenuItem2 item = menuItems.get(position);
        holder.titleView.setText(item.headerTitle);
        switch (holder.getItemViewType()) {
            case 1:
                holder.expandIcon.setVisibility(View.VISIBLE);
                // A null subMenus means the children are already in the list (expanded), so the up
                // arrow shows. A stored list means the header is collapsed, shown with the down
                // arrow.
                if (item.subMenus == null) {
                    holder.expandIcon.setImageResource(R.drawable.up_orange);
                } else {
                    holder.expandIcon.setImageResource(R.drawable.down_orange);
                }
                break;

            case 2:
                holder.expandIcon.setVisibility(View.GONE);
                break;

            case 3:
                break;
        }
        // Only rows with a valid image URL get a Picasso load, using the default drawer icon as
        // placeholder.
        if (AppUtils2.isValidText(item.imageUrl)) {
            picasso.load(item.imageUrl).placeholder(R.drawable.default_leftmenu).into(holder.iconView);
        }
    }


    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (menuItems != null && !menuItems.isEmpty()) {
            MenuItem2 item = menuItems.get(position);
            return item.viewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView iconView;
        ImageView expandIcon;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.header_title);
            iconView = (ImageView) itemView.findViewById(R.id.drawer_icon);
            expandIcon = (ImageView) itemView.findViewById(R.id.ivExpand);
            View layoutMenu = itemView.findViewById(R.id.layoutMenu);
            // Clicks are taken from the layoutMenu child, so every inflated layout needs a view
            // with that id.
            layoutMenu.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns a negative value (NO_POSITION) while a row is being
            // removed or not yet laid out, so the range check drops such taps.
            int position = getAdapterPosition();
            if (position >= 0 && position < getItemCount()) {
                MenuItem2 item = menuItems.get(position);
                switch (getItemViewType()) {
                    case 1:
                        // Expanded header: move the following sub-menu rows into the item to collapse it
                        if (item.subMenus == null) {
                            item.subMenus = new ArrayList<>();
                            // Example: a header at 2 has sub rows at 3, 4 and 5, with a header at
                            // 6. Index 3 is removed three times and subMenus gets the rows in
                            // order. The loop then stops at the header, and
                            // notifyItemRangeRemoved(3, 3) follows.
                            int nextPos = position + 1;
                            int subItemsCount = 0;
                            while (menuItems.size() > nextPos) {
                                if (menuItems.get(nextPos).viewType == 3) {
                                    MenuItem2 subItem = menuItems.remove(nextPos);
                                    item.subMenus.add(subItem);
                                    subItemsCount++;
                                } else {
                                    break;
                                }
                            }
                            notifyItemRangeRemoved(nextPos, subItemsCount);
                            // The rotation only animates the existing icon; the image resource
                            // changes on the next bind.
                            ObjectAnimator rotate = ObjectAnimator.ofFloat(expandIcon, "rotation", 0);
                            rotate.setDuration(300);
                            rotate.start();
                            break;
                        }

                        // Collapsed header: insert its stored sub-menu rows back below it
                        int currPos = position + 1;
                        Iterator<MenuItem2> iterator = item.subMenus.iterator();
                        while (iterator.hasNext()) {
                            MenuItem2 subItem = iterator.next();
                            menuItems.add(currPos, subItem);
                            currPos++;
                        }
                        notifyItemRangeInserted(position + 1, currPos - position - 1);
                        // Clearing subMenus marks the header as expanded for the next tap and for
                        // bindHolder.
                        item.subMenus = null;
                        ObjectAnimator rotate = ObjectAnimator.ofFloat(expandIcon, "rotation", 180);
                        rotate.setDuration(300);
                        rotate.start();
                        break;

                    case 2:
                    case 3:
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                        break;
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MenuItem2 item);
    }
}
