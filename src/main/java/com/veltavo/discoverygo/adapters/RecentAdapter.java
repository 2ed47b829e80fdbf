package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.interfaces.fragment.ShortformListener;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.dsfgo.R;

import java.util.List;

/**
 * The entries of the recently added and short form rows. A video's entry also has Info and Share
 * buttons, and a click on its image plays it; a click elsewhere on an entry opens its content.
 */
public class RecentAdapter extends HomeRowAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_VIDEO = 1;

    private final ShortformListener mListener;

    /**
     * @param header the row's name; the entries do not repeat it
     */
    public RecentAdapter(Context context, String header, ShortformListener listener) {
        mListener = listener;
    }

    public List<CollectionItem> getItems() {
        return copyItems();
    }

    /**
     * Shows the entries again on the list when its screen comes back.
     */
    public void resume(RecyclerView recyclerView) {
        attachTo(recyclerView);
    }

    /**
     * Ends a page load: the entries are redrawn as they now are.
     */
    public void finishLoading() {
        notifyDataSetChanged();
    }

    @Override
    void onItemClicked(CollectionItem item) {
        mListener.onItemClicked(item);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getItem() instanceof Video ? TYPE_VIDEO : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_VIDEO) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_video, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof VideoViewHolder) {
            final Video video = (Video) mItems.get(position).getItem();
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onVideoClicked(video);
                }
            });
            videoHolder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onVideoInfoClicked(video);
                }
            });
            videoHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onVideoShareClicked(video);
                }
            });
        }
    }

    /**
     * A video's entry: image, name, and its Info and Share buttons.
     */
    static final class VideoViewHolder extends ItemViewHolder {
        final View info;
        final View share;

        VideoViewHolder(View itemView) {
            super(itemView);
            info = itemView.findViewById(R.id.btn_row_video_info);
            share = itemView.findViewById(R.id.btn_row_video_share);
        }
    }
}
