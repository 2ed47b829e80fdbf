package com.veltavo.discoverygo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.interfaces.listeners.MoreShowsClickListener;
import com.veltavo.discoverygo.models.api.MoreshowsItem;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.dsfgo.R;

import java.util.List;

/**
 * The rows of the more shows list: each show's image and name, a click goes to the listener; a
 * loading row at the end while a page loads. The rows look the same on both device forms.
 */
public class MoreShowsAdapter extends LoadingRowAdapter<MoreshowsItem> {
    private final MoreShowsClickListener mListener;

    public MoreShowsAdapter(DeviceForm deviceForm, MoreShowsClickListener listener) {
        super(R.layout.row_home_loading);
        mListener = listener;
    }

    @Override
    public void addItems(List<MoreshowsItem> items) {
        mLoading = false;
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void showLoading() {
        mLoading = true;
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new HomeShowsAdapter.ShowViewHolder(inflater.inflate(R.layout.row_show, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof HomeShowsAdapter.ShowViewHolder)) {
            return;
        }
        final Show show = mItems.get(position).getItem();
        ((HomeShowsAdapter.ShowViewHolder) holder).bind(show);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onShowClicked(show);
            }
        });
    }
}
