package com.veltavo.discoverygo.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a paged list: one row for each item and, while a page loads, a loading row at the
 * end. The subclasses create and bind the item rows.
 */
public abstract class LoadingRowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    protected final List<T> mItems = new ArrayList<>();
    protected boolean mLoading;
    private final int mLoadingLayout;

    /**
     * @param loadingLayout the loading row's layout
     */
    protected LoadingRowAdapter(int loadingLayout) {
        mLoadingLayout = loadingLayout;
    }

    /**
     * Appends a page of items; the loading row, if shown, goes.
     */
    public void addItems(List<T> items) {
        hideLoadingRow();
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public List<T> getItems() {
        return new ArrayList<>(mItems);
    }

    public void clearItems() {
        mItems.clear();
        mLoading = false;
        notifyDataSetChanged();
    }

    protected void showLoadingRow() {
        if (!mLoading) {
            mLoading = true;
            notifyItemInserted(mItems.size());
        }
    }

    protected void hideLoadingRow() {
        if (mLoading) {
            mLoading = false;
            notifyItemRemoved(mItems.size());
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
            return new RecyclerView.ViewHolder(inflater.inflate(mLoadingLayout, parent, false)) {
            };
        }
        return onCreateItemViewHolder(inflater, parent);
    }

    /**
     * Creates the holder of an item row.
     */
    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent);
}
