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

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a live streams list, down the Live TV screen or across the strip over the player:
 * each stream's network logo, name and the show on air now; a tap goes to the listener. In the
 * strip the stream playing now is marked. While a page loads, a loading row ends the list.
 */
public class LiveStreamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_STREAM = 0;
    private static final int TYPE_LOADING = 1;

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
    private final List<LiveStream> mLiveStreams = new ArrayList<>();
    private boolean mIsLoading;

    public LiveStreamsAdapter(Orientation orientation, LiveStreamsListener listener) {
        mOrientation = orientation;
        mListener = listener;
    }

    public void addItems(List<LiveStream> liveStreams) {
        hideLoadingItem();
        int start = mLiveStreams.size();
        mLiveStreams.addAll(liveStreams);
        notifyItemRangeInserted(start, liveStreams.size());
    }

    public List<LiveStream> getItems() {
        return new ArrayList<>(mLiveStreams);
    }

    public void clearItems() {
        mLiveStreams.clear();
        mIsLoading = false;
        notifyDataSetChanged();
    }

    public void showLoadingItem() {
        if (!mIsLoading) {
            mIsLoading = true;
            notifyItemInserted(mLiveStreams.size());
        }
    }

    private void hideLoadingItem() {
        if (mIsLoading) {
            mIsLoading = false;
            notifyItemRemoved(mLiveStreams.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < mLiveStreams.size() ? TYPE_STREAM : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(viewType == TYPE_STREAM ? R.layout.row_livestream : R.layout.row_home_loading, parent, false);
        if (mOrientation == Orientation.HORIZONTAL) {
            view.getLayoutParams().width = parent.getResources().getDimensionPixelSize(R.dimen.livestream_horizontal_item_width);
        }
        return viewType == TYPE_STREAM ? new LiveStreamViewHolder(view) : new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof LiveStreamViewHolder)) {
            return;
        }
        LiveStreamViewHolder holder = (LiveStreamViewHolder) viewHolder;
        final LiveStream liveStream = mLiveStreams.get(position);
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

    @Override
    public int getItemCount() {
        return mLiveStreams.size() + (mIsLoading ? 1 : 0);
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
