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

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a curated list: each entry's image and name, a video's My Videos button, and a
 * loading row at the end while a page loads. A row's tap picks its entry and holding it asks for
 * the video's details; the button's tap adds the video to My Videos and holding it removes it.
 */
public class CuratedlistVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    private final VideoActionListener mListener;
    private final List<CuratedlistItem> mItems = new ArrayList<CuratedlistItem>();
    private boolean mLoading;

    /**
     * The rows look the same on both device forms.
     */
    public CuratedlistVideoAdapter(DeviceForm deviceForm, VideoActionListener listener) {
        mListener = listener;
    }

    /**
     * Appends a page of entries; the loading row, if shown, goes.
     */
    public void addItems(List<CuratedlistItem> items) {
        hideLoadingIndicator();
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public List<CuratedlistItem> getItems() {
        return new ArrayList<CuratedlistItem>(mItems);
    }

    public void clearItems() {
        mItems.clear();
        mLoading = false;
        notifyDataSetChanged();
    }

    public void showLoadingIndicator() {
        if (!mLoading) {
            mLoading = true;
            notifyItemInserted(mItems.size());
        }
    }

    private void hideLoadingIndicator() {
        if (mLoading) {
            mLoading = false;
            notifyItemRemoved(mItems.size());
        }
    }

    /**
     * Binds the rows on the screen again, so that what changed while the screen was away shows.
     */
    public void refreshVisibleItems(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (first != RecyclerView.NO_POSITION && last >= first) {
                notifyItemRangeChanged(first, last - first + 1);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < mItems.size() ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        return mItems.size() + (mLoading ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_curatedlist_loading, parent, false)) {
            };
        }
        return new ItemViewHolder(inflater.inflate(R.layout.row_curatedlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final CuratedlistItem item = mItems.get(position);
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
