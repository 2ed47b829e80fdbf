package com.veltavo.discoverygo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.interfaces.listeners.LiveStreamsListener;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

/**
 * The rows of a live streams list, down the Live TV screen or across the strip over the player:
 * each stream's network logo, name and the show on air now; a tap goes to the listener. In the
 * strip the stream playing now is marked. While a page loads, a loading row ends the list.
 */
public class LiveStreamsAdapter extends LoadingRowAdapter<LiveStream> {
    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * The stream the player shows now, or null.
     */
    public LiveStream mNowPlayingLiveStream;

    private final Orientation mOrientation;
    private final LiveStreamsListener mListener;

    public LiveStreamsAdapter(Orientation orientation, LiveStreamsListener listener) {
        super(R.layout.row_home_loading);
        mOrientation = orientation;
        mListener = listener;
    }

    public void showLoadingItem() {
        showLoadingRow();
    }

    /**
     * In the strip each row, the loading row too, is as wide as a stream's.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (mOrientation == Orientation.HORIZONTAL) {
            holder.itemView.getLayoutParams().width = parent.getResources().getDimensionPixelSize(R.dimen.livestream_horizontal_item_width);
        }
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new LiveStreamViewHolder(inflater.inflate(R.layout.row_livestream, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof LiveStreamViewHolder)) {
            return;
        }
        LiveStreamViewHolder holder = (LiveStreamViewHolder) viewHolder;
        final LiveStream liveStream = mItems.get(position);
        holder.name.setText(liveStream.getName());
        String nowPlaying = liveStream.getSubTitle();
        holder.nowPlaying.setText(nowPlaying != null ? holder.itemView.getContext().getString(R.string.livestreams_now_playing, nowPlaying) : null);
        String logo = liveStream.getPrimaryNetwork() != null ? liveStream.getPrimaryNetwork().getLogoColorUrl() : null;
        if (logo == null) {
            holder.logo.setVisibility(View.INVISIBLE);
        } else {
            holder.logo.setVisibility(View.VISIBLE);
            ImageLoader.loadImageSimple(holder.itemView.getContext(), logo, holder.logo);
        }
        holder.itemView.setSelected(mNowPlayingLiveStream != null && mNowPlayingLiveStream.getId() != null
                && mNowPlayingLiveStream.getId().equals(liveStream.getId()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLiveStreamSelected(liveStream);
            }
        });
    }

    static final class LiveStreamViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;
        final TextView nowPlaying;

        LiveStreamViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.img_livestream_logo);
            name = (TextView) itemView.findViewById(R.id.txt_livestream_name);
            nowPlaying = (TextView) itemView.findViewById(R.id.txt_livestream_now_playing);
        }
    }
}
