package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.listeners.fragment.ContinueWatchingCallbacks;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.dsfgo.R;

import java.util.List;

/**
 * The entries of the continue watching row: each video's image, name and how much of it has been
 * watched, and a loading entry at the end while a page loads. A click on an entry goes to the
 * callbacks, and a click on a video's image plays it.
 * <p>
 * The row loads its first page again each time it comes back, so a loaded entry that is already
 * shown replaces the shown one (with its new progress) instead of being added twice.
 */
public class ContinueWatchingAdapter extends LoadingRowAdapter<MyVideosItem> {
    private static final int PROGRESS_MAX = 100;

    private final ContinueWatchingCallbacks mCallbacks;

    /**
     * @param header the row's name; the entries do not repeat it
     */
    public ContinueWatchingAdapter(Context context, String header, ContinueWatchingCallbacks callbacks) {
        super(R.layout.row_home_loading);
        mCallbacks = callbacks;
    }

    /**
     * Adds a loaded page: entries already shown are updated in place, the others are added at the
     * end. Ends the loading entry.
     */
    @Override
    public void addItems(List<MyVideosItem> items) {
        hideLoadingRow();
        for (MyVideosItem item : items) {
            int shown = indexOf(item);
            if (shown >= 0) {
                mItems.set(shown, item);
                notifyItemChanged(shown);
            } else {
                mItems.add(item);
                notifyItemInserted(mItems.size() - 1);
            }
        }
        mCallbacks.onLoadFinished();
    }

    /**
     * Shows the loading entry at the end of the row until the page arrives.
     */
    public void showLoading() {
        showLoadingRow();
        mCallbacks.onLoadStarted();
    }

    /**
     * The position of the shown entry of the same content (model and id), or -1.
     */
    private int indexOf(MyVideosItem item) {
        for (int i = 0; i < mItems.size(); i++) {
            if (isSameContent(mItems.get(i).getItem(), item.getItem())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSameContent(Object shown, Object loaded) {
        if (shown == loaded) {
            return true;
        }
        if (!(shown instanceof ContentModel) || loaded == null || shown.getClass() != loaded.getClass()) {
            return false;
        }
        String id = ((ContentModel) shown).getId();
        return id != null && id.equals(((ContentModel) loaded).getId());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new EntryViewHolder(inflater.inflate(R.layout.row_home_continue_watching, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof EntryViewHolder)) {
            return;
        }
        final MyVideosItem item = mItems.get(position);
        EntryViewHolder entryHolder = (EntryViewHolder) holder;
        entryHolder.bind(item.getItem() instanceof ContentModel ? (ContentModel) item.getItem() : null);
        entryHolder.progress.setProgress(Math.round(item.getProgress() * PROGRESS_MAX));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onContinueWatchingItemClicked(item);
            }
        });
        if (item.getItem() instanceof Video) {
            entryHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onVideoClicked((Video) item.getItem());
                }
            });
        } else {
            entryHolder.image.setOnClickListener(null);
            entryHolder.image.setClickable(false);
        }
    }

    /**
     * One entry: image, name and watched progress.
     */
    static final class EntryViewHolder extends HomeRowAdapter.ItemViewHolder {
        final ProgressBar progress;

        EntryViewHolder(View itemView) {
            super(itemView);
            progress = (ProgressBar) itemView.findViewById(R.id.pb_row_item_progress);
        }
    }
}
