/*
 * Holds the entries of a collection row in one list and binds each one to row_home_item through
 * ItemViewHolder. Subclasses decide what a click does through onItemClicked, and may add their own
 * view types. copyItems lets them hand out the entries without giving away their list. attachTo
 * lets them put the adapter back on a RecyclerView when the screen returns.
 */
package com.veltavo.discoverygo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a home row of a collection: each entry's image and name; a click on an entry goes
 * to onItemClicked.
 */
public abstract class HomeRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Package-visible so that subclasses such as RecentAdapter can read the entry at a position.
     */
    final List<CollectionItem> mItems = new ArrayList<CollectionItem>();

    public void addItems(List<CollectionItem> items) {
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * A copy of the entries shown, in order.
     */
    List<CollectionItem> copyItems() {
        return new ArrayList<CollectionItem>(mItems);
    }

    /**
     * Puts this adapter back on the list if another one took its place, and redraws the entries.
     */
    void attachTo(RecyclerView recyclerView) {
        // A null list falls through to notifyDataSetChanged, so the adapter only redraws its own
        // rows; setting the adapter again already binds every row.
        if (recyclerView != null && recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        } else {
            notifyDataSetChanged();
        }
    }

    abstract void onItemClicked(CollectionItem item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is cast to ItemViewHolder, so every holder that this class or a subclass
        // creates must be one; RecentAdapter's VideoViewHolder extends it for that reason.
        final CollectionItem item = mItems.get(position);
        ((ItemViewHolder) holder).bind(item.getItem());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The image and name of one entry.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_row_item);
            name = (TextView) itemView.findViewById(R.id.txt_row_item_name);
        }

        /**
         * Null content clears the name, and the loader gets a null link with the 16x9 placeholder
         * drawable.
         */
        void bind(ContentModel content) {
            name.setText(content != null ? content.getName() : null);
            ImageLoader.loadImage(itemView.getContext(), content != null ? content.getLinksHref(RelEnum.IMAGE_16x9) : null,
                    image, R.drawable.loading_16_x_9);
        }
    }
}
