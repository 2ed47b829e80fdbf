/*
 * Fills a RecyclerView from the item list and loading row that LoadingRowAdapter keeps. The base
 * class counts the rows and creates the loading row's holder, while this class creates and binds
 * the item rows and sends every tap and long press to one listener. A caller shows the loading row
 * with showLoadingIndicator before it asks for a page, and the base addItems removes that row when
 * the page comes in. Because holders are recycled, each bind sets or clears the row's long press
 * and the button's visibility for the item at hand.
 */
package com.veltavo.discoverygo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.listeners.video.VideoActionListener;
import com.veltavo.discoverygo.models.api.CuratedlistItem;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

/**
 * The rows of a curated list: each entry's image and name, a video's My Videos button, and a
 * loading row at the end while a page loads. A row's tap picks its entry and holding it asks for
 * the video's details; the button's tap adds the video to My Videos and holding it removes it.
 */
public class CuratedlistVideoAdapter extends LoadingRowAdapter<CuratedlistItem> {
    /**
     * Receives the taps and long presses of the rows and of their My Videos buttons.
     */
    private final VideoActionListener mListener;

    /**
     * The rows look the same on both device forms.
     */
    public CuratedlistVideoAdapter(DeviceForm deviceForm, VideoActionListener listener) {
        super(R.layout.row_curatedlist_loading);
        mListener = listener;
    }

    /**
     * The base class adds the loading row only if it is not already there, so a second call before
     * the page arrives adds nothing.
     */
    public void showLoadingIndicator() {
        showLoadingRow();
    }

    /**
     * Binds the rows on the screen again, so that what changed while the screen was away shows.
     */
    public void refreshVisibleItems(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Works only with LinearLayoutManager and its subclasses; with any other layout manager
        // the rows are left as they are.
        if (layoutManager instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // Nothing is bound again when no row is visible (first is NO_POSITION); with rows 3 to
            // 7 visible, 5 rows starting at 3 are bound again.
            if (first != RecyclerView.NO_POSITION && last >= first) {
                notifyItemRangeChanged(first, last - first + 1);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ItemViewHolder(inflater.inflate(R.layout.row_curatedlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row's holder comes from the base class and has nothing to bind.
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final CuratedlistItem item = mItems.get(position);
        // An entry with no content gets no name, and the loader gets a null image link with the
        // 16x9 placeholder drawable.
        itemHolder.name.setText(item.getItem() != null ? item.getItem().getName() : null);
        String image = item.getItem() != null ? item.getItem().getLinksHref(RelEnum.IMAGE_16x9) : null;
        ImageLoader.loadImage(holder.itemView.getContext(), image, itemHolder.image, R.drawable.loading_16_x_9);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(item);
            }
        });
        if (item.getItem() instanceof Video) {
            final Video video = (Video) item.getItem();
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mListener.onVideoAction(video);
                    // Returning true consumes the long press, so the row's tap does not also fire.
                    return true;
                }
            });
            itemHolder.action.setVisibility(View.VISIBLE);
            itemHolder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onVideoClick(video);
                }
            });
            itemHolder.action.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mListener.onVideoLongClick(video);
                    return true;
                }
            });
        } else {
            // A recycled row may still hold a video's long press and visible button from an
            // earlier bind. The button's own listeners stay, but the button is hidden.
            holder.itemView.setOnLongClickListener(null);
            itemHolder.action.setVisibility(View.GONE);
        }
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final View action;

        ItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_curatedlist_item);
            name = (TextView) itemView.findViewById(R.id.txt_curatedlist_item_name);
            action = itemView.findViewById(R.id.btn_curatedlist_item_action);
        }
    }
}
